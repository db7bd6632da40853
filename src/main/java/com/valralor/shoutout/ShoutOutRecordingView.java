/*
 * Records up to 30 seconds of microphone audio to a fixed file on external storage, then plays it
 * back with a seek slider, inside one custom layout. State moves through the ShoutOutState_
 * constants: the button handlers call the recorder and player methods, which set state, and then
 * syncUI redraws the record button and status text from it. While recording, a Handler polls every
 * 100 ms to update the countdown, and it stops the recording by itself at the cap. The host must
 * forward onPause and onDestroy, and can watch a listener that is told whether a usable recording
 * exists.
 */
package com.valralor.shoutout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valralor.application.App;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

import java.io.File;

public class ShoutOutRecordingView extends FrameLayout implements MediaPlayer.OnCompletionListener {
    /**
     * Each ShoutOutState_ value is stored in state; syncUI maps it to the record button's
     * visibility and the status text, and the button handlers branch on it.
     */
    public static final int ShoutOutState_Default = 0;
    public static final int ShoutOutState_RecordingActive = 1;
    public static final int ShoutOutState_RecordingStopped = 2;
    public static final int ShoutOutState_RecordingError = 3;
    public static final int ShoutOutState_PlaybackActive = 4;
    public static final int ShoutOutState_PlaybackPaused = 5;
    public static final int ShoutOutState_PlaybackStopped = 6;
    public static final int ShoutOutState_PlaybackError = 7;

    /**
     * Tracks which of the two panels is showing; DefaultView means this class has not yet made
     * either panel visible.
     */
    private static final int DefaultView = 0;
    private static final int RecordingView = 1;
    private static final int PlaybackView = 2;
	
	/**
	 * Receives every change made through setHasRecording: true after a successful stop, and false
	 * when a new recording begins.
	 */
	public interface ShoutOutRecordingViewListener {
		public void shoutOutRecordingViewHasRecording(boolean hasRecording);
	}

	/**
	 * Recording cap in milliseconds (30,000); moniterDuration ends the recording once elapsed time
	 * reaches it, and the seconds form feeds the countdown text.
	 */
	private static final long MAX_DURATION = 30 * 1000;
	private static final long MAX_DURATION_SECONDS = MAX_DURATION / 1000;

	private ShoutOutRecordingViewListener listener = null;
	
	/**
	 * Used for resource lookups and cast to Activity for the slider, so playback needs the view to
	 * live in an Activity.
	 */
	private Context context;
    private int state = ShoutOutState_Default;
    private int currentView = DefaultView;
    private boolean hasRecording = false;

    private MediaRecorder recorder;
    private MediaPlayer player;
    private ShoutOutSeekSliderControl scrubber;

    private View recordingView;
    private View playbackView;

    private Button recordButton;
    private Button stopButton;
    private Button playPauseButton;

    private TextView recordingStatusTextView;
    private TextView recordingDurationTextView;

    private int redColor;

    private String audioFile;
    private int outputFormat;
    private int audioEncoder;
    private int samplingRate;
    private int bitRate;

    /**
     * Milliseconds since recording started, as last measured by moniterDuration, so it can trail
     * the real length by up to one 100 ms poll.
     */
    private long currentDuration;
    private long startTime;
    /**
     * Set true to end the duration polling; the callback already posted runs once more, sees the
     * flag and does not post again.
     */
    private boolean stopMoniter;

    /**
     * Created on the constructing thread, normally the UI thread, so the polling callbacks can
     * update the text views directly.
     */
    private final Handler monitorhandler = new Handler();
    private final Runnable monitorrunnable = new Runnable() {
        public void run() {
            moniterDuration();
        }
    };

