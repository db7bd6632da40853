/*
 * A compound view that shows a seek bar with elapsed and remaining time labels and keeps them in
 * sync with an external MediaPlayer. Callers must supply the activity and the player before start,
 * which reads the duration on the UI thread and begins a 200 ms polling loop; pause and resume
 * stop and restart that loop. Dragging the bar pauses the player, updates the labels from the
 * thumb, and on release seeks to the chosen millisecond and restarts playback.
 */
package soldafen.tiago.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valralor.library.R;

public class VideoSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private Activity                activity                            = null;
    private TextView                elapsedTimeTextView;
    private TextView                remainingTimeTextView;
    private SeekBar                 seekBar;
    private MediaPlayer             player;
    /**
     * True while the user is dragging the thumb; it suppresses the polled updates.
     */
    private boolean                 seeking;
    private boolean                 monitoring;
    private int                     duration;
    /**
     * Uses the duration in milliseconds as the bar's max, so progress and player positions share
     * units; exceptions, such as when no player has been set, are swallowed.
     */
    private final Runnable          startRunnable                   = new Runnable() {
        @Override
        public void run() {
            try {
                duration = player.getDuration();
                elapsedTimeTextView.setText("0:00:00");
                remainingTimeTextView.setText(formatTime(duration));
                seekBar.setMax(duration);
                seekBar.setProgress(0);
            } catch (Exception e) {}
        }
    };
    private final Runnable          resetRunnable                   = new Runnable() {
        @Override
        public void run() {
            try {
                duration = 0;
                elapsedTimeTextView.setText("0:00:00");
                remainingTimeTextView.setText("0:00:00");
                seekBar.setMax(duration);
                seekBar.setProgress(0);
            } catch (Exception e) {}
        }
    };
    private final Runnable          monitorUIRunnable               = new Runnable() {
        @Override
        public void run() {
            try {
                int position = player.getCurrentPosition();
                elapsedTimeTextView.setText(formatTime(position));
                remainingTimeTextView.setText(formatTime(duration - position));
                seekBar.setProgress(position);
            } catch (Exception e) {}
        }
    };
    /**
     * Created at construction, so it posts to the looper of the thread that built the view.
     */
    private final Handler           monitorHandler = new Handler();
    private final Runnable          monitorRunnable = new Runnable() {
        @Override
        public void run() {

            moniterPosition();
        }
    };

    public VideoSeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_video_seek_bar, this, true);
        initView();
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_seek_bar, this, true);
        initView();
    }

    private void initView() {
        elapsedTimeTextView = (TextView) findViewById(R.id.elapsedTimeTextView);
        remainingTimeTextView = (TextView) findViewById(R.id.remainingTimeTextView);
        seekBar = (SeekBar) findViewById(R.id.timeline);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMediaPlayer(MediaPlayer player) {
        this.player = player;
    }

    /**
     * Posts the duration setup, then starts the polling loop immediately.
     */
    public void start() {
        activity.runOnUiThread(startRunnable);
        resume();
    }

    public void reset() {
        activity.runOnUiThread(resetRunnable);
    }

    public void resume() {
        monitoring = true;
        // Removing any pending callback first keeps a single polling loop even when resume is
        // called repeatedly.
        monitorHandler.removeCallbacks(monitorRunnable);
        moniterPosition();
    }

    public void pause() {
        monitoring = false;
        monitorHandler.removeCallbacks(monitorRunnable);
    }

    /**
     * Reschedules itself every 200 ms until pause clears monitoring.
     */
    private void moniterPosition() {
        if (monitoring) {
            updateCurrentPosition();
            monitorHandler.postDelayed(monitorRunnable, 200L);
        }
    }

    private void updateCurrentPosition() {
        try {
            // Skipped while seeking so polled positions do not fight the dragged thumb.
            if (!seeking) {
                activity.runOnUiThread(monitorUIRunnable);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes update the labels here, because polling is suspended during a drag.
        if(fromUser) {
            elapsedTimeTextView.setText(formatTime(progress));
            remainingTimeTextView.setText(formatTime(duration - progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
        player.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // The player resumes from the bar's final progress, which is already in milliseconds.
        player.seekTo(seekBar.getProgress());
        player.start();
    }

    /**
     * Produces h:mm:ss with unpadded hours; for example 3725000 ms gives 3725 s, 62 min and 5 s,
     * then 1 h and 2 min, so "1:02:05".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        return hours + ":" + String.format("%02d:", minutes) + String.format("%02d", seconds);
    }

}
