/*
 * One row of a music chart list. Each constructor inflates the row layout into this view and
 * initView caches its children; setTrack then fills them from a ChartTrack, or blanks them for
 * null, so a recycled row can be reused. In playlist mode the place is hidden and a date and time
 * are shown instead, and a buy button appears only when the carrier flag is set.
 */
package com.valralor.musiccharts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.radio.BuyButtonView;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

public class ChartTrackView extends FrameLayout
{
	private View background;
	private TextView placeTextView;
	private TextView artistTextView;
	private TextView titleTextView;
	private BuyButtonView buyButton;

	/**
	 * Only the two-argument constructor sets this, before initView reads it; it cannot change
	 * later, and dateTextView and timeTextView stay null when it is false.
	 */
	private boolean isPlaylist;
	private TextView dateTextView;
	private TextView timeTextView;

	public ChartTrackView(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_chart_track, this, true);

		initView();
	}

	public ChartTrackView(Context context, boolean isPlaylist)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_chart_track, this, true);
		this.isPlaylist = isPlaylist;

		initView();
	}

	public ChartTrackView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_chart_track, this, true);

		initView();
	}

	private void initView()
	{
		background = findViewById(R.id.background);
		placeTextView = (TextView) findViewById(R.id.place);
		placeTextView.setTypeface(TypefaceManager.bold);
		artistTextView = (TextView) findViewById(R.id.artist);
		artistTextView.setTypeface(TypefaceManager.bold);
		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setTypeface(TypefaceManager.bold);
		// Without the flag buyButton stays null, which setTrack checks.
		if (Utility.carrierIsVodafoneNZ)
		{
			buyButton = (BuyButtonView) findViewById(R.id.buyButtonView);
			buyButton.setVisibility(VISIBLE);
		}
		
		if(isPlaylist)
		{
			findViewById(R.id.margin).setVisibility(VISIBLE);
			findViewById(R.id.playTimeLayout).setVisibility(VISIBLE);
			placeTextView.setVisibility(GONE);
			timeTextView = (TextView) findViewById(R.id.time);
			timeTextView.setTypeface(TypefaceManager.bold);
			dateTextView = (TextView) findViewById(R.id.date);
			dateTextView.setTypeface(TypefaceManager.bold);
		}

	}

	public void setTrack(ChartTrack track)
	{
		if (track != null)
		{
			// getPlace must hold a decimal integer, else Integer.valueOf throws.
			int p = Integer.valueOf(track.getPlace());

			// Stripes by place: place 2 is mid grey, place 3 white.
			if (p % 2 == 0)
				background.setBackgroundColor(this.getContext().getResources().getColor(R.color.mid_grey));
			else
				background.setBackgroundColor(Color.WHITE);

			placeTextView.setText(track.getPlace());
			artistTextView.setText(track.getArtist());
			titleTextView.setText(track.getTitle());
			if (buyButton != null)
				buyButton.setTrack(track);
			
			if(isPlaylist)
			{
				// Cleared first so the row never keeps another track's date when this play time is
				// missing or malformed.
				dateTextView.setText(null);
				timeTextView.setText(null);
				String playTime = track.getPlayTime();
				if(playTime != null)
				{
					// play time is "<date> <time>"
					String[] dateTime = playTime.split(" ");
					// Needs exactly one space: "a b" shows "a" and "b", while "a b c" leaves both
					// blank.
					if(dateTime != null && dateTime.length == 2)
					{
						dateTextView.setText(dateTime[0]);
						timeTextView.setText(dateTime[1]);
					}
					
				}
			}
		}
		else
		{
			background.setBackgroundColor(Color.WHITE);
			placeTextView.setText(null);
			artistTextView.setText(null);
			titleTextView.setText(null);
			if (buyButton != null)
				buyButton.setTrack(null);
			
			if(isPlaylist)
			{
				dateTextView.setText(null);
				timeTextView.setText(null);
			}
		}
	}
}
