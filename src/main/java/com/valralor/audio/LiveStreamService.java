package com.valralor.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.valralor.alarm.AlarmActivity;
import com.valralor.application.Config;
import com.valralor.application.MainActivity;
import com.valralor.doubleclick.AVPreroll;
import com.valralor.doubleclick.DartImpUrlTask;
import com.valralor.library.R;
import com.valralor.network.RemoteData;
import com.valralor.utility.Utility;
import com.tekle.oss.android.audio.VolumeControl;

import java.util.Observable;
import java.util.Observer;

/**
 * State codes run from preroll through stream to terminal states; 4 is not used. Only the
 * listener's LS_ values below are reported outside the service.
 */
public class LiveStreamService extends Service implements Observer, AudioManager.OnAudioFocusChangeListener {

	public static final int LS_PrerollPending = 0;
	public static final int LS_WaitingForPreroll = 1;
	public static final int LS_PrerollLoading = 2;
	public static final int LS_PrerollPlaying = 3;
	public static final int LS_StreamPending = 5;
	public static final int LS_StreamLoading = 6;
	public static final int LS_StreamPlaying = 7;
	public static final int LS_PlayerStopped = 8;
	public static final int LS_PlayerError = 9;
	public static final int LS_PlayerForcedStop = 10;
	
	public static final String PREROLL_KEY = "com.valralor.audio.LiveStreamService.Preroll";
	
	private static final int ONGOING_NOTIFICATION = 1707;
	
	public static final String PLAY_SUCCEDED = "com.valralor.audio.LiveStreamService.Succeded";
	
	/**
	 * Public interface for integrating and communicating with this service.
	 */
	public interface LiveStreamServiceListener {
		// status fields
		
		int LS_STOPPED = 0;
		int LS_PROCESSING = 1;
		int LS_PLAYING = 2;
		int LS_ERROR = 3;
		int LS_FORCED_STOP = 4;
		
		
		void notifyMediaPlayer(MediaPlayer mediaPlayer, boolean playing);
		
		
		void notifyPrerollComplete();
		
		
		void notifyPlayerState(int status);
	}
	
	
	/**
	 * Handler that passes start intents to <code>onHandleIntent</code>
	 * on the worker thread.
	 */
	private final class ServiceHandler extends Handler {
		
