package com.valralor.audio;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valralor.audio.LiveStreamService.LiveStreamServiceListener;

public class LiveStreamServiceBinder {

	protected static LiveStreamServiceBinder instance = null;	
	private LiveStreamService service = null;
	private boolean bound = false;
	private LiveStreamServiceListener listener = null;

	/**
	 * The listener from bind() is held only until the connection arrives, then handed to the
	 * service and cleared.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			service = ((LiveStreamService.LiveStreamBinder)iBinder).getService();

			bound = true;

			if (listener != null) {
				service.setListener(listener);
			}

			listener = null;
		}

		public void onServiceDisconnected(ComponentName className) {
			// The binding stays until unbind; the service comes back through onServiceConnected.
			service = null;
		}
	};


	/**
	 * Default constructor.
	 */
	protected LiveStreamServiceBinder() { }


	/**
	 * Lazily created single instance shared by all callers.
	 */
	public static LiveStreamServiceBinder getInstance() {
		if (instance == null) {
			instance = new LiveStreamServiceBinder();
		}

		return instance;
	}


	public void startAndBind(Context context, 
			LiveStreamServiceListener listener,
			boolean preroll) {

		start(context, preroll);  // start the service

		bind(context, listener);  // bind the service
	}


	public void start(Context context, boolean preroll) {
		Intent intent = new Intent(context, LiveStreamService.class);
		intent.putExtra(LiveStreamService.PREROLL_KEY, preroll);

		context.startService(intent);  // start player service
	}


	public void bind(Context context, LiveStreamServiceListener listener) {
		// Before the connection arrives, the listener is stored for onServiceConnected. Once
		// connected, it goes to the service directly. bound is set from the request on, so an
		// unbind before the connection still unbinds.
		if (!bound) {
			this.listener = listener;

			bound = context.bindService(new Intent(context, LiveStreamService.class), 
					connection, 
					Context.BIND_AUTO_CREATE);
		} else if (service != null) {
			service.setListener(listener);
			this.listener = null;
		} else {
			this.listener = listener;
		}
	}
	
	
	/**
	 * Unbind and stop the service.
	 * @param context
	 */
	public void unbindAndStop(Context context) {
		// Unbinding first detaches the listener, so the stop() that runs in onDestroy reports to
		// no one.
		unbind(context);
		stop(context);
	}


	public void unbind(Context context) {
		if (service != null) {
			// The service keeps no reference to the listener after it unbinds.
			service.setListener(null);  // ensure to release the listener
		}

		listener = null;  // a pending listener is never handed over once unbound

		if (bound) {
			try {
				// The bound flag is cleared before unbindService, so the state is reset even if
				// that call throws.
				bound = false;

				context.unbindService(connection);

				service = null;
			} catch (Exception e) {
				bound = false;
				service = null;
			}
		}
	}
	
	
	public void switchStreamQuality() {
		if (service != null) {
			service.switchStreamQuality();
		}
	}
	
	
	public void regionChanged() {
		if (service != null) {
			service.regionChanged();
		}
	}


	public void stop(Context context) {
		if (isServiceRunning(context)) {
			try {
				context.stopService(new Intent(context, LiveStreamService.class));
			} catch (Exception e) { }
		}
	}


	public static boolean isServiceRunning(Context context) {
		boolean value = false;

		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Matches on the literal class name; moving or renaming LiveStreamService requires
			// changing this string.
			if ("com.valralor.audio.LiveStreamService".equals(serviceInfo.service.getClassName())) {
				value = true;

				break;
			}
		}

		return value;
	}
	
	
	/**
	 * Returns false when not connected to the service, in which case nothing was stopped.
	 */
	public boolean forceStop() {
		boolean value = false;
		
		if (service != null) {
			service.forceStop();
			value = true;
		}
		
		return value;
	}
}
