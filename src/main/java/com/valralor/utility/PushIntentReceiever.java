/*
 * Handles broadcasts from the push library. Every action is logged, and only the
 * notification-opened action launches MainActivity; any other action has no further effect.
 */
package com.valralor.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.push.PushManager;
import com.valralor.application.MainActivity;

/**
 * Receives the Urban Airship push broadcasts. Opening a notification starts the app; the other
 * actions are only logged.
 */
public class PushIntentReceiever extends BroadcastReceiver {

	private static final String TAG = PushIntentReceiever.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "onReceive --> action: " + action);

		// The constant comes first in equals, so a broadcast whose getAction returns null is
		// simply ignored.
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// A receiver has no task of its own, so the activity needs a new one.
			Intent launch = new Intent(context, MainActivity.class);
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
