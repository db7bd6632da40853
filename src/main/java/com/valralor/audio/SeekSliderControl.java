/*
 * Shows a media player's playback position on a 0–100 slider with elapsed and remaining time
 * labels, and turns a finished slider drag into a seek. After start, moniterPosition reposts
 * itself every 200 ms on monitorhandler and hands monitoruirunnable to the activity's UI thread,
 * which reads the position and the cached duration and moves the slider; stop breaks that loop.
 * Dragging sets isSeeking so polling stops overwriting the slider, and release calls seekTo.
 * onSeekComplete and a 100 ms re-check in checkSeekValue clear isSeeking once the player is within
 * 500 ms of the target. Polling shows nothing until setMediaPlayer supplies a player, since
 * updateCurrentPosition skips work while player is null.
 */
package com.valralor.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

public class SeekSliderControl extends RelativeLayout implements SliderControl.OnSliderControlChangeListener, MediaPlayer.OnSeekCompleteListener 
{

	private SliderControl sliderControl;
	private TextView elapsedTimeTextView;
	private TextView remainingTimeTextView;	
		
	private MediaPlayer player;
	private Activity activity;
	
	private boolean stopMoniter;
	private boolean isSeeking;
	private final Handler monitorhandler = new Handler();
	/**
	 * This is what postDelayed schedules every 200 ms, so each run re-enters the polling loop.
	 */
	private final Runnable monitorrunnable = new Runnable() {
		@Override
		public void run() {
			moniterPosition();
		}
	};

	/**
	 * Runs on the UI thread. For example, a duration of 200000 ms and a position of 50000 give a
	 * value of 25, with labels "0:00:50" and "0:02:30". Any exception, such as a player cleared in
	 * the meantime, leaves the views as they were.
	 */
	private final Runnable monitoruirunnable = new Runnable() {
		@Override
		public void run() {
			try
			{				
				int totalDuration = duration();
				int currentPosition = player.getCurrentPosition();
				float value = ((float)currentPosition / (float)totalDuration) * 100.0f;
				
				elapsedTimeTextView.setText(formatTime(currentPosition));
				remainingTimeTextView.setText(formatTime(totalDuration - currentPosition));
				sliderControl.setValue(value);
			}
			catch (Exception e)
			{				
			}
		}
	};
	
	private final Handler uihandler = new Handler();	
	private final Handler seekhandler = new Handler();

	private final Runnable seekrunnable = new Runnable() {
		@Override
		public void run() 
		{
			checkSeekValue();			
		}
	};
	
	/**
	 * Cached duration in ms, where -1 means not read yet; it is reset whenever the player is set
	 * or cleared.
	 */
	private int duration = -1;

	/**
	 * Target of the last drag seek in ms. It is set back to -1 when a seek is settled, which makes
	 * checkSeekValue stop polling.
	 */
	int seekToValue;
	
