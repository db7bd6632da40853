/*
 * Binds a slider to the shared VolumeControl in both directions. Drag values of 0–100 become
 * volumes of 0–1 through setVolume, and volumeChanged callbacks move the slider to volume × 100.
 * The flag set between the slider's start and stop tracking callbacks drops those callbacks during
 * a drag, so the thumb is not pulled away from the finger. start and stop register and unregister
 * this view, start and stop the monitor, and stop hands the shared control a null player.
 */
package com.valralor.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valralor.library.R;
import com.tekle.oss.android.audio.VolumeControl;

public class VolumeSliderControl extends LinearLayout implements SliderControl.OnSliderControlChangeListener, VolumeControl.VolumeChangeListener
{
	private SliderControl sliderControl;
	
	/**
	 * The player this view last gave the shared control, kept so start can hand it back.
	 */
	private MediaPlayer player;
	
	/** Flag indicating that the control is being adjusted. */
	private boolean volumeSeekControlBeingAdjusted = false;
	
	public VolumeSliderControl(Context context) 
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_volume, this, true);
		initView();
	}

	public VolumeSliderControl(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_volume, this, true);
		initView();
	}
	
	private void initView() 
	{	
		sliderControl = (SliderControl)findViewById(R.id.sliderControl);
		sliderControl.setListener(this);
	}
	
	// Public
	public void start(Activity _mainActivity)
	{
		// With a null activity, start does nothing and no listener is registered.
		if(_mainActivity != null)
		{
        	VolumeControl.sharedVolumeControl().configure(_mainActivity);
        	VolumeControl.sharedVolumeControl().addVolumeChangeListener(this);
			VolumeControl.sharedVolumeControl().startVolumeMonitor();
			// stop() cleared the shared player; a player still playing is handed back.
			if(player != null) VolumeControl.sharedVolumeControl().setMediaPlayer(player);
		}		
	}
	
	public void stop()
	{
		VolumeControl.sharedVolumeControl().configure(null);
		VolumeControl.sharedVolumeControl().removeVolumeChangeListener(this);
		VolumeControl.sharedVolumeControl().stopVolumeMonitor();
		VolumeControl.sharedVolumeControl().setMediaPlayer(null);		
	}

	public void setMediaPlayer(MediaPlayer newValue) 
	{
		player = newValue; 
		VolumeControl.sharedVolumeControl().setMediaPlayer(player);
	}

	public void clearMediaPlayer(MediaPlayer playerToRemove) 
	{
		// Only the current player is cleared, so a late clear for a replaced player leaves the
		// shared control alone.
		if(player == playerToRemove)
		{
			player = null;
			VolumeControl.sharedVolumeControl().setMediaPlayer(player);
		}
	}

	public void clearMediaPlayer() 
	{	
		clearMediaPlayer(player);
	}

	// From volume slider
	@Override
	public void onSliderValueChanged(float value) {
		// For example, a slider value of 75 sets a volume of 0.75.
		VolumeControl.sharedVolumeControl().setVolume(value / 100.0f);
	}

	@Override
	public void onStartTrackingTouch() {
		volumeSeekControlBeingAdjusted = true;		
	}

	@Override
	public void onStopTrackingTouch() {
		volumeSeekControlBeingAdjusted = false;		
	}

	// From volume control
	@Override
	public void volumeChanged(float volume) {
		if(!volumeSeekControlBeingAdjusted)
		{
			// For example, 0.4 gives 40; setValue does not call onSliderValueChanged, so this does
			// not feed back into setVolume.
			sliderControl.setValue(volume * 100f);
		}
	}
}
