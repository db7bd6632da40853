/*
 * Feature block showing a heading, one content item's title and image, and a more button. The
 * heading and button text come from initView's defaults, from the XML text attribute through
 * styleView, or from initialize. setContentItem shows an item; when its image is not loaded, it
 * observes the item and starts the download. update shows the image and stops observing once the
 * image is non-null.
 */
package com.valralor.content;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

import java.util.Observable;
import java.util.Observer;

public class GalleryFeatureView extends LinearLayout implements Observer 
{
	
	private TextView headingTextView;
	private TextView titleTextView;
	private ImageView imageView;
	private Button button;
	
	private ContentItem item;
	
	public GalleryFeatureView(Context context) 
	{
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_gallery_feature, this, true);
		initView();
	}

	public GalleryFeatureView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_gallery_feature, this, true);
		initView();
		styleView(attrs);
	}
	
	private void initView() 
	{
		headingTextView = (TextView) findViewById(R.id.heading);
		headingTextView.setText(getResources().getString(R.string.photos_feature_title));
		headingTextView.setTypeface(TypefaceManager.title);
		
		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setTypeface(TypefaceManager.title);
		
		
		imageView = (ImageView) findViewById(R.id.feature_image);
		
		button = (Button) findViewById(R.id.moreButton);
		button.setTypeface(TypefaceManager.title);
		
		//If it's The Rock or Mai FM, set the text color to black
		if(App.isTheRock() || App.isMaiFM()) {
			titleTextView.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Only the XML constructor calls this. A text value of the form @ followed by digits is read
	 * as a resource id. The photos and videos headings also pick the matching button title, and
	 * any other id leaves the button text unchanged. Text without @ is ignored, and a non-numeric
	 * value after @ makes parseInt throw.
	 */
	private void styleView(AttributeSet attrs) 
	{
		String name = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		if(name != null && name.startsWith("@")) 
		{
			Resources res = getContext().getResources();
			int resid = Integer.parseInt(name.substring(1));
			headingTextView.setText(res.getString(resid));
			
			if(resid == R.string.photos_feature_title) {
				button.setText(res.getString(R.string.more_photos_button_title));
			}
			else if(resid == R.string.videos_feature_title) {
				button.setText(res.getString(R.string.more_videos_button_title));
			}
		}
	}
	
	/**
	 * Replaces the heading and button text set by the constructors, and any click listener given
	 * earlier.
	 */
	public void initialize(String heading, String buttonTitle, View.OnClickListener listener) 
	{
		headingTextView.setText(heading);
		
		button.setText(buttonTitle);
		button.setOnClickListener(listener);
	}
	
	public void setContentItem(ContentItem item) 
	{
		// The previous item's late image must not reach this view once another item is set.
		if(this.item != null && (item == null || !item.equals(this.item))) {
			this.item.deleteObserver(this);
		}
		if(item != null) {
			// An item equal to the current one is left as it is, keeping any pending observation,
			// so repeated calls with that item do not restart the download.
			if(!item.equals(this.item)) {
				this.item = item;
				
				titleTextView.setText(item.getTitle());
				
				Bitmap image = item.getImage();
				imageView.setImageBitmap(image);
				
				if(image == null) {
					item.addObserver(this);
					item.downloadImage();
				}
				
				setVisibility(VISIBLE);
			}
		}
		else {
			this.item = null;
			titleTextView.setText(null);
			imageView.setImageBitmap(null);
			// INVISIBLE rather than GONE, so the layout keeps the block's space while no item is
			// shown.
			setVisibility(INVISIBLE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the current item is observed. Once its image has arrived nothing more is needed.
		ContentItem item = (ContentItem) observable;
		Bitmap image = item.getImage();
		imageView.setImageBitmap(image);
		// While the image is still null the view keeps observing, so a later notice can deliver
		// it.
		if(image != null) {
			item.deleteObserver(this);
		}
	}
}
