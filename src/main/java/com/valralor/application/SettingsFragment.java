/*
 * Settings screen with two checkboxes, play automatically and video quality, each saved as a
 * boolean in the app's private SharedPreferences. initView styles the labels, wires each checkbox
 * to its store method and then sets it from the read method. Each read or store call opens the
 * preferences afresh, and nothing is cached in the fragment.
 */
package com.valralor.application;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valralor.base.BaseFragment;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

/**
 * Two checkbox settings stored in the private "com.valralor.library.Prefs" file under the keys
 * below.
 */
public class SettingsFragment extends BaseFragment {
	/**
	 * Other code can use these public keys to read the same values.
	 */
	public static final String PLAY_AUTOMATICALLY_KEY = "com.valralor.library.Settings.PlayAutomatically";
	public static final String VIDEO_QUALITY_KEY = "com.valralor.library.Settings.VideoQuality";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		initView(view);
		return view;
	}

	private void initView(View v) {
		TextView tv = (TextView) v.findViewById(R.id.playAutomaticallyTitle);
		tv.setTypeface(TypefaceManager.bold);
		tv = (TextView) v.findViewById(R.id.playAutomaticallyDescription);
		tv.setTypeface(TypefaceManager.regular);
		
		CheckBox cb = (CheckBox) v.findViewById(R.id.playAutomaticallyCheckBox);
		// The listener is attached before setChecked, so applying the saved value fires a store
		// whenever it differs from the checkbox's inflated state, writing back the same value.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				storePlayAutomatically(isChecked);
			}
		});
		cb.setChecked(readPlayAutomatically());
		
		tv = (TextView) v.findViewById(R.id.videoQualityTitle);
		tv.setTypeface(TypefaceManager.bold);
		tv = (TextView) v.findViewById(R.id.videoQualityDescription);
		tv.setTypeface(TypefaceManager.regular);
		
		cb = (CheckBox) v.findViewById(R.id.videoQualityCheckBox);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				storeVideoQuality(isChecked);
			}
		});
		cb.setChecked(readVideoQuality());

		// The region title is styled only for these three stations.
		if(App.isMoreFM() || App.isTheBreeze() || App.isMagic()) {
			tv = (TextView) v.findViewById(R.id.regionTitle);
			tv.setTypeface(TypefaceManager.bold);
		}		
	}

	
	private boolean readPlayAutomatically() {
		SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, Activity.MODE_PRIVATE);
		// When nothing has been saved yet, play automatically reads as off.
		return prefs.getBoolean(PLAY_AUTOMATICALLY_KEY, false);
	}
	
	private void storePlayAutomatically(boolean playAutomatically) {
		SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PLAY_AUTOMATICALLY_KEY, playAutomatically);
		// commit writes to storage before returning; its success result is ignored.
		editor.commit();
	}
	
	private boolean readVideoQuality() {
		SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, Activity.MODE_PRIVATE);
		// Unlike play automatically, video quality reads as on when unset.
		return prefs.getBoolean(VIDEO_QUALITY_KEY, true);
	}
	
	private void storeVideoQuality(boolean videoQuality) {
		SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(VIDEO_QUALITY_KEY, videoQuality);
		editor.commit();
	}
}
