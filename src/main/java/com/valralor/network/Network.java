/*
 * Static helpers for HTTP and connectivity. downloadUrl opens a GET connection and hands back the
 * response stream, and stringWithContentsOfURL builds on it to read a whole body as text. The
 * connectivity checks share activeNetworkInfo, so notifyUnavailable and wifi read the same system
 * state.
 */
package com.valralor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.valralor.library.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Network helpers: downloads and connection state.
 *
 */
public class Network {
	
	/**
	 * In milliseconds: 15 seconds to connect, and 20 seconds without data while reading, before an
	 * exception is thrown.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;
	
	/**
	 * Opens a GET connection to the URL and returns its stream. The caller closes the stream.
	 * @param urlString
	 * @return the response stream
	 * @throws IOException
	 */
	public static InputStream downloadUrl(String urlString) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setRequestMethod("GET");
		// HttpURLConnection follows redirects only within one protocol, never a switch between
		// http and https.
		connection.setInstanceFollowRedirects(true);
		connection.setDoInput(true);
		connection.connect();
		// getInputStream throws an IOException for an error status such as 404, so callers see a
		// failure rather than an error page.
		return connection.getInputStream();
	}
	
	/**
	 * Downloads the URL and returns the body read as UTF-8.
	 * @param urlString
	 * @return the body
	 * @throws IOException
	 */
	public static String stringWithContentsOfURL(String urlString) throws IOException {
		InputStream stream = downloadUrl(urlString);
		try {
			// The charset is fixed to UTF-8 whatever the response headers say.
			return IOUtils.toString(stream, "UTF-8");
		} finally {
			// Closed in finally so the stream is released even when reading fails.
			stream.close();
		}
	}
	
	/**
	 * Tells the user the network is unavailable, only if there is no active connection.
	 * @param context
	 */
	public static void notifyUnavailable(Context context) {
		if (!isConnected(context)) {
			Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true if the active connection is Wi-Fi.
	 * @param context
	 * @return true on Wi-Fi
	 */
	public static boolean wifi(Context context) {
		NetworkInfo info = activeNetworkInfo(context);
		// A network that is active but not yet connected counts as not Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	private static boolean isConnected(Context context) {
		NetworkInfo info = activeNetworkInfo(context);
		return info != null && info.isConnected();
	}
	
	private static NetworkInfo activeNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and both callers
		// treat that as not connected.
		return manager.getActiveNetworkInfo();
	}
}
