/* Stand-in for Sileria's SlidingTray (com.sileria.android): a small working replacement written from this app's calls. */
package com.sileria.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.valralor.library.R;

/**
 * A tray that opens downward from the top: its content sits above its handle, and is GONE while
 * the tray is closed. The children are found by the ids handle and content; a click on the handle
 * toggles the tray.
 */
public class SlidingTray extends LinearLayout
{
	public interface OnDrawerOpenListener
	{
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener
	{
		void onDrawerClosed();
	}

	private View handle;
	private View content;
	private boolean opened = false;
	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;

	public SlidingTray(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	public SlidingTray(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		handle = findViewById(R.id.handle);
		content = findViewById(R.id.content);
		if (handle == null || content == null)
			throw new IllegalArgumentException("SlidingTray needs children with ids handle and content");
		// content first, handle below it
		if (content.getParent() == this && indexOfChild(content) != 0)
		{
			removeView(content);
			addView(content, 0);
		}
		content.setVisibility(GONE);
		// Only a click on the handle moves the tray here, while the library, like Android's
		// SlidingDrawer, also lets the handle be dragged.
		handle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (opened)
					animateClose();
				else
					animateOpen();
			}
		});
	}

	public boolean isOpened()
	{
		return opened;
	}

	public void open()
	{
		opened = true;
		content.setVisibility(VISIBLE);
		requestLayout();
		if (openListener != null)
			openListener.onDrawerOpened();
	}

	public void close()
	{
		opened = false;
		content.clearAnimation();
		content.setVisibility(GONE);
		requestLayout();
		if (closeListener != null)
			closeListener.onDrawerClosed();
	}

	/** Opens, sliding the content down from above. */
	public void animateOpen()
	{
		open();
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		slide.setDuration(250);
		content.startAnimation(slide);
	}

	/** Closes at once: a closed tray is hidden by its listener, so there is nothing left to animate. */
	public void animateClose()
	{
		close();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener)
	{
		openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener)
	{
		closeListener = listener;
	}
}
