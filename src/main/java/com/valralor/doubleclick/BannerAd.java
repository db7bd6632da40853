/*
 * Shows a DoubleClick banner in a WebView. It generates an HTML page whose inline script sets the
 * targeting variables and then writes a script tag that loads the ad. setSections or
 * setSectionsOnly builds the page, and reload() loads it. For region-aware flavours, reload()
 * replaces the placeholder "$R" with the current region at load time. Links tapped in the ad never
 * load in the banner: they go to WebViewActivity, or to an ACTION_VIEW intent for PDF-like URLs.
 */
package com.valralor.doubleclick;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.application.WebViewActivity;
import com.valralor.library.R;
import com.valralor.regions.Region;
import com.valralor.utility.Utility;

public class BannerAd extends RelativeLayout {

	private FrameLayout frame;
	private WebView bannerWebView;
	/**
	 * Holds the page with "$R" still in it, so every reload picks up the region current at that
	 * moment; null until a set method is called.
	 */
	private String html;
	private Context context;
	
	private WebViewClient webClient = new WebViewClient() {
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// true stops the WebView from loading the link and sends it to WebViewActivity
			// instead. Non-data URLs containing "pdf" go to an ACTION_VIEW intent.
			boolean ret = true;
			
			if(!url.toLowerCase().startsWith("data:") && url.toLowerCase().contains("pdf")) {
				openResource(url);
			} else {
				openURL(url);
			}
			
			return ret;
        }		
	};

	public BannerAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_banner_ad, this, true);
        initView();
		// context is assigned after initView, but webClient only reads it when a link is followed,
		// which happens after construction.
		this.context = context;
	}

	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_banner_ad, this, true);
        initView();
		this.context = context;
	}

	public BannerAd(Context context) {
		super(context);
        LayoutInflater.from(context).inflate(R.layout.view_banner_ad, this, true);
        initView();
		this.context = context;
	}	
	
	private void initView() {
		bannerWebView = (WebView) findViewById(R.id.bannerWebView);
		bannerWebView.setWebViewClient(webClient);
		frame = (FrameLayout) findViewById(R.id.bannerFrame);
	}
	
	public void setSections(String sect1, String sect2) {
		this.html = htmlForBanner(sect1, sect2);	
		reload();
	}
	
	/**
	 * Stores the page without loading it, so nothing appears until reload() is called.
	 */
	public void setSectionsOnly(String sect1, String sect2) {
		this.html = htmlForBanner(sect1, sect2);
	}
	
	/**
	 * A call made before any set method does nothing, because html is still null.
	 */
	public void reload() {
		if(html != null) {
			bannerWebView.getSettings().setJavaScriptEnabled(true);
			if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) {
				bannerWebView.loadDataWithBaseURL(null, html.replace("$R", Region.get()), "text/html", "utf-8", null);
			} else {
				bannerWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		}
	}
	
	private String htmlForBanner(String sect1, String sect2) {
		return HTML(sect1, sect2, "320x50,300x50", "#ffffff");
	}
	
	/**
	 * Also used by TakeoverAd with other sizes and a black background. The page defines site, os,
	 * osversion, appversion, sect1, sect2 and, for region flavours, region as JavaScript globals,
	 * and the written script URL reads them back through '+name+' concatenation.
	 */
	public static String HTML(String sect1, String sect2, String size, String background) {
		// The Java text \\\" becomes \" inside the single-quoted JavaScript string, which yields a
		// literal double quote in the unescaped tag. %3C and %3E become < and > through unescape.
		String script = 
			"document.write(unescape('%3Cscript language=\\\"JavaScript\\\"" +
			"src=\\\"https://ad.nz.doubleclick.net/"
			+ (App.isRadioLive() || App.isMagic() ? "N4100/" : "")
			+ "adj/mobileapp.'+site+';" +
			"sz=" + size + ";" +
			"os='+os+';" +
			"osversion='+osversion+';" +
			"appversion='+appversion+';" +
			"sect1='+sect1+';" +
			"sect2='+sect2+';"			
			+ ((App.isMoreFM() || App.isTheBreeze() || App.isMagic()) ? "region='+region+';" : "")
			+ "ord='+ord+'?\\\"" +
			"type=\\\"text/javascript\\\"%3E%3C/script%3E'));";		
		
		// ord is computed in the page with Math.random(), so each load of the page requests with a
		// new value.
		String html = 
				"<html><head><style type=\"text/css\">* {-webkit-tap-highlight-color:rgba(255, 255, 255, 0);}</style></head><body style=\"margin:0px; background-color:" + background + ";\">" +
				"<div style=\"display:table;height:100%;width:320px;margin:0px;\" align=\"center\">" +
				"<div style=\"display:table-cell;vertical-align:middle;margin:0px;\" align=\"center\">" +
				"<script language=\"JavaScript\" type=\"text/javascript\">" +
				"ord=Math.random()*10000000000000000;" +
				"site=\"" + Config.getInstance().getDoubleClickSite() + "\";" +
				"os=\"android\";" +
				"osversion=\"" + Build.VERSION.RELEASE + "\";" +
				"appversion=\"" + Utility.appVersion() + "\";" +
				"sect1=\"" + sect1 + "\";" +
				"sect2=\"" + sect2 + "\";" +
				( (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) ? "region=\"$R\";" : "")
				+ script +
				"</script>" +
				"</div>" +
				"</div>" +	
				"</body>" +
				"</html>";
		
		return html;
	}

	private void openURL(String url) {
		try {
			// Both openers do nothing without a context and discard any exception from
			// startActivity, for example when no activity can handle the intent.
			if(context != null) {	
				Intent webViewActivity = new Intent(context, WebViewActivity.class);
				webViewActivity.putExtra(WebViewActivity.URL_KEY, url);
				context.startActivity(webViewActivity);
			}
		} catch(Exception ex) {}
	}	
	
	private void openResource(String url) {
		try {
			if(context != null) {	
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse(url));
	            context.startActivity(i);
			}
		} catch(Exception ex) {}
	}	
	
	public void setAdHeight(float dpHeight) {
		// The cast requires the frame's layout parameters to be RelativeLayout ones, that is, the
		// frame must sit directly in a RelativeLayout, or a ClassCastException is thrown.
		RelativeLayout.LayoutParams lp = (LayoutParams) frame.getLayoutParams();
		lp.height = Utility.dpToPx(dpHeight);
		frame.setLayoutParams(lp);
	}
}