	public SeekSliderControl(Context context) 
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_seek, this, true);
		initView();
	}

	public SeekSliderControl(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_seek, this, true);
		initView();
	}
		
	private void initView() 
	{	
		sliderControl = (SliderControl)findViewById(R.id.sliderControl);
		sliderControl.setListener(this);
		sliderControl.setValue(0f);
		sliderControl.setEnabled(false);
		
		elapsedTimeTextView = (TextView)findViewById(R.id.elapsedTimeTextView);
		elapsedTimeTextView.setTypeface(TypefaceManager.bold);
		elapsedTimeTextView.setText("0:00:00");
		
		remainingTimeTextView = (TextView)findViewById(R.id.remainingTimeTextView);
		remainingTimeTextView.setTypeface(TypefaceManager.bold);
		remainingTimeTextView.setText("0:00:00");
	}

	
	// ** Updates
	public void setMediaPlayer(MediaPlayer newValue, Activity _mainactivity) 
	{
		// Detach from the old player first so its seek completions no longer reach this view.
		if(player != null) player.setOnSeekCompleteListener(null);
		player = newValue;
		if(player != null) player.setOnSeekCompleteListener(this);
		duration = -1;		
		
		// The labels and slider are refreshed through runOnUiThread, so this may be called off the
		// UI thread. The slider is enabled only once playback is past 0. A null player throws, and
		// the catch resets everything to zero.
		_mainactivity.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				int totalDuration;
				int currentPosition;
				float value;

				try
				{
					totalDuration = duration();
					currentPosition = player.getCurrentPosition();
					value = ((float)currentPosition / (float)totalDuration) * 100.0f;

					elapsedTimeTextView.setText(formatTime(currentPosition));
					remainingTimeTextView.setText(formatTime(totalDuration - currentPosition));
					sliderControl.setValue(value);
					sliderControl.setEnabled(currentPosition > 0);
				}
				catch (Exception e)
				{
					elapsedTimeTextView.setText("0:00:00");
					remainingTimeTextView.setText("0:00:00");
					sliderControl.setValue(0f);
					sliderControl.setEnabled(false);
				}
			}
		});
	}
	
	public void clearMediaPlayer(MediaPlayer playerToRemove, Activity _mainactivity) 
	{
		// Clears only when the given player is the current one, so a late clear for an old player
		// does not blank a newer one.
		if(player == playerToRemove)
		{
			if(player != null) player.setOnSeekCompleteListener(null);
			player = null;
			duration = -1;

			_mainactivity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					elapsedTimeTextView.setText("0:00:00");
					remainingTimeTextView.setText("0:00:00");
					sliderControl.setValue(0f);
					sliderControl.setEnabled(false);
				}
			});
		}
	}

	public void clearMediaPlayer(Activity _mainactivity) 
	{
		clearMediaPlayer(player, _mainactivity);
	}

	public void setActive(boolean active, Activity _mainactivity)
	{
		if(active)
		{
			start(_mainactivity);
			// Handler() binds to the looper of the thread that built this view, so the enable runs
			// there after the current work finishes.
			uihandler.post(new Runnable() {
				@Override
				public void run() 
				{
					sliderControl.setEnabled(true);
				}
			});
		}
		else
		{
			stop();
		}
	}
	
	// ** SliderControlChangeListener
	@Override
	public void onSliderValueChanged(float newValue) 
	{
		if(player != null)
		{
			try
			{			
				int totalDuration = duration();
				// Maps the percentage to ms for the label preview only, e.g. 40 of 200000 gives
				// 80000; no seek happens until the finger lifts.
				int currentPosition = (int)(totalDuration * (newValue / 100.0f));
				elapsedTimeTextView.setText(formatTime(currentPosition));
				remainingTimeTextView.setText(formatTime(totalDuration - currentPosition));				
			}
			catch (Exception e)
			{				
			}
		}
	}
	@Override
	public void onStartTrackingTouch() 
	{
		// While true, updateCurrentPosition skips the UI refresh so the slider is not moved under
		// the finger.
		isSeeking = true;	
	}	
	@Override
	public void onStopTrackingTouch() 
	{
		if(player != null)
		{
			try
			{			
				int totalDuration = duration();
				// Stored so checkSeekValue can compare the player's position with it. If duration
				// or seekTo fails, isSeeking is reset so polling resumes.
				seekToValue = (int)(totalDuration * (sliderControl.getValue() / 100.0f));
				player.seekTo(seekToValue);
			}
			catch (Exception e)
			{
				isSeeking = false;
			}
		}
		else
		{
			isSeeking = false;
		}
	}	
	

	// ** Public methods
	public void start(Activity _mainActivity) 
	{
		// Kept for updateCurrentPosition's runOnUiThread; stop sets it back to null.
		activity = _mainActivity;
		stopMoniter = false;
		moniterPosition();
	}

	public void stop() 
	{
		activity = null;
		// Removing the queued callback and setting the flag together stop both a pending run and
		// one already in progress from reposting.
		monitorhandler.removeCallbacks(monitorrunnable);
		stopMoniter = true;
	}


	// ** DataSource (other than player)
	private void moniterPosition() 
	{
		if(!stopMoniter) 
		{
			updateCurrentPosition();
			monitorhandler.postDelayed(monitorrunnable, 200);
		}
	}
	
	// ** Private methods
	private int duration()
	{
		// The duration is read once per player; a failed read leaves -1, so the next call tries
		// again.
		if(duration == -1)
		{
			try
			{
				duration = player.getDuration();
			}
			catch (Exception e)
			{
				duration = -1;
			}
		}
		return duration;
	}
	
	private void updateCurrentPosition() 
	{
		if(player != null)
		{
			try
			{
				if(!isSeeking) activity.runOnUiThread(monitoruirunnable);
			}
			catch (Exception e)
			{				
			}
		}
	}

	/**
	 * Hours are not wrapped: 3725000 ms gives 3725 s, 62 min and 5 s, then 1 h and 2 min, so the
	 * result is "1:02:05".
	 */
	private String formatTime(int milliseconds) 
	{
		int totalSeconds = milliseconds / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		int hours = minutes / 60;
		minutes = minutes % 60;
		
		return hours + ":" + String.format("%02d:", minutes) + String.format("%02d", seconds);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) 
	{
		checkSeekValue();
	}
	public void checkSeekValue() 
	{	
		try 
		{
			//Compare current playing with touched location, keep polling until the player gets there
			int currentPlayingPosition = player.getCurrentPosition();
			// Polling continues only while the position is non-zero, a target is pending and the
			// gap is at least 500 ms. For example, a target of 60000 and a position of 59700
			// differ by 300, which ends the seek.
			if (currentPlayingPosition != 0 && seekToValue != -1 && Math.abs(currentPlayingPosition - seekToValue) >= 500)
			{
				seekhandler.postDelayed(seekrunnable, 100);
			}
			else
			{
				isSeeking = false;
				seekToValue = -1;
			}
		}
		catch (Exception e) 
		{
			isSeeking = false;
			seekToValue = -1;
		}		
	}
	
}
