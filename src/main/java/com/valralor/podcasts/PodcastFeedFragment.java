/*
 * Shows a podcast feed as a list with a banner and opens a PodcastFragment for a tapped episode.
 * The feed URL comes from the fragment arguments under PODCAST_URL_KEY. The fragment observes the
 * PodcastFeed and populates it on start; if the feed is already populated, it builds the adapter
 * at once instead. The adapter reads items straight from the feed, so it always shows the feed's
 * current list.
 */
package com.valralor.podcasts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valralor.application.MainActivity;
import com.valralor.base.BaseListFragment;
import com.valralor.doubleclick.BannerAdapter;
import com.valralor.navigation.NavStateManager;
import com.valralor.network.RemoteData;
import com.valralor.utility.ObjectPost;

public class PodcastFeedFragment extends BaseListFragment {
	
	public final static String PODCAST_URL_KEY = "com.valralor.podcasts.PodcastURL";
	
	private PodcastFeed podcastFeed;
	private PodcastFeedAdapter adapter;
	private boolean stoppingForPodcastFragment = false;
	private boolean dontUpdateBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		Bundle extras = getArguments();
		if (extras != null) {
			String url = extras.getString(PODCAST_URL_KEY);
			if (url != null) {
				// In effect this argument is required, because onStart, onDestroy and onRefresh
				// use podcastFeed without a null check.
				podcastFeed = new PodcastFeed(url);
				podcastFeed.addObserver(this);
			}
		}
		
		sect1 = "shows";
		sect2 = "podcast_feed";
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A feed that is already populated, for example when coming back to this fragment, is not
		// fetched again. The cached items and their update time are shown instead.
		if (podcastFeed.getState() != RemoteData.RemoteData_Populated) {
			podcastFeed.populate();
		} else {
			setAdapter();
			updateTime(podcastFeed.getUpdateTime());
		}		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Set by onListItemClick so that pushing the detail fragment leaves the navigation bar
		// alone. The flag is cleared here so the next stop behaves normally.
		if (stoppingForPodcastFragment) {
			stoppingForPodcastFragment = false;
			return;
		}
		
		if (!dontUpdateBar)
			NavStateManager.getInstance().showNavigationBarShowTitle();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		podcastFeed.deleteObserver(this);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Ignore banner clicks
		if (id != adapter.getBannerPosition()) {
			Podcast p = (Podcast) adapter.getItem((int) id);	
			Bundle b = new Bundle();
			// The Podcast does not go into the Bundle itself; it is handed over through the long
			// key that ObjectPost returns, and PodcastFragment collects it with that key.
			b.putLong(PodcastFragment.PODCAST_KEY, ObjectPost.post(p));
			PodcastFragment df = new PodcastFragment();
			df.setArguments(b);
			stoppingForPodcastFragment = true;
			// Need special flag when pushing specific fragments so as not to collapse the navigation bar on transition
			((MainActivity) getActivity()).pushFragment(df, null, "podcast");
		}
	}
	
	protected void setAdapter() {
		adapter = new PodcastFeedAdapter(getActivity());
		adapter.insertBanner(sect1, sect2, Integer.MAX_VALUE);
		setListAdapter(adapter);		
	}
	
	/**
	 * Runs populate again; handleResponse replaces the list's items.
	 */
	public void onRefresh() {
		super.onRefresh();
		podcastFeed.populate();
	}
	
	public void setDontUpdateBar(boolean b) {
		dontUpdateBar = b;
	}
	
	private class PodcastFeedAdapter extends BannerAdapter {

		public PodcastFeedAdapter(Context context) {
			super(context);
		}
		
		protected int getItemCount() {
			// Row counts come from the feed's live list, so a feed that has not been fetched gives
			// zero item rows.
			return podcastFeed.count();
		}

		protected Object getItemOnly(int position) {
			return podcastFeed.get(position);
		}

		protected View getView(int position, View convertView) {
			
			PodcastView pv;
			
			if (convertView == null) {
				pv = new PodcastView(context);
			} else {
				// A recycled view is cast straight to PodcastView.
				pv = (PodcastView) convertView;
			}
			pv.setPodcast((Podcast) getItem(position));
			
			return pv;
		}
	}
}
