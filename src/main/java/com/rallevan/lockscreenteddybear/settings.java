/*
 * Reads one integer setting from the app's default SharedPreferences, opening them on each call,
 * so every read sees the latest committed value.
 */
package com.rallevan.lockscreenteddybear;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the lock screen's settings from the default SharedPreferences.
 */
public class settings {

	public static int getDefaultsInt(final String key, final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Missing keys read as 0.
		return preferences.getInt(key, 0);
	}
}
