/* Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a small working replacement written from this app's calls. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * Holds the activity's content above a menu on the left. When the menu shows, the content slides
 * right by the width minus the behind offset and the menu appears in the uncovered space.
 */
public class SlidingMenu extends FrameLayout
{
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener
	{
		void onOpened();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int marginThreshold;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing = false;
	private boolean tracking = false;
	private float downX;
	private OnOpenedListener openedListener;

	public SlidingMenu(Context context)
	{
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginThreshold = touchSlop * 2;
		behind = new FrameLayout(context);
		behind.setVisibility(GONE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode)
	{
		// Only LEFT is accepted here, while the library also supports a menu on the right and
		// menus on both sides.
		if (mode != LEFT)
			throw new IllegalArgumentException("only LEFT is supported");
	}

	public void setTouchModeAbove(int mode)
	{
		touchModeAbove = mode;
	}

	public void setTouchmodeMarginThreshold(int pixels)
	{
		marginThreshold = pixels;
	}

	public void setBehindOffsetRes(int resId)
	{
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		requestLayout();
	}

	public void setFadeDegree(float degree)
	{
		fadeDegree = degree;
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle)
	{
		// The library also accepts SLIDING_WINDOW, which slides the whole window including its
		// title bar; here only the content can be moved.
		if (slideStyle != SLIDING_CONTENT)
			throw new IllegalArgumentException("only SLIDING_CONTENT is supported");
		if (getParent() != null)
			throw new IllegalStateException("already attached");
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0)
		{
			View child = contentParent.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			contentParent.removeViewAt(0);
			above.addView(child, lp);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu)
	{
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenedListener(OnOpenedListener listener)
	{
		openedListener = listener;
	}

	public void toggle()
	{
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu()
	{
		if (menuShowing)
			return;
		menuShowing = true;
		behind.setVisibility(VISIBLE);
		if (fadeDegree > 0)
		{
			AlphaAnimation fade = new AlphaAnimation(1f - fadeDegree, 1f);
			fade.setDuration(250);
			behind.startAnimation(fade);
		}
		placeContent();
		if (openedListener != null)
			openedListener.onOpened();
	}

	private void showContent()
	{
		if (!menuShowing)
			return;
		menuShowing = false;
		behind.setVisibility(GONE);
		placeContent();
	}

	private void placeContent()
	{
		// The content jumps straight to its place here, while the library's showMenu and toggle
		// animate the slide.
		above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	/** True where a touch lands on the content that is slid aside. */
	private boolean onSlidContent(float x)
	{
		return menuShowing && x >= getWidth() - behindOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			// Only TOUCHMODE_MARGIN lets a swipe open the menu here, while the library's
			// full-screen touch mode lets the swipe start anywhere on the content.
			tracking = !menuShowing && touchModeAbove == TOUCHMODE_MARGIN && downX <= marginThreshold;
			return onSlidContent(downX);
		case MotionEvent.ACTION_MOVE:
			return tracking && ev.getX() - downX > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			return tracking || onSlidContent(downX);
		case MotionEvent.ACTION_MOVE:
			if (tracking && ev.getX() - downX > touchSlop)
			{
				tracking = false;
				showMenu();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// a tap or drag on the slid content closes the menu
			if (onSlidContent(downX))
				showContent();
			tracking = false;
			return true;
		default:
			tracking = false;
			return true;
		}
	}
}
