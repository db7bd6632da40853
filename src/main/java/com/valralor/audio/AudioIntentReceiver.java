/*
 * Stops audio when the system sends ACTION_AUDIO_BECOMING_NOISY, for example when headphones are
 * unplugged; every other action is ignored. The live stream is stopped outright, while on-demand
 * audio is paused where possible, so it can be resumed. Both helpers are public and static for use
 * elsewhere.
 */
package com.valralor.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class AudioIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// Notify services
			stopLiveStream(context);
			stopAudioOnDemand(context);
		}
	}

	public static void stopLiveStream(Context context) {
		// Asks the binder first; stopService is the fallback only when forceStop returns false.
		// Any exception from it is discarded.
		if(LiveStreamServiceBinder.isServiceRunning(context)) {
			if(!LiveStreamServiceBinder.getInstance().forceStop()) {
				try {
					// Stop the service!
					context.stopService(new Intent(context, LiveStreamService.class));
				} catch(Exception e) { }
			}
		}
	}
	
	public static void stopAudioOnDemand(Context context) {
		if(AudioOnDemandServiceBinder.isServiceRunning(context)) {
			// Don't cancel the player notification, just pause the playback (allows them to tell us to play
			// if they want).
			if(!AudioOnDemandServiceBinder.getInstance().pause()) {
				// The fallbacks get harsher in turn: pause through the binder, then forceStop,
				// then a start intent carrying the pause flag, and finally stopService if starting
				// fails.
				if(!AudioOnDemandServiceBinder.getInstance().forceStop()) {
					try {
						Intent intent = new Intent(context, AudioOnDemandService.class);
						intent.putExtra(AudioOnDemandService.PAUSE_SERVICE_KEY, true);

						context.startService(intent);					
					} catch(Exception e) {
						try {
							// Stop the service!
							context.stopService(new Intent(context, AudioOnDemandService.class));					
						} catch(Exception e2) { }
					}		
				}			
			}
		}
	}
}
