/* Stand-in for the Sony Ericsson one-finger zoom classes (com.sonyericsson.zoom): a small working replacement written from this app's calls. */
package com.sonyericsson.zoom;

import java.util.Observable;

/** Zoom level and pan centre (0..1 of the content); observers are told after notifyObservers(). */
public class ZoomState extends Observable
{
	private float zoom = 1f;
	private float panX = 0.5f;
	private float panY = 0.5f;

	public float getZoom()
	{
		return zoom;
	}

	public float getPanX()
	{
		return panX;
	}

	public float getPanY()
	{
		return panY;
	}

	/** Horizontal zoom relative to the view, given the aspect quotient. */
	public float getZoomX(float aspectQuotient)
	{
		return Math.min(zoom, zoom * aspectQuotient);
	}

	/** Vertical zoom relative to the view, given the aspect quotient. */
	public float getZoomY(float aspectQuotient)
	{
		return Math.min(zoom, zoom / aspectQuotient);
	}

	public void setZoom(float zoom)
	{
		if (zoom != this.zoom)
		{
			this.zoom = zoom;
			setChanged();
		}
	}

	public void setPanX(float panX)
	{
		if (panX != this.panX)
		{
			this.panX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY)
	{
		if (panY != this.panY)
		{
			this.panY = panY;
			setChanged();
		}
	}
}
