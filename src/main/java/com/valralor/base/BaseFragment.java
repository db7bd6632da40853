package com.valralor.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valralor.application.WebViewActivity;

/**
 * Base for all fragment.
 */

public abstract class BaseFragment extends Fragment {
	/**
	 * Root category name.
	 */
	protected String sect1;

	/**
	 * Sub category name.
	 */
	protected String sect2;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty strings mean the getters never return null once onCreate has run.
		this.sect1 = "";
		this.sect2 = "";
	}

	/**
	 * Returns the root category for this fragment.
	 * 
	 * @return the root category for this fragment
	 */
	public String getSect1() {
		return this.sect1;
	}

	/**
	 * Returns the sub category for this fragment.
	 * 
	 * @return the sub category for this fragment
	 */
	public String getSect2() {
		return this.sect2;
	}

	/**
	 * Called when a refresh is requested.
	 */
	public void onRefresh() {

	}

	/**
	 * Opens a URL using the internal web view.
	 * 
	 * @param url
	 *            the URL to load
	 */
	private void openURL(String url) {
		// A link can fire after the fragment is detached, and starting an activity needs an
		// attached Activity.
		if (isAdded()) {
			try {
				Activity activity = getActivity();
				if (activity != null) {
					Intent intent = new Intent(activity, WebViewActivity.class);
					// The extra is keyed by this literal string, so the reading side must use the
					// same key.
					intent.putExtra(WebViewActivity.URL_KEY, url);
					activity.startActivity(intent);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens a URL externally using a URL handler (web browser, pdf viewer etc.)
	 * 
	 * @param url
	 *            the URL to load
	 */
	private void openResource(String url) {
		if (isAdded()) {
			try {
				Activity activity = getActivity();
				if (activity != null) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					activity.startActivity(i);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Our web client.
	 */
	protected class WebClient extends WebViewClient {
		public WebClient() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit
		 * .WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// True tells the WebView not to load the URL itself, since WebViewActivity or an
			// external viewer loads it instead.
			boolean result = true;

			// Only URLs that are not data: URLs and contain "pdf" anywhere, case-insensitively, go
			// to an external viewer. Everything else, data: URLs included, opens in
			// WebViewActivity.
			if (!url.toLowerCase().startsWith("data:")
					&& url.toLowerCase().contains("pdf")) {
				openResource(url);
			} else {
				openURL(url);
			}

			return result;
		}
	}
}
