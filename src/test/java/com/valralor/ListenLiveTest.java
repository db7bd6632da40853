/*
 * Robolectric tests of the player tray in MainActivity: live stream, on-demand podcasts, the
 * on-air schedule, the notification, audio focus, and how the tray copes with recreation and with
 * leaving early. Before each test, every MediaPlayer the shadow creates is added to players, so
 * last() is always the newest one. Every source is given a 60 s length and a 10 ms preparation
 * delay. A test first registers a service with service(), then runs it with play(), and finally
 * checks it with stopped(), since each step relies on what the earlier one set up.
 */
package com.valralor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.*;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.valralor.application.App;
import com.valralor.application.MainActivity;
import com.valralor.application.MenuItem;
import com.valralor.application.SettingsFragment;
import com.valralor.audio.*;
import com.valralor.doubleclick.AVPreroll;
import com.valralor.library.R;
import com.valralor.navigation.NavStateManager;
import com.valralor.network.RemoteData;
import com.valralor.podcasts.Podcast;
import com.valralor.radio.NowPlaying;
import com.valralor.radio.OnAirNow;

import java.time.*;
import java.time.temporal.TemporalAdjusters;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The player tray; service(), play() and stopped() play the system's part. */
@RunWith(RobolectricTestRunner.class)
public class ListenLiveTest
{
	/**
	 * running is shared by every service() call in a test, so registering a new service keeps the
	 * earlier ones listed as running.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final List<MediaPlayer> players = new ArrayList<>();
	final List<RunningServiceInfo> running = new ArrayList<>();
	ActivityController<MainActivity> activity;
	MainActivity a;

	@Before
	public void start() throws Exception
	{
		// MediaInfo(60000, 10) gives every source a 60000 ms length, which the slider drag in
		// onDemand turns into a position of about 30000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 10));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ReflectionHelpers.setStaticField(NowPlaying.class, "instance", null); // a read an earlier test left unfinished blocks the next
		activity = Station.launch();
		a = activity.get();
	}

	/** Leaves the screen, which lets go of the player header that all podcasts share. */
	@After
	public void end()
	{
		activity.close();
	}

