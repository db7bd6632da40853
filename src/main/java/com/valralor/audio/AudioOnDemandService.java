/*
 * Plays an on-demand audio item in a foreground service, optionally preceded by a preroll ad.
 * Start intents are queued to a worker HandlerThread and handled one at a time by onHandleIntent.
 * Each intent either pauses playback or stores the item, sets the first state and calls start().
 * The state field drives the flow: start() fetches the preroll, update() receives the answer and
 * loads the preroll player or skips ahead, and prerollComplete() hands over to the stream player.
 * Every state change goes through notifyPlayerState, which refreshes the ongoing notification and
 * reports a coarser state to the listener set through setListener.
 */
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

import com.valralor.application.MainActivity;
import com.valralor.doubleclick.AVPreroll;
import com.valralor.doubleclick.DartImpUrlTask;
import com.valralor.library.R;
import com.valralor.network.RemoteData;
import com.valralor.utility.Utility;
import com.tekle.oss.android.audio.VolumeControl;

import java.util.Observable;
import java.util.Observer;

public class AudioOnDemandService extends Service implements Observer, AudioManager.OnAudioFocusChangeListener {
	
	/**
	 * Internal player states held in state. notifyPlayerState maps them onto the listener's
	 * coarser AOD_ values; the two pending states reach neither the notification nor the listener.
	 */
	public static final int AOD_PrerollPending=0;
	public static final int AOD_WaitingForPreroll=1;
	public static final int AOD_PrerollLoading=2;
	public static final int AOD_PrerollPlaying=3;
	
	public static final int AOD_StreamPending=5;
	public static final int AOD_StreamLoading=6;
	public static final int AOD_StreamPlaying=7;
	
	public static final int AOD_PlayerStopped=8;
	public static final int AOD_PlayerError=9;
	public static final int AOD_PlayerForcedStop=10;

	public static final int AOD_PrerollPaused=11;
	public static final int AOD_StreamPaused=12;
	
	/**
	 * Id shared by startForeground and every updateNotification call, so each update replaces the
	 * foreground notification instead of adding another one.
	 */
	private static final int ONGOING_NOTIFICATION = 1707;
	
	private WifiManager.WifiLock wifiLock = null;
	private MediaPlayer prerollPlayer;
	private MediaPlayer streamPlayer=null;
	/**
	 * Worker looper and its handler, created in onCreate; onDestroy quits the looper, which ends
	 * the thread's message loop.
	 */
	private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;
    
    private AVPreroll preroll=null;
    private int state;
    /**
     * Item from the latest play intent; its URL feeds the stream player and its notification text
     * is shown while playing.
     */
    private AudioOnDemandPlayerItem item;
    private AudioOnDemandServiceListener listener=null;
    
    public final static String PREROLL_KEY="com.valralor.audio.AudioOnDemandService.Preroll";
    public final static String AOD_ITEM_KEY="com.valralor.audio.AudioOnDemandService.AODItem";
    public final static String PAUSE_SERVICE_KEY="com.valralor.audio.AudioOnDemandService.Pause";
    
	private Notification ongoingNotification;
	private PendingIntent pendingIntent;
	
    private final IBinder binder = new AudioOnDemandBinder(); 
    
    /**
     * Returns the service object itself, so only clients in the same process can use it, by
     * casting the IBinder as AudioOnDemandServiceBinder does.
     */
    public class AudioOnDemandBinder extends Binder {
        AudioOnDemandService getService() { 
            return AudioOnDemandService.this;
        }
    }

    private String name="Audio On Demand Service";

	@Override
    public void onCreate() {
		super.onCreate();

		acquireWifiLock();

		// The worker thread serializes intent handling; public control methods called through the
		// binder run on the caller's thread instead.
		HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
		thread.start();
    	
		serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
        // The intent is posted rather than handled here, so onHandleIntent runs on the worker
        // thread in arrival order.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Foreground status is entered before any work, using the buffering notification that
		// later updates modify; with START_NOT_STICKY the system does not recreate the service
		// after killing it unless start intents are pending.
		startForeground(ONGOING_NOTIFICATION, getOngoingNotification());
        onStart(intent, startId);
        return START_NOT_STICKY;
	}
	