    /**
     * Each constructor inflates the layout before initView, since initView looks up the inflated
     * children by id.
     */
    public ShoutOutRecordingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_shoutout_recording, this, true);
        initView();
    }

    public ShoutOutRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_shoutout_recording, this, true);
        initView();
    }

    public ShoutOutRecordingView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_shoutout_recording, this, true);
        initView();
    }

    public int getState() {
        return state;
    }

    public boolean hasRecording() {
        return hasRecording;
    }

    /**
     * This is the only path that notifies the listener; resetView writes the field directly, so
     * the listener is not called there.
     */
    private void setHasRecording(boolean hasRecording) {
    	this.hasRecording = hasRecording;
    	if (listener != null) {
    		listener.shoutOutRecordingViewHasRecording(hasRecording);
    	}
    }

    public String getAudioFile() {
        return audioFile;
    }

    /**
     * Wires both record buttons to the same handler, so re-recording behaves exactly like a first
     * recording, then primes the status and countdown text and the audio settings.
     */
    private void initView() {

        recordButton = (Button)findViewById(R.id.recordButton);
        recordButton.setTypeface(TypefaceManager.title);
        recordButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                recordButtonPressed();
            }
        });

        Button reRecordButton = (Button)findViewById(R.id.reRecordButton);
        reRecordButton.setTypeface(TypefaceManager.title);
        reRecordButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                recordButtonPressed();
            }
        });

        stopButton = (Button)findViewById(R.id.stopButton);
        stopButton.setTypeface(TypefaceManager.title);
        stopButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                stopButtonPressed();
            }
        });

        playPauseButton = (Button)findViewById(R.id.playPauseButton);
        playPauseButton.setTypeface(TypefaceManager.title);
        playPauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playPauseButtonPressed();
            }
        });
     
        if (App.isTheEdge()) {
        	recordButton.setBackgroundResource(R.drawable.button_selector_dark);
        }

        recordingView = findViewById(R.id.recordingView);
        playbackView = findViewById(R.id.playbackView);

        recordingStatusTextView = (TextView)findViewById(R.id.recordingStatusTextView);
        recordingDurationTextView = (TextView)findViewById(R.id.recordingDurationTextView);
        recordingStatusTextView.setTypeface(TypefaceManager.title);
        recordingDurationTextView.setTypeface(TypefaceManager.title);

        recordingStatusTextView.setText("RECORDING STOPPED");
        // Shows "00:00 / 00:30"; this formatTime takes whole seconds.
        recordingDurationTextView.setText(formatTime(0) + " / " + formatTime(MAX_DURATION_SECONDS));
        redColor = context.getResources().getColor(R.color.red);

        scrubber = (ShoutOutSeekSliderControl) findViewById(R.id.seekSliderControl);

        setupAudio();
    }
    
    /**
     * stopPlayback with no player only has its exception swallowed, and state is set to Default
     * afterwards either way.
     */
    public void resetView() {
    	stopPlayback();
    	hasRecording = false;
        showRecordingView();
    	setRecordingEnabled(true);
        state = ShoutOutState_Default;
        syncUI();
    }

    /**
     * The output path is fixed, so each recording overwrites the last one and getAudioFile always
     * returns the same path.
     */
    private void setupAudio() {
        audioFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        audioFile += "/audio.mp3";

        bitRate = 64000;

        // Older devices fall back to 3GPP / AMR narrowband
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
            audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
            samplingRate = 8000;
        } else {
            outputFormat = MediaRecorder.OutputFormat.MPEG_4;
            audioEncoder = MediaRecorder.AudioEncoder.AAC;
            samplingRate = 44100;
        }
    }

    /**
     * Playback is stopped first because the player and the new recording share audioFile; the
     * listener is told false before recording starts, since the old file is about to be replaced.
     */
    private void recordButtonPressed() {
        if (currentView != RecordingView) {
            showRecordingView();
        }
        if (state == ShoutOutState_PlaybackPaused ||
                state == ShoutOutState_PlaybackActive) {
            stopPlayback();
        }
        setHasRecording(false);
        startRecording();
        syncUI();
    }

    /**
     * Also reached from moniterDuration when the 30-second cap is hit.
     */
    private void stopButtonPressed() {
        stopRecording();
        // A stop that failed leaves no recording to play or send.
        if (state == ShoutOutState_RecordingStopped) {
            if (currentView != PlaybackView) {
                showPlaybackView();
            }
            setHasRecording(true);
        }
        syncUI();
    }

    /**
     * Any state other than active or paused playback, including PlaybackStopped and the error
     * states, builds a fresh player on the file.
     */
    private void playPauseButtonPressed() {
        if (state == ShoutOutState_PlaybackActive) {
            pausePlayback();
        } else if (state == ShoutOutState_PlaybackPaused) {
            resumePlayback();
        } else {
            startPlayback();
        }
        syncUI();
    }

    /**
     * The playback panel only needs hiding when coming from it; from RecordingView only the field
     * is rewritten.
     */
    private void showRecordingView() {
        if (currentView == DefaultView) {
            recordingView.setVisibility(View.VISIBLE);
        } else if (currentView == PlaybackView) {
            playbackView.setVisibility(View.GONE);
            recordingView.setVisibility(View.VISIBLE);
        }
        currentView = RecordingView;
    }

    private void showPlaybackView() {
        if (currentView == RecordingView) {
            recordingView.setVisibility(View.GONE);
            playbackView.setVisibility(View.VISIBLE);
            // Resets the countdown text so a later return to the recording panel starts from 00:00
            // / 00:30.
            recordingDurationTextView.setText(formatTime(0) + " / " + formatTime(MAX_DURATION_SECONDS));
        }
        currentView = PlaybackView;
    }

    /**
     * MediaRecorder requires this order: audio source before output format, format before file and
     * encoder, and prepare before start. A call that throws lands in the error state.
     */
    private void startRecording() {

        try {
            // Cleared before anything can fail, so the previous take's length never carries over.
            currentDuration = 0;

            recorder = new MediaRecorder();

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setAudioChannels(1);

            recorder.setOutputFormat(outputFormat);
            recorder.setOutputFile(audioFile);
            recorder.setAudioEncoder(audioEncoder);
            recorder.setAudioEncodingBitRate(bitRate);
            recorder.setAudioSamplingRate(samplingRate);

            recorder.prepare();
            recorder.start();

            // The monitor starts only after start succeeds, so a failed start leaves no polling
            // running.
            startMoniter();

            state = ShoutOutState_RecordingActive;
        } catch (Exception e) {
            state = ShoutOutState_RecordingError;
        }

    }

    /**
     * If recorder.stop throws, for example right after start, the recorder is still released and
     * the monitor stopped, and state becomes RecordingError.
     */
    private void stopRecording() {
        try {
            recorder.stop();
            recorder.release();
            recorder = null;

            stopMoniter = true;
            // currentDuration is in milliseconds, the unit that the slider's setMaxDuration
            // formats.
            scrubber.setMaxDuration(currentDuration);

            state = ShoutOutState_RecordingStopped;
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            stopMoniter = true;
            state = ShoutOutState_RecordingError;
        }
    }

    /**
     * prepare must finish before the slider gets the player, because the slider reads getDuration
     * right away; a context that is not an Activity makes the cast throw and sets state to
     * PlaybackError.
     */
    private void startPlayback() {
        playPauseButton.setText(App.getContext().getString(R.string.shoutout_pause));
        try {

            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(audioFile);
            player.prepare();

            scrubber.setMediaPlayer(player, (Activity)context);
            scrubber.start((Activity)context);

            player.start();

            state = ShoutOutState_PlaybackActive;

        } catch (Exception e) {
            state = ShoutOutState_PlaybackError;
        }
    }

    /**
     * A failure leaves state at Paused, so the next press tries to resume again.
     */
    private void resumePlayback() {
        playPauseButton.setText(App.getContext().getString(R.string.shoutout_pause));
        try {
            scrubber.start((Activity)context);
            player.start();
            state = ShoutOutState_PlaybackActive;
        } catch (Exception e) {
        }
    }

    /**
     * A failure leaves state at Active, so the next press tries to pause again.
     */
    private void pausePlayback() {
        playPauseButton.setText(App.getContext().getString(R.string.shoutout_play));
        try {
            scrubber.stop();
            player.pause();
            state = ShoutOutState_PlaybackPaused;
        } catch (Exception e) {
        }
    }

    /**
     * With no player, player.stop throws after scrubber.stop has run; the catch leaves state as it
     * was, so callers that need a definite state set it themselves.
     */
    private void stopPlayback() {
        playPauseButton.setText(App.getContext().getString(R.string.shoutout_play));
        try {
            scrubber.stop();
            player.stop();
            scrubber.clearMediaPlayer(player, (Activity)context);
            player.release();
            player = null;

            state = ShoutOutState_PlaybackStopped;
        } catch (Exception e) {
        }
    }

    /**
     * A recording error offers the record button again. The playback error has no case, so the UI
     * keeps whatever it showed before.
     */
    private void syncUI() {
        switch (state) {
            case ShoutOutState_Default:
                recordButton.setVisibility(View.VISIBLE);
                recordingStatusTextView.setTextColor(Color.BLACK);
                break;
            case ShoutOutState_RecordingError:
                recordButton.setVisibility(View.VISIBLE);
                recordingStatusTextView.setTextColor(Color.BLACK);
                recordingStatusTextView.setText("RECORDING STOPPED");
                break;
            case ShoutOutState_RecordingActive:
                recordButton.setVisibility(View.GONE);
                recordingStatusTextView.setTextColor(redColor);
                recordingStatusTextView.setText("RECORDING");
                break;
            case ShoutOutState_RecordingStopped:
                recordButton.setVisibility(View.GONE);
                recordingStatusTextView.setTextColor(Color.BLACK);
                recordingStatusTextView.setText("RECORDING STOPPED");
                break;
            case ShoutOutState_PlaybackActive:
                recordButton.setVisibility(View.GONE);
                recordingStatusTextView.setTextColor(Color.BLACK);
                break;
            case ShoutOutState_PlaybackPaused:
                recordButton.setVisibility(View.GONE);
                recordingStatusTextView.setTextColor(Color.BLACK);
                break;
            case ShoutOutState_PlaybackStopped:
                recordButton.setVisibility(View.GONE);
                break;
        }
    }
        
    public void setListener(ShoutOutRecordingViewListener listener) {
        this.listener = listener;
    }

    private void startMoniter() {
        startTime = System.currentTimeMillis();
        stopMoniter = false;
        moniterDuration();
    }

    /**
     * Example: 12,345 ms gives 12 whole seconds and the text "00:12 / 00:18". At 30,000 ms or more
     * it calls stopButtonPressed instead of posting again, which ends the recording and switches
     * to the playback panel.
     */
    private void moniterDuration() {
        if (!stopMoniter) {
            currentDuration = System.currentTimeMillis() - startTime;
            long seconds = (long)Math.floor(currentDuration / 1000);
            recordingDurationTextView.setText(formatTime(seconds) + " / " + formatTime(MAX_DURATION_SECONDS - seconds));
            if (currentDuration >= MAX_DURATION) {
                stopButtonPressed();
            } else {
                monitorhandler.postDelayed(monitorrunnable, 100);
            }
        }
    }

    /**
     * Takes whole seconds, not milliseconds: 75 gives "01:15". The min % 60 step drops whole
     * hours, so 3,600 gives "00:00".
     */
    private String formatTime(long value) {
        long min = value / 60;
        long sec = value % 60;
        min = min % 60;
        return String.format( "%02d:", min ) + String.format( "%02d", sec );
    }

    /**
     * An active recording is finished as if stop were pressed, so it counts as a recording unless
     * the stop fails.
     * Playback is released.
     */
    public void onPause() {
        if (state == ShoutOutState_RecordingActive) {
            stopButtonPressed();
        } else if (state == ShoutOutState_PlaybackActive ||
                state == ShoutOutState_PlaybackPaused) {
            stopPlayback();
            syncUI();
        }
    }

    /**
     * Deletes the shared recording file; File.delete returns false rather than throwing if the
     * file is absent.
     */
    public void onDestroy() {
        File file = new File(audioFile);
        file.delete();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    	playPauseButton.setText(App.getContext().getString(R.string.shoutout_play));
    	state = ShoutOutState_PlaybackPaused;
        player.seekTo(0);
    	syncUI();
    }
    
    /**
     * Only recordButton is affected; reRecordButton keeps its own enabled state.
     */
    public void setRecordingEnabled(boolean enabled) {
    	recordButton.setEnabled(enabled);
    }

}
