/*
 * Holds the text fields of one feed item plus its optional enclosure, filled by setters while
 * parsing and read back by getters. The publication date can be set but has no getter, and the
 * enclosure stays null for an item without one.
 */
package com.valralor.content.beans;

/**
 * An item element of an RSS channel.
 */
public class Item {
	
	private String title;
	private String link;
	private String description;
	private String guid;
	private String pubDate;
	private Enclosure enclosure;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public Enclosure getEnclosure() {
		return enclosure;
	}

	public void setEnclosure(Enclosure enclosure) {
		this.enclosure = enclosure;
	}
}
