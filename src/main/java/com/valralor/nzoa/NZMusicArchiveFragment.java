/*
 * Shows an archive of NZ music features as a list and opens a feature page when a row is tapped.
 * onCreate builds one NZMusicArchive, picks its source from the MORE_KEY argument, and registers
 * the fragment as its observer. onStart downloads the archive unless it is already populated, and
 * refresh downloads it again. The adapter keeps no copy of the data: its count and rows are read
 * from the archive on every call, so a newly set adapter shows whatever list the archive holds.
 */
package com.valralor.nzoa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.application.MainActivity;
import com.valralor.base.BaseListFragment;
import com.valralor.library.R;
import com.valralor.network.JSONData;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.TypefaceManager;

public class NZMusicArchiveFragment extends BaseListFragment {
	
	private NZMusicArchive archive;
	private NZMusicArchiveAdapter adapter;
	private boolean isMoreFeatures;
	
	public final static String MORE_KEY = "com.valralor.nzoa.NZMusicArchiveFragment.More";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The argument is read only when App.isMoreFM() is true. Otherwise isMoreFeatures stays
		// false, and the archive uses the main archive URL.
		if (App.isMoreFM()) {
			Bundle args = getArguments();
			if (args != null) {
				isMoreFeatures = args.getBoolean(MORE_KEY, false);
			}
		}
		
		archive = new NZMusicArchive(isMoreFeatures);
		archive.addObserver(this);
	}
	
	@Override
	protected boolean setHeader(ListView listView) {
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_archive, null, false);
		((TextView) headerView.findViewById(R.id.title)).setTypeface(TypefaceManager.title);
		
		if (isMoreFeatures) {
			((TextView) headerView.findViewById(R.id.title)).setText("MORE KIWI HITS");
		}
		
		listView.addHeaderView(headerView);
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// If an earlier start already populated the archive, it is bound straight away with its
		// last update time instead of being fetched again.
		if (archive.getState() != JSONData.RemoteData_Populated) {
			archive.populate();
		} else {
			setAdapter();
			updateTime(archive.getUpdateTime());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here stops later downloads of the archive from notifying a destroyed
		// fragment.
		archive.deleteObserver(this);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItemId returns the position, so id is used directly as the index into the archive
		// list. The header row's id is -1: it is no feature.
		if (id < 0) {
			return;
		}
		// archive.get yields null for an index past the end of the list. The feature object is
		// handed over through ObjectPost, and the key it returns goes into the arguments.
		NZMusicFeature feature = archive.get((int)id);
		Bundle args = new Bundle();
		args.putLong(NZMusicFeatureFragment.FEATURE_KEY, ObjectPost.post(feature));
		args.putBoolean(NZMusicFeatureFragment.SHOW_ARCHIVE_KEY, false);
		
		NZMusicFeatureFragment fragment = new NZMusicFeatureFragment();
		fragment.setArguments(args);
		((MainActivity)getActivity()).pushFragment(fragment, null, "nzoa_feature");
	}
	
	@Override
	protected void setAdapter() {
		adapter = new NZMusicArchiveAdapter(getActivity());
		setListAdapter(adapter);	
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		archive.populate();
	}
	
	private class NZMusicArchiveAdapter extends BaseAdapter {

		private Context context;
		
		public NZMusicArchiveAdapter(Context context) {
			this.context = context;
		}


		@Override
		public int getCount() {
			return archive.count();
		}

		@Override
		public Object getItem(int position) {
			return archive.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NZMusicFeatureView view;
			
			// Recycled rows are reused by casting, which relies on every row this adapter creates
			// being an NZMusicFeatureView.
			if (convertView == null) {
				view = new NZMusicFeatureView(context);
			} else {
				view = (NZMusicFeatureView)convertView;
			}
			
			view.setNZMusicFeature(archive.get(position));
			
			return view;
		}
		
	}
	
}
