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
 * Handles caching URL data. Data is cached for a certain amount of time, after
 * which the data is considered stale.
 */
public class DataCache {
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
	private static final String DIRECTORY = "datacache";

	/**
	 * Reads cached data from the cache.
	 * 
	 * @param url
	 *            the URL the data is cached for
	 * @return a CachedData object of the data, or null if no cached version
	 *         exists
	 */
	public static CachedData read(String url) {
		File cacheDirectory = FileUtility.cacheDirectory(DIRECTORY);
		// The URL-encoded URL is the file name, so each URL maps to one file with no path
		// separators. The single-argument encode uses the platform default charset.
		File cachedFile = new File(cacheDirectory, URLEncoder.encode(url));

		return read(cachedFile);
	}

	/**
	 * Reads a cached object from file.
	 * 
	 * @param file
	 *            the file to read from
	 * @return the cached data or null if it doesn't exist
	 */
	private static CachedData read(File file) {
		CachedData result = null;
		FileInputStream fs = null;
		ObjectInputStream is = null;

		try {
			fs = new FileInputStream(file);
			is = new ObjectInputStream(fs);
			// A missing, corrupt or incompatible file all give null, which callers treat as not
			// cached.
			result = (CachedData) is.readObject();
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
	 * Stores cached data to the cache.
	 * 
	 * @param data
	 *            the data to store
	 * @param url
	 *            the URL the data is cached for
	 */
	public static void store(CachedData data, String url) {
		File cacheDirectory = FileUtility.cacheDirectory(DIRECTORY);
		File cachedFile = new File(cacheDirectory, URLEncoder.encode(url));

		ObjectOutputStream os = null;
		try {
			// This replaces any earlier entry for the same URL. Failures are dropped, and a partly
			// written file later reads back as null.
			os = new ObjectOutputStream(new FileOutputStream(cachedFile));
			os.writeObject(data);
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
	 * Clears out old cached data.
	 */
	public static void clearCache() {
		File cacheDirectory = FileUtility.cacheDirectory(DIRECTORY);
		File[] cachedFiles = cacheDirectory.listFiles();

		for (File file : cachedFiles) {
			CachedData cachedData = read(file);
			// Unreadable files are deleted along with expired ones.
			if ((cachedData == null) || cachedData.isExpired()) {
				file.delete();
			}
		}
	}
}
