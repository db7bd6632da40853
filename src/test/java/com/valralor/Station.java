package com.valralor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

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
		synchronized (System.class)
		{
			if (System.getProperty("station.started") == null)
			{
				new StationServer(new File("stubs/server/feeds"), new File("target/received")).start();
				System.setProperty("station.started", "yes");
			}
		}
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	public static void await(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
