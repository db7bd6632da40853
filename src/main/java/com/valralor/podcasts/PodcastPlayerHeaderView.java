/*
 * A header shown above the on-demand player with the current podcast's title. Each constructor
 * inflates view_podcast_player_header into the view and looks up the title text view, so
 * setPodcast works whether the view is built in code or from XML. Passing a null podcast clears
 * the text.
 */
package com.valralor.podcasts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

public class PodcastPlayerHeaderView extends RelativeLayout {
	
	private TextView textView;
	
	public PodcastPlayerHeaderView(Context context) {
		super(context);
		// With attachToRoot set to true, this layout becomes the parent of the inflated content,
		// so findViewById in initView can reach the title view.
		LayoutInflater.from(context).inflate(R.layout.view_podcast_player_header, this, true);
		initView();
	}

	public PodcastPlayerHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_podcast_player_header, this, true);
		initView();
	}
	
	public PodcastPlayerHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_podcast_player_header, this, true);
		initView();
	}
	
	private void initView() {
		textView = (TextView) findViewById(R.id.podcastTitleTextView);
		textView.setTypeface(TypefaceManager.bold);
	}
	
	public void setPodcast(Podcast podcast) {
		if (podcast != null) {
			textView.setText(podcast.getTitle());
		} else {
			textView.setText(null);
		}
	}
}
