/*
 * Shows elapsed and remaining time for an attached MediaPlayer and lets the user seek with a 0–100
 * slider. After setMediaPlayer, start polls every 200 ms and posts a UI refresh through the
 * activity, except while a drag or seek is in progress. A drag sets isSeeking, previews times, and
 * seeks on release. Seek completion then re-checks the position every 100 ms until it is near the
 * target, and only then resumes the refreshes. The player's length is cached and read again after
 * each player change.
 */
package com.valralor.shoutout;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralor.audio.SliderControl;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

public class ShoutOutSeekSliderControl extends RelativeLayout implements
		SliderControl.OnSliderControlChangeListener, MediaPlayer.OnSeekCompleteListener {

	/**
	 * Target position in milliseconds of the last drag; -1 means no seek is pending.
	 */
	int seekToValue;
	private MediaPlayer player;
	private SliderControl sliderControl;
	private TextView elapsedTimeTextView;
	private TextView remainingTimeTextView;

	private boolean stopMoniter;
	private Activity activity;
	private final Handler monitorhandler = new Handler();
	/**
	 * True from touch-down until the seek settles, which keeps the polling from moving the slider
	 * under the finger.
	 */
	private boolean isSeeking;
	private final Runnable monitorrunnable = new Runnable() {
		public void run() {
			moniterPosition();
		}
	};
	/**
	 * Example: position 6,000 of 24,000 ms sets the slider to 25 and the texts to 00:06 and 00:18.
	 */
	private final Runnable monitoruirunnable = new Runnable() {
		public void run() {
			try {
				int duration = duration();
				int currentPosition = player.getCurrentPosition();
				float sliderValue = ((float) currentPosition / (float) duration) * 100;
				elapsedTimeTextView.setText(formatTime(currentPosition));
				remainingTimeTextView.setText(formatTime(duration - currentPosition));
				sliderControl.setValue(sliderValue);
			} catch (Exception e) {

			}
		}
	};
	private final Handler uihandler = new Handler();
	private final Handler seekhandler= new Handler();
	private final Runnable seekrunnable = new Runnable() {
		public void run() {
			checkSeekValue();
		}
	};
	/**
	 * Cached player length in milliseconds; -1 means not yet read, so duration() asks the player.
	 */
	private int duration = -1;

	public ShoutOutSeekSliderControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_shoutout_seek, this,
				true);
		initView();
	}

	public ShoutOutSeekSliderControl(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_shoutout_seek, this,
				true);
		initView();
	}

	/**
	 * Takes milliseconds and shows them as the remaining time before a player is attached.
	 */
	public void setMaxDuration(long value) {
		remainingTimeTextView.setText(formatTime((int) value));
	}

	private void initView() {

		sliderControl = (SliderControl) findViewById(R.id.sliderControl);
		sliderControl.setListener(this);
		sliderControl.setValue(0);
		sliderControl.setEnabled(false);

		elapsedTimeTextView = (TextView) findViewById(R.id.elapsedTimeTextView);
		elapsedTimeTextView.setTypeface(TypefaceManager.bold);
		elapsedTimeTextView.setText("00:00");

		remainingTimeTextView = (TextView) findViewById(R.id.remainingTimeTextView);
		remainingTimeTextView.setTypeface(TypefaceManager.bold);
		remainingTimeTextView.setText("00:00");
	}

	/**
	 * The cache is reset so duration() reads the new player; the first refresh enables the slider
	 * only if the position can be read.
	 */
	public void setMediaPlayer(MediaPlayer player, Activity activity) {
		if (this.player != null) {
			this.player.setOnSeekCompleteListener(null);
		}
		this.player = player;
		if (this.player != null) {
			this.player.setOnSeekCompleteListener(this);
		}
		duration = -1;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					int duration = duration();
					int currentPosition = ShoutOutSeekSliderControl.this.player.getCurrentPosition();
					float sliderValue = ((float) currentPosition / (float) duration) * 100;
					elapsedTimeTextView.setText(formatTime(currentPosition));
					remainingTimeTextView.setText(formatTime(duration
							- currentPosition));
					sliderControl.setValue(sliderValue);
					sliderControl.setEnabled(currentPosition >= 0);
				} catch (Exception e) {
					elapsedTimeTextView.setText("00:00");
					remainingTimeTextView.setText("00:00");
					sliderControl.setValue(0);
					sliderControl.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Acts only when given the attached player, so clearing a stale player leaves a newer one in
	 * place.
	 */
	public void clearMediaPlayer(MediaPlayer player, Activity activity) {
		if (this.player == player) {
			if (this.player != null) {
				this.player.setOnSeekCompleteListener(null);
			}
			this.player = null;
			duration = -1;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					elapsedTimeTextView.setText("00:00");
					remainingTimeTextView.setText("00:00");
					sliderControl.setValue(0);
					sliderControl.setEnabled(false);
				}
			});
		}
	}

	public void clearMediaPlayer(Activity activity) {
		clearMediaPlayer(player, activity);
	}

	public void setActive(boolean value, Activity activity) {
		if (value) {
			start(activity);
			uihandler.post(new Runnable() {
				public void run() {
					sliderControl.setEnabled(true);
				}
			});
		} else {
			stop();
		}
	}

	/**
	 * Previews times during a drag without seeking: value 40 of a 25,000 ms clip shows 00:10
	 * elapsed and 00:15 remaining.
	 */
	public void onSliderValueChanged(float value) {
		if (player != null) {
			try {
				int duration = duration();
				int currentPosition = (int) ((float) duration * (value / (float) 100));
				elapsedTimeTextView.setText(formatTime(currentPosition));
				remainingTimeTextView.setText(formatTime(duration
						- currentPosition));
			} catch (Exception e) {

			}
		}
	}

	public void onStartTrackingTouch() {
		isSeeking = true;
	}

	/**
	 * The seek runs here; isSeeking stays true until checkSeekValue sees the player reach the
	 * target, and is cleared at once if there is no player or seekTo throws.
	 */
	public void onStopTrackingTouch() {
		if (player != null) {
			try {
				int duration = duration();
				int currentPosition = (int) ((float) duration * (sliderControl.getValue() / (float) 100));
				seekToValue = currentPosition;
				player.seekTo(seekToValue);
			} catch (Exception e) {
				isSeeking = false;
			}
		} else {
			isSeeking = false;
		}
	}

	/**
	 * Polling refreshes the UI only while an activity is set, since each refresh goes through
	 * activity.runOnUiThread.
	 */
	public void start(Activity activity) {
		this.activity = activity;
		stopMoniter = false;
		moniterPosition();
	}

	/**
	 * Removing the pending callback and setting the flag together keep any further refresh from
	 * being posted.
	 */
	public void stop() {
		activity = null;
		monitorhandler.removeCallbacks(monitorrunnable);
		stopMoniter = true;
	}

	private void moniterPosition() {
		if (!stopMoniter) {
			updateCurrentPosition();
			monitorhandler.postDelayed(monitorrunnable, 200);
		}
	}

	/**
	 * A failed read leaves -1, so the next call tries again.
	 */
	private int duration() {
		if (duration == -1) {
			try {
				duration = player.getDuration();
			} catch (Exception e) {
				duration = -1;
			}
		}
		return duration;
	}

	private void updateCurrentPosition() {
		if (player != null) {
			try {
					if (!isSeeking) {
						activity.runOnUiThread(monitoruirunnable);
					}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Takes milliseconds: 75,500 gives "01:15".
	 */
	private String formatTime(int millis) {
		int seconds = (millis) / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		minutes = minutes % 60;
		return String.format("%02d:", minutes) + String.format("%02d", seconds);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		checkSeekValue();
	}
	
	/**
	 * Runs on seek completion, then every 100 ms while the position is 500 ms or more from the
	 * target; a position of 0, no pending target, or any exception ends the wait and clears
	 * isSeeking.
	 */
	public void checkSeekValue() {
		try {
			int value = player.getCurrentPosition();
			if (value != 0 && seekToValue != -1 && Math.abs(value - seekToValue) >= 500) {
				seekhandler.postDelayed(seekrunnable, 100);
			} else {
				isSeeking = false;
				seekToValue = -1;
			} 
		} catch (Exception e) {			
			isSeeking = false;
			seekToValue = -1;
		}
	}

}
