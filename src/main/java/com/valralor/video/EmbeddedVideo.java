/*
 * A WebView with JavaScript on from construction, whose setHTML renders embed markup passed in as
 * a string rather than loading a page address.
 */
package com.valralor.video;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.valralor.application.Config;

/**
 * Web view that plays a video from embed markup (for example an iframe) supplied by the feed.
 */
public class EmbeddedVideo extends WebView {
	
	public EmbeddedVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Embedded players need JavaScript.
		getSettings().setJavaScriptEnabled(true);
	}
	
	/**
	 * Loads the embed markup. Relative and protocol-relative links resolve against the configured
	 * base URL.
	 * @param html
	 */
	public void setHTML(String html) {
		// The configured base URL gives the markup its origin, so a src such as //host/x takes the
		// base's scheme. The markup is read as UTF-8 HTML with no history URL.
		loadDataWithBaseURL(Config.getInstance().getBaseURL(), html, "text/html", "utf-8", null);
	}
}
