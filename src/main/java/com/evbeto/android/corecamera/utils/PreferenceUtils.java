/*
 * Single place that opens the app's private SharedPreferences file, so every caller shares the
 * same store.
 */
package com.evbeto.android.corecamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	public static final String PREFS_NAME = "CameraSettings";
	
	public static SharedPreferences getAppPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
