package com.valralor.radio;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.network.ImageDownloadTask;
import com.valralor.network.Network;
import com.valralor.utility.Utility;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Observable so views can update when the album art or the Vodafone record arrives.
 */
public class Track extends Observable {
	private String artist, title, playTime, albumArtURL;
	private Bitmap albumArt;
	private int type = TRACK_TYPE_ON_AIR;
	
	public static final int TRACK_TYPE_ON_AIR = 0;
	public static final int TRACK_TYPE_CHART = 1;
	public static final int TRACK_TYPE_NZOA = 2;
	
	private boolean loadingAlbumArt, loadingVFPlayRecord, shouldLoadAlbumArt;
	private VodafonePlayRecord vfPlayRecord = null;
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public String getArtist() {
		return this.artist;
	}
	
	public void setTitle(String title) {
		this.title = formatTitle(title);
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	
	public String getPlayTime() {
		return this.playTime;
	}
	
	public void setAlbumArtURL(String albumArtURL) {
		// The incoming value is compared against the stored value, which may already have been
		// rewritten below.
		if (this.albumArtURL != null) if (this.albumArtURL.equals(albumArtURL)) return;
		if(TextUtils.isEmpty(albumArtURL))
			this.albumArtURL = null;
		else{
			
			// check if the album art URL is actually valid
			try {
				URL a_url = new URL(albumArtURL);
				
				String path = a_url.getPath();
				
				if (path.equals("/")){ // URL without a path is treated as invalid
					this.albumArtURL = null;
					return;
				}
				
			} catch (MalformedURLException e) {
				
				// not a parseable URL, e.g. a local path; handled below
				
			}
			
			// hack to make the time album art works, e.g. f:\Images\\top10_dates_2010\dec07\2BBV73.jpg
			String s =albumArtURL.replaceAll(".:\\\\Images\\\\", "http://albumart.valralor.co.nz/");
			// fine tune the style of album art for valralor.co.nz
			if (s.contains("valralor")) {
				int width = (int) App.getContext().getResources().getDimension(R.dimen.width_albumArtThumb);
				s = s.concat("?quality=100&width=" + width);
			}
			this.albumArtURL = s;
		}
	}
	
	public String getAlbumArtURL() {
		return this.albumArtURL;
	}
	
	public void setAlbumArt(Bitmap albumArt) {
		this.albumArt = albumArt;
	}
	
	public Bitmap getAlbumArt() {
		return this.albumArt;
	}
	
	// Get album art remotely, if it doesn't exist, Vodafone will be used as another source
	public void downloadAlbumArt() {
		// With an album art URL, the flag prevents duplicate downloads. Without one, the fallback
		// is the Vodafone record image, then a Vodafone search, and nothing if it was already not
		// found.
		if (albumArtURL != null) {
			if (!loadingAlbumArt) {
				loadingAlbumArt = true;
				Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadImageTask(), albumArtURL);
			}
		} else {
			if (vfPlayRecord != null && vfPlayRecord.imageURL != null) { // track with no album art URL, use vfPlayRecord.imageURL immediately
				loadingAlbumArt = true;
				Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadImageTask(), vfPlayRecord.imageURL);
			} else if (vfPlayRecord == null || !vfPlayRecord.notFound) { // track with no album art URL, try finding on Vodafone
				// The art download then starts from VodafonePlaySearchTask.onPostExecute once the
				// record arrives.
				shouldLoadAlbumArt = true; // set this flag so that when vfPlayRecord is found and populated, the album art is loaded
				downloadVodafonePlayRecord();
			} 
			// else vfPlayRecord=notFound, can do nothing about it
		}
	}

	@Override
	public String toString() {
		return "" + artist + " - " + title;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean r = false;
		if (o == null)
			r = false;
		else if (!(o instanceof Track))
			r = false;
		else{
			String otherTitle = ((Track)o).getTitle();
			String otherArtist = ((Track)o).getArtist();
			if (otherTitle == null || title == null)
				r = false;
			else
				r = otherTitle.equals(title) && TextUtils.equals(otherArtist, artist);
		}
		return r;
	}
	
	private class DownloadImageTask extends ImageDownloadTask {
		@Override
		protected void onPostExecute(Bitmap result) {
			setAlbumArt(result);
			setChanged();
			notifyObservers();
			loadingAlbumArt = false;
		}
	}
	
	/**
	 * The greedy match removes everything from the first to the last asterisk, for example "*NEW*
	 * Song" gives "Song" and "a *x* b *y*" gives "a". A leftover single '*' is removed. A null
	 * title throws.
	 */
	public static String formatTitle(String title) {
		return title.replaceAll("\\*.*\\*", "").replace("*", "").trim();
	}
	
	// Vodafone
	
	public class VodafonePlayRecord {
		public String link = null, imageURL = null;
		public Boolean notFound = false;
	}
	
	public VodafonePlayRecord getVodafonePlayRecord() {
		return vfPlayRecord;
	}
	
	public void downloadVodafonePlayRecord() {
		if (!loadingVFPlayRecord) {
			loadingVFPlayRecord = true;
			Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new VodafonePlaySearchTask());
		}
	}
	
	private class VodafonePlaySearchTask extends AsyncTask<Void, Void, VodafonePlayRecord> { // params, progress, result
		
		@Override
		protected VodafonePlayRecord doInBackground(Void... params) {
			// On any exception or null content, the result keeps notFound false, so a later
			// downloadAlbumArt searches again. notFound is set only for an empty result array.
			VodafonePlayRecord result = new VodafonePlayRecord();
			try {
				// Only the first artist is searched, for example "A/B" searches "A".
				String[] artists = artist.split("/");
				String url = "http://play.vodafone.co.nz/m/search.json?track=" + URLEncoder.encode(title, "utf-8") + "&artist="
						+ URLEncoder.encode(artists[0], "utf-8");
				String content = Network.stringWithContentsOfURL(url);
				if (content != null) {
					JSONArray jArray = new JSONArray(content);
					if (jArray != null) {
						JSONObject jObject = jArray.optJSONObject(0);
						if (jObject != null) {
							result.link = jObject.getString("link");
							result.imageURL = jObject.getString("image");
						} else {
							result.notFound = true;
						}
					}
				}
			} catch(Exception e) {
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(VodafonePlayRecord result) {
			// The record is stored before the flag check, so the album art download below can use
			// its imageURL.
			vfPlayRecord = result;
			loadingVFPlayRecord = false;
			setChanged();
			notifyObservers(vfPlayRecord);
			if (shouldLoadAlbumArt) { // this flag was raised in downloadAlbumArt()
				shouldLoadAlbumArt = false;
				if (vfPlayRecord != null && vfPlayRecord.imageURL != null) {
					loadingAlbumArt = true;
					Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadImageTask(), vfPlayRecord.imageURL);
				}
			}
		}
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
}
