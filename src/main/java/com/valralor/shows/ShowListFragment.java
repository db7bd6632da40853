/*
 * Shows the shows list, observing the ShowList singleton from onCreate until onDestroy. onStart
 * either starts a load or, if the data is already populated, installs an adapter that reads count
 * and items straight from the singleton and has a banner inserted. On radio-live builds a header
 * with weekday and weekend buttons writes the static filter that ShowList reads and then refreshes
 * the adapter. A click records the selection and opens the show's news feed, or, for The Edge's
 * extra entry, a web view of the TV schedule.
 */
package com.valralor.shows;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.valralor.application.App;
import com.valralor.application.MainActivity;
import com.valralor.base.BaseListFragment;
import com.valralor.content.ContentFeedFragment;
import com.valralor.content.ContentItem;
import com.valralor.content.WebFragment;
import com.valralor.doubleclick.BannerAdapter;
import com.valralor.library.R;
import com.valralor.network.RemoteData;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.TypefaceManager;

public class ShowListFragment extends BaseListFragment {

	public static final int WEEKEND_BUTTON_ACTIVE = 1;
	public static final int WEEKDAY_BUTTON_ACTIVE = 0;
	/**
	 * Static, so it is shared by every instance and outlives this fragment. ShowList.count and get
	 * read it directly. Starts on weekdays; the header's buttons are set from it.
	 */
	public static int lastWeekButtonActivated = WEEKDAY_BUTTON_ACTIVE;
	
	private ShowListAdapter adapter;
	private View header;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with deleteObserver in onDestroy, so the singleton stops holding this fragment
		// once it is destroyed.
		ShowList.getInstance().addObserver(this);
		// The same section name is later passed to insertBanner.
		sect1 = "shows";
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, true);
		view.setBackgroundColor(Color.WHITE);
		// No adapter until the data is populated; setAdapter installs one then.
		setListAdapter(null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView list = getListView();
		list.setCacheColorHint(Color.WHITE);
		list.setBackgroundColor(Color.WHITE);
		list.setDividerHeight(0); //removes line seperator between rows
	}
	@Override
	public void onStart() {
		super.onStart();
		// Any state other than RemoteData_Populated starts a load instead of showing the current data.
		if (ShowList.getInstance().getState() != RemoteData.RemoteData_Populated)
			ShowList.getInstance().populate();
		else
			setAdapter();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		ShowList.getInstance().deleteObserver(this);
	}
	@Override
	public void onListItemClick(ListView list, View view, int listIndex, final long id) {
		
		// The header row (id -1) and the banner row are not shows and are ignored.
		if (id >= 0 && id != adapter.getBannerPosition()) {
			// The same id is used both as a ShowList position and as an adapter position.
			ShowList.getInstance().setSelected((int)id);			
			ShowInfo selectedInfo = (ShowInfo)adapter.getItem((int)id);	
			
			// The extra Edge entry is found only by its display name, the one text field set on
			// it.
			if(App.isTheEdge() && selectedInfo.getName() != null && selectedInfo.getName().equals(App.getContext().getString(R.string.artificial_tv2_show_info_name))){
				String tvScheduleURL = App.getContext().getString(R.string.tv_schedule_link);
				startWebFragment(tvScheduleURL);				
			}else{
				ContentFeedFragment fragment = new ContentFeedFragment();
				// Opens a content feed built from the show's news URL.
				fragment.setArguments(ShowInfo.showInfoExtras(selectedInfo.getNewsURL()));
				((MainActivity)getActivity()).
					pushFragment(fragment, "SHOWS", "show_info");
			}
		}
	}
        
        /**
         * Does nothing once the fragment is detached or has no activity. The item is handed over
         * as the long key ObjectPost.post returns, not as the object itself.
         */
        private void startWebFragment(String url){
            
                ContentItem item = new ContentItem();
                item.setWebLink(url);
                item.setWebViewURL(url);
                item.setContentType(ContentItem.WebContentType);
                
		if (isAdded()) {
			try {
						MainActivity activity = (MainActivity)getActivity();
						if (activity != null) {
							Bundle extras = new Bundle();
							extras.putLong(WebFragment.ITEM_KEY, ObjectPost.post(item));
							extras.putString(WebFragment.SECT_1_KEY, "tv_schedule");
							WebFragment fragment = new WebFragment();
							fragment.setArguments(extras);
							activity.pushFragment(fragment, null, "webview");
						}
			} catch (Exception exp) {}
		}
        }
	/**
	 * Only radio-live builds get a header. Once inflated it is kept and added again on later
	 * calls, so its button states last as long as the fragment; it returns false when inflation
	 * failed or the build is not radio-live.
	 */
	@Override
	protected boolean setHeader(final ListView list) {

		if(App.isRadioLive()){
			if (header != null) {
				list.addHeaderView(header);
				return true;
			}
			try {
				header = getActivity().getLayoutInflater().inflate(R.layout.header_shows, null, false);

				final Button buttonWeekdays = (Button) header.findViewById(R.id.buttonWeekdays);
				final Button buttonWeekends = (Button) header.findViewById(R.id.buttonWeekends);
				buttonWeekdays.setTypeface(TypefaceManager.title);
				// A disabled button marks the active filter, the one a previous list left chosen.
				buttonWeekdays.setEnabled(lastWeekButtonActivated != WEEKDAY_BUTTON_ACTIVE);



				buttonWeekdays.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The static filter is written before notifyDataSetChanged, so the
						// adapter's recount through ShowList.count and get sees the new choice.
						lastWeekButtonActivated = WEEKDAY_BUTTON_ACTIVE;
						buttonWeekdays.setEnabled(false);
						buttonWeekends.setEnabled(true);

						adapter.notifyDataSetChanged();
					}
				});

				buttonWeekends.setTypeface(TypefaceManager.title);
				buttonWeekends.setEnabled(lastWeekButtonActivated != WEEKEND_BUTTON_ACTIVE);
				buttonWeekends.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						lastWeekButtonActivated = WEEKEND_BUTTON_ACTIVE;
						buttonWeekdays.setEnabled(true);
						buttonWeekends.setEnabled(false);

						adapter.notifyDataSetChanged();						
					}
				});

			} catch (InflateException exp) {
				exp.printStackTrace();
				header = null;
			}
			if (header != null) {
				list.addHeaderView(header);
				return true;
			}
		}
		return false;
	}
	@Override
	protected void setAdapter() {
		// A new adapter is built on each call, with its banner inserted before the list gets it.
		adapter = new ShowListAdapter(getActivity());
		adapter.insertBanner(sect1, sect2, 1000);
		setListAdapter(adapter);
	}
	private class ShowListAdapter extends BannerAdapter {
		public ShowListAdapter(Context context) {
			super(context);
		}
		@Override
		protected int getItemCount() {
			// Row counts follow the weekday/weekend filter through ShowList.count.
			return ShowList.getInstance().count();
		}
		@Override
		protected Object getItemOnly(int position) {
			return ShowList.getInstance().get(position);
		}
		@Override
		protected View getView(int position, View view) {
			ShowInfoView showInfoView;
			// A recycled view is reused and cast, which relies on this adapter building only
			// ShowInfoView rows.
			if (view == null)
				showInfoView = new ShowInfoView(context);
			else
				showInfoView = (ShowInfoView)view;
			showInfoView.setShowInfo((ShowInfo)getItem(position));
			return showInfoView;
		}
	}
}
