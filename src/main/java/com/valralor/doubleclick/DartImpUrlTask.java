/*
 * Requests the URL in params[0] on a background thread and reads the whole response, which it then
 * discards; any failure is ignored.
 */
package com.valralor.doubleclick;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class DartImpUrlTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		try {
			URL u = new URL(params[0]);
			URLConnection urlConnection = u.openConnection();
			IOUtils.toByteArray(urlConnection);
		} catch(Exception ex) {}
		
		return null;
	}

}
