package com.valralor.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListFragment;
import com.valralor.network.Network;
import com.valralor.network.RemoteData;
import com.valralor.utility.Utility;

import java.util.Observable;
import java.util.Observer;

/**
 * Base for all list fragments.
 */

public abstract class BaseListFragment extends PullToRefreshListFragment
		implements Observer {
	/**
	 * Root category name.
	 */
	protected String sect1;

	/**
	 * Sub category name.
	 */
	protected String sect2;

	/**
	 * Handles updating the adapter.
	 */
	private final Handler adapterHandler = new Handler() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that builds the fragment.
			// setAdapter therefore runs there even when update() arrives from another thread.
			setAdapter();
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.sect1 = "";
		this.sect2 = "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.markupartist.android.widget.PullToRefreshListFragment#onCreateView(
	 * android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.setBackgroundColor(Color.WHITE);
		// With no adapter the list stays empty until a subclass's setAdapter supplies one.
		setListAdapter(null);
		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.ListFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView lv = getListView();
		// A cache color hint matching the white background keeps the list from drawing a different
		// fill while scrolling.
		lv.setCacheColorHint(Color.WHITE);
		lv.setBackgroundColor(Color.WHITE);
		lv.setDividerHeight(0);

		// The default setHeader returns true, so the 5dp top padding applies only when a subclass
		// returns false.
		if (!setHeader(lv)) {
			int padding = Utility.dpToPx(5.0f);
			lv.setPadding(0, padding, 0, 0);
		}
	}

	/**
	 * Set the header for the ListView.
	 * 
	 * @param lv
	 *            the ListView
	 * @return true if a header was set, false to pad the top of the list
	 *         instead
	 */
	protected boolean setHeader(ListView lv) {
		return true;
	}

	/**
	 * Set the adapter.
	 */
	protected abstract void setAdapter();

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Only the adapter change goes through the handler. refreshComplete runs on the caller's
		// thread. The observable must be a RemoteData, or the cast throws ClassCastException.
		adapterHandler.sendEmptyMessage(0);
		refreshComplete(((RemoteData) observable).getUpdateTime());
	}

	/**
	 * Returns the root category for this fragment.
	 * 
	 * @return the root category for this fragment
	 */
	public String getSect1() {
		return this.sect1;
	}

	/**
	 * Returns the sub category for this fragment.
	 * 
	 * @return the sub category for this fragment
	 */
	public String getSect2() {
		return this.sect2;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.markupartist.android.widget.PullToRefreshListFragment#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// The default pull-to-refresh only calls Network.notifyUnavailable and starts no reload.
		Network.notifyUnavailable(getActivity());
	}
}
