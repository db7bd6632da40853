/* Stand-in for the Sony Ericsson one-finger zoom classes (com.sonyericsson.zoom): a small working replacement written from this app's calls. */
package com.sonyericsson.zoom;

import java.util.Observable;
import java.util.Observer;

/** Zoom and pan operations on a ZoomState, kept within limits so the content stays in view. */
public class DynamicZoomControl implements Observer
{
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 16f;

	private final ZoomState state = new ZoomState();
	private AspectQuotient aspectQuotient;

	public ZoomState getZoomState()
	{
		return state;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient)
	{
		if (this.aspectQuotient != null)
			this.aspectQuotient.deleteObserver(this);
		this.aspectQuotient = aspectQuotient;
		if (aspectQuotient != null)
			aspectQuotient.addObserver(this);
	}

	/** Zooms by factor keeping the point (x, y), in view fractions 0..1, in place. */
	public void zoom(float factor, float x, float y)
	{
		float aq = aspect();
		float prevZoomX = state.getZoomX(aq);
		float prevZoomY = state.getZoomY(aq);
		state.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, state.getZoom() * factor)));
		float newZoomX = state.getZoomX(aq);
		float newZoomY = state.getZoomY(aq);
		state.setPanX(state.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / newZoomX));
		state.setPanY(state.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / newZoomY));
		limitPan();
		state.notifyObservers();
	}

	/** Moves the view by (dx, dy) in view fractions. */
	public void pan(float dx, float dy)
	{
		float aq = aspect();
		state.setPanX(state.getPanX() + dx / state.getZoomX(aq));
		state.setPanY(state.getPanY() + dy / state.getZoomY(aq));
		limitPan();
		state.notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		limitPan();
		state.notifyObservers();
	}

	private float aspect()
	{
		return aspectQuotient != null ? aspectQuotient.get() : 1f;
	}

	/**
	 * Pan is clamped at once here, while the library's DynamicZoomControl lets it run past the
	 * limits and then springs it back with an animation.
	 */
	private void limitPan()
	{
		float aq = aspect();
		state.setPanX(limit(state.getPanX(), state.getZoomX(aq)));
		state.setPanY(limit(state.getPanY(), state.getZoomY(aq)));
	}

	private static float limit(float pan, float zoom)
	{
		float half = 0.5f / zoom;
		if (half >= 0.5f)
			return 0.5f;
		return Math.max(half, Math.min(1f - half, pan));
	}
}
