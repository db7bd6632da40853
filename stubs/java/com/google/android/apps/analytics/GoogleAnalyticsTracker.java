/* Stand-in for the Google Analytics SDK v1 tracker (com.google.android.apps.analytics): a plain replacement written from this app's calls; it sends nothing and only logs. */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker
{
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private String accountId;
	private boolean anonymizeIp;
	private int sampleRate = 100;

	private GoogleAnalyticsTracker()
	{
	}

	public static synchronized GoogleAnalyticsTracker getInstance()
	{
		if (instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	/**
	 * The context and dispatch period only reach the log. Nothing is stored or dispatched, unlike
	 * the real tracker, which queues hits and sends them periodically.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context)
	{
		this.accountId = accountId;
		Log.i(TAG, "session started for " + accountId + ", dispatch every " + dispatchPeriod + "s");
	}

	public void setAnonymizeIp(boolean anonymizeIp)
	{
		this.anonymizeIp = anonymizeIp;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public void trackPageView(String page)
	{
		if (accountId == null)
			throw new IllegalStateException("Must call startNewSession first");
		Log.i(TAG, "pageview " + page + " (anonymizeIp=" + anonymizeIp + ", sampleRate=" + sampleRate + ")");
	}

	public void trackEvent(String category, String action, String label, int value)
	{
		if (accountId == null)
			throw new IllegalStateException("Must call startNewSession first");
		Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** Ends the session; does nothing when none was started. */
	public void stopSession()
	{
		if (accountId != null)
			Log.i(TAG, "session stopped for " + accountId);
		accountId = null;
	}
}
