/* Stand-in for the Urban Airship SDK's UAirship (com.urbanairship): a plain replacement written from this app's calls; push service is not rebuilt. */
package com.urbanairship;

import android.app.Application;

public class UAirship
{
	private static UAirship shared;

	private final Application application;
	private final AirshipConfigOptions options;

	private UAirship(Application application, AirshipConfigOptions options)
	{
		this.application = application;
		this.options = options;
	}

	public static synchronized void takeOff(Application application, AirshipConfigOptions options)
	{
		// Only stores both here, while the SDK's takeOff also checks the options and starts its
		// services.
		shared = new UAirship(application, options);
	}

	public static synchronized UAirship shared()
	{
		if (shared == null)
			throw new IllegalStateException("takeOff must be called first");
		return shared;
	}

	public Application getApplicationContext()
	{
		return application;
	}

	public AirshipConfigOptions getAirshipConfigOptions()
	{
		return options;
	}
}
