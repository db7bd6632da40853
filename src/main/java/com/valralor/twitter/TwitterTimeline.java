/*
 * Fetches one user's recent tweets as JSON and turns them into Tweet objects. The constructor sets
 * the inherited request url and parser, and parse fills the tweets list and marks the observable
 * changed. Callers use count, which reports tweets only in the populated state, then read them in
 * order with nextTweet, whose cursor parse resets to zero.
 */
package com.valralor.twitter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;

import com.valralor.network.JSONData;
import com.valralor.network.JSONFeedParser;

import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterTimeline extends JSONData {
	private ArrayList<Tweet> tweets;
	private int tweetIndex;

	public TwitterTimeline(String screenName, int tweetCount) {
		url = "https://api.twitter.com/1/statuses/user_timeline.json?" +
				"include_entities=false&include_rts=true&screen_name=" +
				screenName + "&count=" + tweetCount;
		parser = new TwitterTimelineParser();
	}

	// number of loaded tweets
	public int count() {
		// Returns zero while the timeline is not populated, even if an earlier parse left tweets
		// in the list.
		return tweets != null && getState() == RemoteData_Populated ? tweets.size() : 0;
	}

	public Tweet nextTweet() {
		// The post-increment hands out each tweet once; after the last one it returns null until
		// the next parse resets tweetIndex.
		return tweets != null && tweetIndex < tweets.size() ? tweets.get(tweetIndex++) : null;
	}
	
	private class TwitterTimelineParser implements JSONFeedParser {
		// The API writes English day and month names whatever the device's language.
		private SimpleDateFormat inDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		private SimpleDateFormat outDateFormat = new SimpleDateFormat("h:mm a - d MMM yy");
		private Bitmap profileImage = null;

		@Override
		public void parse(String data) throws JSONException {
			JSONArray jsonArray = new JSONArray(data);
    		int itemCount = jsonArray.length();

    		if (itemCount > 0) {
	    		if (tweets != null) {
	        		tweets.clear();
	        	} else {
	        		tweets = new ArrayList<Tweet>(itemCount);
	        	}
	    		
	    		for (int i = 0; i < itemCount; i++) {
	    			try {
	    				// A tweet that fails to parse is skipped, so the list can hold fewer than
	    				// itemCount entries.
	    				tweets.add(parseTweet(jsonArray.getJSONObject(i)));
	    			} catch (Exception e) {}
	    		}
    		}

    		setChanged();
			tweetIndex = 0;
		}
		
		private Tweet parseTweet(JSONObject tweetObject) throws JSONException {
			Tweet tweet = new Tweet();

			// fromHtml first decodes the API's entities, so htmlEncode in formatTweet encodes them
			// exactly once: "&amp;" becomes "&" and then "&amp;" again, not "&amp;amp;".
			tweet.setText(formatTweet(Html.fromHtml(tweetObject.getString("text")).toString()));
			
			String timestamp = tweetObject.getString("created_at");
			try {
				// Output uses the device's default locale and time zone, so 13:08 UTC shows as
				// "1:08 PM" on a UTC device; if parsing fails the raw API string is kept.
				timestamp = outDateFormat.format(inDateFormat.parse(timestamp));
			} catch (ParseException e) {
				// keep the raw timestamp
			}
			tweet.setTimestamp(timestamp);
			
			JSONObject userObject = tweetObject.getJSONObject("user");
			tweet.setScreenName(Html.fromHtml(userObject.getString("screen_name")).toString());
			tweet.setName(Html.fromHtml(userObject.getString("name")).toString());

			// process profile image
			if (profileImage == null) { try {
				URLConnection conn = new URL(userObject.getString("profile_image_url")).openConnection();
				profileImage = BitmapFactory.decodeStream(conn.getInputStream());
			} catch (Exception e) { profileImage = null; } }
			tweet.setProfileImage(profileImage);
			
			return tweet;
		}
		
		// performs necessary text formatting
		private String formatTweet(String tweet) {
			String encodedTweet = TextUtils.htmlEncode(tweet);
			String formattedTweet = encodedTweet;
			
			// replace links
			Pattern p = Pattern.compile("http://t\\.co\\S*");
			Matcher m = p.matcher(encodedTweet);
			
			while (m.find()) {
				String l = m.group();
				formattedTweet  = formattedTweet.replace(l, "<a href=\"" + l + "\">" + l + "</a>");
			}
			
			return formattedTweet;
		}
		
	}
	
}
