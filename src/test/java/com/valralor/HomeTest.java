/*
 * Robolectric tests of the screen that MainActivity opens with: the configuration cached at
 * start-up, the sliding menu, the article list with headlines and the show on air, and the
 * analytics page name for each menu screen. launch() runs before every test, so each one starts
 * from a new MainActivity, and content that fills in later is waited for through Station.await.
 */
package com.valralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.valralor.analytics.GATracker;
import com.valralor.application.Config;
import com.valralor.application.MainActivity;
import com.valralor.application.MenuItem;
import com.valralor.content.ContentItem;
import com.valralor.library.R;
import com.valralor.radio.OnAirNow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	private MainActivity activity;

	@Before
	public void launch() throws Exception
	{
		activity = Station.launch().get();
	}

	@Test
	public void startUpCachesTheConfigurationAndTheMenuListsItsItems() throws Exception
	{
		final File cache = new File(activity.getFilesDir(), "configuration.mw");
		// File.length() is 0 for a missing file as well as an empty one, so this single check
		// covers both a cache not written yet and one still empty.
		Station.await(() -> cache.length() > 0);
		assertEquals("0800 100 103", Config.getInstance().getNewsroomPhone());

		activity.findViewById(R.id.openSlidingMenuImageButton).performClick();
		ListView menu = (ListView) activity.findViewById(R.id.listView);
		assertTrue(menu.isShown());
		// There are 19 entries, with Home at index 0 and Settings last at index 18.
		assertEquals(19, menu.getAdapter().getCount());
		assertEquals("Home", ((MenuItem) menu.getAdapter().getItem(0)).getName());
		assertEquals("Settings", ((MenuItem) menu.getAdapter().getItem(18)).getName());
		assertTrue(activity.findViewById(R.id.buttonPhoneRadioLive).isShown());
	}

	@Test
	public void homeShowsTheArticlesTheHeadlinesAndTheShowOnAir() throws Exception
	{
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		final ViewPager headlines = (ViewPager) activity.findViewById(R.id.viewPager);
		final TextView question = (TextView) activity.findViewById(R.id.textViewQuestion);
		// All three conditions are needed before reading. The list must hold more than 3 rows,
		// because it also holds rows that are not ContentItems, which the loop below skips. The
		// headline pager must have its adapter, and the question must be shown.
		Station.await(() -> list.getAdapter().getCount() > 3 && headlines.getAdapter() != null && question.isShown());
		StringBuilder titles = new StringBuilder();
		// A '|' follows each title, so the expected string ends in '|' and lists exactly the three
		// articles in list order.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof ContentItem)
				titles.append(((ContentItem) list.getItemAtPosition(i)).getTitle()).append('|');
		assertEquals("Auckland harbour bridge reopens after storm|Budget surplus forecast for next year|Black Caps win the series|", titles.toString());
		// The window's text from Start.texts is searched below, and it also serves as the assert
		// message if the headline is missing.
		String texts = Start.texts(activity.getWindow().getDecorView());

		assertEquals(2, headlines.getAdapter().getCount());
		// Two headline pages must go with exactly two indicator circles.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.circlesContainer)).getChildCount());
		assertTrue(texts, texts.contains("Power restored to 3000 homes"));

		String show = OnAirNow.show().getName();
		assertEquals(show, ((TextView) activity.findViewById(R.id.showView).findViewById(R.id.name)).getText().toString());
		assertEquals(OnAirNow.show().getDescription(), question.getText().toString());

		final TextView pull = (TextView) list.findViewById(R.id.pull_to_refresh_text);
		// The click must show Loading… at once; the later wait for text starting with Tap shows
		// that the reload finished and the header went back.
		list.findViewById(R.id.pull_to_refresh_header).performClick();
		assertEquals("Loading…", pull.getText().toString());
		Station.await(() -> pull.getText().toString().startsWith("Tap"));
	}

	@Test
	public void eachMenuScreenIsTrackedUnderItsOwnSection() throws Exception
	{
		GoogleAnalyticsTracker.getInstance().startNewSession("UA-0-0", 60, activity); // a station with an analytics account
		// GATracker's static isStarted flag is forced true next to the session started above.
		ReflectionHelpers.setStaticField(GATracker.class, "isStarted", true);
		Station.menu(activity, MenuItem.ID_NEWS);
		Station.menu(activity, MenuItem.ID_OPINION);
		List<String> pages = new ArrayList<>();
		// Only GoogleAnalyticsTracker log lines that begin with "pageview " count, and split("
		// ")[1] takes the page name, so news then opinion must log news_news and opinion_opinion
		// in that order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			if (item.msg.startsWith("pageview "))
				pages.add(item.msg.split(" ")[1]);
		assertEquals("[news_news, opinion_opinion]", pages.toString());
	}
}
