package com.brinerex.switcher;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import soldafen.tiago.utils.Android_FileSystem;

import com.valralor.utility.SafeViewFlipper;
import com.valralor.utility.Utility;
import com.brinerex.interfaces.GalleryItemInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Per-image state for one flipper page: the cached bitmap, the page's position, and whether its
 * zoom view is already wired.
 */
public class GalleryItem implements GalleryItemInterface {

	private String caption;
	private String url;
	private SafeViewFlipper flipper;
	/**
	 * Must equal this item's child position in the flipper, because onPostExecute compares it with
	 * the currently displayed child.
	 */
	private int indexofThisViewInTheFlipper;

	public void setIndexofThisViewInTheFlipper(int index) {
		this.indexofThisViewInTheFlipper = index;
	}

	public int getIndexofThisViewInTheFlipper() {
		return this.indexofThisViewInTheFlipper;
	}

	/**
	 * A buffer in the memory to hold temporarily the bitmap image
	 */
	private Bitmap imageBuffered = null;
	private MainGalleryActivity activityReference;
	/**
	 * Prevents a second download while one is running. It is set in onPreExecute and cleared in
	 * onPostExecute.
	 */
	private boolean isCurrentFetchingImageFromURL = false;
	/**
	 * True once the zoom view has received this item's bitmap. setUpImage uses it to avoid
	 * building the zoom control again.
	 */
	private boolean imageAlreadySet = false;

	public void setImageBuffered(Bitmap imageBuffered) {
		this.imageBuffered = imageBuffered;
	}

	public Bitmap getImageBuffered() {
		return imageBuffered;
	}

	/**
	 * Retrieves a bitmap image for this object - Fetching it from memory
	 * buffer/ or file system and ordering a download as a last resource if it
	 * doesn't exist
	 * 
	 * @return The Bitmap image
	 */
	public Bitmap retrieveBitmapImage() {
		// Lookup order is memory buffer, then cached file, then network. A downloaded image is not
		// returned here; it arrives later through onPostExecute.
		Bitmap bitmap = getImageBitmapFromMemoryBuffer();

		if (bitmap == null) {
			bitmap = getImageFromFileSystem();
			// If the bitmap returned from the file system is null then start a download
			if (bitmap == null) {
					// The caller gets null while the download runs.
					downloadImage(getUrl());
					downloadCaption("");
			}
		}

		return bitmap;
	}

	/**
	 * Returns the image held in the memory buffer
	 * 
	 */
	private Bitmap getImageBitmapFromMemoryBuffer() {
		return this.getImageBuffered();
	}

	/**
	 * The cache file name is the URL-encoded URL, so one URL always maps to one file. It must
	 * match the name built in DownloadImageFromURL, or cached downloads are never found. url and
	 * activityReference must be set first.
	 */
	public File getImageFileFromTheFileSystem() {
		File fileCacheDir = Android_FileSystem.getValraLorCacheDirectory(activityReference
				.getApplicationContext());
		String filename = URLEncoder.encode(url);
		File fileThatHoldsTheImage = new File(fileCacheDir, filename);
		return fileThatHoldsTheImage;
	}
	/**
	 * Tries to fetch the file from the file system
	 * 
	 * @return Bitmap The Bitmap image read from the file system - returns null
	 *         if it can't be fetched from the file system
	 */
	private Bitmap getImageFromFileSystem() {
		File bitmapFile = getImageFileFromTheFileSystem();
		// Now decode the image
		return Android_FileSystem.decodeFileIntoABitmap(bitmapFile);
	}

	/**
	 * Executes the download of the image when it wasn't
	 * possible to get one from the memory buffer/file system
	 * 
	 * @param url
	 */
	private void downloadImage(String url) {
		// Skipped while a download is in flight; the running download fills the buffer when it
		// finishes.
		if (isCurrentFetchingImageFromURL == false) {
			Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(
					new DownloadImageFromURL(), url);
		}
	}

	/**
	 * Caption downloads are not performed; this does nothing.
	 * 
	 * @param url
	 */
	private void downloadCaption(String url) {
	}
	/**
	 * Download a Bitmap from whichever the address is sent. The new bitmap
	 * object is posted into the ui thread carrying its intended destination
	 * (position), if it IS NOT EMPTY.
	 * 
	 */
	private class DownloadImageFromURL extends
			AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the calling thread before the background work starts, so the
			// flag is set before another retrieval can check it.
			isCurrentFetchingImageFromURL = true;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap b = null;
			try {
				String url = params[0];
				// the url here supposes the network is up and running -- it
				// could be improved by checking if there is connectivity
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				// Connect and read timeouts of 30 seconds each. A timeout surfaces as an
				// IOException and yields null.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				// it will be used to generate a unique name for this file
				// we will use the the original url
				File fileCacheDir = Android_FileSystem.getValraLorCacheDirectory(activityReference
						.getApplicationContext());
				// Same naming as getImageFileFromTheFileSystem, so the next retrieval finds this
				// file.
				String filename = URLEncoder.encode(url);
				File fileThatHoldsTheImage = new File(fileCacheDir, filename);
				OutputStream os = new FileOutputStream(fileThatHoldsTheImage);
				// The image is written to the cache file first and then decoded from it, so the
				// file exists even if this page is no longer shown.
				try {
					Android_FileSystem.copyStream(is, os);
				} finally {
					is.close();
					os.close();
				}
				// Now decode the image
				b = Android_FileSystem.decodeFileIntoABitmap(fileThatHoldsTheImage);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
			// Null on any failure; onPostExecute then only clears the in-flight flag.
			return b;

		}

		@Override
		protected void onPostExecute(Bitmap bitmapOfTheImageDownloaded) {
			// Download the image into the memory buffer and set the image view into
			// the page so it is drawed on the user surface
			// I am only setting the image if it is being shown on the user screen.
			// It helps avoiding loads from happening without the need
			if (bitmapOfTheImageDownloaded != null) {
				setImageBuffered(bitmapOfTheImageDownloaded);
				// The bitmap is pushed into the view only when this item's page is the one
				// displayed. Otherwise it waits in the buffer for the next setUpImage.
				if (flipper.indexOfChild(flipper.getCurrentView()) == indexofThisViewInTheFlipper) {
					View viewItem =  flipper.getCurrentView();
					activityReference.setUpImage(indexofThisViewInTheFlipper, viewItem);
					setImageAlreadySet(true);
				}
			}
			// Cleared in every case, so a failed download is retried on the next retrieval.
			isCurrentFetchingImageFromURL = false;
		}
	}

	/**
	 * 
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * 
	 * @param caption
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * 
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public SafeViewFlipper getFlipper() {
		return flipper;
	}

	public void setFlipper(SafeViewFlipper flipper) {
		this.flipper = flipper;
	}

	public MainGalleryActivity getActivityReference() {
		return activityReference;
	}

	public void setActivityReference(MainGalleryActivity activityReference) {
		this.activityReference = activityReference;
	}

	public boolean isImageAlreadySet() {
		return imageAlreadySet;
	}

	public void setImageAlreadySet(boolean imageAlreadySet) {
		this.imageAlreadySet = imageAlreadySet;
	}

}