		/**
		 * Parameterized constructor.
		 * @param looper
		 */
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			onHandleIntent((Intent)message.obj);
		}
	}
	
	
	/**
	 * Binder for accessing a <code>LiveStreamService</code>.
	 */
	public class LiveStreamBinder extends Binder {
		
		/**
		 * Get the currently bound service.
		 * @return LiveStreamService
		 */
		LiveStreamService getService() {
			return LiveStreamService.this;
		}
	}
	
	
	// audio stream players
	private MediaPlayer prerollPlayer; 
	private MediaPlayer streamPlayer;
	
	// internal preroll object
	private AVPreroll preroll;
	
	// service state
	private int state;
	
	// service binder interface
	private final IBinder binder;
	
	// instance of the liveStreamServiceListener
	private LiveStreamServiceListener listener;
	
	// worker thread handler for start intents
	private volatile Looper serviceLooper;
	private volatile ServiceHandler serviceHandler;
	
	// opens the main activity from the notification
	private PendingIntent pendingIntent;
	
	private Notification ongoingNotification;
	
	private WifiManager.WifiLock wifiLock = null;
	
	// current audio stream data source
	private String dataSource;
	
	// broadcast pending flag
	private boolean broadcastPending;
	
	private String name = "Live Stream Service";
	
	
	/**
	 * Default constructor.
	 */
	public LiveStreamService() {
		super();
		streamPlayer = null;
		preroll = null;
		listener = null;
		dataSource = null;
		broadcastPending = false;
		binder = new LiveStreamBinder();
	}
	
	
	// service implementation
	
	@Override 
	public void onCreate() { 
		super.onCreate();
		
		acquireWifiLock();
		
		HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
		thread.start();
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
	}
	
	
	/**
	 * Queues the intent on the worker looper, so onHandleIntent runs off the main thread, one
	 * intent at a time, in arrival order.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Message message = serviceHandler.obtainMessage();
		message.arg1 = startId;
		message.obj = intent;
		serviceHandler.sendMessage(message);
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Goes into the foreground before the intent is queued. This also creates
		// ongoingNotification, which updateNotification needs before it runs.
		startForeground(ONGOING_NOTIFICATION, getOngoingNotification());

		onStart(intent, startId);
		
		// After the process is killed the service is not restarted. A null intent is still handled
		// below by going straight to the stream.
		return START_NOT_STICKY;
	}
	
	
	/**
	 * Choose whether to start with the preroll or the stream, then start.
	 * @param intent
	 */
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			broadcastPending = true;
			
			// A missing extra counts as true, so the preroll is tried by default.
			if (intent.getBooleanExtra(PREROLL_KEY, true)) {
				state = LiveStreamService.LS_PrerollPending;
			} else {
				state = LiveStreamService.LS_StreamPending;
			}
		} else {
			// A null intent leaves broadcastPending unchanged, so no result is broadcast for it.
			state = LiveStreamService.LS_StreamPending;
		}
		
		start();
	}
	
	
	@Override
	public void onDestroy() {
		stop();  // stop the media player
		if (preroll != null) preroll.deleteObserver(this);  // a late preroll answer must not start the stream
		
		releaseWifiLock();

		// Ends the worker thread that was created in onCreate.
		serviceLooper.quit();
	}
	
	
	/**
	 * Stop both players and enter the stopped state.
	 */
	private void stop() {
		stopPrerollPlayer();  // stop the preroll player
		stopStreamPlayer();   // stop the stream player

		state = LS_PlayerStopped;
		
		notifyPlayerState(false);
	}
	
	
	/**
	 * Start the stream process; preroll -if applicable- is applied
	 *  before the actual stream.
	 */
	private void start() {
		switch (state) {
			case LS_PrerollPending:
				state = LS_WaitingForPreroll;

				notifyPlayerState(false);
				
				getPreroll();  // fetch preroll
				break;
				
			case LS_StreamPending:
				state = LS_StreamLoading;
				
				notifyPlayerState(false);
				
				initilizeStreamPlayer();  // initilize stream player
				break;
				
			default:
				break;
		}
	}
	
	
	/**
	 * Jump out of any operation and enter the forced stop state.
	 */
	public void forceStop() {
		// While a listener is attached, the players are left for it to stop or unbind. They are
		// released here only when nobody is listening.
		state = LS_PlayerForcedStop;

		if (listener == null) {
			stopPrerollPlayer();
			stopStreamPlayer();
		}

		notifyPlayerState(false);
	}
	

	// wifi lock helpers
	private void acquireWifiLock() {
		if (wifiLock == null) {
			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "lswifilock");
		}

		if (!wifiLock.isHeld()) wifiLock.acquire();
	}


	private void releaseWifiLock() {
		// The lock field is cleared only after a held lock is released. acquireWifiLock reuses any
		// lock that is still set.
		if ((wifiLock != null) && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}
	}
	
	
	// stream player helpers
	
	private void initilizeStreamPlayer() {
		// This always releases and nulls streamPlayer, so a fresh player is built on every call.
		stopStreamPlayer();  // stop any player

		if (streamPlayer == null) {
			// create a new player and initilize the data source
			streamPlayer = new MediaPlayer();
			streamPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			streamPlayer.setWakeMode(getBaseContext(), PowerManager.PARTIAL_WAKE_LOCK);

			streamPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				public void onPrepared(MediaPlayer player) {
					// A prepare that finishes after the state has moved on, such as a forced stop
					// or an error, is ignored.
					if (state == LS_StreamLoading) {
						if (streamPlayer != null) { 
							startStreamPlayer();
						} else {
							error();  // prepared too late
						}
					}
				}
			});

			streamPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				public boolean onError(MediaPlayer player, int what, int extra) {
					error();  // stop with the error
					
					// No completion listener is set on the stream player.
					return false;
				}
			});
		}
		
		try {
			streamPlayer.setDataSource(getDataSource());
		} catch (Exception e) {
			error();
		}
		
		// A failed setDataSource has already moved the state to LS_PlayerError, so this check
		// skips prepareAsync.
		if (state == LS_StreamLoading) {
			try {
				streamPlayer.prepareAsync(); // prepair the stream async for playback
			} catch (Exception e) { }
		}
	}
	
	
	private void startStreamPlayer() {
		// The listener gets the player before playback begins, so it can attach to it.
		notifyMediaPlayer(streamPlayer);  // offer the mediaPlayer to the listener

		state = LS_StreamPlaying;
		
		requestAudioFocus();
		
		// A refused focus has already reported the error; the player is not started
		if (state == LS_PlayerError) return;
		
		streamPlayer.start();
		
		sendBroadcast(true);

		notifyPlayerState(false);
	}
	
	
	private void stopStreamPlayer() {
		if (streamPlayer != null) {
			if (streamPlayer.isPlaying()) streamPlayer.stop();
			
			// The listener is told to drop the player before release() makes it unusable.
			notifyClearMediaPlayer(streamPlayer);
			
			streamPlayer.release();
			streamPlayer = null;
			
			abandonAudioFocus();
		}
	}
	
	
	private void error() {
		// Broadcasts failure only if this start intent has not broadcast yet.
		sendBroadcast(false);
		
		state = LS_PlayerError;

		// As in forceStop, players are released only when no listener is attached.
		if (listener == null) {
			stopPrerollPlayer();
			stopStreamPlayer();
		}

		notifyPlayerState(false);
	}
	
		
	// preroll player helpers
	
	private void getPreroll() {
		preroll = AVPreroll.audio("player", "station");
		preroll.addObserver(this);
		preroll.populate();
	}

	
	/**
	 * Any other preroll update goes straight to the stream with error=true, so no preroll-complete
	 * callback is made. An update outside LS_WaitingForPreroll (after a stop) starts nothing.
	 */
	public void update(Observable observable, Object data) {
		if (state == LS_WaitingForPreroll && preroll.getState() == RemoteData.RemoteData_Populated) {
			initilizePrerollPlayer();
		} else if (state == LS_WaitingForPreroll) {
			prerollComplete(true);
		}

	}
	
	
	private void initilizePrerollPlayer() {
		stopPrerollPlayer();  // stop any player
		
		if (prerollPlayer == null) {
			// create a new player and initilize the data source
			prerollPlayer = new MediaPlayer();
			prerollPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			prerollPlayer.setWakeMode(getBaseContext(), PowerManager.PARTIAL_WAKE_LOCK);

			prerollPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				public void onPrepared(MediaPlayer player) {
					if (state == LS_PrerollLoading) {
						startPrerollPlayer();
					}
				}
			});

			prerollPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				public boolean onError(MediaPlayer player, int what, int extra) {
					prerollComplete(true);

					return false;
				}
			});

			prerollPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer player) {
					prerollComplete(false);
				}
			});
		}
		
		try {
			prerollPlayer.setDataSource(preroll.getPrerollUrl());
		} catch (Exception e) {
			prerollComplete(true);
		}
		
		// A failed setDataSource has already called prerollComplete, which moves the state to
		// LS_StreamLoading. This check then skips the preroll prepare.
		if (state == LS_WaitingForPreroll) {
			state = LS_PrerollLoading;

			try {
				prerollPlayer.prepareAsync(); // prepair async for playback
				
				// The impression tracker fires only if prepareAsync did not throw.
				if (preroll.getDartImpUrl() != null) {
					// fire the dartImpTracker
					Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DartImpUrlTask(), preroll.getDartImpUrl());
				}
			} catch (Exception e) { }
		}
	}
	
	
	private void stopPrerollPlayer() {
		if (prerollPlayer != null) {
			if (prerollPlayer.isPlaying()) prerollPlayer.stop();
			
			notifyClearMediaPlayer(prerollPlayer);
			
			prerollPlayer.release();
			prerollPlayer = null;
			
			abandonAudioFocus();
		}
	}
	
	
	private void startPrerollPlayer() {
		notifyMediaPlayer(prerollPlayer);  // offer the mediaPlayer to the listener

		state = LS_PrerollPlaying;
		
		requestAudioFocus();
		
		if (state == LS_PlayerError) return;
		
		prerollPlayer.start();

		notifyPlayerState(false);
	}
	
	
	/**
	 * Move on from the preroll to the stream.
	 * @param error
	 */
	private void prerollComplete(boolean error) {
		// error=true skips the listener callback but still moves on to the stream.
		if (!error) {
			notifyPrerollComplete();
		}

		stopPrerollPlayer();

		state = LS_StreamLoading;

		initilizeStreamPlayer();  // initilize stream player

		notifyPlayerState(false);
	}
	
	
	// listener notifications
	
	public void setListener(LiveStreamServiceListener listener) {
		this.listener = listener;

		// true means only the listener is updated and the notification is left alone. A null
		// listener is allowed and turns off all callbacks.
		notifyPlayerState(true);
		
		// A newly attached listener is handed the player that is playing now, for example after
		// rebinding.
		if (state == LS_PrerollPlaying) {
			notifyMediaPlayer(prerollPlayer);  // reoffer the preroll player
		} else if (state == LS_StreamPlaying) {
			notifyMediaPlayer(streamPlayer);   // reoffer the stream player
		}
	}
	
	
	private void notifyPrerollComplete() {
		if (listener != null) {
			listener.notifyPrerollComplete();
		}		
	}
	
	
	private void notifyMediaPlayer(MediaPlayer mediaPlayer) {
		if (listener != null) {
			listener.notifyMediaPlayer(mediaPlayer, true);
		}		
	}
	
	
	private void notifyClearMediaPlayer(MediaPlayer mediaPlayer) {
		if (listener != null) {
			listener.notifyMediaPlayer(mediaPlayer, false);
		}		
	}
	
	
	private void notifyPlayerState(boolean listenerOnly) {
		if (!listenerOnly) {
			// update the ongoing notification; errors are 
			// shown only when no listener is attached
			switch (state) {
				case LS_WaitingForPreroll:
				case LS_PrerollLoading:
				case LS_StreamLoading:
					updateNotification(R.drawable.stat_notify_buffering, 
							getResources().getString(R.string.notification_buffering), 
							null);
					break;
					
				case LS_StreamPlaying:
				case LS_PrerollPlaying:
					updateNotification(R.drawable.stat_notify_playing, 
							getResources().getString(R.string.notification_playing), 
							null);
					break;
					
				case LS_PlayerError:
					if (listener == null) {
						updateNotification(R.drawable.stat_notify_error, 
								getResources().getString(R.string.notification_error), 
								null);
					}
					break;
			}
		}
		
		if (listener != null) {
			// The pending states are never reported; listeners first see LS_PROCESSING.
			switch (state) {
				case LS_WaitingForPreroll:
				case LS_PrerollLoading:
				case LS_StreamLoading:
					listener.notifyPlayerState(
							LiveStreamServiceListener.LS_PROCESSING);
					break;
					
				case LS_StreamPlaying:
				case LS_PrerollPlaying:
					listener.notifyPlayerState(
							LiveStreamServiceListener.LS_PLAYING);
					break;

				case LS_PlayerStopped:
					listener.notifyPlayerState(
							LiveStreamServiceListener.LS_STOPPED);
					break;

				case LS_PlayerError:
					listener.notifyPlayerState(
							LiveStreamServiceListener.LS_ERROR);
					break;
					
				case LS_PlayerForcedStop:
					listener.notifyPlayerState(
							LiveStreamServiceListener.LS_FORCED_STOP);
					break;
			}
		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	
	// audio focus helpers
	private void requestAudioFocus() {
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(this, 
				AudioManager.STREAM_MUSIC, 
				AudioManager.AUDIOFOCUS_GAIN);

		// If focus is refused, the service enters the error state.
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			error();
		}
	}
	
	
	private void abandonAudioFocus() {
		AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
		am.abandonAudioFocus(this);
	}


	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			VolumeControl volumeControl = VolumeControl.sharedVolumeControl();
			volumeControl.enterLowVolumeMode();
			break;
			
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// A preroll is paused and later resumed. A live stream is stopped and reset, and the
			// state stays LS_StreamPlaying so that AUDIOFOCUS_GAIN knows to rebuild it.
			if (state == LiveStreamService.LS_PrerollPlaying) {
				prerollPlayer.pause();
			} else if (state == LiveStreamService.LS_StreamPlaying) {
				streamPlayer.stop();
				streamPlayer.reset();
			}
			break;
			
		case AudioManager.AUDIOFOCUS_LOSS:
			forceStop();
			break;
			
		case AudioManager.AUDIOFOCUS_GAIN:
			// volume in low volume mode, return to full volume
			VolumeControl volCtl = VolumeControl.sharedVolumeControl();
			
			// When ducking was active, regaining focus only restores the volume; playback was
			// never interrupted.
			if (volCtl.inLowVolumeMode()) {
				volCtl.exitLowVolumeMode();
			} else if (state == LiveStreamService.LS_PrerollPlaying) {
				prerollPlayer.start();
			} else if (state == LiveStreamService.LS_StreamPlaying) {
				// The live stream restarts from scratch with a new player instead of resuming.
				state = LS_StreamLoading;
				initilizeStreamPlayer();  // re-initilize stream player
			}
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Set the ongoing notification message and icon.
	 * @param icon resource
	 * @param text notification message
	 */
	private void updateNotification(int icon, String text, String tickerText) {
		// convert the action to notification icon and text
		ongoingNotification.tickerText = tickerText;
		ongoingNotification.icon = icon;
		ongoingNotification.when = 0;
		ongoingNotification.setLatestEventInfo(getApplicationContext(), 
				getResources().getString(R.string.notification_title), text, 
				pendingIntent);
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Uses the same id as startForeground, so this replaces the foreground notification in
		// place.
		notificationManager.notify(ONGOING_NOTIFICATION, ongoingNotification);
	}
	
	
	/**
	 * Get the ongoing notification.
	 * @return Notification
	 */
	private Notification getOngoingNotification() {
		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra(MainActivity.LAUNCH_TO_STREAM, true);
		
		// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with request code
		// 0.
		pendingIntent = PendingIntent.getActivity(context, 0, 
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		ongoingNotification = new Notification();
		ongoingNotification.when = 0;
        ongoingNotification.icon = R.drawable.stat_notify_buffering;
        ongoingNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        ongoingNotification.setLatestEventInfo(
        		context, 
				getResources().getString(R.string.notification_title), 
				getResources().getString(R.string.notification_buffering), 
				pendingIntent);
        
        return ongoingNotification;
	}


	/**
	 * The URL is re-read from Config on every call and cached in dataSource. regionChanged
	 * compares against that cached value.
	 */
	protected String getDataSource() {
		// fetch the latest stream URL
		dataSource = Config.getInstance().audioStream();

		return dataSource;
	}
	
	
	/**
	 * Restart the stream with the current data source.
	 */
	public void switchStreamQuality() {
		// Ignored during preroll or when stopped. The player is only reset here; start() then
		// releases it and builds a new one.
		if (state == LS_StreamLoading || state == LS_StreamPlaying) {
			if (streamPlayer != null) {
				if (streamPlayer.isPlaying()) {
					streamPlayer.stop();
				}
				
				streamPlayer.reset();
				
				abandonAudioFocus();
			}
		
			state = LS_StreamPending;
			
			start();
		}
	}
	
	
	/**
	 * Restart the stream if the data source changed.
	 */
	public void regionChanged() {
		// The old URL must be read first, because getDataSource overwrites dataSource. A null old
		// value always triggers a restart, but only while the stream is loading or playing.
		String oldDataSource = dataSource;
		String newDataSource = getDataSource();
		
		if (oldDataSource == null || !oldDataSource.equals(newDataSource)) {
			switchStreamQuality();
		}
	}
	
	
	/**
	 * Broadcast the play result once per start intent.
	 * @param succeded
	 */
	private void sendBroadcast(boolean succeded) {
		if (broadcastPending) {
			Intent liveStreamIntent = new Intent();
			liveStreamIntent.setAction(AlarmActivity.StreamResultReceiver.STREAM_RESULT);
			liveStreamIntent.addCategory(Intent.CATEGORY_DEFAULT);
			liveStreamIntent.putExtra(PLAY_SUCCEDED, succeded);
			
			sendBroadcast(liveStreamIntent);
			
			// Later successes or errors are not broadcast until a new start intent sets the flag
			// again.
			broadcastPending = false;
		}
	}
}
