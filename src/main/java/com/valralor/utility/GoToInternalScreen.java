/*
 * Routes a path string to one tab of the given TabHost and, for deeper paths, then triggers a
 * screen-specific action through static helpers of that tab's fragment class. Strings must match a
 * route exactly, ignoring case. Input rejected by Utils.isNullOrEmptyOrNullString, and any unknown
 * path, leaves the tabs unchanged.
 */
package com.valralor.utility;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import com.valralor.application.ContactFragment;
import com.valralor.application.ExtrasFragment;
import com.valralor.application.MainActivity;
import com.valralor.application.MusicFragment;
import com.valralor.navigation.NavigationBar;
import com.sileria.util.Utils;

public class GoToInternalScreen {
	
	/**
	 * Routes are compared with equalsIgnoreCase, so "HOME/" matches here but "home" without the
	 * slash matches nothing, because base routes end with a slash and sub-routes do not.
	 */
	private static String HOME = "home/"; //0
	private static String HOME_LISTEN = "home/listen"; //0
	
	private static String MUSIC = "music/"; //1
	private static String MUSIC_CHART_1 = "music/chart1"; //1
	private static String MUSIC_CHART_2 = "music/chart2"; //1
	
	private static String SCANDAL = "scandal/"; //2
	
	private static String PICSVIDS = "picsvids/"; //3
	
	/**
	 * The trailing number on each route is the tab index it selects; no route selects index 4.
	 */
	private static String SHOWS = "shows/"; //5
	
	private static String WIN = "win/"; //6
	
	private static String CONTACT = "contact/"; //7
	private static String CONTACT_MESSAGE = "contact/message"; //7
	private static String CONTACT_CALL = "contact/call"; //7
	private static String CONTACT_LIKE = "contact/like"; //7
	private static String CONTACT_FOLLOW = "contact/follow"; //7
	private static String CONTACT_FREQUENCIES = "contact/frequencies"; //7
	private static String CONTACT_SHOUTOUT = "contact/shoutout"; //7
	
	private static String EXTRAS = "extras/"; // 8
	private static String EXTRAS_EVENTS = "extras/events"; // 8
	private static String EXTRAS_WEATHER = "extras/weather"; // 8
	private static String EXTRAS_ALARM = "extras/alarm"; // 8
	private static String EXTRAS_RATE = "extras/rate"; // 8
	private static String EXTRAS_SETTINGS = "extras/settings"; // 8

	/**
	 * The first matching branch wins. Each branch sets the tab before running any action, so the
	 * action runs with its tab already shown; for example "contact/call" gives setCurrentTab(7)
	 * and then ContactFragment.call(activity).
	 */
	public static void go(FragmentActivity activity, TabHost tabHost, String screenToGo) {
		if (!Utils.isNullOrEmptyOrNullString(screenToGo)) {
			if (screenToGo.equalsIgnoreCase(HOME)) {
				tabHost.setCurrentTab(0);
				
			} else if (screenToGo.equalsIgnoreCase(HOME_LISTEN)) {
				tabHost.setCurrentTab(0);
				// Requires the activity to be a MainActivity; any other FragmentActivity throws
				// ClassCastException here.
				NavigationBar navBar = ((MainActivity)activity).getNavigationBar();
				View v = navBar.getNavButton();
				// Simulates a tap on the navigation bar's button after tab 0 is shown, running
				// whatever click listener that button has.
				v.performClick();
				
			} else if (screenToGo.equalsIgnoreCase(MUSIC)) {
				tabHost.setCurrentTab(1);
				
			} else if (screenToGo.equalsIgnoreCase(MUSIC_CHART_1)) {
				tabHost.setCurrentTab(1);
				// The chart number, 1 or 2, is the only difference from the chart2 branch.
				MusicFragment.chartClicked(activity, 1);
				
			} else if (screenToGo.equalsIgnoreCase(MUSIC_CHART_2)) {
				tabHost.setCurrentTab(1);
				MusicFragment.chartClicked(activity, 2);
				
			} else if (screenToGo.equalsIgnoreCase(SCANDAL)) {
				tabHost.setCurrentTab(2);
				
			} else if (screenToGo.equalsIgnoreCase(PICSVIDS)) {
				tabHost.setCurrentTab(3);
				
			} else if (screenToGo.equalsIgnoreCase(SHOWS)) {
				tabHost.setCurrentTab(5);
				
			} else if (screenToGo.equalsIgnoreCase(WIN)) {
				tabHost.setCurrentTab(6);
				
			} else if (screenToGo.equalsIgnoreCase(CONTACT)) {
				tabHost.setCurrentTab(7);
				
			} else if (screenToGo.equalsIgnoreCase(CONTACT_MESSAGE)) {
				tabHost.setCurrentTab(7);
				// The contact sub-routes below all select tab 7 and differ only in which
				// ContactFragment helper they call.
				ContactFragment.message(activity);
				
			} else if (screenToGo.equalsIgnoreCase(CONTACT_CALL)) {
				tabHost.setCurrentTab(7);
				ContactFragment.call(activity);
				
			} else if (screenToGo.equalsIgnoreCase(CONTACT_LIKE)) {
				tabHost.setCurrentTab(7);
				ContactFragment.facebook(activity);
				
			} else if (screenToGo.equalsIgnoreCase(CONTACT_FOLLOW)) {
				tabHost.setCurrentTab(7);
				ContactFragment.twitter(activity);
				
			} else if (screenToGo.equalsIgnoreCase(CONTACT_FREQUENCIES)) {
				tabHost.setCurrentTab(7);
				ContactFragment.find(activity);
				
			} else if (screenToGo.equalsIgnoreCase(CONTACT_SHOUTOUT)) {
				tabHost.setCurrentTab(7);
				ContactFragment.shoutOut(activity);
				
			} else if (screenToGo.equalsIgnoreCase(EXTRAS)) {
				tabHost.setCurrentTab(8);
				
			} else if (screenToGo.equalsIgnoreCase(EXTRAS_EVENTS)) {
				// The extras sub-routes all select tab 8 and then call the matching ExtrasFragment
				// helper.
				tabHost.setCurrentTab(8);
				ExtrasFragment.events(activity);
				
			} else if (screenToGo.equalsIgnoreCase(EXTRAS_WEATHER)) {
				tabHost.setCurrentTab(8);
				ExtrasFragment.weather(activity);
				
			} else if (screenToGo.equalsIgnoreCase(EXTRAS_ALARM)) {
				tabHost.setCurrentTab(8);
				ExtrasFragment.alarm(activity);
				
			} else if (screenToGo.equalsIgnoreCase(EXTRAS_RATE)) {
				tabHost.setCurrentTab(8);
				ExtrasFragment.rate(activity);
				
			} else if (screenToGo.equalsIgnoreCase(EXTRAS_SETTINGS)) {
				tabHost.setCurrentTab(8);
				ExtrasFragment.settings(activity);
			}
		}
	}
	
}
