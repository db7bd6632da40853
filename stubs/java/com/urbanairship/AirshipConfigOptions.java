/* Stand-in for the Urban Airship SDK's AirshipConfigOptions (com.urbanairship): a plain replacement written from this app's calls; push service is not rebuilt. */
package com.urbanairship;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions
{
	/**
	 * The keys stay as raw properties here, while the SDK maps them onto typed fields such as its
	 * app keys.
	 */
	public final Properties properties = new Properties();

	/** Reads assets/airshipconfig.properties when the app ships one; otherwise the options stay empty. */
	public static AirshipConfigOptions loadDefaultOptions(Context context)
	{
		AirshipConfigOptions options = new AirshipConfigOptions();
		try
		{
			InputStream in = context.getAssets().open("airshipconfig.properties");
			try
			{
				options.properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			// no config file: defaults
		}
		return options;
	}
}
