/*
 * Music screen with an NZ music feature panel and up to two chart buttons, shown or hidden per
 * station by App checks. For stations other than George FM, Radio Live and Magic, the fragment
 * watches the NZMusicHomepageFeature singleton. It registers in onCreate, asks for data in
 * onResume and onRefresh, redraws the panel in update, and unregisters in onDestroy. Taps on a
 * chart or on the feature build argument Bundles and push a new fragment through the host
 * MainActivity.
 */
package com.valralor.application;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralor.base.BaseFragment;
import com.valralor.library.R;
import com.valralor.musiccharts.MusicChartFragment;
import com.valralor.nzoa.NZMusicFeatureFragment;
import com.valralor.nzoa.NZMusicFeatureView;
import com.valralor.nzoa.NZMusicHomepageFeature;
import com.valralor.utility.ObjectPost;
import com.valralor.utility.TypefaceManager;

import java.util.Observable;
import java.util.Observer;

public class MusicFragment extends BaseFragment implements Observer {
	private NZMusicFeatureView nzMusicFeatureView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This station test must match the ones in onResume, onRefresh and onDestroy, so every
		// observer that is added is also removed.
		if(!App.isGeorgeFM() && !App.isRadioLive() && !App.isMagic()) {
			NZMusicHomepageFeature.getInstance().addObserver(this);		
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_music, container, false);
		
		TextView nzMusicTitle = (TextView) view.findViewById(R.id.nzMusicTitle);
		
		nzMusicFeatureView = (NZMusicFeatureView) view.findViewById(R.id.nzMusicFeatureView);
		
		// George FM loses the feature panel and its title. Every other station gets a panel
		// without an arrow that opens the feature when tapped.
		if(App.isGeorgeFM()) {
			nzMusicFeatureView.setVisibility(View.GONE);
			nzMusicTitle.setVisibility(View.GONE);
		} else {
			nzMusicFeatureView.hideArrow();
			nzMusicFeatureView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nzMusicFeatureClicked();
				}
			});
			nzMusicTitle.setTypeface(TypefaceManager.title);			
		}
		
		if(App.isTheRock()) {
			nzMusicFeatureView.setTitleColor(Color.BLACK);
		}
		
		ImageView chartTitle1 = (ImageView) view.findViewById(R.id.chartTitle1);
		ImageView chartTitle2 = (ImageView) view.findViewById(R.id.chartTitle2);
		
		// The Rock keeps only chart 1 and More FM keeps neither chart. Chart 1's listener below is
		// attached anyway, because a hidden view takes no taps.
		if(App.isTheRock()) {
			chartTitle2.setVisibility(View.GONE);
		} else if(App.isMoreFM()) {
			chartTitle1.setVisibility(View.GONE);
			chartTitle2.setVisibility(View.GONE);
		}
		
		chartTitle1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chartClicked(getActivity(), 1);
			}
		});
				
		TextView contentFeedTitle = (TextView) view.findViewById(R.id.contentFeedTitle);
		contentFeedTitle.setTypeface(TypefaceManager.title);
		
		// Radio Live hides every section, overriding the choices made above.
		if(App.isRadioLive()) {
			chartTitle1.setVisibility(View.GONE);
			chartTitle2.setVisibility(View.GONE);
			nzMusicTitle.setVisibility(View.GONE);
			nzMusicFeatureView.setVisibility(View.GONE);
			contentFeedTitle.setVisibility(View.GONE);
		}
		
		// Chart 2 is wired only for stations that left it visible. The null check allows a layout
		// that has no second chart.
		if(!App.isTheRock() && !App.isMoreFM()) {
			if(chartTitle2 != null) {
				chartTitle2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						chartClicked(getActivity(), 2);
					}
				});
			}	
		}
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(!App.isGeorgeFM() && !App.isRadioLive() && !App.isMagic()) {		
			// Will set the NZ Music Feature if it has already been created.
			setNZMusicFeature();
			// The panel is first redrawn from whatever feature is already held, then a load is
			// requested if the singleton decides it needs one; a finished load reaches update.
			NZMusicHomepageFeature.getInstance().populateIfRequired();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(!App.isGeorgeFM() && !App.isRadioLive() && !App.isMagic()) {
			NZMusicHomepageFeature.getInstance().deleteObserver(this);
		}
	}

    /**
     * The null check matters because the observer is registered in onCreate, before onCreateView
     * inflates the view, so an update can arrive while the panel does not exist yet.
     */
    private void setNZMusicFeature() {
    	if(nzMusicFeatureView != null) {
    		nzMusicFeatureView.setNZMusicFeature(NZMusicHomepageFeature.feature());    		
    	}
    }

	public void update(Observable observable, Object data) {
		if(!App.isGeorgeFM() && !App.isRadioLive() ) {
			setNZMusicFeature();
		}
	}

    /**
     * Any n other than 1 selects chart 2; for example, n = 0 or n = 2 both open chart 2's URL,
     * title and section. The activity must be a MainActivity, or the cast at the end throws.
     */
    public static void chartClicked(FragmentActivity activity, int n) {
    	String chartURL;
    	String title;
    	String sect;
    		
    	if(n == 1) {
    		chartURL = Config.getInstance().getChart1();
    		title = activity.getResources().getString(R.string.chart_1_title);
    		sect = activity.getResources().getString(R.string.chart_1_sect);
    	} else {
    		chartURL = Config.getInstance().getChart2();
    		title = activity.getResources().getString(R.string.chart_2_title);
    		sect = activity.getResources().getString(R.string.chart_2_sect);
    	}
    		
    	Bundle args = new Bundle();
    	args.putString(MusicChartFragment.CHART_URL_KEY, chartURL);
    	
    	MusicChartFragment newFragment = new MusicChartFragment();
    	newFragment.setArguments(args);
    	
    	((MainActivity) activity).pushFragment(newFragment, title, sect);
    }
    
    private void nzMusicFeatureClicked() {
    	// With no feature loaded yet, the tap does nothing.
    	if(NZMusicHomepageFeature.feature() != null) {
			// Store the homepage feature object in a singleton and pass a key which
			// is used to retrieve the object again.
			Bundle args = new Bundle();
			args.putLong(NZMusicFeatureFragment.FEATURE_KEY, ObjectPost.post(NZMusicHomepageFeature.feature()));
			args.putBoolean(NZMusicFeatureFragment.SHOW_ARCHIVE_KEY, true);

			NZMusicFeatureFragment newFragment = new NZMusicFeatureFragment();
			newFragment.setArguments(args);

			// Push the newFragment onto the stack
			((MainActivity) getActivity()).pushFragment(newFragment, getResources().getString(R.string.nz_music_title_short), "nzoa_feature");
		}
    }

	/**
	 * Unlike onResume, this always reloads the feature, whether or not data is already present.
	 */
	public void onRefresh() {
		if(!App.isGeorgeFM() && !App.isRadioLive() && !App.isMagic()) {
			NZMusicHomepageFeature.getInstance().populate();
		}
	}
}
