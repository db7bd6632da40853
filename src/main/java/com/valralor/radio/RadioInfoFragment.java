/*
 * Shows the current and next track, up to five recently played tracks and a banner ad, and keeps
 * them in step with the shared NowPlaying and JustPlayed objects. The fragment observes both from
 * onCreate until onDestroy; each update() refreshes only the views fed by the object that changed,
 * and onResume() re-reads both. For MoreFM, TheBreeze and Magic it also listens for region
 * changes, which for MoreFM show or hide the history and resize the banner.
 */
package com.valralor.radio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valralor.application.App;
import com.valralor.doubleclick.BannerAd;
import com.valralor.library.R;
import com.valralor.regions.Region;

import java.util.Observable;
import java.util.Observer;

public class RadioInfoFragment extends Fragment implements Observer, Region.RegionListener {
	private TrackView currentTrackView;
	private TrackView nextTrackView;
	private TrackView previousTrackView;
	private TrackView previousTrackView1;
	private TrackView previousTrackView2;
	private TrackView previousTrackView3;
	private TrackView previousTrackView4;
	private BannerAd bannerAd;
	
	// Fragment override methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// getInstance() creates the shared objects if needed, so the static getters used by
		// setCurrentTracks() have an instance to read.
		NowPlaying nowPlaying = NowPlaying.getInstance();
		nowPlaying.addObserver(this);
		JustPlayed justPlayed = JustPlayed.getInstance();
		justPlayed.addObserver(this);
		if(App.isMoreFM() || App.isTheBreeze() || App.isMagic())
			Region.addListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout for this fragment.
	    View view = inflater.inflate(R.layout.fragment_radio_info, container, false);
 
	    currentTrackView = (TrackView) view.findViewById(R.id.currentTrackView);
	    nextTrackView = (TrackView) view.findViewById(R.id.nextTrackView);
	    previousTrackView = (TrackView) view.findViewById(R.id.previousTrackView);
	    previousTrackView1 = (TrackView) view.findViewById(R.id.previousTrackView1);
	    previousTrackView2 = (TrackView) view.findViewById(R.id.previousTrackView2);
	    previousTrackView3 = (TrackView) view.findViewById(R.id.previousTrackView3);
	    previousTrackView4 = (TrackView) view.findViewById(R.id.previousTrackView4);
	    bannerAd = (BannerAd) view.findViewById(R.id.bannerAd);

	    currentTrackView.makeDark();
	    nextTrackView.makeDark();
	    previousTrackView.makeDark();
	    previousTrackView1.makeDark();
	    previousTrackView2.makeDark();
	    previousTrackView3.makeDark();
	    previousTrackView4.makeDark();
	    
	    // Applies the current region once the views exist; regionChanged() itself acts only for
	    // MoreFM. It runs before the radio-live check below, so a live stream hides the track
	    // views whatever the region.
	    if(App.isMoreFM() || App.isTheBreeze())
	    	regionChanged();

	    if(App.isRadioLive()){
	    	currentTrackView.setVisibility(View.GONE);
	    	nextTrackView.setVisibility(View.GONE);
	    	previousTrackView.setVisibility(View.GONE);
	    	previousTrackView1.setVisibility(View.GONE);
	    	previousTrackView2.setVisibility(View.GONE);
	    	previousTrackView3.setVisibility(View.GONE);
	    	previousTrackView4.setVisibility(View.GONE);
	    }
	    
	    return view;
	}

	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Re-reads both sources so the views also show state that was set before they were
	    // created.
	    setCurrentTracks();
	    setPreviousTracks();
	    if (bannerAd != null)
	    	bannerAd.setSections("player", "station");
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
		NowPlaying nowPlaying = NowPlaying.getInstance();
		nowPlaying.deleteObserver(this);
		JustPlayed justPlayed = JustPlayed.getInstance();
		justPlayed.deleteObserver(this);
		if(App.isMoreFM() || App.isTheBreeze() || App.isMagic())
			Region.removeListener(this);
	}

	private void setCurrentTracks() {
		currentTrackView.setTrack(NowPlaying.currentTrack());
		nextTrackView.setTrack(NowPlaying.nextTrack());
	}

	private void setPreviousTracks() {
		previousTrackView.setTrack(JustPlayed.track(0));
		previousTrackView1.setTrack(JustPlayed.track(1));
		previousTrackView2.setTrack(JustPlayed.track(2));
		previousTrackView3.setTrack(JustPlayed.track(3));
		previousTrackView4.setTrack(JustPlayed.track(4));
	}
	
	// Observer method
	@Override
	public void update(Observable observable, Object data) {
		// Matches by identity against the singletons, so each notification refreshes only its own
		// group of views.
		if (observable == JustPlayed.getInstance())
			setPreviousTracks();
		else if (observable == NowPlaying.getInstance())
			setCurrentTracks();
	}
	

	@Override
	public void regionChanged() {
		// In the auckland region the five history views show and the banner is 60 high; elsewhere
		// they are hidden and it is 54. Region changes can arrive before onCreateView() has run,
		// hence the null checks; the history views are all assigned together there, so testing one
		// covers them.
		if(App.isMoreFM()){
			boolean show = Region.get().equalsIgnoreCase("auckland");
			int visibility = show?View.VISIBLE:View.GONE;
			float bannerHeight = show?60:54;
			if(previousTrackView != null){
				previousTrackView.setVisibility(visibility);
				previousTrackView1.setVisibility(visibility);
				previousTrackView2.setVisibility(visibility);
				previousTrackView3.setVisibility(visibility);
				previousTrackView4.setVisibility(visibility);
			}
			if(bannerAd != null){
				bannerAd.setAdHeight(bannerHeight);
				bannerAd.reload();
			}
			
		}
	}
}
