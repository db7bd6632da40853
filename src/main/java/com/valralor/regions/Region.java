/*
 * Keeps the current region key as static state, cached in memory and persisted in the app's
 * SharedPreferences under REGION_KEY. get loads the saved value lazily, and on one build rewrites
 * some older keys into combined keys. The one-argument set stores a changed value and then
 * notifies every registered RegionListener. The two-argument set also stores a weather region but
 * notifies nobody.
 */
package com.valralor.regions;

import android.content.Context;
import android.content.SharedPreferences;

import com.valralor.application.App;
import com.valralor.weather.WeatherFragment;

import java.util.List;
import java.util.Vector;

public class Region {
	
	public static interface RegionListener {
		public void regionChanged();
	}
	
	public static final String REGION_KEY = "com.valralor.morefmregions.Region";
    private static String region = null;
	/**
	 * Vector is synchronized; addListener keeps out duplicates, and listeners are notified in the
	 * order they were added.
	 */
	private static List<RegionListener> listeners = new Vector<RegionListener>();

	public static void set(String region) {
		// Setting the current region again writes nothing and notifies nobody. The argument must
		// not be null. Because only the cached value is compared, the first set before any get
		// always writes.
		if (!region.equals(Region.region)) {
			Region.region = region;

			SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Region.REGION_KEY, region);
			// commit writes synchronously, so listeners that read the preferences see the new
			// value.
			editor.commit();
			
			notifyListeners();
		}
	}
	
	/**
	 * Also stores the weather region, even when the region is unchanged. Listeners are not
	 * notified by this overload.
	 */
	public static void set(String region, String weather) {
		SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (!region.equals(Region.region)) {
			Region.region = region;

			editor.putString(Region.REGION_KEY, region);
		}
		editor.putString(WeatherFragment.REGION_KEY, weather);
		editor.commit();
	}

	public static String get() {
		if (Region.region == null) {
			SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
			// "auckland" is used when nothing has been saved yet.
			Region.region = prefs.getString(Region.REGION_KEY, "auckland");
			
			// The rewrite applies only to a value loaded from preferences, and it is cached but
			// not saved back. For example, "tauranga" becomes "bay-of-plenty-tauranga".
			if (App.isMoreFM()) {
				if (Region.region.equals("rotorua") || Region.region.equals("tauranga")) {
					Region.region = "bay-of-plenty-" + Region.region;
				} else if (Region.region.equals("kapiti") || Region.region.equals("horowhenua")) {
					Region.region = "horowhenua-kapiti";
				} else if (Region.region.equals("queenstown") || Region.region.equals("central_otago")) {
					Region.region = "central-otago-queenstown";
				}		
			}
		}
		
		return Region.region;
	}
	
	/**
	 * Does not load the value; the default that get falls back to does not count as a value here.
	 */
	public static boolean hasValue() {
		if (Region.region != null) {
			return true;
		}
		
		SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.contains(Region.REGION_KEY);
	}
	
	public static void addListener(RegionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public static void removeListener(RegionListener listener) {
		listeners.remove(listener);
	}
	
	private static void notifyListeners() {
		for (RegionListener listener : listeners) {
			listener.regionChanged();
		}
	}	
}
