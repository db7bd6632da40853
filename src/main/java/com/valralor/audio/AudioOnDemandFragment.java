package com.valralor.audio;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.navigation.NavStateManager;
import com.valralor.network.Network;
import com.valralor.utility.TypefaceManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Play/pause screen for on-demand audio. A forced stop is kept as stopped.
 */
public class AudioOnDemandFragment extends Fragment implements AudioOnDemandService.AudioOnDemandServiceListener, Observer {
	private Button playButton;
	private ProgressBar progressBar;
	private TextView errorText;
	private int state;
	private VolumeSliderControl volumeControl;
	private SeekSliderControl seekControl;
	private boolean prerollRequired;
	
	/**
	 * msg.what is a state code. The Handler uses the looper of the thread that creates the
	 * fragment, so view changes run there.
	 */
	private final Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			switch(msg.what) {
				case AOD_STOPPED:
					progressBar.setVisibility(View.INVISIBLE);
					playButton.setText(R.string.on_demand_play_button_title);
					errorText.setVisibility(View.INVISIBLE);
					break;
				case AOD_PROCESSING:
					progressBar.setVisibility(View.VISIBLE);
					playButton.setText(R.string.on_demand_pause_button_title);
					errorText.setVisibility(View.INVISIBLE);
					break;
				case AOD_PLAYING:
					progressBar.setVisibility(View.INVISIBLE);
					playButton.setText(R.string.on_demand_pause_button_title);
					errorText.setVisibility(View.INVISIBLE);
					break;
				case AOD_PAUSED:
					progressBar.setVisibility(View.INVISIBLE);
					playButton.setText(R.string.on_demand_play_button_title);
					errorText.setVisibility(View.INVISIBLE);
					break;
				case AOD_ERROR:
					progressBar.setVisibility(View.INVISIBLE);
					playButton.setText(R.string.on_demand_play_button_title);
					errorText.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			} 
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NavStateManager.getInstance().addObserver(this);
		
		// On creation (if the activity is recreated), assume that the player is
		// currently stopped.
		state = AOD_STOPPED;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_on_demand, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		playButton = (Button) view.findViewById(R.id.playPauseButton);
		playButton.setTypeface(TypefaceManager.title);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play();
			}
		});
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		errorText = (TextView) view.findViewById(R.id.errorText);
		errorText.setTypeface(TypefaceManager.title);

		volumeControl = (VolumeSliderControl) view.findViewById(R.id.volumeControl);
		seekControl = (SeekSliderControl) view.findViewById(R.id.seekControl);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Starts volume tracking, which onStop stops again.
		volumeControl.start(getActivity());

		// if service is already running then bind to it and set state to playing 
		// and let the callbacks take care of setting it to the current state.
		if(AudioOnDemandServiceBinder.isServiceRunning(getActivity())) {
			AudioOnDemandServiceBinder.getInstance().bind(getActivity(), this);
			// Sets state directly without a UI update. The bound service's state callback then
			// sets the real state and refreshes the views.
			state = AOD_PLAYING;
		} else {
			setState(AOD_STOPPED); // Gets rid of any buffering icon. 
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		volumeControl.stop();
		
		AudioOnDemandServiceBinder.getInstance().unbind(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		NavStateManager.getInstance().deleteObserver(this);
	}
	
	private void play() {
		AudioOnDemandPlayerItem item;
		
		// The button action depends on state. Stopped or failed starts playback, loading cancels
		// it, playing pauses and paused resumes.
		switch(state) {
		case AOD_STOPPED:
			if(isAdded()) {
				item = AudioPlayerManager.getInstance().getAODPlayerItem();
				
				// Play
				Network.notifyUnavailable(getActivity());
				
				// Only request a preroll if the item needs one and it hasn't been played yet.
				AudioOnDemandServiceBinder.getInstance().startAndBind(getActivity(), this, item.isPrerollRequired() && prerollRequired, item);
			}
			break;
		case AOD_ERROR:
			if(isAdded()) {
				item = AudioPlayerManager.getInstance().getAODPlayerItem();

				// Play
				Network.notifyUnavailable(getActivity());

				AudioOnDemandServiceBinder.getInstance().startAndBind(getActivity(), this, item.isPrerollRequired() && prerollRequired, item);
			}
			break;
		case AOD_PROCESSING:
			if(isAdded()) {
				// Stop
				AudioOnDemandServiceBinder.getInstance().unbindAndStop(getActivity());
				setState(AOD_STOPPED);				
			}
			break;
		case AOD_PLAYING:
			// Pause
			AudioOnDemandServiceBinder.getInstance().pause();
			break;
		case AOD_PAUSED:
			// Resume
			AudioOnDemandServiceBinder.getInstance().resume();
			break;
		}
	}	

	/**
	 * Starts the current item from scratch. Resetting to stopped makes play() start the service
	 * again even if audio is already playing, and allows one preroll.
	 */
	public void playItem() {
		if(isAdded()) {
			// Resets the player 
			state = AOD_STOPPED;
			prerollRequired = true;				
			play();
		}
	}
	
	/**
	 * Uses the raw parameter for the seek and release checks, so a forced stop is still told apart
	 * even though it is stored as stopped.
	 */
	private void setState(int state) {
		// A forced stop is treated as stopped.
		this.state = state == AOD_FORCED_STOP ? AOD_STOPPED : state;
		
		// This will set the UI elements.
		UIHandler.sendEmptyMessage(this.state);
		
		// Set the active state of the seek control
		if(seekControl != null) {
			// Active if playing
			seekControl.setActive(state == AOD_PLAYING, getActivity());
		}

		// Forced stop or failed: release the controls and stop the service.
		if(state == AOD_FORCED_STOP || state == AOD_ERROR) {
			// Clear the seek control state
			seekControl.clearMediaPlayer(getActivity());
			
			// Clear the volume control state
			volumeControl.clearMediaPlayer();
			
			// After a failure the service is gone, so the next press in AOD_ERROR starts and binds
			// it again.
			AudioOnDemandServiceBinder.getInstance().unbindAndStop(getActivity());
		}
	}

	public void notifyPrerollComplete() {
		// Prevents more than 1 preroll being played. Can still start, pause, stop, resume etc..
		prerollRequired = false;
	}
	
	// Callback from the service binder with the service's current state.
	public void notifyPlayerState(int state) {
		setState(state);
	}
	
	/**
	 * set true attaches the player to both sliders and false detaches it. Callbacks before
	 * onCreateView are ignored.
	 */
	public void notifyMediaPlayer(MediaPlayer mediaPlayer, boolean set) {
		if(volumeControl != null) {
			if(set) {
				volumeControl.setMediaPlayer(mediaPlayer);
				seekControl.setMediaPlayer(mediaPlayer, getActivity());
			} else {
				volumeControl.clearMediaPlayer(mediaPlayer);			
				seekControl.clearMediaPlayer(mediaPlayer, getActivity());
			}
		}
	}

	/**
	 * The volume control runs only while the navigation state reports open.
	 */
	public void update(Observable observable, Object data) {
		if(NavStateManager.getInstance().isOpen()) {
			volumeControl.start(getActivity());
		} else {
			volumeControl.stop();
		}
	}
}
