/*
 * Read-only contract for whatever ContentItemView displays, plus observer hooks for the thumbnail
 * download.
 */
package com.valralor.content;

import android.graphics.Bitmap;

import java.util.Observer;

public interface ContentItemViewItem {
	public String getTitle();
	public String getDescription();
	public Bitmap getThumbnail();
	public void downloadThumbnail();
	public void addObserver(Observer observer);
	public void deleteObserver(Observer observer);
}
