/*
 * Lazily created singleton feed holding the current homepage feature. Its inherited url and parser
 * fields are set to the configured feature endpoint and an inner parser that replaces the held
 * feature.
 */
package com.valralor.nzoa;

import com.valralor.application.Config;
import com.valralor.network.JSONData;
import com.valralor.network.JSONFeedParser;
import com.valralor.radio.Track;

import org.json.JSONException;
import org.json.JSONObject;

public class NZMusicHomepageFeature extends JSONData
{
	private static NZMusicHomepageFeature instance = null;
	
	private NZMusicFeature feature = null;
	
	private NZMusicHomepageFeature()
	{
		super();
		url = Config.getInstance().getNZMusicFeature();
		parser = new NZMusicHomepageJSONParser();
	}
	
	public static NZMusicHomepageFeature getInstance()
	{
		if (instance == null) { instance = new NZMusicHomepageFeature(); }
		return instance;
	}
	
	/**
	 * feature() and track() never create the instance, so before getInstance is first called both
	 * return null.
	 */
	public static NZMusicFeature feature()
	{
		return instance == null ? null : instance.getFeature();
	}
	
	public static Track track()
	{
		NZMusicFeature feature = feature();
		return feature == null ? null : feature.getTrack();
	}
	
	public void setFeature(NZMusicFeature feature) { this.feature = feature; }
	public NZMusicFeature getFeature() { return feature; }
	
	private class NZMusicHomepageJSONParser implements JSONFeedParser
	{
		public void parse(String json) throws JSONException
		{
			JSONObject root = new JSONObject(json);
			String status = root.getString("status");
			// Only status "OK" is accepted; a missing status key makes getString throw
			// JSONException.
			if (status != null && status.equals("OK"))
			{
				NZMusicFeature f = NZMusicFeature.parseFeature(root.getJSONObject("payload"));
				// The parsed feature replaces the held one only when the two are not equal, so an
				// equal payload keeps the existing object and its observers. setChanged still runs
				// on every OK response.
				if (feature == null || !feature.equals(f))
				{
					feature = f;
				}
				setChanged();
			}
			else
			{
				// Any status other than "OK" leaves the feature as it was; the download task maps
				// this to RemoteData_Error.
				throw new JSONException("status " + status);
			}
		}
	}
}
