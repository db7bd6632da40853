/*
 * Starts playback for one video. A YouTube link opens in whatever app handles ACTION_VIEW; any
 * other video plays in the in-app Player, with an ad preroll placed before it. Callers set a
 * source first with setVideoURL or loadYouTubeVideoID, then call playVideo. If the AVPreroll is
 * not yet populated, this object registers as its Observer and starts the fetch, and update() then
 * launches the Player. The optional callback interface reports when the fetch starts and ends, and
 * when the YouTube thumbnail arrives.
 */
package com.valralor.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import soldafen.tiago.video.Player;

import com.valralor.analytics.GATracker;
import com.valralor.application.App;
import com.valralor.application.SettingsFragment;
import com.valralor.audio.LiveStreamServiceBinder;
import com.valralor.doubleclick.AVPreroll;
import com.valralor.doubleclick.DartImpUrlTask;
import com.valralor.network.ImageDownloadTask;
import com.valralor.network.Network;
import com.valralor.network.RemoteData;
import com.valralor.utility.Utility;

import java.util.Observable;
import java.util.Observer;

public class VideoWithPrerollCommands implements Observer {

	public interface VideoWithPrerollCommandsInterface {
		public void onStartedToFetchPreroolsFromNetwork();
		public void onPrerollReceived();
		public void onThumbnailLoaded(Bitmap bitmap);
	}
	
	private FragmentActivity fragmentActivity;
	private VideoWithPrerollCommandsInterface videoWithPrerollCommandsInterface;
	
	private AVPreroll preroll;
	private String videoID, videoURL, videoURLHigh;
	private boolean isYouTube;
	
	public VideoWithPrerollCommands(FragmentActivity fragmentActivity) {
		this(fragmentActivity, null);
	}
	
	public VideoWithPrerollCommands(FragmentActivity fragmentActivity, VideoWithPrerollCommandsInterface videoWithPrerollCommandsInterface) {
		this.fragmentActivity = fragmentActivity;
		this.videoWithPrerollCommandsInterface = videoWithPrerollCommandsInterface;
	}

	/**
	 * Only the first call creates the preroll, using sect1; later calls reuse it and remove this
	 * observer, so a fetch still pending from an earlier video cannot start playback.
	 */
	public void setVideoURL(String videoURL, String videoURLHigh, String sect1) {
		isYouTube = false;
		if (preroll == null) {
			preroll = AVPreroll.video(sect1, "video");	
		} else {
			preroll.deleteObserver(this);
		}
		this.videoURL = videoURL;
		this.videoURLHigh = videoURLHigh;
	}

	public void loadYouTubeVideoID(String videoID) {
		this.isYouTube = true;
		this.videoID = videoID;
		// The thumbnail download runs in the background, and its bitmap reaches onThumbnailLoaded;
		// the preroll is not touched here.
		this.videoURL = "http://www.youtube.com/v/" + this.videoID;
		this.videoURLHigh = null;

		Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DownloadImageTask(), "http://img.youtube.com/vi/" + videoID + "/0.jpg");
	}

	public void playVideo() {
		// With no source set, or no activity, this does nothing.
		if (videoURL == null && videoURLHigh == null) return;		
		if (fragmentActivity == null) return;
				
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// YouTube videos skip both analytics and the preroll.
		if (isYouTube) {
			intent.setData(Uri.parse(videoURL));
			fragmentActivity.startActivity(intent);
			return;
		}
		
		GATracker.trackEvent("play_video");	
		
		getPreroll();
	}

	private void getPreroll() {
		// This default preroll is used when setVideoURL was never called.
		if (preroll == null) preroll = AVPreroll.video("video", "video");
		
		if (preroll.getState() == RemoteData.RemoteData_Populated) {
			playVideoWithPreroll();
		} else {
			if (videoWithPrerollCommandsInterface != null) {
				videoWithPrerollCommandsInterface.onStartedToFetchPreroolsFromNetwork();
			}
			
			// The observer is added before populate(), so a notification raised during populate()
			// still reaches update().
			preroll.addObserver(this);
			preroll.populate();
		}
	}

	private void playVideoWithPreroll() {
		try {
			// The live stream service is stopped first so its audio does not play over the video.
			if (LiveStreamServiceBinder.isServiceRunning(fragmentActivity)) {
				LiveStreamServiceBinder.getInstance().forceStop();
			}
		} catch (Exception e) { // Failing to stop the service shouldn't stop the preroll code from running
			e.printStackTrace();
		}
		if (preroll != null && preroll.getDartImpUrl() != null) Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DartImpUrlTask(), preroll.getDartImpUrl());
		
		String videoURL = videoURLForConnection();
		// The Player gets two parallel arrays: index 0 is for the preroll (its URL, then its
		// click-through) and index 1 is for the content (its URL, then the click-tracking URL).
		String [] videoURLs 					= new String [] { (preroll == null) ? null : preroll.getPrerollUrl(), videoURL };
		String [] vast_click_throughs 		= new String [] { (preroll == null) ? null : preroll.getClickThroughURL(), (preroll != null) ? preroll.getClickTrackingURL() : null };
		Intent playerIntent = new Intent(fragmentActivity, Player.class);
		Bundle playerBundle = new Bundle();
		playerBundle.putStringArray(Player.VIDEO_URLS_KEY, videoURLs);
		playerBundle.putStringArray(Player.CLICK_THROUGH_URLS_KEY, vast_click_throughs);
		playerIntent.putExtras(playerBundle);
		fragmentActivity.startActivity(playerIntent);
	}

	private String videoURLForConnection() {
		String videoURL = this.videoURL;
		// With both URLs set, high quality is chosen only on Wi-Fi when the quality preference is
		// on, which it is by default; otherwise the normal URL is used.
		if (this.videoURL != null && this.videoURLHigh != null)
			videoURL = Network.wifi(fragmentActivity) 
			? fragmentActivity.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SettingsFragment.VIDEO_QUALITY_KEY, true)
				? videoURLHigh
				: videoURL
			: videoURL;
			
		// If only the high URL was given, it is used whatever the connection.
		videoURL = (videoURL == null) ? videoURLHigh : videoURL;
		
		return videoURL;
	}
		
	private void prerollURLReceievedFromNetwork() {
		if (this.videoWithPrerollCommandsInterface != null) this.videoWithPrerollCommandsInterface.onPrerollReceived();
		
		playVideoWithPreroll();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Removing the observer first means a later populate() on the same preroll does not start
		// this video again.
		observable.deleteObserver(this);
		this.prerollURLReceievedFromNetwork();		
	}
	
	private class DownloadImageTask extends ImageDownloadTask {
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	if (videoWithPrerollCommandsInterface != null) videoWithPrerollCommandsInterface.onThumbnailLoaded(bitmap);
	    }
	}

}
