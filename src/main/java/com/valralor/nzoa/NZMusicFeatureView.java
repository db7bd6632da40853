/*
 * List-style row for a feature: title, description, thumbnail and a trailing arrow.
 * setNZMusicFeature swaps the shown feature and observes it only while the thumbnail is
 * downloading. It shows the arrow for a feature and hides it when cleared. The first notification
 * of any kind unsubscribes the row and reloads the thumbnail from the feature.
 */
package com.valralor.nzoa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;
import com.valralor.utility.Utility;

import java.util.Observable;
import java.util.Observer;

public class NZMusicFeatureView extends FrameLayout implements Observer
{
	private NZMusicFeature feature;
	private TextView titleTextView;
	private TextView descriptionTextView;
    private ImageView thumbnailImageView;
    
    /**
     * Every constructor inflates the same layout before initView looks up its children.
     */
    public NZMusicFeatureView(Context context) 
    {
    	super(context);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	inflater.inflate(R.layout.view_nzmusic_feature, this, true);
    	initView();
    }
    
    public NZMusicFeatureView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	inflater.inflate(R.layout.view_nzmusic_feature, this, true);
    	initView();
    }
    
    public NZMusicFeatureView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	inflater.inflate(R.layout.view_nzmusic_feature, this, true);
    	initView();
    }
    
    private void initView()
    {
    	titleTextView = (TextView)findViewById(R.id.nzMusicFeatureTitle);
    	descriptionTextView = (TextView)findViewById(R.id.nzMusicFeatureDescription);
    	thumbnailImageView = (ImageView)findViewById(R.id.nzMusicFeatureThumbnail);
    	
    	titleTextView.setTypeface(TypefaceManager.title);
    	descriptionTextView.setTypeface(TypefaceManager.regular);
    	
    	// These colours are set once, at construction; setTitleColor can override the title colour
    	// later.
    	if (App.isMaiFM())
    	{
    		titleTextView.setTextColor(Color.BLACK);
    		descriptionTextView.setTextColor(Color.DKGRAY);
    	}
	}
    
	public void setNZMusicFeature(NZMusicFeature feature)
    {
    	// Stop observing the old feature so its download cannot repaint this row after the row is
    	// given another feature.
    	if (this.feature != null) { this.feature.deleteObserver(this); }
    	this.feature = feature;
    	if (feature != null)
    	{
    		titleTextView.setText(feature.getTitle());
    		descriptionTextView.setText(feature.getDescription());
    		Bitmap thumbnail = feature.getImage();
    		thumbnailImageView.setImageBitmap(thumbnail);
    		if (thumbnail == null) 
    		{
    			feature.addObserver(this);
    			feature.downloadImage();
    		}
    		showArrow();
        }
    	else
    	{
    		titleTextView.setText(null);
    		descriptionTextView.setText(null);
    		thumbnailImageView.setImageBitmap(null);
    		hideArrow();
    	}
    }
    
	/**
	 * Any notification, not only a finished image, removes the observer. The thumbnail is read
	 * back from the feature, so it is set to whatever getImage returns at that moment, null
	 * included.
	 */
	public void update(Observable observable, Object data) 
	{
		observable.deleteObserver(this);
		thumbnailImageView.setImageBitmap(feature.getImage());
    }
	
	/**
	 * Shows the arrow drawable with a 10 dp right margin, while hideArrow clears the image and
	 * zeroes the margin. Both cast the arrow's layout params to RelativeLayout.LayoutParams, so
	 * its parent must be a RelativeLayout.
	 */
	public void showArrow()
	{
		ImageView imageView = (ImageView)findViewById(R.id.nzMusicFeatureArrow);
		imageView.setImageResource(R.drawable.arrow_selector_dark);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		params.setMargins(0, 0, Utility.dpToPx(10.0F), 0);
		imageView.setLayoutParams(params);
	}
	
	public void hideArrow()
	{
		ImageView imageView = (ImageView)findViewById(R.id.nzMusicFeatureArrow);
		imageView.setImageBitmap(null);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(params);
	}
	
	public void setTitleColor(int color) { titleTextView.setTextColor(color); }
}
