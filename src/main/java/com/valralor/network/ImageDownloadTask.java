/*
 * Fetches one image off the main thread. doInBackground downloads the first URL through
 * Network.downloadUrl and decodes it, and sub-classes get the bitmap, or null on any failure, in
 * onPostExecute on the main thread.
 */
package com.valralor.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads an image in the background. Sub-classes handle the result in onPostExecute.
 *
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap result = null;
		InputStream stream = null;
		try {
			// Any failure gives null.
			stream = Network.downloadUrl(urls[0]);
			// decodeStream itself returns null when the data is not an image, so null also covers
			// a successful download of non-image content.
			result = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			result = null;
		} finally {
			// The stream is closed in every case, and a failed close is ignored because the result
			// is already decided.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {}
			}
		}
		return result;
	}
	
}
