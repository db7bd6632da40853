/*
 * A ViewFlipper whose detach step catches an IllegalArgumentException from the superclass and then
 * stops flipping itself, so detaching from the window does not crash.
 */
package com.valralor.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that survives the IllegalArgumentException some Android versions throw from
 * onDetachedFromWindow when its receiver is already unregistered.
 */
public class SafeViewFlipper extends ViewFlipper {

	public SafeViewFlipper(Context context) {
		super(context);
	}

	public SafeViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// The superclass's own cleanup was cut short by the exception, so flipping is stopped
			// here to make sure it halts after detaching.
			stopFlipping();
		}
	}
}
