/*
 * Shows one podcast's title, date and summary with a play button. onCreate retrieves the Podcast
 * from ObjectPost using the key stored under PODCAST_KEY. onCreateView inflates and fills the
 * layout, and tapping the button passes the podcast to the shared AudioPlayerManager for on-demand
 * playback.
 */
package com.valralor.podcasts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valralor.analytics.GATracker;
import com.valralor.audio.AudioPlayerManager;
import com.valralor.base.BaseFragment;
import com.valralor.library.R;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.TypefaceManager;

public class PodcastFragment extends BaseFragment {

	public final static String PODCAST_KEY = "com.valralor.podcasts.Podcast";
	
	private TextView titleTextView;
	private TextView dateTextView;
	private TextView summaryTextView;
	
	private Podcast podcast = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		long postID = getArguments().getLong(PODCAST_KEY);
		// If this yields null, showPodcast clears the texts and play does nothing, because both
		// check for null.
		podcast = (Podcast) ObjectPost.collect(postID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.fragment_podcast, container, false);
		// initView must run before showPodcast, which writes into the text views that initView
		// looks up.
		initView(v);
		showPodcast();
		return v;
	}
	
	private void initView(View v) {
		titleTextView = (TextView) v.findViewById(R.id.podcastTitle);
		titleTextView.setTypeface(TypefaceManager.title);
		
		dateTextView = (TextView) v.findViewById(R.id.podcastDate);
		dateTextView.setTypeface(TypefaceManager.regular);
		
		summaryTextView = (TextView) v.findViewById(R.id.podcastSummary);
		summaryTextView.setTypeface(TypefaceManager.regular);
		
		Button button = (Button) v.findViewById(R.id.playPodcastButton); 
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play();
			}
		});
		button.setTypeface(TypefaceManager.title);
	}   
	
	private void showPodcast() {
		if (podcast != null) {
			titleTextView.setText(podcast.getTitle());
			dateTextView.setText(podcast.getDate());
			summaryTextView.setText(podcast.getSummary());
		} else {
			titleTextView.setText(null);
			dateTextView.setText(null);
			summaryTextView.setText(null);
		}
	}
	
	private void play() {
		
		if (podcast != null) {
			// The event is logged only when there is a podcast to play.
			GATracker.trackEvent("play_podcast");	
			AudioPlayerManager.getInstance().playOnDemand(podcast);
		}
	}
}
