/*
 * Shared test support. start brings up the station server once per JVM and sets the app's clock.
 * launch builds MainActivity from the launcher intent. menu clicks the sliding-menu row with a
 * given id. await drains the main looper until a condition holds. Every test reaches the server
 * and the screens through these.
 */
package com.valralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import android.widget.ListView;

import com.valralor.application.MainActivity;
import com.valralor.library.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import station.StationServer;

import java.io.File;
import java.util.concurrent.Callable;

/** Test support: the station server stand-in with its feeds, and waiting for the app's background work. */
public final class Station
{
	private Station()
	{
	}

	/**
	 * Starts the station server once for this JVM (each Robolectric sandbox loads this class anew), and sets the
	 * app's clock to the time of the run.
	 */
	public static void start() throws Exception
	{
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// System classes are shared by all Robolectric sandboxes, so this lock and the system
		// property span test classes. A static field here would reset with each sandbox and start
		// a second server.
		synchronized (System.class)
		{
			if (System.getProperty("station.started") == null)
			{
				// Feeds are served from stubs/server/feeds, and posted shout-outs are written to
				// target/received, where ShoutOutTest reads them.
				new StationServer(new File("stubs/server/feeds"), new File("target/received")).start();
				System.setProperty("station.started", "yes");
			}
		}
	}

	/** Starts the station server, then MainActivity as the launcher starts it. */
	public static ActivityController<MainActivity> launch() throws Exception
	{
		start();
		Application app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	/** Chooses the sliding menu's item with this id, as a tap on its row does. */
	public static void menu(Activity activity, long id)
	{
		ListView menu = (ListView) activity.findViewById(R.id.listView);
		// Every row with a matching id is clicked. An id that is not in the menu clicks nothing
		// and raises no error.
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getItemIdAtPosition(i) == id)
				menu.performItemClick(null, i, id);
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	public static void await(Callable<Boolean> condition) throws Exception
	{
		// The limit is 20 seconds of wall-clock time, since background work runs on real threads.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			// Idling alone does not let background threads progress, so the short sleep gives them
			// time to finish and post.
			Thread.sleep(10);
		}
		// A final drain runs whatever the step that met the condition posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
