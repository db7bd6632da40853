/*
 * Shows one ContentItem as an event row with title, description, thumbnail and a short month-day
 * date, plus a button that opens the system calendar editor for that date. setEvent fills the
 * child views and, when the thumbnail is not loaded yet, registers this view as an Observer on the
 * item and starts the download; update then swaps in the bitmap and unregisters. calendar() reads
 * the same item when the button is tapped, and setEvent only makes that button visible when the
 * item has a date.
 */
package com.valralor.promos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralor.analytics.GATracker;
import com.valralor.application.App;
import com.valralor.content.ContentItem;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class EventView extends FrameLayout implements Observer {
	private TextView titleTextView;
	private TextView descriptionTextView;
	private TextView dateTextView;
	private ImageView thumbnailImageView;
	private ImageView calendarButton, arrow;
	private ContentItem event;
	/**
	 * The "MMM d" pattern gives a short month name and day, so in an English locale a date on
	 * March 7 shows as "Mar 7".
	 */
	private final SimpleDateFormat formatter=new SimpleDateFormat("MMM d");
		
	/**
	 * Each constructor inflates view_event into this FrameLayout before calling initView, because
	 * initView finds the child views by id and would get null without the inflated layout.
	 */
	public EventView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_event, this, true);
		initView();
	}
	
    public EventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_event, this, true);
		initView();
	}
    
    public EventView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	LayoutInflater.from(context).inflate(R.layout.view_event, this, true);
    	initView();
    }

	private void initView() {
		titleTextView = (TextView)findViewById(R.id.contentItemViewTitle);
		descriptionTextView = (TextView)findViewById(R.id.contentItemViewDescription);
		dateTextView = (TextView)findViewById(R.id.eventDate);
		thumbnailImageView = (ImageView)findViewById(R.id.contentItemViewThumbnail);
		titleTextView.setTypeface(TypefaceManager.title);
		descriptionTextView.setTypeface(TypefaceManager.regular);
		dateTextView.setTypeface(TypefaceManager.bold);
		arrow = (ImageView)findViewById(R.id.contentItemViewArrow);
		calendarButton = (ImageView)findViewById(R.id.calendarButton);
		calendarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar();
			}			
		});
		
		// One app variant replaces the layout's text colours with black for the title and dark
		// grey for the description.
		if (App.isMaiFM()) {
			titleTextView.setTextColor(Color.BLACK);
			descriptionTextView.setTextColor(Color.DKGRAY);
		}
	}
	
	/**
	 * Unregisters from the previous item first, so a thumbnail download still running for it no
	 * longer calls update on this view; passing null clears every text and the image.
	 */
	public void setEvent(ContentItem event) {
		if (this.event != null) {
			this.event.deleteObserver(this);
		} 
		this.event = event;
		if (event != null) {
			titleTextView.setText(event.getTitle());
			descriptionTextView.setText(event.getDescription());
			Bitmap thumbnail = event.getThumbnail();
			// The image is set even when it is null, so a reused view never keeps the previous
			// item's thumbnail while the new one downloads.
			thumbnailImageView.setImageBitmap(thumbnail);
			if (thumbnail == null) {
				event.addObserver(this);
				event.downloadThumbnail();
			}
	    	Date date = event.getEventDate();
	    	if (date != null) {
	    		// A formatting failure leaves the date blank instead of propagating out of
	    		// setEvent.
	    		try {
					dateTextView.setText(formatter.format(date));
				} catch (Exception e) {
					dateTextView.setText(null);
				}
	    	} else {
	    		dateTextView.setText(null);
	    	}
            
	    	// Whether there is a date picks the arrow layout: without one the calendar button is
	    	// gone and the arrow is pinned to the parent's right edge with a 10dp margin; with one
	    	// the button shows and the margin is 5dp.
	    	if (event.getEventDate() == null) {
	    		// if we don't have an add to calendar button we need to adjust the layout rules of the arrow so it doesn't
	    		// show in the middle of the date
	    		calendarButton.setVisibility(GONE);
	    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrow.getLayoutParams();
	    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
	    		params.rightMargin = Utility.dpToPx(10);
	    	} else {
	    		calendarButton.setVisibility(VISIBLE);
	    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrow.getLayoutParams();
	    		// A value of 0 removes ALIGN_PARENT_RIGHT, so the arrow returns to the position
	    		// the layout's other rules give it.
	    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	    		params.rightMargin = Utility.dpToPx(5);
	    	}
		} else {
			titleTextView.setText(null);
			descriptionTextView.setText(null);
			thumbnailImageView.setImageBitmap(null);
			dateTextView.setText(null);
		}
	}
	
	/**
	 * Called by the observed item once its thumbnail download finishes; it unregisters so only one
	 * notification is handled, then reads the bitmap from the current event.
	 */
	@Override
	public void update(Observable observable, Object data) {
		event.deleteObserver(this);
		thumbnailImageView.setImageBitmap(event.getThumbnail());
	} 
	
	/**
	 * Opens the system calendar's event editor prefilled with the start time in epoch
	 * milliseconds, an all-day flag and the title, logging a GATracker event first; nothing
	 * happens when the item has no date.
	 */
	private void calendar() {
		Date date = event.getEventDate();
		if (date != null) {
			GATracker.trackEvent("event_calendar");
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("beginTime", date.getTime());
			intent.putExtra("allDay", true);
			intent.putExtra("title", event.getTitle());
			getContext().startActivity(intent);
		}
	}
}
