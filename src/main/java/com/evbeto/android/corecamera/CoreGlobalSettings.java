package com.evbeto.android.corecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CoreGlobalSettings {

	public final static String KEY_USE_DOUBLE_BACK_MECHANISM = "use_double_back_mechanism";
	public SharedPreferences sharedPreferences;

	public CoreGlobalSettings(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Indicates if the double back button mechanism is to be used. Exiting the
	 * application in this app requires double-pressing the back button with a
	 * very small time gap between back button clicks
	 * 
	 * @return True if double back button mechanism is to be used, false
	 *         otherwise
	 */
	public boolean getUseDoubleBackMechanism() {
		// Read on every call, so a preference change applies without rebuilding this object. A
		// missing key means false.
		return sharedPreferences.getBoolean(KEY_USE_DOUBLE_BACK_MECHANISM, false);
	}

}
