/*
 * Replaces the standard list inside a support ListFragment's default layout with a
 * PullToRefreshListView and registers the fragment as its refresh listener. Subclasses override
 * onRefresh to start loading, then call refreshComplete when done, which stamps the "Last Updated"
 * label and ends the refresh state; updateTime changes only the label. The four-argument
 * onCreateView lets a caller keep the plain list, after which refreshComplete does nothing.
 */
package com.markupartist.android.widget;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshListFragment extends ListFragment implements PullToRefreshListView.OnRefreshListener {
	
	/**
	 * Shared by every instance; produces the text after "Last Updated: " in both label methods.
	 */
	static final SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy h:mm:aa");
	private boolean notPullToRefreshList = false;

	public PullToRefreshListFragment() {	
		super();
	}
	
	/**
	 * When placeHolderFragment is true the default ListFragment view is returned unchanged and the
	 * flag turns refreshComplete into a no-op; otherwise it delegates to the swapping override
	 * below.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean placeHolderFragment) {
		// a plain list view is used when this is not a pull to refresh list
		this.notPullToRefreshList  = placeHolderFragment;
		return ( placeHolderFragment ? super.onCreateView(inflater, container, savedInstanceState) : onCreateView(inflater, container, savedInstanceState));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup mainView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		
		View lvOld = mainView.findViewById(android.R.id.list);
		PullToRefreshListView listView   = new PullToRefreshListView(getActivity());
		// Reusing android.R.id.list keeps getListView resolving to the new view, which the casts
		// in refreshComplete and updateTime rely on.
		listView.setId(android.R.id.list);
		listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		listView.setDrawSelectorOnTop(false);
		listView.setOnRefreshListener(this);
		
		// swap the default list for the pull to refresh list
		FrameLayout mainHolder = ((FrameLayout)lvOld.getParent());
		// The list's parent is assumed to be a FrameLayout; the old list is detached so the
		// replacement takes its place in the same container.
		mainHolder.removeView(lvOld);
		lvOld.setVisibility(View.GONE);
		mainHolder.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

		return mainView;
	}

	/**
	 * Empty hook called by the list when the user pulls to refresh; subclasses start their loading
	 * here.
	 */
	@Override
	public void onRefresh() {
	}

    public void refreshComplete(Date refreshTime) {
    	if (!this.notPullToRefreshList) {
	    	// Any exception, such as the list not being a PullToRefreshListView, is swallowed.
	    	try {
				PullToRefreshListView list = (PullToRefreshListView) this.getListView();
				// A null time leaves the label as it was, but the refresh indicator is still
				// cleared.
				if ( refreshTime != null )
					list.setLastUpdated("Last Updated: " + timeFormat.format(refreshTime));
				list.onRefreshComplete();
	    	} catch (Exception e) {}
    	}
    }
    
    public void updateTime(Date refreshTime) {
		// Unlike refreshComplete this ignores the placeholder flag, and a null time throws inside
		// the try and is silently ignored.
		try {
			PullToRefreshListView list = (PullToRefreshListView) this.getListView();
			list.setLastUpdated("Last Updated: " + timeFormat.format(refreshTime));
    	} catch (Exception e) {}
    }
}
