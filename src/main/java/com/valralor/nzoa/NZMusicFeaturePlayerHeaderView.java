/*
 * Player header that shows a feature's album art, artist and title. setFeature swaps the observed
 * feature, registering only when album art is missing and starting its download. update applies
 * the first Bitmap notification and then unsubscribes.
 */
package com.valralor.nzoa;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

import java.util.Observable;
import java.util.Observer;

public class NZMusicFeaturePlayerHeaderView extends RelativeLayout implements Observer 
{
	private NZMusicFeature feature = null;
	private ImageView featureImageView;
	private TextView artistTextView;
	private TextView titleTextView;

    /**
     * All three constructors inflate the same layout into this view before initView looks up its
     * children, so the inflate must come first.
     */
    public NZMusicFeaturePlayerHeaderView(Context context) 
    {
    	super(context);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	inflater.inflate(R.layout.view_nzmusic_player_header, this, true);
    	initView();
    }
    
    public NZMusicFeaturePlayerHeaderView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	inflater.inflate(R.layout.view_nzmusic_player_header, this, true);
    	initView();
    }
    
    public NZMusicFeaturePlayerHeaderView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	inflater.inflate(R.layout.view_nzmusic_player_header, this, true);
    	initView();
    }
    
    private void initView()
    {
    	featureImageView = (ImageView)findViewById(R.id.featureImageView);
    	artistTextView = (TextView)findViewById(R.id.artistTextView);
    	titleTextView = (TextView)findViewById(R.id.titleTextView);
    	artistTextView.setTypeface(TypefaceManager.bold);
    	titleTextView.setTypeface(TypefaceManager.regular);
	}
    
    public void setFeature(NZMusicFeature feature)
    {
    	// Detaching from the previous feature first keeps a late download for it from overwriting
    	// the new feature's art.
    	if (this.feature != null) { this.feature.deleteObserver(this); }
    	this.feature = feature;
    	if (feature != null)
    	{
    		Bitmap image = feature.getAlbumArt();
    		featureImageView.setImageBitmap(image);
    		// With art already present no observer is added, so update never runs for this
    		// feature.
    		if (image == null) 
    		{
    			feature.addObserver(this);
    			feature.downloadAlbumArt();
    		}
    		artistTextView.setText(feature.getTrack().getArtist());
    		titleTextView.setText(feature.getTrack().getTitle());
        }
    	else
    	{
    		// A null feature clears all three views, leaving the header blank.
    		featureImageView.setImageBitmap(null);
    		artistTextView.setText(null);
    		titleTextView.setText(null);
    	}
    }

	public void update(Observable o, Object data) 
	{
		if (data instanceof Bitmap)
		{
			// feature is the one registered by setFeature, since setFeature removes this observer
			// from any earlier feature.
			feature.deleteObserver(this);
			// Only the downloaded album art is taken. Other notifications (the image's null, a
			// rating's Boolean) are ignored and keep the observer registered.
			featureImageView.setImageBitmap((Bitmap)data);
		}
	}
}
