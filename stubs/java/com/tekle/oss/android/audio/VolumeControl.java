/* Stand-in for the tekle VolumeControl library (com.tekle.oss.android.audio): a small working replacement written from this app's calls. */
package com.tekle.oss.android.audio;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class VolumeControl
{
	public interface VolumeChangeListener
	{
		void volumeChanged(float volume);
	}

	private static final float LOW_VOLUME = 0.2f;
	private static VolumeControl shared;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<VolumeChangeListener> listeners = new ArrayList<VolumeChangeListener>();
	private Activity activity;
	private MediaPlayer player;
	private boolean lowVolumeMode = false;
	private ContentResolver monitorResolver;
	private ContentObserver monitor;

	public static synchronized VolumeControl sharedVolumeControl()
	{
		if (shared == null)
			shared = new VolumeControl();
		return shared;
	}

	/** Attaches to an activity (used for its AudioManager); null detaches. */
	public synchronized void configure(Activity activity)
	{
		this.activity = activity;
	}

	public synchronized void addVolumeChangeListener(VolumeChangeListener listener)
	{
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeVolumeChangeListener(VolumeChangeListener listener)
	{
		listeners.remove(listener);
	}

	/** Watches the music stream volume and reports it (0..1) to the listeners, starting with the current value. */
	public synchronized void startVolumeMonitor()
	{
		if (activity == null || monitor != null)
			return;
		monitorResolver = activity.getApplicationContext().getContentResolver();
		monitor = new ContentObserver(mainHandler)
		{
			@Override
			public void onChange(boolean selfChange)
			{
				reportVolume();
			}
		};
		monitorResolver.registerContentObserver(Settings.System.CONTENT_URI, true, monitor);
		reportVolume();
	}

	public synchronized void stopVolumeMonitor()
	{
		if (monitor != null)
			monitorResolver.unregisterContentObserver(monitor);
		monitor = null;
		monitorResolver = null;
	}

	public synchronized void setMediaPlayer(MediaPlayer player)
	{
		this.player = player;
		applyPlayerVolume();
	}

	/** Sets the music stream volume from 0..1. */
	public void setVolume(float volume)
	{
		AudioManager am = audioManager();
		if (am == null)
			return;
		float v = Math.max(0f, Math.min(1f, volume));
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(v * max), 0);
		reportVolume();
	}

	public synchronized void enterLowVolumeMode()
	{
		lowVolumeMode = true;
		applyPlayerVolume();
	}

	public synchronized void exitLowVolumeMode()
	{
		lowVolumeMode = false;
		applyPlayerVolume();
	}

	public synchronized boolean inLowVolumeMode()
	{
		return lowVolumeMode;
	}

	private synchronized AudioManager audioManager()
	{
		if (activity == null)
			return null;
		return (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	}

	private void applyPlayerVolume()
	{
		if (player == null)
			return;
		float v = lowVolumeMode ? LOW_VOLUME : 1f;
		try
		{
			player.setVolume(v, v);
		}
		catch (IllegalStateException e)
		{
			// released player: nothing to duck
		}
	}

	/** Reads the current volume and hands it to the listeners on the UI thread. */
	private void reportVolume()
	{
		AudioManager am = audioManager();
		if (am == null)
			return;
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final float volume = max > 0 ? (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				List<VolumeChangeListener> copy;
				synchronized (VolumeControl.this)
				{
					copy = new ArrayList<VolumeChangeListener>(listeners);
				}
				for (VolumeChangeListener l : copy)
					l.volumeChanged(volume);
			}
		});
	}
}
