/*
 * A Config subclass whose settings can differ by region. Values come from a local plist,
 * region_config.plist, and from the CMS map that RegionConfigJSONParser fills from the feed at the
 * cms_configuration URL. In either source an entry may be a plain string or a map from region key
 * to string, which is resolved with Region.get(). The parser copies selected keys from the feed's
 * "default" object as they are, builds per-region maps from its "location" array, and then saves
 * the result with saveCMSConfig.
 */
package com.valralor.regions;

import android.util.Log;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.library.R;
import com.valralor.network.JSONFeedParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionConfig extends Config {

	/**
	 * Null until the constructor assigns it; until then every local lookup returns null.
	 */
	private DictionaryPlist local;	
	
	public RegionConfig() {
		readCMSConfig();
		local = new DictionaryPlist("region_config.plist", App.getContext());
		// This must come after local is assigned, or the URL would resolve to null.
		url = localValueForKey(R.string.cms_configuration);
		parser = new RegionConfigJSONParser();
	}
	
	/**
	 * The superclass turns the integer key into a plist key name, which is then resolved per
	 * region below.
	 */
	protected String localValueForKey(int key) {
		String localKey = super.localValueForKey(key);
		return localValueForKey(localKey);
	}
	
	protected String CMSValueForKey(int key) {
		// A String is returned as it is; a Map gives the entry for the current region, or null
		// when that region is missing; anything else gives null.
		String cmskey = CMS_KEY[key];
		Object value = CMS.get(cmskey);
		
		// Objects copied from the feed's "default" section are JSON types rather than Maps, so
		// only plain strings from that section come through.
		if (value instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) value;
			value = map.get(Region.get());
		} else if (!(value instanceof String)) {
			value = null;
		}
		
		return (String) value;
	}
	
	private String localValueForKey(String localKey) {
		String regionalValue;
		
		if (local != null) {
			Object value = local.get(localKey);
			
			if (value != null) {
				// Any value that is not a string is treated as a dictionary keyed by region.
				if (value instanceof String) {
					regionalValue = (String) value;
				} else {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) value;
					regionalValue = map.get(Region.get());
				}
			} else {
				regionalValue = null;
			}
		} else {
			regionalValue = null;
		}

		return regionalValue;
	}
	
	public String getContactMessagePrefix() {
		return localValueForKey("contact_message_prefix");
	}
	
	public String getNZMusicMore() {
		return localValueForKey("sm_nz_music_more");
	}
	
	public String getShows() {
		String url = localValueForKey(R.string.shows);
		// "$R" is replaced with the current region key; for example, "shows/$R" with region
		// "auckland" becomes "shows/auckland".
		return url.replace("$R", Region.get());
	}	
	
	@SuppressWarnings("unused")
	private void printMap(Map<String, Object> map) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			String key = e.getKey();
			String value = e.getValue().toString();
			
			Log.e(key, value);
		}
	}
	
	protected class RegionConfigJSONParser implements JSONFeedParser {
		
		public void parse(String json) throws JSONException {
			JSONObject jsonObject = new JSONObject(json);
			// getString throws JSONException when "status" is missing; any status other than "OK"
			// leaves CMS untouched and saves nothing.
			String status = jsonObject.getString("status");
			
			if (status != null && status.equals("OK")) {
				jsonObject = jsonObject.getJSONObject("payload");
				
				// Entries are overwritten key by key, so keys absent from this feed keep their
				// earlier values.
				if (CMS == null) {
					CMS = new HashMap<String, Object>();
				}
				
				if (jsonObject != null) {
					// Get the default CMS values.
					
					JSONObject generalData = jsonObject.getJSONObject("default");
					
					if (generalData != null) {
						// The tracking key is skipped on the isMagic build.
						if (!App.isMagic()) {
							CMS.put(CMS_KEY[tracking], generalData.get(CMS_KEY[tracking]));
						}
						
						CMS.put(CMS_KEY[news_article_feed], generalData.get(CMS_KEY[news_article_feed]));
						CMS.put(CMS_KEY[weather], generalData.get(CMS_KEY[weather]));
						CMS.put(CMS_KEY[just_played], generalData.get(CMS_KEY[just_played]));
						CMS.put(CMS_KEY[music_article_feed], generalData.get(CMS_KEY[music_article_feed]));
						
						if (App.isMoreFM()) {
							CMS.put(CMS_KEY[home_article_feed], generalData.get(CMS_KEY[home_article_feed]));
							// The chart is read from "weekend_30_chart" but stored under
							// CMS_KEY[fat_40_chart].
							CMS.put(CMS_KEY[fat_40_chart], generalData.get("weekend_30_chart"));
						} else if (App.isMagic()) {
							CMS.put(CMS_KEY[home_article_feed], generalData.get(CMS_KEY[home_article_feed]));
							CMS.put(CMS_KEY[now_playing], generalData.get(CMS_KEY[now_playing]));
							CMS.put(CMS_KEY[promo_feed], generalData.get(CMS_KEY[promo_feed]));
							CMS.put(CMS_KEY[on_air_now], generalData.get(CMS_KEY[on_air_now]));
							CMS.put(CMS_KEY[competition_feed], generalData.get(CMS_KEY[competition_feed]));
							CMS.put(CMS_KEY[events_feed], generalData.get(CMS_KEY[events_feed]));						
							CMS.put(CMS_KEY[article_detail], generalData.get(CMS_KEY[article_detail]));						
							CMS.put(CMS_KEY[base_url], generalData.get(CMS_KEY[base_url]));						
						} else {
							CMS.put(CMS_KEY[gallery_feed], generalData.get(CMS_KEY[gallery_feed]));
							CMS.put(CMS_KEY[now_playing], generalData.get(CMS_KEY[now_playing]));
							CMS.put(CMS_KEY[promo_feed], generalData.get(CMS_KEY[promo_feed]));
						}
					}
					
					// Get the location based CMS values.
					
					JSONArray localData = jsonObject.getJSONArray("location");
					
					// When the array is empty, no per-region maps are built and the
					// default-section values stay.
					if (localData != null && localData.length() > 0) {
						int l = localData.length();
						Map<String, String> audio_stream_hi_values = new HashMap<String, String>(l);
						Map<String, String> audio_stream_lo_values = new HashMap<String, String>(l);
						Map<String, String> on_air_now_values = new HashMap<String, String>(l);
						Map<String, String> competition_feed_values = new HashMap<String, String>(l);
						Map<String, String> events_feed_values = new HashMap<String, String>(l);

						Map<String, String> now_playing_values = null;
						Map<String, String> promo_feed_values = null;
						Map<String, String> home_article_feed_values = null;
						
						// Which maps are allocated depends on the build. The loop below fills only
						// the maps its own checks allocated, so the maps left null are never used.
						if (App.isMoreFM()) {
							now_playing_values = new HashMap<String, String> (l);
							promo_feed_values = new HashMap<String, String> (l);
						} else {
							home_article_feed_values = new HashMap<String, String> (l);
						}
						
						for (int i = 0; i < l; i++) {
							JSONObject location = localData.getJSONObject(i);
							// Each location is expected to have a single key, the region name, and
							// only the first key is read; for example, {"auckland": {...}} gives
							// "auckland". A missing stream key makes getString throw, which stops
							// the parse before anything from this array is stored or saved.
							String name = (String) location.keys().next();
							JSONObject values = location.getJSONObject(name);
							
							audio_stream_hi_values.put(name, values.getString(CMS_KEY[audio_stream_hi]));
							audio_stream_lo_values.put(name, values.getString(CMS_KEY[audio_stream_lo]));
							
							if (!App.isMagic()) {
								on_air_now_values.put(name, values.getString(CMS_KEY[on_air_now]));
								competition_feed_values.put(name, values.getString(CMS_KEY[competition_feed]));
								events_feed_values.put(name, values.getString(CMS_KEY[events_feed]));								
								
								if (App.isMoreFM()) {
									now_playing_values.put(name, values.getString(CMS_KEY[now_playing]));								
									promo_feed_values.put(name, values.getString(CMS_KEY[promo_feed]));
								} else {
									home_article_feed_values.put(name, values.getString(CMS_KEY[home_article_feed]));
								}
							}
						}
						
						// These per-region maps replace any default-section value under the same
						// key. For example, on builds that are not isMagic, on_air_now is then
						// resolved only per region.
						CMS.put(CMS_KEY[audio_stream_hi], audio_stream_hi_values);
						CMS.put(CMS_KEY[audio_stream_lo], audio_stream_lo_values);

						if (!App.isMagic()) {
							CMS.put(CMS_KEY[on_air_now], on_air_now_values);
							CMS.put(CMS_KEY[competition_feed], competition_feed_values);
							CMS.put(CMS_KEY[events_feed], events_feed_values);

							if (App.isMoreFM()) {
								CMS.put(CMS_KEY[now_playing], now_playing_values);
								CMS.put(CMS_KEY[promo_feed], promo_feed_values);
							} else {
								CMS.put(CMS_KEY[home_article_feed], home_article_feed_values);
							}
						}
					}
				}

				// Reached only when both sections were read, because getJSONObject and
				// getJSONArray throw JSONException when their key is missing.
				saveCMSConfig();
			}
		}
	}	
}
