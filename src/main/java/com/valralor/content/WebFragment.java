/*
 * Displays a content item's page. onCreate takes the item out of ObjectPost using the long handle
 * in the arguments, and onCreateView builds the web view and loads whichever URL the item offers.
 * The item field is the only link between the two steps, so when it is null nothing is loaded and
 * the fragment shows an empty page.
 */
package com.valralor.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valralor.application.Config;
import com.valralor.base.BaseFragment;
import com.valralor.library.R;
import com.valralor.utility.ObjectPost;

/**
 * Shows the web page of a content item. The item arrives as an ObjectPost handle; its web view
 * URL is loaded, or its web link when it has no web view URL.
 */
public class WebFragment extends BaseFragment {
	
	/**
	 * Argument keys; the item key holds a long handle for ObjectPost rather than the item itself.
	 */
	public static final String ITEM_KEY = "com.valralor.content.Item";
	public static final String SECT_1_KEY = "com.valralor.content.Sect1";
	
	private ContentItem item = null;
	private WebView webView;
	
	/* (non-Javadoc)
	 * @see com.valralor.base.BaseFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			// collect hands the item out once, so it is null when the fragment is re-created.
			item = (ContentItem) ObjectPost.collect(args.getLong(ITEM_KEY));
			// The section name defaults to an empty string when the argument is absent.
			sect1 = args.getString(SECT_1_KEY, "");
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		
		webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links and redirects stay in this web view.
		webView.setWebViewClient(new WebViewClient());
		
		// Computed from the item collected in onCreate, which always runs before onCreateView for
		// a fragment.
		String url = url();
		if (url != null) {
			webView.loadUrl(url);
		}
		return view;
	}
	
	/**
	 * The URL to show: the item's web view URL, else its web link, else null.
	 */
	private String url() {
		String url = null;
		if (item != null) {
			// Config.valid decides whether a string counts, and the web view URL wins when both
			// are valid; an item with both a web view URL and a web link loads the former.
			if (Config.valid(item.getWebViewURL())) {
				url = item.getWebViewURL();
			} else if (Config.valid(item.getWebLink())) {
				url = item.getWebLink();
			}
		}
		return url;
	}
}