	protected void onHandleIntent(Intent intent) {
		if(intent!=null){
			// A pause request that finds nothing playing stops the service, e.g. a pause sent
			// while still in WaitingForPreroll.
			if(intent.getBooleanExtra(PAUSE_SERVICE_KEY, false)){
				if(!pause()){
					stopSelf();
				}
			}else{
				item=(AudioOnDemandPlayerItem) intent.getSerializableExtra(AOD_ITEM_KEY);

				// A missing extra counts as true, so the preroll is played unless the intent
				// explicitly disables it.
				if(intent.getBooleanExtra(PREROLL_KEY, true)){
					state=AOD_PrerollPending;
				}else{
					state=AOD_StreamPending;
				}
				
				start();
			}
		}
	}
	
	@Override
    public void onDestroy(){
		stop();
		if(preroll!=null) preroll.deleteObserver(this); // a late preroll answer must not start the stream
		releaseWifiLock();
		
		serviceLooper.quit();
	}

	private void stop(){
		stopPrerollPlayer();
		stopStreamPlayer();
		
		state=AOD_PlayerStopped;
		notifyPlayerState(false);
	}
	
	/**
	 * Only the two pending states do anything. The preroll branch ends after requesting the ad,
	 * and playback continues when update() receives the answer.
	 */
	private void start(){
		switch(state){
			case AOD_PrerollPending:
				state=AOD_WaitingForPreroll;
				notifyPlayerState(false);
				getPreroll();
				break;
			case AOD_StreamPending:
				state=AOD_StreamLoading;
				notifyPlayerState(false);
				initilizeStreamPlayer();
			default: break;
		}
	}
	
	/**
	 * With a listener bound, the players are left in place and the listener receives AOD_ERROR;
	 * with none, both players are released and the error notification is shown instead.
	 */
	private void error(){
		state=AOD_PlayerError;
		
		if(listener==null){
			stopPrerollPlayer();
			stopStreamPlayer();
		}
		
		notifyPlayerState(false);
	}
	
	/**
	 * Handled like error() but reports AOD_FORCED_STOP, and the notification text is left
	 * unchanged.
	 */
	public void forceStop(){
		state=AOD_PlayerForcedStop;
		
		if(listener==null){
			stopPrerollPlayer();
			stopStreamPlayer();
		}
		
		notifyPlayerState(false);
	}
	
	public boolean forceStopIfPaused() {
		if(state==AOD_PrerollPaused || state==AOD_StreamPaused){
			forceStop();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true only when a player was playing, even if pausing it threw. On such a failure the
	 * player is released and the state falls back to pending, so start() would rebuild that phase
	 * from scratch.
	 */
	public boolean pause(){
		boolean result=(state==AOD_PrerollPlaying || state==AOD_StreamPlaying);

		if(state==AOD_PrerollPlaying){
			try{
				prerollPlayer.pause();
				state=AOD_PrerollPaused;
			}catch(Exception ex){
				stopPrerollPlayer();
				state=AOD_PrerollPending;
			}
			
			notifyPlayerState(false);
			result=true;
		}else if(state==AOD_StreamPlaying){
			try{
				streamPlayer.pause();
				state=AOD_StreamPaused;
			}catch(Exception ex){
				stopStreamPlayer();
				state=AOD_StreamPending;
			}
			
			notifyPlayerState(false);
			result=true;
		}
		
		return result;
	}
	
	/**
	 * Only paused states resume. If restarting the paused player throws, the state returns to
	 * pending and start() begins that phase again: a preroll fetches a new ad, a stream is
	 * prepared again from the beginning.
	 */
	public void resume(){
		if(state==AOD_PrerollPaused){
			try{
				prerollPlayer.start();
				state=AOD_PrerollPlaying;
			}catch(Exception ex){
				state=AOD_PrerollPending;
				start();
			}
		}else if(state==AOD_StreamPaused){
			try{
				streamPlayer.start();
				state=AOD_StreamPlaying;
			}catch(Exception ex){
				state=AOD_StreamPending;
				start();
			}
		}

		// Sent in every case, so a call in a non-paused state just re-reports the current state.
		notifyPlayerState(false);
	}
	
	public AudioOnDemandPlayerItem getItem(){
		return item;
	}
	
	//WifiLock
	private void acquireWifiLock(){
		// The lock is created once and kept; the isHeld check keeps a repeated call from acquiring
		// it twice.
		if(wifiLock==null){
			WifiManager wman=(WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock=wman.createWifiLock(WifiManager.WIFI_MODE_FULL, "lswifilock");
		}
		
	    if(!wifiLock.isHeld()){
	    	wifiLock.acquire();
	    }
	}
	
	private void releaseWifiLock(){
		if(wifiLock != null){
			if(wifiLock.isHeld()){
				wifiLock.release();
				wifiLock = null;
			}
		}
	}
	
	//Stream Media Player
	private void initilizeStreamPlayer(){
		// stopStreamPlayer releases and nulls any previous player, so the block below always
		// builds a fresh player with its listeners.
		stopStreamPlayer();
		
		if(streamPlayer == null){
			streamPlayer = new MediaPlayer();
			streamPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			streamPlayer.setWakeMode(getBaseContext(), PowerManager.PARTIAL_WAKE_LOCK);
	
			streamPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				public void onPrepared(MediaPlayer mp){
					// Playback starts only if the state is still StreamLoading, so a stop or error
					// during preparation leaves the prepared player idle.
					if(state==AOD_StreamLoading){
						startStreamPlayer();
					}
				}
			});
			
			streamPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					AudioOnDemandService.this.error();
					// Handled, so the completion listener does not rewind the failed player.
					return true;
				}
			});
			
			streamPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The stream rewinds and, being in StreamPlaying, pause() moves it to
					// StreamPaused, so a later resume plays from the start.
					streamPlayer.seekTo(0);
					pause();
				}
			});
		}
		
		try {
			streamPlayer.setDataSource(item.getAudioURL());
		} catch (Exception e) {
			error();
		} 
		
		// state is checked again because error() above may have left StreamLoading after a
		// rejected URL; then nothing is prepared.
		if(state==AOD_StreamLoading){
			try{
				streamPlayer.prepareAsync();
			}catch(Exception ex){}
		}
	}
	
	private void startStreamPlayer(){
		notifyMediaPlayer(streamPlayer);
		state=AOD_StreamPlaying;
		// Audio focus is requested before start(). A refusal reports an error through error(), and
		// the player is not started.
		requestAudioFocus();
		if(state==AOD_PlayerError) return;
		streamPlayer.start();
		notifyPlayerState(false);
	}
	
	/**
	 * The listener is told to drop the player before it is released, and audio focus is given up
	 * each time a player is torn down.
	 */
	private void stopStreamPlayer(){
		if(streamPlayer!=null){
			if(streamPlayer.isPlaying()){
				streamPlayer.stop();
			}
			notifyClearMediaPlayer(streamPlayer);
			streamPlayer.release();
			streamPlayer = null;
			abandonAudioFocus();
		}
	}
	
	//DFP Preroll
	protected AVPreroll initPreroll(){
		// Protected factory, so a subclass can supply a different AVPreroll.
		return AVPreroll.audio("player", "station");
	}
	
	private void getPreroll(){
		preroll=initPreroll();
		// The observer is registered before populate() so that an answer delivered during populate
		// still reaches update().
		preroll.addObserver(this);
		preroll.populate();
	}
	
	/**
	 * This is called by the AVPreroll observable. A preroll that is not ready sends the flow on to
	 * the stream. An answer that comes after a stop, an error or another start starts nothing.
	 */
	public void update(Observable observable, Object data) {
		
		switch(state){
			case AOD_PrerollPending:
				// In PrerollPending a failed preroll only marks the stream as next; nothing is
				// started until start() runs.
				if(preroll.getState()!=RemoteData.RemoteData_Populated){
					state=AOD_StreamPending;
				}
				break;
			case AOD_WaitingForPreroll:
				if(preroll.getState()==RemoteData.RemoteData_Populated){
					initilizePrerollPlayer();
				}else{
					// prerollComplete(true) goes straight to the stream without telling the
					// listener a preroll completed.
					prerollComplete(true);
				}
				break;
			default:
				break;
		}
	}
	
	//Preroll Media Player
	private void initilizePrerollPlayer(){
		// As with the stream, the old player is released first, so a new one with fresh listeners
		// is built each time.
		stopPrerollPlayer();
		
		if(prerollPlayer == null){
			prerollPlayer = new MediaPlayer();
			prerollPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			prerollPlayer.setWakeMode(getBaseContext(), PowerManager.PARTIAL_WAKE_LOCK);
	
			prerollPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				public void onPrepared(MediaPlayer mp){
					if(state==AOD_PrerollLoading){
						startPrerollPlayer();
					}
				}
			});
			
			prerollPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				public boolean onError(MediaPlayer mp, int what, int extra) {
					AudioOnDemandService.this.prerollComplete(true);
					return false;
				}
			});
			
			prerollPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					AudioOnDemandService.this.prerollComplete(false);
				}
			});
		}
		
		// A rejected URL runs prerollComplete(true), which switches to StreamLoading and starts
		// the stream, so the state check below skips preparing the preroll. Example:
		// WaitingForPreroll, setDataSource throws, state becomes StreamLoading, prepareAsync is
		// not called.
		try {
			prerollPlayer.setDataSource(preroll.getPrerollUrl());
		} catch (Exception e) {
			prerollComplete(true);
		} 
		
		if(state==AOD_WaitingForPreroll){
			state=AOD_PrerollLoading;
			
			try{
				prerollPlayer.prepareAsync();
				
				// The impression task is launched only when prepareAsync returned without throwing
				// and the preroll has an impression URL.
				if(preroll.getDartImpUrl()!=null){
					Utility.startAsyncTaskWithWorkaroudToFixItsStartDelayBug(new DartImpUrlTask(), preroll.getDartImpUrl());
				}
			}catch(Exception ex){}
		}
	}
	
	private void stopPrerollPlayer(){
		if(prerollPlayer!=null){
			if(prerollPlayer.isPlaying()){
				prerollPlayer.stop();
			}
			notifyClearMediaPlayer(prerollPlayer);
			prerollPlayer.release();
			prerollPlayer = null;
			abandonAudioFocus();
		}
	}
	
	private void startPrerollPlayer(){
		notifyMediaPlayer(prerollPlayer);
		state=AOD_PrerollPlaying;
		requestAudioFocus();
		if(state==AOD_PlayerError) return;
		prerollPlayer.start();
		notifyPlayerState(false);
	}
	
	/**
	 * Only a normal finish tells the listener the preroll completed. The stream then starts,
	 * except for a failure in PrerollPending, where only StreamPending is set and a later start()
	 * picks the stream.
	 */
	private void prerollComplete(boolean error){
		if(!error){
			notifyPrerollComplete();
		}
		
		stopPrerollPlayer();
		
		if(state==AOD_PrerollPending && error){
			state=AOD_StreamPending;
		}else{
			state=AOD_StreamLoading;
			initilizeStreamPlayer();
			notifyPlayerState(false);
		}
	}
	
	//Notifications
	public void setListener(AudioOnDemandServiceListener listener){
		// The new listener gets the current state without the notification being touched and,
		// while a player is playing or paused, that player. Passing null just detaches, since
		// every notify helper checks for null.
		this.listener=listener;
		
		notifyPlayerState(true);

		if(state==AOD_PrerollPlaying || state==AOD_PrerollPaused){
			notifyMediaPlayer(prerollPlayer);
		}else if(state==AOD_StreamPlaying||state==AOD_StreamPaused){
			notifyMediaPlayer(streamPlayer);
		}
	}
	
	private void notifyPrerollComplete(){
		if(listener!=null){
			listener.notifyPrerollComplete();
		}
	}

	private void notifyMediaPlayer(MediaPlayer p){
		if(listener!=null){
			listener.notifyMediaPlayer(p,true);
		}
	}

	private void notifyClearMediaPlayer(MediaPlayer p){
		if(listener!=null){
			listener.notifyMediaPlayer(p,false);
		}
	}
	
	/**
	 * isListenerChange true skips the notification and only reports to the listener. The
	 * notification shows buffering while waiting or loading, the item text while playing, and
	 * paused or error text; the error text appears only with no listener, the case where error()
	 * released the players.
	 */
	private void notifyPlayerState(boolean isListenerChange){
		if(!isListenerChange){
			switch(state){
				case AOD_WaitingForPreroll:
				case AOD_PrerollLoading:
				case AOD_StreamLoading:
					updateNotification(R.drawable.stat_notify_buffering,getResources().getString(R.string.notification_buffering),null);
					break;
				case AOD_PrerollPlaying:
				case AOD_StreamPlaying:
					updateNotification(R.drawable.stat_notify_playing,item.getNotificationText(),null);
					break;
				case AOD_PrerollPaused:
				case AOD_StreamPaused:
					updateNotification(R.drawable.stat_notify_paused,getResources().getString(R.string.notification_paused),null);
					break;
				case AOD_PlayerError:
					if(listener==null){
						updateNotification(R.drawable.stat_notify_error,getResources().getString(R.string.notification_error),null);
					}
					break;
			}
		}
		
		if(listener!=null){
			switch(state){
				case AOD_WaitingForPreroll:
				case AOD_PrerollLoading:
				case AOD_StreamLoading:
					listener.notifyPlayerState(AudioOnDemandServiceListener.AOD_PROCESSING);
					break;
				case AOD_PrerollPlaying:
				case AOD_StreamPlaying:
					listener.notifyPlayerState(AudioOnDemandServiceListener.AOD_PLAYING);
					break;
				case AOD_PlayerStopped:
					listener.notifyPlayerState(AudioOnDemandServiceListener.AOD_STOPPED);
					break;
				case AOD_PlayerError:
					listener.notifyPlayerState(AudioOnDemandServiceListener.AOD_ERROR);
					break;
				case AOD_PlayerForcedStop:
					listener.notifyPlayerState(AudioOnDemandServiceListener.AOD_FORCED_STOP);
					break;
				case AOD_PrerollPaused:
				case AOD_StreamPaused:
					listener.notifyPlayerState(AudioOnDemandServiceListener.AOD_PAUSED);
					break;
			}
		}
	}
	
	@Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
	
	public static interface AudioOnDemandServiceListener{
		public static final int AOD_STOPPED=0;
		public static final int AOD_PROCESSING=1;
		public static final int AOD_PLAYING=2;
		public static final int AOD_ERROR=3;
		public static final int AOD_FORCED_STOP=4;
		public static final int AOD_PAUSED=5;
		
		public void notifyMediaPlayer(MediaPlayer p,boolean add);
		public void notifyPrerollComplete();
		public void notifyPlayerState(int state);
	}
	
	private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	AudioOnDemandService.this.onHandleIntent((Intent)msg.obj);
        }
    }

	/**
	 * A refusal goes through error(), which is why both start methods check for AOD_PlayerError
	 * right after this call.
	 */
	private void requestAudioFocus(){
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			error();
		}
	}
	
	private void abandonAudioFocus(){
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(this);
	}
	
	/**
	 * Regaining focus leaves duck mode and resumes a paused player. A permanent loss counts as an
	 * error unless already paused. A transient loss pauses, or force-stops when nothing was
	 * playing. Ducking lowers volume through the shared VolumeControl.
	 */
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
        	if(VolumeControl.sharedVolumeControl().inLowVolumeMode()){
        		VolumeControl.sharedVolumeControl().exitLowVolumeMode();
        	}
        	if(state==AOD_PrerollPaused || state==AOD_StreamPaused){
        		resume();
        	}
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
        	if(state!=AOD_PrerollPaused && state!=AOD_StreamPaused){
        		error();
        	}
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        	if(!pause()){
        		forceStop();
        	}
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        	VolumeControl.sharedVolumeControl().enterLowVolumeMode();
            break;
		}
	}
	
	/**
	 * Mutates the single notification built by getOngoingNotification, so it relies on
	 * onStartCommand having run first.
	 */
	private void updateNotification(int icon, String message, String tickerText) {
		ongoingNotification.tickerText = tickerText;
		ongoingNotification.icon = icon;
	    ongoingNotification.when = 0;

	    ongoingNotification.setLatestEventInfo (
	      getApplicationContext(), getResources().getString(R.string.notification_title),message, pendingIntent);

	    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(ONGOING_NOTIFICATION, ongoingNotification);
	}
	
	/**
	 * The pending intent reopens MainActivity as single top with LAUNCH_TO_STREAM set, and
	 * FLAG_UPDATE_CURRENT makes an existing pending intent take these extras. FLAG_ONGOING_EVENT
	 * keeps the user from clearing the notification.
	 */
	private Notification getOngoingNotification() {
		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra(MainActivity.LAUNCH_TO_STREAM, true);
        
        pendingIntent=PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        ongoingNotification = new Notification();

		ongoingNotification.when = 0;
		ongoingNotification.icon = R.drawable.stat_notify_buffering;

		ongoingNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		ongoingNotification.setLatestEventInfo(context, getResources().getString(R.string.notification_title),getResources().getString(R.string.notification_buffering),pendingIntent);
		
		return ongoingNotification;
    }
}
