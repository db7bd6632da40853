/*
 * Drives MainActivity through the sliding menu against the station server's feeds and checks what
 * the News, Sport, Opinion and Events lists show. The helper menu launches the activity on first
 * use, switches screens and then waits until a different fragment fills the container with a
 * ListView whose adapter holds at least one row beyond its headers. The helpers list, item and
 * loaded all read that current fragment's ListView, so they are only used after such a wait.
 * Positions given to item count content rows only, with the header rows skipped.
 */
package com.valralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valralor.application.MainActivity;
import com.valralor.application.MenuItem;
import com.valralor.content.ArticleFragment;
import com.valralor.content.ContentItem;
import com.valralor.doubleclick.BannerAd;
import com.valralor.library.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News, Sport, Opinion and Events from the sliding menu, and an article opened from the news list. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
	/**
	 * Null until the first menu call. JUnit makes a fresh test instance per method, so each test
	 * launches its own activity.
	 */
	private MainActivity activity;

	private void menu(int id) throws Exception
	{
		if (activity == null)
			activity = Station.launch().get();
		// The old screen is captured before the switch so the wait can tell the new list from the
		// previous one. An item that leaves the same fragment in place makes the wait time out
		// after 20 seconds.
		Fragment old = screen();
		Station.menu(activity, id);
		Station.await(() -> screen() != old && list() != null && loaded());
	}

	private Fragment screen()
	{
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private ListView list()
	{
		Fragment f = screen();
		// Gives null until the top fragment is a ListFragment with its view created. The await in
		// menu checks this first, so loaded is never reached on a null list.
		return f instanceof ListFragment && f.getView() != null ? ((ListFragment) f).getListView() : null;
	}

	private boolean loaded()
	{
		// Header views count as adapter entries, so a count above the header count means at least
		// one content row: with 1 header, a count of 2 passes.
		return list().getAdapter() != null && list().getAdapter().getCount() > list().getHeaderViewsCount();
	}

	private ContentItem item(int i)
	{
		// The index is shifted past the headers: with 1 header, item(0) reads adapter position 1.
		return (ContentItem) list().getAdapter().getItem(list().getHeaderViewsCount() + i);
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void latestNewsShowsTweetsAndSwitchesToSport() throws Exception
	{
		menu(MenuItem.ID_NEWS);
		assertEquals("Parliament passes the water reform bill", item(0).getTitle());
		ViewPager pager = activity.findViewById(R.id.viewPager);
		// The tweet pager is filled after the list loads, so it is waited for on its own.
		Station.await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Radio Live News @RadioLiveNews", text(R.id.textViewRadioLiveHeader1));
		// A tap on the tweet header starts a view intent for the account's mobile Twitter page.
		activity.findViewById(R.id.textViewRadioLiveHeader1).performClick();
		assertEquals("https://mobile.twitter.com/RadioLiveNews", shadowOf(activity).getNextStartedActivity().getDataString());

		// With 2 pages, page 0 hides the left arrow and page 1, the last, hides the right one.
		assertEquals(View.GONE, activity.findViewById(R.id.imageButtonLeft).getVisibility());
		activity.findViewById(R.id.imageButtonRight).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, activity.findViewById(R.id.imageButtonRight).getVisibility());

		activity.findViewById(R.id.buttonSportNews).performClick();
		// The Sport and All buttons swap the list in place. loaded is checked again so item(0) is
		// never read from an empty adapter between feeds.
		Station.await(() -> loaded() && item(0).getTitle().startsWith("All Blacks"));
		activity.findViewById(R.id.buttonAllNews).performClick();
		Station.await(() -> loaded() && item(0).getTitle().startsWith("Parliament"));
	}

	@Test
	public void sportListsWebItemsAndMenuSwitchesKeepTheNewsHeader() throws Exception
	{
		menu(MenuItem.ID_NEWS);
		// News comes first, so the news header with its Sport button is already on screen when
		// Sport is chosen from the menu.
		menu(MenuItem.ID_SPORT_NEWS);
		Station.await(() -> item(0).getTitle().startsWith("All Blacks"));
		assertEquals("Warriors sign a new halfback", item(2).getTitle());
		assertEquals(ContentItem.WebContentType, item(0).getContentType());
		assertEquals("http://localhost:8765/web/401.html", item(0).getWebViewURL());
		// The button for the section being shown stays disabled.
		assertFalse(activity.findViewById(R.id.buttonSportNews).isEnabled());

		// The list leaves through Home and returns, and the header's Sport button must still
		// switch the list afterwards.
		for (int id : new int[] { MenuItem.ID_NEWS, MenuItem.ID_HOME, MenuItem.ID_NEWS })
			menu(id);
		Station.await(() -> item(0).getTitle().startsWith("Parliament"));
		activity.findViewById(R.id.buttonSportNews).performClick();
		Station.await(() -> loaded() && item(0).getTitle().startsWith("All Blacks"));
	}

	@Test
	public void opinionHasDarkRowsAndTheBannerLast() throws Exception
	{
		menu(MenuItem.ID_OPINION);
		assertEquals("Why the city needs light rail now", item(0).getTitle());
		// Child views count laid-out rows with the headers first, so this is the first content
		// row, and its arrow is identified by the resource it was created from.
		ImageView arrow = list().getChildAt(list().getHeaderViewsCount()).findViewById(R.id.contentItemViewArrow);
		assertEquals(R.drawable.arrow_selector_dark, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		int last = list().getCount() - 1;
		// The last position has no item but renders as a BannerAd.
		assertNull(list().getItemAtPosition(last));
		assertTrue(list().getAdapter().getView(last, null, list()) instanceof BannerAd);
	}

	@Test
	public void eventsShowTheirDates() throws Exception
	{
		menu(MenuItem.ID_EVENTS);
		View row = list().getChildAt(list().getHeaderViewsCount());
		assertEquals("Christmas in the Park", ((TextView) row.findViewById(R.id.contentItemViewTitle)).getText());
		assertEquals("Dec 19", ((TextView) row.findViewById(R.id.eventDate)).getText());
		// The second event's calendar button starts an intent. Its beginTime extra, read in the
		// local time zone, must fall at 20:00.
		list().getChildAt(list().getHeaderViewsCount() + 1).findViewById(R.id.calendarButton).performClick();
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(shadowOf(activity).getNextStartedActivity().getLongExtra("beginTime", 0));
		assertEquals(20, begin.get(Calendar.HOUR_OF_DAY));
		// The third event has no date, so its calendar button is hidden.
		View undated = list().getChildAt(list().getHeaderViewsCount() + 2);
		assertEquals(View.GONE, undated.findViewById(R.id.calendarButton).getVisibility());
	}

	@Test
	public void anArticleOpensWithItsDetail() throws Exception
	{
		menu(MenuItem.ID_NEWS);
		// The first position after the headers is the first article. The row view is passed as
		// null and the id as 0.
		list().performItemClick(null, list().getHeaderViewsCount(), 0);
		Station.await(() -> screen() instanceof ArticleFragment && screen().getView() != null);
		assertEquals("Parliament passes the water reform bill", text(R.id.articleTitle));
		// The article body is loaded as HTML data with a base URL, so the check looks inside that
		// data rather than at a URL.
		assertTrue(shadowOf((android.webkit.WebView) screen().getView().findViewById(R.id.webView))
				.getLastLoadDataWithBaseURL().data.contains("third reading"));
		Station.await(() -> ((ImageView) activity.findViewById(R.id.articleImage)).getDrawable() != null);

		// After an article and then Opinion, back finishes the activity. It does not return to the
		// article or the news list.
		menu(MenuItem.ID_OPINION);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
