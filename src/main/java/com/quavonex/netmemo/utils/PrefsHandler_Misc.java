package com.quavonex.netmemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

/**
 * Persists the Google account name used to request Gmail tokens.
 */
public class PrefsHandler_Misc {
	
	private static final String MISC_SHARED_PREFS = "google_accessprefs";
	private static final String PREFS_KEY_GOOGLE_USERNAME = "key_google_username";
	
	public static String getGoogleUsername(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(
				MISC_SHARED_PREFS, Context.MODE_PRIVATE);
		
		String username = prefs.getString(PREFS_KEY_GOOGLE_USERNAME, null);
		Timber.d("Fetched Google username [" + username
				+ "] from shared preferences.");
		
		return username;
	}
	
	public static boolean isGoogleUsernameStored(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(
				MISC_SHARED_PREFS, Context.MODE_PRIVATE);
		String value = prefs.getString(PREFS_KEY_GOOGLE_USERNAME, null);
		
		// Any non-null value counts as stored; whether the account still exists on the device is
		// not checked.
		return value != null;
		
	}
	
	/**
	 * Used to persist the username of the Google account to use for Gmail usage
	 * in the app
	 * 
	 * @param context
	 *            Context used to access the shared preferences
	 * @param username
	 *            The Google account name to store
	 */
	public static void setGoogleUsername(Context context, String username) {
		
		Timber.d("Setting Google username to [" + username + "]");
		
		SharedPreferences prefs = context.getSharedPreferences(
				MISC_SHARED_PREFS, Context.MODE_PRIVATE);
		// Passing null removes the key, after which isGoogleUsernameStored returns false.
		prefs.edit().putString(PREFS_KEY_GOOGLE_USERNAME, username).commit();
	}
	
}
