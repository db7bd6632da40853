/*
 * Full-screen ad overlay that starts hidden and is shown by showTakeover. showTakeover loads
 * BannerAd's generated page with takeover sizes and a black background, putting the region in
 * place of "$R" for region flavours. When the page asks for a full-screen custom view holding a
 * VideoView, that VideoView is moved into videoContainer and played behind a touch-blocking
 * overlay. Completion, an error or the close button tears the video down. Link handling mirrors
 * BannerAd, with direct video links sent to an external player.
 */
package com.valralor.doubleclick;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valralor.application.App;
import com.valralor.application.WebViewActivity;
import com.valralor.library.R;
import com.valralor.regions.Region;

public class TakeoverAd extends RelativeLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	private WebView webView;
	private VideoView video;
	private WebChromeClient.CustomViewCallback callback;
	private View videoOverlay;
	private FrameLayout videoContainer;
	private Context context;
	
	public TakeoverAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_takeover_ad, this, true);
		initView(context);
	}

	public TakeoverAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_takeover_ad, this, true);
		initView(context);
	}

	public TakeoverAd(Context context) {
		super(context);
		
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_takeover_ad, this, true);
		initView(context);
	}	
	
	private void initView(Context context) {
		webView = (WebView) findViewById(R.id.webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);
		
		Button closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				close();
			}
		});			
		
		videoOverlay = findViewById(R.id.videoOverlay);
		// Consumes every touch, so nothing beneath the overlay receives input while the video
		// plays.
		videoOverlay.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});		
		
		videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
		
		// Starts hidden; only showTakeover makes the view visible.
		setVisibility(View.GONE);
	}
	
	public void showTakeover(String sect1, String sect2) {		
		String html = htmlForTakeover(sect1, sect2);
		if (App.isMoreFM() || App.isTheBreeze() || App.isMagic()) {
			html = html.replace("$R", Region.get());
		}
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		
		setVisibility(View.VISIBLE);
	}
	
	private void close() {
		// close() requires the parent to be a FrameLayout. It removes all of that parent's
		// children, this view included, and hides the parent before releasing the video.
		FrameLayout parent = (FrameLayout) getParent();
		parent.removeAllViews();
		parent.setVisibility(View.GONE);
		
		if(video != null) {
			try {
				video.stopPlayback();
			} catch(Exception ex) {}
		}
		
		if(callback != null) {
			callback.onCustomViewHidden();
		}
		
		video = null;
		callback = null;
		videoContainer.removeAllViews();
		videoOverlay.setVisibility(View.GONE);
	}
	
	private String htmlForTakeover(String sect1, String sect2) {
		return BannerAd.HTML(sect1, sect2, "300x250,320x480", "#000000");
	}
	
	private WebChromeClient chromeClient = new WebChromeClient() {
	
		@Override
		public void onShowCustomView(View view, CustomViewCallback clb) {
			super.onShowCustomView(view, clb);
			
			if (view instanceof FrameLayout){
				FrameLayout frame = (FrameLayout) view;
				if (frame.getFocusedChild() instanceof VideoView){
					callback = clb;
					video = (VideoView) frame.getFocusedChild();
					frame.removeView(video);
					video.setOnCompletionListener(TakeoverAd.this);
					video.setOnErrorListener(TakeoverAd.this);
					videoOverlay.setVisibility(View.VISIBLE);
					videoContainer.addView(video);
					video.start();
				}
			}			
		}
		
	};	
	
	private WebViewClient webViewClient = new WebViewClient() {
		
		private boolean isVideoURL(String url) {
			String url_lower = url.toLowerCase();
			// The match ignores case and checks only the end of the URL, so "clip.MP4" counts as
			// video but "clip.mp4?x=1" does not.
			return (url_lower.endsWith(".mp4") 
					|| url_lower.endsWith(".3gp")
					|| url_lower.endsWith(".ts") 
					|| url_lower.endsWith(".webm")
					|| url_lower.endsWith(".mkv") 
					|| url_lower.endsWith(".ogv") 
					|| url_lower.endsWith(".flv") 
					|| url_lower.endsWith(".mpg") 
					|| url_lower.endsWith(".mov") );
		}
		
		// Video links go to an external player, and true stops the WebView from loading them.
		// Non-data URLs containing "pdf" go to ACTION_VIEW. Anything else opens in
		// WebViewActivity.
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = true;
		
			if(isVideoURL(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				try {
					context.startActivity(intent);
				} catch(Exception ex) {}
			} else if(!url.toLowerCase().startsWith("data:") && url.toLowerCase().contains("pdf")) {
				openResource(url);
			} else {
				openURL(url);
			}
			
			return ret;
        }		
	};

	/**
	 * Returning true keeps touches on the takeover's empty areas from reaching the views beneath
	 * it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Do nothing except consume the event
		return true;
	}	
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next, so an error goes through the
		// same teardown.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			video.stopPlayback();
		} catch(Exception ex) {}
		
		callback.onCustomViewHidden();
		videoContainer.removeAllViews();
		videoOverlay.setVisibility(View.GONE);
		video = null;
		callback = null;
	}
	
	private void openURL(String url) {
		try {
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

}
