/*
 * Robolectric tests that drive MainActivity through its sliding menu to the weather, settings and
 * alarm screens and check what each shows or stores. Each test launches a new main screen through
 * start(), reaches a screen with menu() and reads labels with text(), and each waits through
 * Station.await on the condition it needs next. The alarm tests follow an alarm from AlarmActivity
 * into the AlarmManager shadow and back out as a fired AlarmActivity. The last test makes the live
 * stream unplayable to reach the backup sound.
 */
package com.valralor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralor.alarm.AlarmActivity;
import com.valralor.application.App;
import com.valralor.application.Config;
import com.valralor.application.MainActivity;
import com.valralor.application.MenuItem;
import com.valralor.application.SettingsFragment;
import com.valralor.audio.LiveStreamService;
import com.valralor.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Weather, Settings and the Alarm, reached from the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest
{
	static MainActivity start() throws Exception
	{
		return Station.launch().get();
	}

	/**
	 * Opens the sliding menu first, as a user would, and only then lets Station.menu pick the item
	 * id; the closing await is given a condition that already holds.
	 */
	static void menu(MainActivity a, long id) throws Exception
	{
		a.openSlidingMenu(null);
		Station.menu(a, id);
		Station.await(() -> true);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the current layout.
	 */
	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void weatherShowsAndKeepsTheRegion() throws Exception
	{
		MainActivity main = start();
		menu(main, MenuItem.ID_WEATHER);
		Station.await(() -> text(main, R.id.highTextView).equals("23\u00B0"));
		assertEquals(R.drawable.weather_fine_large, shadowOf(main.<ImageView>findViewById(R.id.symbolImageView).getDrawable()).getCreatedFromResId());
		View day1 = main.findViewById(R.id.dailyForecastView1);
		assertEquals("22\u00B0", ((TextView) day1.findViewById(R.id.highTextView)).getText().toString());

		// Item 3 of the region list is the one expected to read Bay of Plenty; leaving for
		// settings and coming back must show the weather again for that kept region, now with a
		// high of 21°.
		main.findViewById(R.id.regionButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Station.await(() -> text(main, R.id.regionTextView).equals("Bay of Plenty"));
		menu(main, MenuItem.ID_SETTINGS);
		menu(main, MenuItem.ID_WEATHER);
		Station.await(() -> text(main, R.id.highTextView).equals("21\u00B0"));
	}

	@Test
	public void settingsSaveUnderTheReadersKeys() throws Exception
	{
		MainActivity main = start();
		menu(main, MenuItem.ID_SETTINGS);
		// Each click toggles its box, so play automatically must end up true and video quality
		// false; each is read back with a default that is the opposite of the expected value, so a
		// missing key fails the test.
		main.findViewById(R.id.playAutomaticallyCheckBox).performClick();
		main.findViewById(R.id.videoQualityCheckBox).performClick();
		SharedPreferences prefs = main.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean(SettingsFragment.PLAY_AUTOMATICALLY_KEY, false));
		assertFalse(prefs.getBoolean(SettingsFragment.VIDEO_QUALITY_KEY, true));
		// Leaving and coming back makes the boxes be read again, so their checked state has to
		// come from the saved preferences.
		menu(main, MenuItem.ID_WEATHER);
		menu(main, MenuItem.ID_SETTINGS);
		assertTrue(main.<CheckBox>findViewById(R.id.playAutomaticallyCheckBox).isChecked());
		assertFalse(main.<CheckBox>findViewById(R.id.videoQualityCheckBox).isChecked());
	}

	@Test
	public void alarmSetFiresRepeatsAndCancels() throws Exception
	{
		MainActivity main = start();
		menu(main, MenuItem.ID_ALARM);
		// The alarm menu item starts AlarmActivity by intent, and Robolectric does not launch
		// started activities itself, so the screen is built here from that intent.
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		alarm.findViewById(R.id.repeatCheckBox).performClick();
		alarm.findViewById(R.id.setButton).performClick();
		Station.await(() -> ShadowDialog.getLatestDialog() != null);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime(7, 30) on the 24-hour clock must show as 7:30 AM in the label once the
		// positive button is pressed.
		picker.updateTime(7, 30);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Alarm: 7:30 AM", text(alarm, R.id.alarmTime));

		AlarmManager am = alarm.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm set = shadowOf(am).getNextScheduledAlarm();
		// The scheduled alarm's PendingIntent holds the intent that firing delivers, so building
		// AlarmActivity from it plays the fired alarm. The stream service it starts must carry
		// PREROLL_KEY false, which is read with default true so a missing extra fails.
		// getNextScheduledAlarm removes what it returns, so a second non-null answer means firing
		// scheduled the repeat.
		AlarmActivity fired = Robolectric.buildActivity(AlarmActivity.class,
				shadowOf(set.operation).getSavedIntent()).setup().get();
		Intent stream = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertFalse(stream.getBooleanExtra(LiveStreamService.PREROLL_KEY, true));
		assertNotNull(shadowOf(am).getNextScheduledAlarm());

		fired.findViewById(R.id.cancelButton).performClick();
		// Cancel on the fired screen must leave no alarm scheduled at all.
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void alarmPickerOpenWhenTheScreenIsRecreated() throws Exception
	{
		ActivityController<AlarmActivity> alarm = Robolectric.buildActivity(AlarmActivity.class).setup();
		alarm.get().findViewById(R.id.setButton).performClick();
		Station.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog before = ShadowDialog.getLatestDialog();
		// recreate() destroys the activity that owned the picker; the wait passes once a different
		// dialog is the latest one, which means the picker was shown again rather than lost.
		alarm.recreate();
		Station.await(() -> ShadowDialog.getLatestDialog() != before);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(6, 15);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Alarm: 6:15 AM", text(alarm.get(), R.id.alarmTime));
	}

	@Test
	public void alarmSoundWhenTheStreamFails() throws Exception
	{
		DataSource live = DataSource.toDataSource(Config.getInstance().audioStream());
		// Every source other than the live stream gets a 1000 ms MediaInfo with no preparation
		// delay. The live stream gets null, which the shadow player does not accept as playable,
		// so the alarm has to fall back to its backup player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(live) ? null : new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent fire = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class)
				.putExtra(AlarmActivity.FIRE_ALARM_KEY, true);
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, fire).setup().get();
		Intent stream = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The stream intent that the fired alarm started is run by hand, because Robolectric does
		// not start services on its own.
		Robolectric.buildService(LiveStreamService.class, stream).create().startCommand(0, 1);
		Station.await(() -> ReflectionHelpers.getField(alarm, "backupAlertPlayer") != null);
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(alarm, "backupAlertPlayer").isPlaying());

		// Stop must release the backup player, not only silence it, so the field is null
		// afterwards.
		alarm.findViewById(R.id.stopButton).performClick();
		assertNull(ReflectionHelpers.getField(alarm, "backupAlertPlayer"));
	}
}
