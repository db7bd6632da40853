/*
 * Downloads a JSON array of tweets from the URL in Config and turns each element into a
 * TwitterRoot with a nested User. getTwitterRootList fetches the text and passes it to parseJSON,
 * which calls parseUser for each item's "user" object. Errors are printed and swallowed at three
 * levels. A failed download or other uncaught error yields null, an unparseable array yields an
 * empty list, and a bad element is dropped while the others are kept.
 */
package com.valralor.parsers.twitter;

import com.valralor.application.Config;
import com.sonyericsson.util.UtilNetwork;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterWebservice {
	
	/**
	 * Read once, when the class is initialised, so a later change in Config is not seen here.
	 */
	private static final String URL = Config.getInstance().getTwitterFeedURL();
	
	/* Download the JSON off the internet and pass it to be parsed */
	public static List<TwitterRoot> getTwitterRootList() {
		// Stays null if anything in the try block throws, so callers must tell null (nothing
		// fetched) apart from an empty list.
		List <TwitterRoot> listOfTwitterRoots = null;
		try {
			String jsonString = UtilNetwork.downloadJSON(URL);			
			listOfTwitterRoots = parseJSON(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listOfTwitterRoots;
	}
	
	private static User parseUser(JSONObject userJSONObject) {
		
		User user = new User();
		
		try {
			// getLong throws if "id" is missing or not numeric, and it runs first, so the
			// remaining setters are skipped and a User with no fields set is still returned.
			user.setId(userJSONObject.getLong("id"));
			// id_str is read as a number; optLong gives 0 when the key is absent or its value
			// can't be converted.
			user.setIdStr( userJSONObject.optLong("id_str", 0)); 
			user.setLocation( userJSONObject.optString("location"));
			user.setDescription( userJSONObject.optString("description"));
			user.setName( userJSONObject.optString("name"));
			user.setScreenName( userJSONObject.optString("screen_name"));
			user.setUrl( userJSONObject.optString("url"));
			user.setImageUrl( userJSONObject.optString("profile_image_url_https"));					
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return user;
	}
	
	private static List<TwitterRoot> parseJSON(String jsonString) {
		
		List <TwitterRoot> listOfTwitterRoots = new ArrayList<TwitterRoot>();
		try {
			JSONArray arrayWithAllItems = new JSONArray(jsonString);
			
	            for (int i = 0; i < arrayWithAllItems.length(); i++) {
	                
	            	try {
	            		// A non-object element makes this cast throw; the inner catch drops only
	            		// that element and the loop goes on.
	            		JSONObject item = (JSONObject) arrayWithAllItems.get(i);
	            		TwitterRoot twitterRoot = new TwitterRoot();
	            		
	            		// created_at, id, text and user are required: if any is missing,
	            		// getString, getLong or getJSONObject throws and the item is not added.
	            		// The other keys fall back to defaults.
	            		twitterRoot.setCreatedAt(item.getString("created_at"));
	            		twitterRoot.setId(item.getLong("id"));
	            		twitterRoot.setIdStr(item.optLong("id_str", 0));
	            		twitterRoot.setSource(item.optString("source"));
	            		twitterRoot.setText(item.getString("text"));
	            		twitterRoot.setTruncated(item.optBoolean("truncated", false));
	            		JSONObject userJSONObject = item.getJSONObject("user");
	            		User user = parseUser(userJSONObject);
	            		twitterRoot.setUser(user);
	            		
	            		listOfTwitterRoots.add(twitterRoot);
	            		
	            	} catch (JSONException e) {
	    				e.printStackTrace();
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	            }
	        
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		
		return listOfTwitterRoots;
	}
}
