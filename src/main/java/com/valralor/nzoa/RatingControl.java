/*
 * Five-star touch rating bar built from five image views. Touches set the rating while the finger
 * moves, and lifting it reports the value to the listener once per change. setRating updates the
 * display only and does not notify.
 */
package com.valralor.nzoa;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valralor.library.R;

import java.util.ArrayList;
import java.util.List;

public class RatingControl extends LinearLayout
{	
	public interface RatingViewListener
	{
		abstract void ratingChanged(int newRating);
	}
	
	private final int max = 5;
	
	private RatingViewListener listener;
	private List<ImageView> images;
	private float width;
	private int rating;
	/**
	 * Last value passed to the listener, so repeated taps on the same star do not fire
	 * ratingChanged again.
	 */
	private int informedRating;

    public RatingControl(Context context) 
    {
    	super(context);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	inflater.inflate(R.layout.view_rating, this, true);
    	initView();
    }
    
    public RatingControl(Context context, AttributeSet attributeSet) 
    {
        super(context, attributeSet);
        LayoutInflater inflater = LayoutInflater.from(context);
    	inflater.inflate(R.layout.view_rating, this, true);
    	initView();
    }

    public void initView()
    {
    	rating = 0;
    	informedRating = rating;
    	images = new ArrayList<ImageView>(max);
    	images.add((ImageView)findViewById(R.id.one));
    	images.add((ImageView)findViewById(R.id.two));
    	images.add((ImageView)findViewById(R.id.three));
    	images.add((ImageView)findViewById(R.id.four));
    	images.add((ImageView)findViewById(R.id.five));
    	updateUI();
    }
    
    public void setRating(int rating)
    {
    	this.rating = rating;
    	updateUI();
    }
    
    public int getRating() { return rating; }
    public void setListener(RatingViewListener listener) { this.listener = listener; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width of one star's slot; ratingFromTouch divides the touch x by it.
        width = w / max;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        if (isEnabled())
        {
	    	final int action = event.getAction();
	    	switch (action)
	    	{
		    	case MotionEvent.ACTION_DOWN:
		    	case MotionEvent.ACTION_MOVE:
		    	{
		    		setRating(ratingFromTouch(event));
		    		break;
		    	}
		    	case MotionEvent.ACTION_UP:
		    	{
		    		informListener();
		    		break;
		    	}
	    	}
	        // Returning true while enabled keeps MOVE and UP events coming to this view; when
	        // disabled, touches are not consumed.
	        return true;
        }
        return false;
    }
    
    private int ratingFromTouch(MotionEvent e)
    {
    	// Maps x to a 1-based star and clamps it to 1..max. Example: w = 500 gives width 100; x =
    	// 250 gives ceil(2.5) = 3, x = 0 gives 0 clamped to 1, and x = 620 gives 7 clamped to 5.
    	return (int)Math.max(1, Math.min(max, FloatMath.ceil(e.getX() / width)));
    }
    
    private void updateUI()
    {
    	for (int i = 0; i < max; i ++)
    	{
    		// Stars whose index is below rating are on: rating 3 lights indices 0 to 2, and rating
    		// 0 lights none.
    		images.get(i).setImageResource(i < rating ? R.drawable.button_radio_on : R.drawable.button_radio_off);
    	}
    }
    
    private void informListener()
    {
    	if (listener != null && rating != informedRating)
    	{
    		informedRating = rating;
    		listener.ratingChanged(rating);
    	}
    }
}
