/*
 * Holds the url, length and type attributes of an item's enclosure; only the URL can be read back.
 */
package com.valralor.content.beans;

/**
 * The enclosure element of an RSS item (attributes url, length and type).
 */
public class Enclosure {
	
	/**
	 * Kept as a long so sizes beyond the int range fit.
	 */
	private long length;
	private String type;
	private String url;

	public void setLength(long length) {
		this.length = length;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
