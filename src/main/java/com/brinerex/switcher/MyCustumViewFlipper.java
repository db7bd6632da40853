/*
 * Relays every gesture callback and touch interception to the MainGalleryActivity set through
 * setActivityReference, so the activity's gesture logic also handles touches that land on the
 * flipper. The reference must be set before the first touch arrives, and the gallery activity sets
 * it right after finding the flipper in its layout.
 */
package com.brinerex.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valralor.utility.SafeViewFlipper;

public class MyCustumViewFlipper extends SafeViewFlipper implements
		GestureDetector.OnGestureListener {

	private MainGalleryActivity activityReference;

	public MyCustumViewFlipper(Context context) {
		super(context);
	}

	public MyCustumViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return activityReference.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return activityReference.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		activityReference.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return activityReference.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		activityReference.onShowPress(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return activityReference.onSingleTapUp(e);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// Feeds the event into the activity's gesture detector; because the activity returns
		// false, the flipper never intercepts and its children still get the touch.
		return  activityReference.onTouchEvent(ev);
	}
	public MainGalleryActivity getActivityReference() {
		return activityReference;
	}

	public void setActivityReference(MainGalleryActivity activityReference) {
		this.activityReference = activityReference;
	}

}
