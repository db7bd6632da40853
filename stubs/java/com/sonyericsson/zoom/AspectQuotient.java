/* Stand-in for the Sony Ericsson one-finger zoom classes (com.sonyericsson.zoom): a small working replacement written from this app's calls. */
package com.sonyericsson.zoom;

import java.util.Observable;

/** Ratio of the content's aspect ratio to the view's; 1 when they match. */
public class AspectQuotient extends Observable
{
	private float quotient = 1f;

	public float get()
	{
		return quotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight)
	{
		if (viewWidth <= 0 || viewHeight <= 0 || contentWidth <= 0 || contentHeight <= 0)
			return;
		float q = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (q != quotient)
		{
			quotient = q;
			setChanged();
		}
	}
}
