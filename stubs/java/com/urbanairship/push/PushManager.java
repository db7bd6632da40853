/* Stand-in for the Urban Airship SDK's PushManager (com.urbanairship.push): a plain replacement written from this app's calls; push service is not rebuilt, deliver() hands a push to the registered receiver. */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

public class PushManager
{
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

	private static PushManager shared;

	private boolean enabled;
	private Class<? extends BroadcastReceiver> intentReceiver;
	private BasicPushNotificationBuilder notificationBuilder;

	public static synchronized PushManager shared()
	{
		if (shared == null)
			shared = new PushManager();
		return shared;
	}

	public static void enablePush()
	{
		// Only sets a flag here, while the SDK's enablePush also starts registration with the push
		// service.
		shared().enabled = true;
	}

	public boolean isPushEnabled()
	{
		return enabled;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver)
	{
		intentReceiver = receiver;
	}

	public void setNotificationBuilder(BasicPushNotificationBuilder builder)
	{
		notificationBuilder = builder;
	}

	/** Sends an explicit broadcast with the action (and alert text) to the registered receiver. */
	public void deliver(String action, String alert)
	{
		if (!enabled || intentReceiver == null)
			return;
		Context context = UAirship.shared().getApplicationContext();
		Intent intent = new Intent(action).setClass(context, intentReceiver);
		if (alert != null)
			intent.putExtra(EXTRA_ALERT, alert);
		context.sendBroadcast(intent);
	}
}
