package com.valralor.nzoa;

import com.valralor.application.Config;
import com.valralor.network.JSONData;
import com.valralor.network.JSONFeedParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NZMusicArchive extends JSONData {
	
	private List<NZMusicFeature> features;
	private List<NZMusicFeature> parsedFeatures;
	
	/**
	 * True selects the "more" feed URL and false the archive feed. The no-argument constructor
	 * always uses the archive feed.
	 */
	public NZMusicArchive(boolean isMoreFeatures) {
		if (isMoreFeatures) {
			url = Config.getInstance().getNZMusicMore();
		} else {
			url = Config.getInstance().getNZMusicArchive();
		}
		
		parser = new NZMusicArchiveJSONParser();
	}
	
	public NZMusicArchive() {
		url = Config.getInstance().getNZMusicArchive();
		parser = new NZMusicArchiveJSONParser();
	}
	
	public void setArchive(List<NZMusicFeature> features) {
		this.features = features;
	}
	
	public List<NZMusicFeature> getFeatures() {
		return this.features;
	}
	
	public int count() {
		return (features == null) ? 0 : features.size();
	}
	
	public NZMusicFeature get(int index) {
		// Returns null when nothing has loaded or when index is at or past the end of the list.
		return (features != null && features.size() > index) ? features.get(index) : null;
	}
	
	@Override
	protected void handleResponse() {
		// Runs on the UI thread. The list parsed on the download thread is shown here in one step;
		// an empty payload parsed none and leaves the previous feature list in place.
		if (parsedFeatures != null) {
			features = parsedFeatures;
		}
		super.handleResponse();
	}

	private class NZMusicArchiveJSONParser implements JSONFeedParser {

		@Override
		public void parse(String json) throws JSONException {
			
			JSONObject obj = new JSONObject(json);
			parsedFeatures = null;
			
			String status = obj.getString("status");
			
			if (status == null || !status.equals("OK")) {
				// The download task maps this to RemoteData_Error, so observers hear of the failure
				// and a later populateIfRequired retries.
				throw new JSONException("status " + status);
			} else {
				JSONArray array = obj.getJSONArray("payload");
				
				if (array != null) {
					
					int length = array.length();
					// An empty payload leaves the previous feature list in place.
					if (length > 0) {
						parsedFeatures = new ArrayList<NZMusicFeature>(length);
						for (int i = 0; i < length; i++) {
							NZMusicFeature feature = NZMusicFeature.parseFeature(array.getJSONObject(i));
							// Each feature starts its image download and loads its stored rating
							// while the feed is parsed.
							feature.downloadImage();
							feature.getRating();
							parsedFeatures.add(feature);
						}
					}
					
				}
				
				// Marking the data changed here is what lets handleResponse notify observers.
				setChanged();
			}
		}
		
	}
}
