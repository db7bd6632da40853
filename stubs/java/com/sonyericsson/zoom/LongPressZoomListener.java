/* Stand-in for the Sony Ericsson one-finger zoom classes (com.sonyericsson.zoom): a small working replacement written from this app's calls. */
package com.sonyericsson.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** A drag pans; a long press followed by a vertical drag zooms (up zooms in). */
public class LongPressZoomListener implements View.OnTouchListener
{
	private enum Mode { UNDEFINED, PAN, ZOOM }

	private final int touchSlop;
	private final int longPressTimeout;
	private DynamicZoomControl zoomControl;
	private Mode mode = Mode.UNDEFINED;
	private float downX, downY, lastX, lastY;
	private View view;

	private final Runnable longPress = new Runnable()
	{
		@Override
		public void run()
		{
			// Only the mode changes here, while the library's listener also vibrates to signal the
			// switch to zoom.
			mode = Mode.ZOOM;
		}
	};

	public LongPressZoomListener(Context context)
	{
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
	}

	public void setZoomControl(DynamicZoomControl zoomControl)
	{
		this.zoomControl = zoomControl;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (zoomControl == null || v.getWidth() == 0 || v.getHeight() == 0)
			return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			view = v;
			mode = Mode.UNDEFINED;
			downX = lastX = x;
			downY = lastY = y;
			v.postDelayed(longPress, longPressTimeout);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = (x - lastX) / v.getWidth();
			float dy = (y - lastY) / v.getHeight();
			if (mode == Mode.UNDEFINED && Math.hypot(x - downX, y - downY) > touchSlop)
			{
				v.removeCallbacks(longPress);
				mode = Mode.PAN;
			}
			if (mode == Mode.PAN)
				zoomControl.pan(-dx, -dy);
			else if (mode == Mode.ZOOM)
				zoomControl.zoom((float) Math.pow(20, -dy), downX / v.getWidth(), downY / v.getHeight());
			if (mode != Mode.UNDEFINED)
			{
				lastX = x;
				lastY = y;
			}
			break;
		// When a pan ends, the library starts a fling from the tracked velocity; here the view
		// simply stops.
		default:
			if (view != null)
				view.removeCallbacks(longPress);
			mode = Mode.UNDEFINED;
			break;
		}
		return true;
	}
}