	<S extends Service> S service(Class<S> c)
	{
		// create() runs onCreate but not onStartCommand, so nothing plays until play() hands over
		// an intent. The binder from onBind(null) answers bindService for an Intent naming c, and
		// the whole running list is set again so earlier services stay listed.
		S s = Robolectric.buildService(c).create().get();
		RunningServiceInfo info = new RunningServiceInfo();
		info.service = new ComponentName(app, c);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), info.service, s.onBind(null));
		running.add(info);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
		return s;
	}

	void play(Service s) throws Exception
	{
		// getNextStartedService removes the earliest start request not read yet, so each play()
		// uses up one request the app made; it is null if none was made.
		s.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		// players.size() > 0 is checked first, so last() is never called on an empty list.
		Station.await(() -> players.size() > 0 && last().isPlaying());
	}

	void stopped(Service s) throws Exception
	{
		// The service is destroyed by hand only after the app has asked to stop it, because
		// Robolectric's stopService records the request without destroying anything.
		Station.await(() -> shadowOf(app).getNextStoppedService() != null);
		s.onDestroy();
		assertFalse(last().isPlaying());
	}

	MediaPlayer last()
	{
		// Throws IndexOutOfBoundsException when no player has been created yet.
		return players.get(players.size() - 1);
	}

	void click(int id)
	{
		a.findViewById(id).performClick();
	}

	Button button(int container)
	{
		// The live and on-demand panes each have their own playPauseButton, so the lookup is
		// limited to the given container.
		return (Button) a.findViewById(container).findViewById(R.id.playPauseButton);
	}

	Podcast podcast()
	{
		Podcast podcast = new Podcast();
		podcast.setTitle("Morning Report");
		podcast.setLink("http://localhost:8765/on_demand.mp3");
		return podcast;
	}

	@Test
	public void liveStream() throws Exception
	{
		LiveStreamService live = service(LiveStreamService.class);
		click(R.id.navButton);
		assertEquals("LIVE STREAM", ((TextView) a.findViewById(R.id.navTitlePlayer)).getText() + "");
		TextView show = (TextView) a.findViewById(R.id.liveStreamScrollView).findViewById(R.id.name);
		Station.await(() -> OnAirNow.show() != null && OnAirNow.show().getName().equals(show.getText() + ""));
		// The quality button switches to the higher stream, which the data source check below
		// expects as stream_hi.mp3.
		click(R.id.streamQualityButton);
		button(R.id.live_stream_fragment_container).performClick();
		play(live);
		assertEquals(DataSource.toDataSource("http://localhost:8765/stream_hi.mp3"), shadowOf(last()).getDataSource());

		click(R.id.handle);
		click(R.id.navButton);
		// A transient loss that allows ducking must lower the volume to 0.2, read back from the
		// shadow's left volume within 0.01.
		live.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(0.2f, shadowOf(last()).getLeftVolume(), 0.01f);

		button(R.id.live_stream_fragment_container).performClick();
		stopped(live);
	}

	@Test
	public void onAirFromSaturdayIntoSunday() throws Exception
	{
		// TemporalAdjusters.next never returns the same day, so on a Sunday this jumps a week
		// ahead. The result is always a Sunday at 01:00 Auckland time, set as the clock that
		// SystemClock reports.
		ZonedDateTime sunday = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.of("Pacific/Auckland"))
				.with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).withHour(1).withMinute(0);
		SystemClock.setCurrentTimeMillis(sunday.toInstant().toEpochMilli()); // 1 am Sunday: Weekend Drive runs Saturday to Sunday
		click(R.id.navButton);
		TextView show = (TextView) a.findViewById(R.id.liveStreamScrollView).findViewById(R.id.name);
		Station.await(() -> OnAirNow.show() != null && OnAirNow.show().getName().equals(show.getText() + ""));
		assertEquals("Weekend Drive", show.getText() + "");
	}

	@Test
	public void nowPlayingIsReadAgainWhenItsItemHasNoArtist() throws Exception
	{
		click(R.id.navButton); // the open tray reads what plays now: the news, no artist
		Station.await(() -> NowPlaying.getInstance().getState() == RemoteData.RemoteData_Populated);
		Date firstRead = NowPlaying.getInstance().getUpdateTime();
		// idleFor runs main-looper tasks that fall due within three minutes. The wait then
		// compares update times by reference, so any new Date counts as a second read.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMinutes(3)); // and reads it again while the tray stays open
		Station.await(() -> NowPlaying.getInstance().getUpdateTime() != firstRead);
		assertEquals("News on the hour", NowPlaying.currentTrack().getTitle());
	}

	@Test
	public void onDemand() throws Exception
	{
		LiveStreamService live = service(LiveStreamService.class);
		Service onDemand = service(AudioOnDemandService.class);
		AudioPlayerManager.getInstance().playOnDemand(podcast());
		play(onDemand);
		// Child 1 of the tray is the on-demand pane; after going back to live, child 0 is
		// expected.
		assertEquals(1, AudioPlayerManager.getInstance().getDisplayedChild());
		assertEquals("Morning Report", ((TextView) a.findViewById(R.id.podcastTitleTextView)).getText() + "");

		View slider = a.findViewById(R.id.seekControl).findViewById(R.id.sliderControl);
		Station.await(() -> slider.isEnabled() && slider.getWidth() > 0);
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. A down at x 0
		// followed by a move and an up at half the width drags the seek handle to the middle,
		// which for a 60000 ms source is about 30000 ms, accepted within 2000 ms.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : slider.getWidth() / 2, 10, 0));
		Station.await(() -> Math.abs(last().getCurrentPosition() - 30000) < 2000);

		Button play = button(R.id.onDemandFragmentContainer);
		// The same button pauses and then resumes, and each wait checks the newest player.
		play.performClick();
		Station.await(() -> !last().isPlaying());
		play.performClick();
		Station.await(() -> last().isPlaying());

		// Going back to live must stop the on-demand service and show child 0 again, and only then
		// is the live service played.
		click(R.id.backToLiveStreamButton);
		stopped(onDemand);
		assertEquals(0, AudioPlayerManager.getInstance().getDisplayedChild());
		play(live);
	}

	@Test
	public void notificationTapAndUnplugging() throws Exception
	{
		// commit() writes at once, so the setting is already saved when the live menu item is
		// chosen; play(live) then finds a start request even though no play button was tapped.
		app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(SettingsFragment.PLAY_AUTOMATICALLY_KEY, true).commit();
		LiveStreamService live = service(LiveStreamService.class);
		Station.menu(a, MenuItem.ID_LISTEN_LIVE);
		play(live);
		click(R.id.handle);
		assertFalse(NavStateManager.getInstance().isOpen());

		// The tray notification is read under id 1707, here and in audioFocusRefused.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1707);
		assertEquals("Playing", shadowOf(n).getContentText());
		// The notification's contentIntent, delivered as a new intent to the same activity, must
		// reopen the tray that the handle click closed.
		activity.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(NavStateManager.getInstance().isOpen());

		// The broadcast sent when headphones are unplugged must lead the app to stop the live
		// service.
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		stopped(live);
	}

	@Test
	public void aDestroyedWindowsBarNoLongerFollowsTheTray() throws Exception
	{
		// old belongs to the first window. After that window is destroyed and a new one is
		// launched, opening the tray must leave old's title as it was, so the destroyed window no
		// longer follows the tray.
		TextView old = (TextView) a.findViewById(R.id.navButtonTitle);
		String closed = old.getText() + "";
		activity.pause().stop().destroy();
		activity = Station.launch();
		a = activity.get();
		click(R.id.navButton);
		shadowOf(a.getMainLooper()).idle();
		assertTrue(NavStateManager.getInstance().isOpen());
		assertEquals(closed, old.getText() + "");
	}

	@Test
	public void playerAfterTheScreenIsRecreated() throws Exception
	{
		// Recreation must not add observers to OnAirNow, so the count before and after has to
		// match.
		int onAirObservers = OnAirNow.getInstance().countObservers();
		activity.recreate();
		a = activity.get();
		assertEquals(onAirObservers, OnAirNow.getInstance().countObservers());

		click(R.id.navButton);
		TextView show = (TextView) a.findViewById(R.id.liveStreamScrollView).findViewById(R.id.name);
		Station.await(() -> OnAirNow.show() != null && OnAirNow.show().getName().equals(show.getText() + ""));
		LiveStreamService live = service(LiveStreamService.class);
		Service onDemand = service(AudioOnDemandService.class);
		AudioPlayerManager.getInstance().playOnDemand(podcast());
		play(onDemand);
		click(R.id.backToLiveStreamButton);
		stopped(onDemand);
		play(live);
		Button stop = button(R.id.live_stream_fragment_container);
		// Once live plays again, its button must show the stop title.
		Station.await(() -> a.getString(R.string.live_stream_stop_button_title).equals(stop.getText() + ""));
	}

	@Test
	public void leavingBeforeTheServicesConnect() throws Exception
	{
		service(LiveStreamService.class);
		service(AudioOnDemandService.class);
		button(R.id.live_stream_fragment_container).performClick();
		AudioPlayerManager.getInstance().playOnDemand(podcast());
		// Pausing and stopping while both services are registered but before either has played
		// must leave no bound service connections.
		activity.pause().stop();
		Station.await(() -> true);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void audioFocusRefused() throws Exception
	{
		// The next audio focus request fails. The live service must then post the error text in
		// its notification, and the on-demand pane must show its error and leave its player
		// silent.
		shadowOf(app.getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		LiveStreamService live = service(LiveStreamService.class);
		live.onStartCommand(new Intent(app, LiveStreamService.class), 0, 1);
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		Station.await(() -> app.getString(R.string.notification_error).equals(shadowOf(notifications.getNotification(1707)).getContentText()));

		Service onDemand = service(AudioOnDemandService.class);
		AudioPlayerManager.getInstance().playOnDemand(podcast());
		onDemand.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		View error = a.findViewById(R.id.onDemandFragmentContainer).findViewById(R.id.errorText);
		Station.await(() -> error.getVisibility() == View.VISIBLE);
		assertFalse(last().isPlaying());
	}

	@Test
	public void stoppedWhileThePrerollLoads() throws Exception
	{
		LiveStreamService live = service(LiveStreamService.class);
		live.onStartCommand(new Intent(app, LiveStreamService.class), 0, 1);
		AudioOnDemandService onDemand = service(AudioOnDemandService.class);
		// The podcast travels as the AOD_ITEM_KEY extra, so Podcast has to be one of the types
		// that Intent.putExtra accepts.
		onDemand.onStartCommand(new Intent(app, AudioOnDemandService.class).putExtra(AudioOnDemandService.AOD_ITEM_KEY, podcast()), 0, 1);
		// Each service asks for its preroll on its own thread; the answer comes through the main looper.
		shadowOf(ReflectionHelpers.<Looper>getField(live, "serviceLooper")).idle();
		shadowOf(ReflectionHelpers.<Looper>getField(onDemand, "serviceLooper")).idle();
		// Stopping both while their prerolls are pending must turn each preroll to
		// RemoteData_Error and leave neither service holding a preroll or stream player.
		live.forceStop();
		onDemand.forceStop();
		Station.await(() -> ReflectionHelpers.<AVPreroll>getField(live, "preroll").getState() == RemoteData.RemoteData_Error
				&& ReflectionHelpers.<AVPreroll>getField(onDemand, "preroll").getState() == RemoteData.RemoteData_Error);
		for (Service service : new Service[] { live, onDemand }) // its own players: a player of an earlier test may still be made
			for (String player : new String[] { "prerollPlayer", "streamPlayer" })
				assertNull(ReflectionHelpers.getField(service, player));
	}
}
