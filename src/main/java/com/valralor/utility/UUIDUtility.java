/*
 * Returns a random UUID string that is generated on the first call and saved in shared
 * preferences, so later calls, even after a restart, return the same value.
 */
package com.valralor.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.valralor.application.App;

import java.util.UUID;

public class UUIDUtility {
	
	private static final String UUID_KEY = "com.valralor.utility.UUID.UUIDKey";
	
	public static String UUID() {
		
		SharedPreferences prefs = App.getContext().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
		
		String UUIDString = prefs.getString(UUID_KEY, null);
		if(UUIDString == null) {
			UUIDString = UUID.randomUUID().toString();
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(UUID_KEY, UUIDString);
			// commit writes synchronously before the value is returned.
			prefsEditor.commit();
		}
		
		return UUIDString;
	}
	
}
