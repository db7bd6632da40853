package com.valralor.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Downloads images asynchronously and stores the results in an image cache.
 */
public class CachedImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
	/**
	 * The URL to download.
	 */
	private String url;

	/**
	 * The interval to cache the image for.
	 */
	private long expiryInterval;

	/**
	 * Constructor for the URL.
	 * 
	 * @param url
	 *            the url to download
	 * @param expiryInterval
	 *            the interval to cache the image for
	 */
	public CachedImageDownloadTask(String url, long expiryInterval) {
		this.url = url;
		this.expiryInterval = expiryInterval;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap result = null;

		// This runs on the background thread, so both the disk read and the network fetch happen
		// off the UI thread.
		CachedImage cachedImage = ImageCache.read(url);
		if (cachedImage != null) {
			// bitmap is cached, so check expiry, if expired refresh cache in
			// the background
			result = cachedImage.getBitmap();
			// An expired image is downloaded again before this method returns, and the fresh one is
			// returned in its place.
			if (cachedImage.isExpired()) {
				// A failed download yields null, which storeImage skips, so the expired entry
				// stays in place and is returned.
				Bitmap fresh = downloadImage();
				storeImage(fresh);
				if (fresh != null) {
					result = fresh;
				}
			}
		} else {
			// bitmap is not cached, so download and store
			result = downloadImage();
			storeImage(result);
		}

		return result;
	}

	/**
	 * Downloads the image from the internet.
	 * 
	 * @return the downloaded image or null if an error occurred
	 */
	private Bitmap downloadImage() {
		Bitmap result = null;

		try {
			// Any failure (bad URL, I/O) gives null. Bytes that are not an image also decode to
			// null.
			byte[] bytes = IOUtils.toByteArray(new URL(url).openConnection());
			result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Stores an image in the image cache.
	 * 
	 * @param image
	 *            the image to store
	 */
	private void storeImage(Bitmap image) {
		// Null is never stored, so a failed download cannot overwrite an existing entry.
		if (image != null) {
			CachedImage cachedImage = new CachedImage(image, expiryInterval);
			ImageCache.store(cachedImage, url);
		}
	}
}
