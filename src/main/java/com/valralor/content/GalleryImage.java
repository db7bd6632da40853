/*
 * Holds one gallery image's caption and URL as plain settable values and exposes them through the
 * getters of GalleryItemInterface.
 */
package com.valralor.content;

import com.brinerex.interfaces.GalleryItemInterface;

/**
 * One image of a gallery item: its caption and the image URL (the path element of the feed).
 */
public class GalleryImage implements GalleryItemInterface {
	
	private String caption;
	private String url;

	public void setCaption(String caption) {
		this.caption = caption;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}
}
