/*
 * A SeekBar subclass that draws its own rounded gradient track and circular thumb, keeps its own
 * 0–100 value and reports drags through OnSliderControlChangeListener. onSizeChanged lays out the
 * track, inset by the thumb radius on each side, and derives unit, the pixels per value point that
 * xForValue and valueForX both rely on. A drag moves the thumb only if ACTION_DOWN landed within
 * two radii of it; each move then updates the value and notifies the listener, and UP or CANCEL
 * ends tracking. setValue clamps the value and repositions the thumb without calling the listener.
 */
package com.valralor.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.valralor.utility.Utility;

public class SliderControl extends SeekBar 
{	
	public interface OnSliderControlChangeListener 
	{
		void onSliderValueChanged(float value);
		void onStartTrackingTouch();
		void onStopTrackingTouch();
	}

	private static final int GRADIENT_TOP = 0xFF5A5A5A;
	private static final int GRADIENT_BOTTOM = 0xFF0A0A0A;
	private static final int SHADOW = 0x66444444;
	
	private static final int BAR_HEIGHT_DP = 4;
	private static final int SHADOW_OFFSET_DP = 1;
	private static final int INDICATOR_RADIUS_DP = 8;
	
	/**
	 * Upper bound of value; the track width is divided into this many units.
	 */
	private static final float MAX = 100f;

	private float barHeightPx;
	private float barCornerRadiusPx;
	private float shadowOffsetPx;
	private float indicatorRadiusPx;
	
	/**
	 * Value is kept in 0..MAX and starts at 50. A value set before layout is stored and re-applied
	 * by onSizeChanged once barRect and unit exist.
	 */
	private float value;
	private float unit;
	
	private boolean indicatorOn;
	private float indicatorXPx;
	private float indicatorYPx;
	private float indicatorTopPx;
	private float indicatorBottomPx;

	private Paint paint;
	private RectF barRect;
	private LinearGradient barGradient;
	private LinearGradient indicatorGradient;
	
	private OnSliderControlChangeListener listener;

	// **Either contructor is needed if using in xml
	public SliderControl(Context context) 
	{
	    super(context);
		value = 50.0f;
		
		listener = null;
	    
	    init();
	}

	public SliderControl(Context context, AttributeSet attrs) 
	{
	    super(context, attrs);
		value = 50.0f;
		
		listener = null;

	    init();
	}
		
	private void init() 
	{
		barHeightPx = Utility.dpToPxF(BAR_HEIGHT_DP);
		barCornerRadiusPx = barHeightPx / 2f;
		indicatorRadiusPx = Utility.dpToPxF(INDICATOR_RADIUS_DP);
		shadowOffsetPx = Utility.dpToPxF(SHADOW_OFFSET_DP);
		
		barRect = new RectF();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// The shadow is set on the one shared paint, so both the track and the thumb get it.
		paint.setShadowLayer(shadowOffsetPx, shadowOffsetPx, shadowOffsetPx * 2f, SHADOW);
	}	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{   		
		// For example, with w=300, h=40, a 4 px bar and an 8 px radius, the track spans x 8..292
		// and y 18..22, and unit is 2.84.
		float barYPx = (h - barHeightPx) / 2f;
		float barXPx = indicatorRadiusPx;
		float barWidth = w - (2f * indicatorRadiusPx);
		
		barRect.set(barXPx, barYPx, barXPx + barWidth, barYPx + barHeightPx);
		barGradient = new LinearGradient(0, barRect.top, 0, barRect.bottom, GRADIENT_BOTTOM, GRADIENT_TOP, Shader.TileMode.CLAMP);
		unit = barWidth / MAX;
      
      	indicatorYPx = h / 2;
      	indicatorTopPx = indicatorYPx - indicatorRadiusPx;
      	indicatorBottomPx = indicatorYPx + indicatorRadiusPx;
    	indicatorGradient = new LinearGradient(0, indicatorTopPx, 0, indicatorBottomPx, GRADIENT_BOTTOM, GRADIENT_TOP, Shader.TileMode.CLAMP);

      	// indicatorXPx is in pixels, so the thumb must be placed again for the new width.
      	setValue(value);
	}
	
    @Override
    protected void onDraw(Canvas c) 
    {    	
        super.onDraw(c);
        
		paint.setShader(barGradient);
		
		c.drawRoundRect(barRect, barCornerRadiusPx, barCornerRadiusPx, paint);

		//Draw the indicator last (on top)
		paint.setShader(indicatorGradient);
		c.drawCircle(indicatorXPx, indicatorYPx, indicatorRadiusPx, paint);
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) 
    {
    	// When disabled, returning false leaves the touch unconsumed and skips SeekBar's own
    	// handling.
    	if (!isEnabled()) return false;

    	//Dont move the thumb until we're sure we hit it first
    	final int action = event.getAction();
    	switch (action)
    	{
			case MotionEvent.ACTION_DOWN:
				// indicatorOn gates the MOVE and UP handling, so a touch that misses the thumb
				// never changes the value.
				indicatorOn = indicatorHit(event);
				if(indicatorOn && listener != null) listener.onStartTrackingTouch();
				break;
			case MotionEvent.ACTION_MOVE:
				if(indicatorOn) moveIndicator(event);
				break;	    		
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Tracking ends only when a listener is set; without one, indicatorOn stays true
				// until the next ACTION_DOWN recomputes it.
				if(indicatorOn && listener != null)
				{
					indicatorOn = false;
					listener.onStopTrackingTouch();
				}
				break;
    	}
    	return super.onTouchEvent(event);
	}
    
    private boolean indicatorHit(MotionEvent event)
    {    	
    	float x = event.getX();
    	// The hit test is horizontal only, at plus or minus two radii: with an 8 px radius and the
    	// thumb at 100, x from 84 to 116 hits, whatever the y.
    	float touchableAreaWidthPx = 2f * indicatorRadiusPx;
    	if(x >= indicatorXPx - touchableAreaWidthPx && x <= indicatorXPx + touchableAreaWidthPx)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    private void moveIndicator(MotionEvent event)
    {    	
    	float x = event.getX();
    	// x is clamped to the track ends so the thumb never leaves the bar. The listener hears
    	// only real value changes, but the view is redrawn on every move.
    	indicatorXPx = Math.min(barRect.right, Math.max(barRect.left, x));
    	float newValue = valueForX(indicatorXPx);
    	if(newValue != value)
    	{
    		value = newValue;
    		if(listener != null) listener.onSliderValueChanged(value);
    	}
    	invalidate();
    }
       
    private float xForValue(float value)
    {
    	return Math.min(barRect.right, Math.max(barRect.left, barRect.left + (unit * value) ));
    }

    private float valueForX(float x)
    {
    	// The inverse of xForValue, clamped to 0..MAX.
    	return Math.min(MAX, Math.max(0, (x - barRect.left) / unit));
    }

    // Public
    public void setValue(float value)
    {
    	// Clamps, e.g. 120 becomes 100 and -5 becomes 0. No listener call is made here, so
    	// programmatic updates do not echo back as drags.
    	this.value = Math.min(MAX, Math.max(0, value));
    	indicatorXPx = xForValue(this.value);
    	invalidate();
    }
    
    public float getValue()
    {
    	return value;
    }    
    
    public void setListener(OnSliderControlChangeListener listener)
    {
    	this.listener = listener;
    }    
}
