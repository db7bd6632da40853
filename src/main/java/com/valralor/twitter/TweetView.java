/*
 * Shows one Tweet as an inflated card: setTweet copies its image, names and timestamp into the
 * layout's views and shows its text twice, as styled text in a TextView and as a small HTML page
 * in a WebView. Links tapped in that page go through webClient to WebViewActivity, and a tap on
 * the profile area passes the screen name to Utility.launchTwitter. Both handlers read the tweet
 * field, so they act on the tweet setTweet stored last.
 */
package com.valralor.twitter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralor.application.WebViewActivity;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

public class TweetView extends FrameLayout {
	private Tweet tweet = null;
	private ImageView profileImageView;
	private TextView nameTextView;
	private TextView screenNameTextView;
	private TextView tweetTextView;
	private TextView timestampTextView;
	private WebView tweetWebView;
	private Context context;
	
	public TweetView(Context context) {
		super(context);
		// Inflating with attachToRoot true makes this FrameLayout the parent of the layout's
		// views, so initView can find them by id.
		LayoutInflater.from(context).inflate(R.layout.view_tweet, this, true);
		initView();
		this.context = context;
	}

	public TweetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_tweet, this, true);
		initView();
		this.context = context;
	}

	// initialize the view
	private void initView() {
		profileImageView = (ImageView)findViewById(R.id.profileImageView);
		nameTextView = (TextView)findViewById(R.id.nameTextView);
		screenNameTextView = (TextView)findViewById(R.id.screenNameTextView);
		tweetTextView = (TextView)findViewById(R.id.tweetTextView);
		timestampTextView = (TextView)findViewById(R.id.timestampTextView);
		tweetWebView = (WebView)findViewById(R.id.tweetWebView);
		// Routing links through webClient sends a tapped link to openURL instead of loading it
		// inside this small view.
		tweetWebView.setWebViewClient(webClient);

		// set fonts
		nameTextView.setTypeface(TypefaceManager.bold);
		screenNameTextView.setTypeface(TypefaceManager.regular);
		tweetTextView.setTypeface(TypefaceManager.regular);
		timestampTextView.setTypeface(TypefaceManager.regular);

		// profile click
		findViewById(R.id.twitterProfile).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userProfile(); // send to twitter profile
			}
		});

	}
	
	public void setTweet(Tweet tweet) {
		this.tweet = tweet;
		
		// A null tweet clears every view and loads an empty page, so a reused card shows nothing
		// left over.
		if (tweet != null) {
			profileImageView.setImageBitmap(tweet.getProfileImage());
			nameTextView.setText(tweet.getName());
			screenNameTextView.setText("@" + tweet.getScreenName());
			// The text already holds anchor markup and encoded entities from the timeline's
			// formatting, so both views read it as HTML.
			tweetTextView.setText(Html.fromHtml(tweet.getText()));
			timestampTextView.setText(tweet.getTimestamp());
			// formatHTML wraps the same anchor-marked text in a full page, so the WebView shows
			// working links in the page font.
			tweetWebView.loadDataWithBaseURL(null, formatHTML(tweet.getText()), "text/html", "utf-8", null);
		} else { // defaults
			profileImageView.setImageBitmap(null);
			nameTextView.setText(null);
			screenNameTextView.setText(null);
			tweetTextView.setText(null);
			timestampTextView.setText(null);
			tweetWebView.loadDataWithBaseURL(null, formatHTML(""), "text/html", "utf-8", null);
		}
	}
	
	// send to twitter profile view
	private void userProfile() {
		if (tweet != null) {
			Utility.launchTwitter(this.getContext(), tweet.getScreenName());
		}
	}
	
	private WebViewClient webClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			openURL(url);
			// Returning true stops the WebView from loading the URL itself, leaving openURL to
			// handle it.
			return true;
		}
	};
	
	// formats html required for web view
	private String formatHTML(String html) {
		// The font is read by absolute file URL from the app's private files directory, so
		// HelveticaNeueMR.ttf must be there for the style to apply.
		String path = context.getFilesDir().getAbsolutePath();
		String head = "<head><style>@font-face {font-family: 'HelveticaNeue';" +
				"src: url('file://" + path + "/HelveticaNeueMR.ttf');}" +
				"body {font-family:'HelveticaNeue'; font-size:14px; " +
				"margin:0px; color:#000000;}" +
				"a:visited{color:blue;}</style></head>";
		return "<html>" + head + "<body>" + html + "</body></html>";
	}
	
	// open URL in an internal web view
	private void openURL(final String url) {
		try {
			if (context != null) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra(WebViewActivity.URL_KEY, url);
				// Any exception from building or starting the intent is discarded, so a failed
				// launch leaves the card unchanged.
				context.startActivity(intent);
			}
		} catch (Exception e) {}
	}

}
