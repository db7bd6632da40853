/*
 * A FrameLayout that inflates a preview image, a play button and a progress bar, and hands
 * playback to a VideoWithPrerollCommands. It receives that object's callbacks to show the progress
 * bar while the preroll loads and to show the thumbnail. Every constructor casts its Context to
 * FragmentActivity, so the view must be created inside one.
 */
package com.valralor.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valralor.library.R;

public class YouTubePreview extends FrameLayout implements VideoWithPrerollCommands.VideoWithPrerollCommandsInterface {

	private ImageView preview;
	private ImageButton playButton;
	private ProgressBar progressBar;
	private VideoWithPrerollCommands videoWithPrerollCommands;
	
	public YouTubePreview(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_youtube_preview, this, true);
		initEverything((FragmentActivity) context);
	}
	public YouTubePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_youtube_preview, this, true);
		initEverything((FragmentActivity) context);
	}
	public YouTubePreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_youtube_preview, this, true);
		initEverything((FragmentActivity) context);
	}
	
	private void initEverything(FragmentActivity fragmentActivity) {
		this.videoWithPrerollCommands = new VideoWithPrerollCommands(fragmentActivity, this);
		initView();
	}
	
	private void initView() {
		preview = (ImageView) findViewById(R.id.previewFrame);
		playButton = (ImageButton) findViewById(R.id.playPauseButton);
		playButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				videoWithPrerollCommands.playVideo();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.prerollProgressBar);
	}
	
	public void setPreviewImage(Bitmap bitmap) {
		preview.setImageBitmap(bitmap);
		// The black background is set only for a non-null bitmap; onThumbnailLoaded sets just the
		// image.
		if (bitmap != null) preview.setBackgroundColor(Color.BLACK);
	}
	
	public void loadYouTubeVideoURL(String videoURL) {
		// This keeps the text after the last '/', so ".../v/abc123" gives "abc123"; input with no
		// '/' is passed on whole.
		videoURL = videoURL.substring(videoURL.lastIndexOf('/')+1);
		videoWithPrerollCommands.loadYouTubeVideoID(videoURL);
	}
	
	public void loadYouTubeVideoID(String videoID) {
		videoWithPrerollCommands.loadYouTubeVideoID(videoID);
	}
	
	public void setVideoURL(String videoURL, String videoURLHigh, String zone) {
		videoWithPrerollCommands.setVideoURL(videoURL, videoURLHigh, zone);
	}
	
	@Override
	public void onStartedToFetchPreroolsFromNetwork() {
		// The play button is hidden while the preroll loads, and onPrerollReceived shows it again.
		progressBar.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onThumbnailLoaded(Bitmap bitmap) {
		preview.setImageBitmap(bitmap);
	}
	@Override
	public void onPrerollReceived() {
		progressBar.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
	}
	
}
