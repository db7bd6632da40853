/* Stand-in for the Sony Ericsson one-finger zoom classes (com.sonyericsson.zoom): a small working replacement written from this app's calls. */
package com.sonyericsson.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/** Draws a bitmap zoomed and panned as its ZoomState says. */
public class ImageZoomView extends View implements Observer
{
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	private final AspectQuotient aspectQuotient = new AspectQuotient();
	private Bitmap bitmap;
	private ZoomState state;

	public ImageZoomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		updateAspectQuotient();
		invalidate();
	}

	public void setZoomState(ZoomState state)
	{
		if (this.state != null)
			this.state.deleteObserver(this);
		this.state = state;
		if (state != null)
			state.addObserver(this);
		invalidate();
	}

	public AspectQuotient getAspectQuotient()
	{
		return aspectQuotient;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateAspectQuotient();
	}

	private void updateAspectQuotient()
	{
		if (bitmap != null)
		{
			aspectQuotient.updateAspectQuotient(getWidth(), getHeight(), bitmap.getWidth(), bitmap.getHeight());
			aspectQuotient.notifyObservers();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (bitmap == null || state == null || getWidth() == 0 || getHeight() == 0)
			return;
		int viewW = getWidth();
		int viewH = getHeight();
		int bmW = bitmap.getWidth();
		int bmH = bitmap.getHeight();
		float aq = aspectQuotient.get();
		// pixels of view per pixel of bitmap
		float scaleX = state.getZoomX(aq) * viewW / bmW;
		float scaleY = state.getZoomY(aq) * viewH / bmH;

		src.left = (int) (state.getPanX() * bmW - viewW / (scaleX * 2));
		src.top = (int) (state.getPanY() * bmH - viewH / (scaleY * 2));
		src.right = (int) (src.left + viewW / scaleX);
		src.bottom = (int) (src.top + viewH / scaleY);
		dst.set(0, 0, viewW, viewH);

		// where the visible part runs past the bitmap, shrink both rectangles
		if (src.left < 0)
		{
			dst.left += (int) (-src.left * scaleX);
			src.left = 0;
		}
		if (src.right > bmW)
		{
			dst.right -= (int) ((src.right - bmW) * scaleX);
			src.right = bmW;
		}
		if (src.top < 0)
		{
			dst.top += (int) (-src.top * scaleY);
			src.top = 0;
		}
		if (src.bottom > bmH)
		{
			dst.bottom -= (int) ((src.bottom - bmH) * scaleY);
			src.bottom = bmH;
		}
		canvas.drawBitmap(bitmap, src, dst, paint);
	}
}
