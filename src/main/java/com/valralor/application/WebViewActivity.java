/*
 * Shows a page inside the app. onCreate reads the URL and optional title from the launching
 * intent, initView wires the web view and the toolbar buttons, and then the page is loaded. The
 * web view client shows the progress bar while a page loads and calls updateButtons on every page
 * start and finish, so back and forward follow the web view's own history. The start URL is kept
 * in a field so openExternal has something to open before the web view reports a URL of its own.
 */
package com.valralor.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valralor.library.R;

/**
 * In-app browser. Loads the URL extra in a web view with back, forward, reload, stop and
 * open-in-browser buttons. The optional title extra is shown above the page.
 */
public class WebViewActivity extends Activity {
	
	public static final String URL_KEY = "com.valralor.application.WebViewActivity.URL";
	public static final String TITLE_KEY = "com.valralor.application.WebViewActivity.Title";
	
	private WebView webView;
	private View progressBar;
	private View buttonBack;
	private View buttonForward;
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		// Either extra may be missing: a null URL leaves the web view blank, and a null title
		// keeps the layout's own text.
		url = getIntent().getStringExtra(URL_KEY);
		String title = getIntent().getStringExtra(TITLE_KEY);
		
		// initView must run before loadUrl, because the client it installs is what drives the
		// progress bar and button state for the first load.
		initView();
		
		if (title != null) {
			((TextView) findViewById(R.id.titleTextView)).setText(title);
		}
		if (url != null) {
			webView.loadUrl(url);
		}
	}
	
	private void initView() {
		progressBar = findViewById(R.id.progressBar);
		// Hidden until onPageStarted reports the first load.
		progressBar.setVisibility(View.GONE);
		
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				updateButtons();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				updateButtons();
			}
		});
		
		buttonBack = findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goBack();
			}
		});
		
		buttonForward = findViewById(R.id.buttonForward);
		buttonForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goForward();
			}
		});
		
		findViewById(R.id.buttonReload).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		findViewById(R.id.buttonStop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.stopLoading();
				// The bar is hidden here directly instead of waiting for a callback from the web
				// view.
				progressBar.setVisibility(View.GONE);
			}
		});
		
		findViewById(R.id.buttonExternal).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openExternal();
			}
		});
		
		// Both buttons start disabled because a fresh web view has no history to move through.
		updateButtons();
	}
	
	/**
	 * Back and forward are enabled only when the web view can move that way.
	 */
	private void updateButtons() {
		buttonBack.setEnabled(webView.canGoBack());
		buttonForward.setEnabled(webView.canGoForward());
	}
	
	/**
	 * Opens the current page (or the start URL before any page has loaded) in the external browser.
	 */
	private void openExternal() {
		// getUrl is null until a page starts loading, so the intent's URL is used as the fallback;
		// when both are null the button does nothing.
		String current = webView.getUrl() != null ? webView.getUrl() : url;
		if (current != null) {
			try {
				// Any failure to start a viewer, such as no app handling the link, is swallowed
				// and the tap has no effect.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(current)));
			} catch (Exception e) {
			}
		}
	}
}
