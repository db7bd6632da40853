/*
 * One row in the podcast list, showing the title and summary with its own play button. Each
 * constructor inflates view_podcast into the view and wires up the button. setPodcast binds a
 * Podcast, or clears the texts for null, and keeps it so the button can start it through
 * AudioPlayerManager. Because list rows are recycled, the stored podcast changes every time the
 * adapter rebinds the view.
 */
package com.valralor.podcasts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valralor.analytics.GATracker;
import com.valralor.application.App;
import com.valralor.audio.AudioPlayerManager;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

public class PodcastView extends FrameLayout {

	private TextView titleTextView;
	private TextView descriptionTextView;
	
	/**
	 * Holds the last podcast bound, which play uses, so a tap starts the podcast currently shown
	 * in the row.
	 */
	private Podcast podcast;
	
	public PodcastView(Context context) {
		super(context);	
		LayoutInflater.from(context).inflate(R.layout.view_podcast, this, true);
		initView();
	}
	
	public PodcastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_podcast, this, true);
		initView();
	}
	
	public PodcastView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_podcast, this, true);
		initView();
	}
	
	private void initView() {		
		titleTextView = (TextView) findViewById(R.id.contentItemViewTitle);
		descriptionTextView = (TextView) findViewById(R.id.contentItemViewDescription);
		
		titleTextView.setTypeface(TypefaceManager.title);
		descriptionTextView.setTypeface(TypefaceManager.regular);
		
		((TextView) findViewById(R.id.playButtonTitle)).setTypeface(TypefaceManager.title);
		
		findViewById(R.id.playButtonFrame).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});
		
		// Fixed dark text colors are applied only when App.isMaiFM() is true; otherwise the
		// layout's own colors stay.
		if (App.isMaiFM()) {
			titleTextView.setTextColor(Color.BLACK);
			descriptionTextView.setTextColor(Color.DKGRAY);
		}
	}   
	
	public void setPodcast(Podcast podcast) {
		this.podcast = podcast;
		if (podcast != null) {
			titleTextView.setText(podcast.getTitle());
			descriptionTextView.setText(podcast.getSummary());
		} else {
			titleTextView.setText(null);
			descriptionTextView.setText(null);
		}
	}
	
	private void play() {
		
		// When no podcast is bound, nothing happens, and the analytics event is not sent either.
		if (podcast != null) {
			GATracker.trackEvent("play_podcast");	
			AudioPlayerManager.getInstance().playOnDemand(podcast);
		}
	}
}
