package com.valralor.cache;

import com.valralor.utility.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * Handles caching images. Images are cached for a certain amount of time, after
 * which the image is considered stale.
 */
public class ImageCache {
	/**
	 * One day in milliseconds.
	 */
	public static final long ONE_DAY = 24 * 60 * 60 * 1000;

	/**
	 * One week in milliseconds.
	 */
	public static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000;

	/**
	 * The caches directory.
	 */
	private static final String DIRECTORY = "imagecache";

	/**
	 * Reads a cached image from the cache.
	 * 
	 * @param url
	 *            the URL the image is cached for
	 * @return the cached image, or null if no such image exists
	 */
	public static CachedImage read(String url) {
		File cacheDirectory = FileUtility.cacheDirectory(DIRECTORY);
		// The file name is the URL-encoded URL, the same scheme DataCache uses, but in the
		// separate "imagecache" directory.
		File imageFile = new File(cacheDirectory, URLEncoder.encode(url));

		return read(imageFile);
	}

	/**
	 * Reads a cached image from file.
	 * 
	 * @param file
	 *            the file to read from
	 * @return the cached image or null if it doesn't exist
	 */
	private static CachedImage read(File file) {
		CachedImage result = null;
		FileInputStream fs = null;
		ObjectInputStream is = null;

		try {
			fs = new FileInputStream(file);
			is = new ObjectInputStream(fs);
			// Any failure to open, read or cast gives null, which CachedImageDownloadTask treats
			// as not cached and downloads.
			result = (CachedImage) is.readObject();
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			// The file stream is closed too when the stream header could not be read.
			IOUtils.closeQuietly(fs);
		}

		return result;
	}

	/**
	 * Stores a cache image.
	 * 
	 * @param cachedImage
	 *            the image to store
	 * @param url
	 *            the URL the image is cached for
	 */
	public static void store(CachedImage cachedImage, String url) {
		File cacheDirectory = FileUtility.cacheDirectory(DIRECTORY);
		File imageFile = new File(cacheDirectory, URLEncoder.encode(url));

		ObjectOutputStream os = null;
		try {
			// This overwrites any earlier image for the same URL. Write failures are dropped, and
			// a partial file reads back as null.
			os = new ObjectOutputStream(new FileOutputStream(imageFile));
			os.writeObject(cachedImage);
		} catch (Exception e) {
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Clears out old cached images.
	 */
	public static void clearCache() {
		File cacheDirectory = FileUtility.cacheDirectory(DIRECTORY);
		File[] imageFiles = cacheDirectory.listFiles();

		for (File file : imageFiles) {
			CachedImage cachedImage = read(file);
			// An entry whose bitmap failed to decode still reads as a non-null CachedImage, so it
			// is removed only once it has expired.
			if ((cachedImage == null) || cachedImage.isExpired()) {
				file.delete();
			}
		}
	}
}
