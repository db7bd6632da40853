/*
 * Walks the Shows screens: the weekday and weekend lists, show pages with their on-demand and
 * podcast links, the home show card, and playing a podcast episode. Before each test the static
 * list choice is reset, MainActivity is launched, and the test waits until ShowList is populated
 * and OnAirNow knows a show. Every later step finds its screen through top, which waits for a
 * fragment type in the container. rows collects the list items of one type, and tap clicks the row
 * holding that exact object, so indexes count items of that type only.
 */
package com.valralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valralor.application.MainActivity;
import com.valralor.application.MenuItem;
import com.valralor.audio.AudioOnDemandService;
import com.valralor.audio.AudioPlayerManager;
import com.valralor.content.ContentFeedFragment;
import com.valralor.content.ContentItem;
import com.valralor.library.R;
import com.valralor.network.RemoteData;
import com.valralor.podcasts.Podcast;
import com.valralor.podcasts.PodcastFeedFragment;
import com.valralor.podcasts.PodcastFragment;
import com.valralor.radio.OnAirNow;
import com.valralor.shows.ShowInfo;
import com.valralor.shows.ShowList;
import com.valralor.shows.ShowListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShowsTest
{
	private MainActivity activity;

	@Before
	public void launch() throws Exception
	{
		// A test that leaves the weekend choice set would otherwise start the next test with
		// weekend shows listed, and the weekday assertions would fail.
		ShowListFragment.lastWeekButtonActivated = ShowListFragment.WEEKDAY_BUTTON_ACTIVE; // static: outlives a test
		activity = Station.launch().get();
		// Both the show list and the on-air show load in the background from the station server,
		// so every test starts with them ready.
		Station.await(() -> ShowList.getInstance().getState() == RemoteData.RemoteData_Populated && OnAirNow.show() != null);
	}

	private Fragment fragment(int id)
	{
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	/** The screen on top, once it is of the given type. */
	private <T extends Fragment> T top(Class<T> type) throws Exception
	{
		Station.await(() -> type.isInstance(fragment(R.id.fragment_container)));
		return type.cast(fragment(R.id.fragment_container));
	}

	/** The items of the given type in a list screen's rows, once loaded. */
	private <T> List<T> rows(ListFragment screen, Class<T> type) throws Exception
	{
		Station.await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > 0);
		List<T> rows = new ArrayList<>();
		// Positions include header rows. Anything not of the requested type is skipped, so index 0
		// of the result is the first matching item, not the first row.
		for (int i = 0; i < screen.getListView().getCount(); i++)
			if (type.isInstance(screen.getListView().getItemAtPosition(i)))
				rows.add(type.cast(screen.getListView().getItemAtPosition(i)));
		return rows;
	}

	/** Taps the row of the i-th of those items and returns it. */
	private <T> T tap(ListFragment screen, Class<T> type, int i) throws Exception
	{
		T item = rows(screen, type).get(i);
		ListView list = screen.getListView();
		for (int row = 0; row < list.getCount(); row++)
			if (list.getItemAtPosition(row) == item)
				list.performItemClick(null, row, list.getItemIdAtPosition(row));
		return item;
	}

	private ShowListFragment openShows() throws Exception
	{
		Station.menu(activity, MenuItem.ID_SHOWS);
		return top(ShowListFragment.class);
	}

	/** Checks the show page (show named in the nav bar, its news below) and returns its header. */
	private View showPage(String show) throws Exception
	{
		ContentFeedFragment page = top(ContentFeedFragment.class);
		assertTrue(rows(page, ContentItem.class).get(0).getTitle().startsWith(show + ":"));
		assertEquals(show, ((TextView) activity.findViewById(R.id.navTitleShow)).getText().toString());
		ListView list = page.getListView();
		// For a header position the adapter hands back the header view itself, so this is the show
		// header on screen, the last one before the content rows.
		return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
	}

	@Test
	public void showsListsWeekdayThenWeekendShows() throws Exception
	{
		ShowListFragment shows = openShows();
		assertEquals("Night Talk", rows(shows, ShowInfo.class).get(1).getName());
		// Position 0 is the list header and has no show, so the tap must leave the same list
		// fragment on top.
		shows.getListView().performItemClick(null, 0, shows.getListView().getItemIdAtPosition(0)); // the header row: no show
		assertSame(shows, top(ShowListFragment.class));
		// The weekend button lives in the list header, so it is found through the list view. The
		// feed has one weekend show.
		shows.getListView().findViewById(R.id.buttonWeekends).performClick();
		assertEquals("Weekend Drive", rows(shows, ShowInfo.class).get(0).getName());
		assertEquals(1, rows(shows, ShowInfo.class).size());
	}

	@Test
	public void aNewStartListsTheShowsFromTheDayCache() throws Exception
	{
		// Clearing the singleton makes getInstance build a new one. Populate must then report
		// Populated at once, which can only come from the cache written when @Before launched the
		// app.
		ReflectionHelpers.setStaticField(ShowList.class, "instance", null); // the app starts again within the day:
		ShowList.getInstance().populate(); // as MainActivity.onCreate does
		assertEquals(RemoteData.RemoteData_Populated, ShowList.getInstance().getState()); // read at once from the cache the first start wrote
		assertEquals("Night Talk", rows(openShows(), ShowInfo.class).get(1).getName());
	}

	@Test
	public void tappedShowsOpenTheirPagesInTurn() throws Exception
	{
		tap(openShows(), ShowInfo.class, 0);
		showPage("Early Edition").findViewById(R.id.buttonOnDemand).performClick();
		assertTrue(rows(top(ContentFeedFragment.class), ContentItem.class).get(0).getTitle().contains("on demand"));

		// The first back leaves the on-demand feed for the show page, and the second returns to
		// the show list.
		activity.onBackPressed();
		activity.onBackPressed();
		tap(top(ShowListFragment.class), ShowInfo.class, 1);
		// Night Talk has no podcast, so its page hides the podcast button.
		assertEquals(View.GONE, showPage("Night Talk").findViewById(R.id.podcastButton).getVisibility());
	}

	@Test
	public void homeShowCardOpensTheOnAirShowWhateverShowsListWasChosen() throws Exception
	{
		// Weekend is chosen first to show the card ignores that choice and still opens the on-air
		// show's page.
		ShowListFragment.lastWeekButtonActivated = ShowListFragment.WEEKEND_BUTTON_ACTIVE;
		fragment(R.id.home_header_fragment).getView().findViewById(R.id.showView).performClick();
		showPage(OnAirNow.show().getName());
	}

	@Test
	public void podcastEpisodePlaysOnDemand() throws Exception
	{
		tap(openShows(), ShowInfo.class, 0);
		showPage("Early Edition").findViewById(R.id.podcastButton).performClick();
		// This opens the second episode in the podcast feed.
		Podcast episode = tap(top(PodcastFeedFragment.class), Podcast.class, 1);
		View page = top(PodcastFragment.class).getView();
		assertEquals("Early Edition 14 December", ((TextView) page.findViewById(R.id.podcastTitle)).getText().toString());

		page.findViewById(R.id.playPodcastButton).performClick();
		// Both the player manager and the started audio service must hold this very episode
		// object, not an equal copy.
		assertSame(episode, AudioPlayerManager.getInstance().getAODPlayerItem());
		assertSame(episode, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
				.getSerializableExtra(AudioOnDemandService.AOD_ITEM_KEY));
	}
}
