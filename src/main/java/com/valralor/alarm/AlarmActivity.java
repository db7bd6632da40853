/*
 * Shows a clock and lets the user set one daily wake-up time, stored in shared preferences and
 * scheduled with AlarmManager to relaunch this same activity with FIRE_ALARM_KEY set. A time
 * picked in TimePickerFragment goes through alarmTime to its next future occurrence, then setAlarm
 * schedules it, updates the label and stores it; a stored value of 0 means no alarm. When launched
 * to fire, the activity starts the live stream service and waits for a StreamResultReceiver
 * broadcast, playing a looping bundled sound if the stream reports failure. With repeat enabled,
 * firing schedules the same hour and minute for the next day; otherwise the stored alarm is
 * cleared.
 */
package com.valralor.alarm;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valralor.analytics.GATracker;
import com.valralor.application.App;
import com.valralor.audio.AudioIntentReceiver;
import com.valralor.audio.AudioOnDemandService;
import com.valralor.audio.AudioOnDemandServiceBinder;
import com.valralor.audio.LiveStreamService;
import com.valralor.audio.LiveStreamServiceBinder;
import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmActivity extends FragmentActivity {
    /**
     * Preference key for the scheduled time in epoch milliseconds; 0 is the unset state everywhere
     * it is read.
     */
    public static final String ALARM_TIME_KEY = "com.valralor.alarm.AlarmActivity.AlarmTime";
    public static final String ALARM_REPEAT_KEY = "com.valralor.alarm.AlarmActivity.AlarmRepeat";

    /**
     * Intent extra that alarmIntent sets to true so onCreate knows the launch came from
     * AlarmManager.
     */
    public static final String FIRE_ALARM_KEY = "com.valralor.alarm.AlarmActivity.FireAlarm";

    private TextView time;
    private TextView date;
    private TextView ampm;
    private TextView alarmtime;
    private Button alarmSetButton;
    private Button alarmCancelButton;
    private Button alarmStopButton;
    private View alarmLogo;
    private StreamResultReceiver receiver;

    private final SimpleDateFormat timeformat = new SimpleDateFormat("h:mm");
    private final SimpleDateFormat dateformat = new SimpleDateFormat("EEE d MMM");
    private final SimpleDateFormat ampmformat = new SimpleDateFormat("a");
    /**
     * Reused by the clock runnable, which resets its time on each tick instead of allocating a new
     * Date.
     */
    private Date now = new Date();
    private boolean clockactive;
    /**
     * Milliseconds between clock refreshes, so the displayed minute can lag the real change by up
     * to five seconds.
     */
    private final int updateinterval = 5000;
    private final Handler updateclockhandler = new Handler();
    /**
     * Redraws the three clock fields and reposts itself while clockactive is true; clearing the
     * flag stops the chain even if a post is already queued.
     */
    private final Runnable updateclockrunnable = new Runnable() {
        public void run() {
            if (clockactive) {
                now.setTime(System.currentTimeMillis());
                time.setText(timeformat.format(now));
                date.setText(dateformat.format(now).toUpperCase());
                ampm.setText(ampmformat.format(now));
                updateclockhandler.postDelayed(updateclockrunnable, updateinterval);
            }
        }
    };


    /**
     * Non-null only between playBackupAlert and stopBackupAlarm; its presence tells stopAlarm
     * which sound is playing.
     */
    private MediaPlayer backupAlertPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.activity_alarm);
        initView();

        //
        // Happens when the alarm goes off
        //

        if (getIntent().getBooleanExtra(FIRE_ALARM_KEY,false)) {
            // fireAlarm needs the views found by initView, so it must run after it.
            fireAlarm();
            // Clears the flag on this activity's intent object so later reads of getIntent in this
            // instance no longer see a firing launch.
            getIntent().putExtra(FIRE_ALARM_KEY,false);
        }

        //
        // Show alarm time or alarm unset
        //
        else {
           showAlarmTime(readAlarmTime());
        }
    }

    private void initView() {
        time = (TextView) findViewById(R.id.time);
        time.setTypeface(TypefaceManager.title);

        date = (TextView) findViewById(R.id.date);
        date.setTypeface(TypefaceManager.title);

        ampm = (TextView) findViewById(R.id.ampm);
        ampm.setTypeface(TypefaceManager.title);

        alarmtime = (TextView) findViewById(R.id.alarmTime);
        alarmtime.setTypeface(TypefaceManager.title);

        alarmSetButton = (Button) findViewById(R.id.setButton);
        alarmSetButton.setTypeface(TypefaceManager.title);
        alarmSetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        alarmCancelButton = (Button) findViewById(R.id.cancelButton);
        alarmCancelButton.setTypeface(TypefaceManager.title);
        alarmCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelAlarm();
            }
        });

        alarmStopButton = (Button) findViewById(R.id.stopButton);
        alarmStopButton.setTypeface(TypefaceManager.title);
        alarmStopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopAlarm();
            }
        });

        alarmLogo = findViewById(R.id.logo);

        CheckBox alarmRepeatCheckBox = (CheckBox) findViewById(R.id.repeatCheckBox);
        alarmRepeatCheckBox.setTypeface(TypefaceManager.regular);
        alarmRepeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                storeAlarmRepeat(isChecked);
            }
        });

        // If the stored value is true the listener fires here and writes the same value back,
        // leaving the preference unchanged.
        alarmRepeatCheckBox.setChecked(readAlarmRepeat());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The clock ticks only while the activity is in the foreground; onPause removes the
        // pending callback.
        startClock();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopClock();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the fallback player so it does not keep looping after the screen is gone.
        stopBackupAlarm();
        // A stream result that has not arrived by now has no screen left to act on.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void startClock() {
        clockactive = true;
        updateclockhandler.post(updateclockrunnable);
    }

    private void stopClock() {
        clockactive = false;
        updateclockhandler.removeCallbacks(updateclockrunnable);
    }

    /**
     * 0 shows the unset state and hides the cancel button; any other value is formatted with
     * alarmtimeformat, so a morning time shows text such as "Alarm: 7:30 AM" and the set button
     * switches to the reset label.
     */
    private void showAlarmTime(long timestamp) {
        if (timestamp != 0) {
            alarmtime.setText("Alarm: " + alarmtimeformat.format(new Date(timestamp)));
            alarmSetButton.setText(R.string.alarm_reset);
            alarmCancelButton.setVisibility(View.VISIBLE);
        } else {
            alarmtime.setText("Alarm: NOT SET");
            alarmSetButton.setText(R.string.alarm_set);
            alarmCancelButton.setVisibility(View.INVISIBLE);
        }
    }

    private long readAlarmTime() {
        // Uses the application context so the same preference file is read whichever component
        // asks.
        SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE);
        return prefs.getLong(ALARM_TIME_KEY, 0);
    }

    private void storeAlarmTime(long alarm) {
        SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(ALARM_TIME_KEY, alarm);
        // commit writes synchronously, so a read right after sees the new value.
        editor.commit();
    }

    /**
     * Public and static so the fragment manager can re-create it when the activity is restored;
     * it reaches readAlarmTime and setAlarm through its activity.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the stored alarm time, or the current time if none is set
            final Calendar c = Calendar.getInstance();
            long alarmtime = ((AlarmActivity) getActivity()).readAlarmTime();

            if ( alarmtime != 0 )
                c.setTimeInMillis(alarmtime);

            // HOUR_OF_DAY gives 0 to 23, which is what TimePickerDialog expects whichever display
            // mode the device uses.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Converts the picked hour and minute to the next future timestamp before scheduling.
         */
        public void onTimeSet(TimePicker view, int hour, int minute) {
            GATracker.trackEvent("alarm_set");
            AlarmActivity activity = (AlarmActivity) getActivity();
            activity.setAlarm(activity.alarmTime(hour, minute));
        }
    }


    /**
     * Hour and AM/PM only; the label never shows which day the alarm falls on.
     */
    private final SimpleDateFormat alarmtimeformat = new SimpleDateFormat("h:mm a");

    // Next occurrence of the given time, today or tomorrow
    private long alarmTime(int hourOfDay, int minute) {
        // Starts from the current moment, with seconds and milliseconds zeroed so the alarm lands
        // exactly on the minute.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Example: at 08:00, picking 07:30 is already past and becomes tomorrow at 07:30, while
        // 09:15 stays today; a time equal to the current minute also moves to tomorrow because of
        // the <= test.
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        return c.getTimeInMillis();
    }

    private PendingIntent alarmIntent() {
        Intent intent = new Intent(this, AlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FIRE_ALARM_KEY,true);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code and
        // intent, and cancelAlarm builds an identical one so AlarmManager.cancel matches the
        // scheduled alarm.
        return PendingIntent.getActivity(this, 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void setAlarm(long timestamp) {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires at the wall-clock time and wakes the device; set schedules a single
        // alarm, so repeating depends on rescheduleAlarm running when it fires.
        am.set(AlarmManager.RTC_WAKEUP, timestamp, alarmIntent());
        showAlarmTime(timestamp);
        storeAlarmTime(timestamp);
    }

    private void cancelAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(alarmIntent());
        showAlarmTime(0);
        storeAlarmTime(0);
    }

    private void rescheduleAlarm() {
        Calendar c = Calendar.getInstance();
        // Only the stored hour and minute are kept; because firing happens at or after that time,
        // alarmTime pushes the result to the next day.
        c.setTimeInMillis(readAlarmTime());
        setAlarm(alarmTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
    }

    private void fireAlarm() {
        // If the live stream is already playing, the alarm only updates its schedule and shows no
        // stop button.
        if ( !LiveStreamServiceBinder.isServiceRunning(this) ) {
            alarmLogo.setVisibility(View.GONE);
            alarmStopButton.setVisibility(View.VISIBLE);
            // The receiver is registered before the stream starts so its result broadcast is not
            // missed.
            registerReceiver();
            // The on-demand player is stopped first so the two audio services do not play at once.
            if ( AudioOnDemandServiceBinder.isServiceRunning(this) )
                stopService(new Intent(this,AudioOnDemandService.class));
            LiveStreamServiceBinder.getInstance().start(this,false);
        }

        if (readAlarmRepeat()) {
            rescheduleAlarm();
        } else {
            showAlarmTime(0);
            storeAlarmTime(0);
        }
    }

    private void stopAlarm() {
        // stopBackupAlarm returns true only when the fallback sound was active, in which case the
        // live stream is left alone.
        if (!stopBackupAlarm()) {
            AudioIntentReceiver.stopLiveStream(this);
        }

        alarmLogo.setVisibility(View.VISIBLE);
        alarmStopButton.setVisibility(View.GONE);
    }

    private boolean readAlarmRepeat() {
        SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE);
        return prefs.getBoolean(ALARM_REPEAT_KEY, false);
    }

    private void storeAlarmRepeat(boolean repeat) {
        SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ALARM_REPEAT_KEY, repeat);
        editor.commit();
    }

    private boolean stopBackupAlarm() {
        boolean stopped = false;
        if (backupAlertPlayer != null) {
            if (backupAlertPlayer.isPlaying()) {
                backupAlertPlayer.stop();
            }

            // release frees the player's native resources, and nulling the field makes the next
            // playBackupAlert create a fresh player.
            backupAlertPlayer.release();
            backupAlertPlayer = null;
            stopped = true;
        }
        return stopped;
    }

    private void playBackupAlert() {
        // An existing player is reset to its idle state so setDataSource can be called on it
        // again.
        if (backupAlertPlayer == null) {
            backupAlertPlayer = new MediaPlayer();
        } else {
            backupAlertPlayer.reset();
        }

        try {
            AssetFileDescriptor fd = getAssets().openFd("alarmclock.mp3");
            backupAlertPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor can be closed once setDataSource has taken its offset and length.
            fd.close();

            backupAlertPlayer.prepare();
            // Loops until stopAlarm or onDestroy calls stopBackupAlarm; any failure while loading
            // leaves no sound and is ignored.
            backupAlertPlayer.setLooping(true);
            backupAlertPlayer.start();
        } catch (Exception e) {
        }
    }


    private void registerReceiver() {
        // Only STREAM_RESULT broadcasts in the default category reach the receiver.
        IntentFilter filter = new IntentFilter(StreamResultReceiver.STREAM_RESULT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new StreamResultReceiver();
        registerReceiver(receiver, filter);
    }


    /**
     * An inner class so it can call playBackupAlert and clear the activity's receiver field.
     */
    public class StreamResultReceiver extends BroadcastReceiver {
        public static final String STREAM_RESULT = "com.satellitemedia.intent.action.STREAM_RESULT";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Fall back to the bundled alert sound if the live stream failed to start
            boolean successful = intent.getBooleanExtra(LiveStreamService.PLAY_SUCCEDED, false);
            // A missing PLAY_SUCCEDED extra counts as failure.
            if ( !successful )
                playBackupAlert();
            // Handles a single result; nulling the field keeps onDestroy from unregistering it a
            // second time, which would throw.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
