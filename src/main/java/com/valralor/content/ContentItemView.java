/*
 * Shows one content item as a row with a title, a description and a thumbnail, coloured per
 * station. setContentItem fills the views from a ContentItemViewItem. When no thumbnail is ready
 * yet, it registers this view as an observer and asks the item to download one; update then shows
 * the bitmap and unregisters. Only the last item set is observed, because setting a new item first
 * removes the view from the previous one. makeDark and makeLight swap the arrow and title colour,
 * except for stations given fixed colours.
 */
package com.valralor.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

import java.util.Observable;
import java.util.Observer;

public class ContentItemView extends FrameLayout implements Observer {
	
	private TextView titleTextView;
	private TextView descriptionTextView;
	private ImageView thumbnailImageView;
	private ContentItemViewItem item;
	
	public ContentItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_content_item, this, true);
		initView();
	}

	public ContentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_content_item, this, true);
		initView();
	}

	public ContentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_content_item, this, true);
		initView();
	}
	
	/**
	 * Every constructor calls this after inflation, so the three child views exist before any
	 * setter runs. The station checks set the colours that makeDark and makeLight later leave
	 * alone.
	 */
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.contentItemViewTitle);
		descriptionTextView = (TextView) findViewById(R.id.contentItemViewDescription);
		thumbnailImageView = (ImageView) findViewById(R.id.contentItemViewThumbnail);
		
		titleTextView.setTypeface(TypefaceManager.title);
		descriptionTextView.setTypeface(TypefaceManager.regular);
		
		//Station-specific text colours
		if(App.isTheRock()){
			titleTextView.setTextColor(Color.BLACK);
		}else if(App.isMaiFM()) {
			titleTextView.setTextColor(Color.BLACK);
			descriptionTextView.setTextColor(Color.DKGRAY);
		}else if(App.isTheBreeze()) {
			titleTextView.setTextColor(getResources().getColor(R.color.dark_color));
		}
	}
	
	/**
	 * A null item clears all three views and leaves nothing observed. Passing the same item again
	 * re-reads its fields and, if its thumbnail is still missing, registers again and requests
	 * another download.
	 */
	public void setContentItem(ContentItemViewItem item) {
		if(this.item != null) {
			this.item.deleteObserver(this);
		}
		
		this.item = item;
		
		if(item != null) {
			titleTextView.setText(item.getTitle());
			descriptionTextView.setText(item.getDescription());
			
			Bitmap thumbnail = item.getThumbnail();
			thumbnailImageView.setImageBitmap(thumbnail);
			
			if(thumbnail == null) {
				// The observer is added before the download starts, so a notice sent from within
				// downloadThumbnail still reaches this view.
				item.addObserver(this);
				item.downloadThumbnail();
			}
		}
		else {
			titleTextView.setText(null);
			descriptionTextView.setText(null);
			thumbnailImageView.setImageBitmap(null);
		}
	}

	/**
	 * makeLight is the mirror image with the light arrow and colour; they can be called in any
	 * order and the last call wins.
	 */
	public void makeDark() {
		//Arrows and colours stay fixed for these stations
		if(App.isTheRock() || App.isMaiFM() || App.isTheBreeze()) {
			return;
		}
		
		ImageView arrow = (ImageView) findViewById(R.id.contentItemViewArrow);
		arrow.setImageResource(R.drawable.arrow_selector_dark);
		
		titleTextView.setTextColor(getResources().getColor(R.color.dark_color));
	}
	
	public void makeLight() {
		//Arrows and colours stay fixed for these stations
		if(App.isTheRock() || App.isMaiFM() || App.isTheBreeze()) {
			return;
		}
		
		ImageView arrow = (ImageView) findViewById(R.id.contentItemViewArrow);
		arrow.setImageResource(R.drawable.arrow_selector_light);
		
		titleTextView.setTextColor(getResources().getColor(R.color.light_color));
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// This is a one-shot listener for the thumbnail, whose notice has no argument; the image
		// and rotator notices carry their bitmap and are passed over.
		if (data != null) {
			return;
		}
		// item is the one registered in setContentItem, which drops any earlier item before
		// observing a new one. Unregistering here stops later notices from this item reaching the
		// view.
		item.deleteObserver(this);
		thumbnailImageView.setImageBitmap(item.getThumbnail());
	}
}
