/*
 * Static file helpers around one directory named by CACHE_DIRECTORY. getValraLorCacheDirectory
 * uses external cache storage, falls back to the internal cache, and makes sure the folder exists.
 * clearCacheDirectory empties that folder, and the other two helpers decode a saved image and copy
 * one stream into another.
 */
package soldafen.tiago.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * File helpers for the images the gallery downloads.
 */
public class Android_FileSystem {

	private static final String CACHE_DIRECTORY = "valralor";

	/**
	 * The directory for downloaded gallery images, created if missing. It is on external storage
	 * when available, so a picture saved to the device gallery can be read by other apps.
	 */
	public static File getValraLorCacheDirectory(Context context) {
		File base = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is not mounted, hence the
		// fallback to internal storage.
		if (base == null) {
			base = context.getCacheDir();
		}
		File directory = new File(base, CACHE_DIRECTORY);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}

	/**
	 * Decodes an image file. Returns null if the file is missing or is not an image.
	 */
	public static Bitmap decodeFileIntoABitmap(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		// decodeFile returns null when the data is not a decodable image.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Copies everything from the input to the output. Neither stream is closed.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		IOUtils.copy(is, os);
	}

	/**
	 * Deletes the files in the gallery image directory.
	 */
	public static void clearCacheDirectory(Context context) {
		// listFiles returns null when the directory can't be read, hence the check. File.delete
		// removes only files and empty subdirectories, and a failed delete is not reported.
		File[] files = getValraLorCacheDirectory(context).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
