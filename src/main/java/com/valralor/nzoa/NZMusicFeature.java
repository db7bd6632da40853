/*
 * Holds one NZ music feature parsed from the archive feed, together with its track, images and the
 * user's rating, and acts as an on-demand audio player item. parseFeature builds an instance from
 * a feed object. downloadImage and downloadAlbumArt fetch bitmaps on background tasks and notify
 * observers when each one arrives. rate posts a rating to the server, keeps an accepted value in
 * memory and in shared preferences, and notifies observers with the outcome. The rating is read
 * lazily from preferences under a key built from the id, so id must be set before the rating is
 * first used.
 */
package com.valralor.nzoa;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.audio.AudioOnDemandPlayerItem;
import com.valralor.cache.CachedImageDownloadTask;
import com.valralor.library.R;
import com.valralor.radio.Track;
import com.valralor.utility.UUIDUtility;
import com.valralor.utility.Utility;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NZMusicFeature extends Observable implements AudioOnDemandPlayerItem {
		
	private static final long serialVersionUID = 1L;

	private static final String RATING_KEY = "com.valralor.nzoa.RatingKey";	
	
	private String id;
	private String featureURL;
	private String title;
	private String description;
	private String content;
	private String imageURL;
	private String audioURL;
	private String videoURL;
	private String facebookID;
	private String twitterUsername;
	/**
	 * -1 means the rating has not yet been loaded from preferences. 0 is what readRating yields
	 * when nothing has been stored.
	 */
	private int rating = -1;
	
	private Track track;
	private Bitmap image;
	private Bitmap albumArt;

	/**
	 * One header view is shared by every feature, and getPlayerHeaderView rebinds it to whichever
	 * feature asks.
	 */
	private static NZMusicFeaturePlayerHeaderView playerHeader = null;
	
	/**
	 * True while the matching download task runs. Each flag is cleared in that task's
	 * onPostExecute, so a second request in the meantime does nothing.
	 */
	private boolean loadingImage;
	private boolean loadingAlbumArt;
	
	/**
	 * Filled from a successful rating response and cleared at the start of each rate call.
	 */
	private boolean showCompetition;
	private String competitionURL;
	
	/**
	 * Writes rating, then ten strings, then the track's title, artist and album-art URL, and
	 * readObject must read them in exactly this order. Bitmaps, loading flags and competition
	 * fields are not written. track must be set, because its getters are called here.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
	    try {
	    	oos.writeInt(rating);
	    	oos.writeObject(id);
	    	oos.writeObject(featureURL);
	    	oos.writeObject(title);
	    	oos.writeObject(description);
	    	oos.writeObject(content);
	    	oos.writeObject(imageURL);
	    	oos.writeObject(audioURL);
	    	oos.writeObject(videoURL);
	    	oos.writeObject(facebookID);
	    	oos.writeObject(twitterUsername);
	    	oos.writeObject(track.getTitle());
	    	oos.writeObject(track.getArtist());
	    	oos.writeObject(track.getAlbumArtURL());
	    } catch (Exception e) {
	      if (e instanceof IOException) {
	        throw (IOException) e;
	      }
	    }
	}

	  /**
	   * A new Track is rebuilt from the three stored strings only, since its type is not stored.
	   * Images stay null until they are downloaded again.
	   */
	  private void readObject(ObjectInputStream ois) throws IOException,
	      ClassNotFoundException {
		  
		  rating = ois.readInt();
		  id = (String)ois.readObject();
		  featureURL = (String)ois.readObject();
		  title = (String)ois.readObject();
		  description = (String)ois.readObject();
		  content = (String)ois.readObject();
		  imageURL = (String)ois.readObject();
		  audioURL = (String)ois.readObject();
		  videoURL = (String)ois.readObject();
		  facebookID = (String)ois.readObject();
		  twitterUsername = (String)ois.readObject();
		  
		  track = new Track();
		  track.setTitle((String)ois.readObject());
		  track.setArtist((String)ois.readObject());
		  track.setAlbumArtURL((String)ois.readObject());
		  
	  }
	
	public void setRating(int rating) {
		this.rating = rating;
	}
	
	/**
	 * The first call loads from preferences. With id "42" and nothing stored, rating becomes 0,
	 * and preferences are not read again because it is no longer -1. With a null id the rating
	 * stays -1.
	 */
	public int getRating() {
		
		if (rating == -1 && id != null) {
			readRating();
		}
		
		return rating;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setFeatureURL(String url) {
		this.featureURL = url;
	}
	
	public String getFeatureURL() {
		return this.featureURL;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	
	public String getImageURL() {
		return imageURL;
	}
	
	public void setAudioURL(String audioURL) {
		this.audioURL = audioURL;
	}
	
	@Override
	public String getAudioURL() {
		return audioURL;
	}
	
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
	
	public String getVideoURL() {
		return videoURL;
	}
	
	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}
	
	public String getFacebookID() {
		return facebookID;
	}
	
	public void setTwitterUsername(String twitterUsername) {
		this.twitterUsername = twitterUsername;
	}
	
	public String getTwitterUsername() {
		return this.twitterUsername;
	}
	
	public void setTrack(Track track) {
		this.track = track;
	}
	
	public Track getTrack() {
		return track;
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	public Bitmap getImage() {
		return image;
	}
	
	public void setAlbumArt(Bitmap albumArt) {
		this.albumArt = albumArt;
	}
	
	public Bitmap getAlbumArt() {
		return this.albumArt;
	}
	
	public void downloadImage() {

		if (imageURL == null) { return; }
		if (loadingImage) { return; }
		
		loadingImage = true;
		// The URL is fixed when the task is constructed. The image and album-art tasks pass the
		// same expiry interval to CachedImageDownloadTask.
		Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadImageTask(imageURL, 1209600000L));
	}
	
	public void downloadAlbumArt() {
		
		if (track == null || track.getAlbumArtURL() == null) { return; }
		if (loadingAlbumArt) { return; }
		
		loadingAlbumArt = true;
		Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadAlbumArtTask(track.getAlbumArtURL(), 1209600000L));
	}
	
	public void rate(int rating) {
		// Competition state from an earlier rating is cleared first, so observers never see a URL
		// left over from a previous response.
		showCompetition = false;
		competitionURL = null;
		
		new RatingTask().execute(rating);
	}
	
	private void storeRating() {
		
		SharedPreferences sp = App.getContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(RATING_KEY + id, rating);
		editor.commit();
		
	}
	
	private void readRating() {
		SharedPreferences sp = App.getContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
		rating = sp.getInt(RATING_KEY + id, 0);
	}
	
	private class DownloadImageTask extends CachedImageDownloadTask {
		
		public DownloadImageTask(String url, long expiryInterval) {
			super(url, expiryInterval);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			setImage(result);
			setChanged();
			notifyObservers();
			// The flag is cleared only after observers have run, so an observer that calls
			// downloadImage during notification is ignored.
			loadingImage = false;
		}
	}
	
	private class DownloadAlbumArtTask extends CachedImageDownloadTask {
		
		public DownloadAlbumArtTask(String url, long expiryInterval) {
			super(url, expiryInterval);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			setAlbumArt(result);
			setChanged();
			// Unlike the image task, which notifies with no argument, this passes the bitmap to
			// observers. That lets them tell an album-art update from an image update.
			notifyObservers(result);
			loadingAlbumArt = false;
		}
	}
	
	private class RatingTask extends AsyncTask<Integer, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean result = false;
			InputStream stream = null;
			// The form fields user_id, feature_id and rating are joined with & and sent as the
			// request body exactly as built.
			String postData = "user_id=" + UUIDUtility.UUID() +
					"&feature_id=" + NZMusicFeature.this.id +
					"&rating=" + params[0].toString();
			try {
					stream = post(Config.getInstance().getNZMusicRate(), postData);
					
					String json = IOUtils.toString(stream);
					result = parse(json);
			} catch (Exception e) {
				result = false;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {}
				}
			}
			
			// On success the rating is kept both in memory and in preferences. On failure it is
			// reset to 0 in memory only, so getRating then returns 0 without consulting
			// preferences.
			if (result) {
				setRating(params[0]);
				storeRating();
			} else {
				setRating(0);
			}
			
			return result;
		}
		
		private InputStream post(String url, String postData) throws Exception {
			
			URL urlObj;
			
			urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
		 
			//Send request
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(postData);
			out.flush();
			out.close();
			
			// getInputStream completes the request. HttpURLConnection throws an IOException here
			// for an HTTP error status, and doInBackground turns that into false.
			return conn.getInputStream();
		}
		
		/**
		 * Decides success from the response. A status of OK is success, and its payload may carry
		 * a competition URL. Otherwise the request still counts as successful if any message
		 * begins with feature_id or user_id.
		 */
		private Boolean parse(String json) {
			
			JSONObject obj = null;
			boolean result = false;
			if (json == null) { return result; }
			
			try {
				 obj = new JSONObject(json);
				
				 String status = obj.getString("status");
				
				if (status == null || !status.equals("OK")) {
					result = false;
				} else {
					result = true;
				}
			} catch (JSONException e) {}
			
			// obj is already non-null when getString throws for a missing status, so the message
			// scan also runs in that case.
			if (!result) {
				if (obj != null) {
					try {
						JSONObject payload = obj.getJSONObject("payload");
						
						if (payload != null) {
							JSONArray messages = payload.getJSONArray("messages");
							if (messages != null) {
								String message;
								for (int i = 0; i < messages.length(); i++) {
									// Each message is an array whose first element is read as
									// text. For example, messages [["x"],["user_id y"]] gives
									// false and then true, and the loop stops at the second entry.
									message = messages.getJSONArray(i).getString(0);
									
									if (message.startsWith("feature_id") || message.startsWith("user_id")) {
										result = true;
									} else {
										result = false;
									}
									
									if (result) { break; }
								}
							}
						}	
					} catch (JSONException e) {}
				} 
			} else {
				try {
					JSONArray payload = obj.getJSONArray("payload");
					if (payload != null) {
						JSONObject urlJSON = payload.getJSONObject(0);
						
						if (urlJSON != null) {
							String url = urlJSON.getString("music_competition_url");
							// The text "null" in any letter case is treated like an empty string,
							// meaning no competition.
							if (url != null && !url.equals("") && !url.equalsIgnoreCase("null")) {
								competitionURL = url;
								showCompetition = true;
							}
						}
					}
					
				} catch (Exception e) {}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Observers receive the Boolean result. The rating itself was already set on the
			// background thread before this runs.
			setChanged();
			notifyObservers(result);
		}
	}
	
	@Override
	public String toString() {
		return title;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality is by id alone, and a feature whose id is null equals no feature.
		boolean result = false;
		
		if (o != null && (o instanceof NZMusicFeature)) {
			String oid = ((NZMusicFeature)o).getId();
			
			if (oid == null || id == null) {
				result = false;
			} else {
				result = oid.equals(id);
			}
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		// From the id alone, as equals is.
		return id == null ? 0 : id.hashCode();
	}
	
	/**
	 * Every key read with getString or getJSONObject must be present, or a JSONException ends the
	 * parse and nothing is returned.
	 */
	public static NZMusicFeature parseFeature(JSONObject o) throws JSONException {
		
		NZMusicFeature feature = new NZMusicFeature();
		feature.setId(o.getString("id"));
		feature.setFeatureURL(o.getString("url"));
		feature.setTitle(o.getString("title"));
		feature.setDescription(o.getString("description"));
		feature.setContent(o.getString("content"));
		feature.setAudioURL(o.getString("audio"));
		feature.setVideoURL(o.getString("video"));
		feature.setFacebookID(o.getString("facebook_id"));
		feature.setTwitterUsername(o.getString("twitter_username"));
		
		JSONObject imgObj = o.getJSONObject("title_image");
		
		// The title-image size follows the device's dimension resource: a width of 150 px or less
		// picks "lo". For example, 120 gives "lo" and 240 gives "hi". Album art always uses "hi".
		String quality = "hi";
		int imgWidth = (int)App.getContext().getResources().getDimension(R.dimen.width_nzMusicImage);
		if (imgWidth <= 150) { quality = "lo"; }
		
		feature.setImageURL(imgObj.getString(quality));
		
		Track track = new Track();
		track.setType(Track.TRACK_TYPE_NZOA);
		track.setArtist(o.getString("artist"));
		track.setTitle(o.getString("track"));
		imgObj = o.getJSONObject("image");
		track.setAlbumArtURL(imgObj.getString("hi"));
		feature.setTrack(track);
				
		return feature;
	}

	@Override
	public String getNotificationText() {
		StringBuilder sb = new StringBuilder();
		sb.append(App.getContext().getResources().getString(R.string.nz_music_notification));
		sb.append(": ");
		sb.append(track.toString());
		
		return sb.toString();
	}

	@Override
	public boolean isPrerollRequired() {
		return false;
	}

	@Override
	public String getPlayerTitle() {
		return App.getContext().getResources().getString(R.string.nz_music_title_short);
	}

	@Override
	public View getPlayerHeaderView() {
		
		// The header is created once with the application context and then shared. setFeature
		// rebinds it on each call, so it shows the feature that most recently asked for it.
		if (playerHeader == null) { playerHeader = new NZMusicFeaturePlayerHeaderView(App.getContext()); }
		playerHeader.setFeature(this);
		return playerHeader;
	}
	
	public void setCompetitionURL(String competitionURL) {
		this.competitionURL = competitionURL;
	}

	public String getCompetitionURL() {
		return competitionURL;
	}
	
	public void setShowCompetition(boolean showCompetition) {
		this.showCompetition = showCompetition;
	}
	
	public boolean isShowCompetition() {
		return showCompetition;
	}
}
