/* Stand-in for markupartist's PullToRefreshListView (com.markupartist.android.widget): a small working replacement written from this app's calls. */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valralor.library.R;

/**
 * A ListView with a refresh header row. A tap on the header, or a pull down past a threshold while
 * the list is at its top, calls the OnRefreshListener; onRefreshComplete resets the header.
 */
public class PullToRefreshListView extends ListView
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	private LinearLayout header;
	private TextView label;
	private TextView updatedAt;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;
	private boolean pulledFar = false;
	private float downY = -1;
	private int pullThreshold;

	public PullToRefreshListView(Context context)
	{
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		pullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		int pad = pullThreshold / 6;

		// Built in code from two text views, unlike the library's inflated header, which also
		// holds an arrow and a progress spinner.
		header = new LinearLayout(context);
		header.setId(R.id.pull_to_refresh_header);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		header.setPadding(pad, pad, pad, pad);

		label = new TextView(context);
		label.setId(R.id.pull_to_refresh_text);
		label.setGravity(Gravity.CENTER);
		header.addView(label);

		updatedAt = new TextView(context);
		updatedAt.setId(R.id.pull_to_refresh_updated_at);
		updatedAt.setGravity(Gravity.CENTER);
		updatedAt.setVisibility(View.GONE);
		header.addView(updatedAt);

		header.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh();
			}
		});
		// The header stays on screen as the first row; the library hides it by scrolling to
		// position 1 until it is pulled into view.
		addHeaderView(header, null, false);
		label.setText(R.string.pull_to_refresh_tap_label);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		onRefreshListener = listener;
	}

	/** Shows the time of the last update under the label; null hides it. */
	public void setLastUpdated(CharSequence lastUpdated)
	{
		updatedAt.setText(lastUpdated);
		updatedAt.setVisibility(lastUpdated != null ? View.VISIBLE : View.GONE);
	}

	/** Ends a refresh and resets the header. */
	public void onRefreshComplete()
	{
		refreshing = false;
		label.setText(R.string.pull_to_refresh_tap_label);
	}

	private void refresh()
	{
		if (refreshing)
			return;
		refreshing = true;
		label.setText(R.string.pull_to_refresh_refreshing_label);
		if (onRefreshListener != null)
			onRefreshListener.onRefresh();
	}

	private boolean atTop()
	{
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downY = (!refreshing && atTop()) ? ev.getY() : -1;
			pulledFar = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0)
			{
				boolean far = ev.getY() - downY > pullThreshold && atTop();
				if (far != pulledFar)
				{
					pulledFar = far;
					// Only the label changes here; the library also stretches the header and turns
					// its arrow.
					label.setText(far ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulledFar)
				refresh();
			else if (downY >= 0 && !refreshing)
				label.setText(R.string.pull_to_refresh_tap_label);
			downY = -1;
			pulledFar = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing)
				label.setText(R.string.pull_to_refresh_tap_label);
			downY = -1;
			pulledFar = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
