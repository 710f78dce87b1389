/*
 * Dialog for a counter kept in the app's shared preferences under one key. It shows the current
 * value and, after a second confirmation dialog, resets it to 1. getCounter and resetCounter read
 * and write that same key, and an unset counter reads as 1.
 */
package com.evbeto.android.corecamera.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evbeto.android.corecamera.R;

public class CounterOptionsDialog {

	private static final String SETTING_STILL_NUM = "DSCNum";
	
	public static void show(final Context context) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.counter_options)
			.setMessage(context.getString(R.string.the_current_camera_counter_value_is, getCounter(context)))
			.setPositiveButton(R.string.done, null)
			.setNegativeButton(R.string.reset_counter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The reset needs this second OK; cancelling leaves the stored value
					// untouched.
					new AlertDialog.Builder(context)
						.setMessage(R.string.the_camera_counter_will_be_reset_to_1)
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								resetCounter(context);
							}
						}).create().show();
				}
			})
			.create()
			.show();
		
	}
	
	public static void resetCounter(Context context) {
		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is ignored here.
		PreferenceUtils.getAppPreferences(context).edit().putInt(SETTING_STILL_NUM, 1).commit();
	}
	
	public static int getCounter(Context context) {
		return PreferenceUtils.getAppPreferences(context).getInt(SETTING_STILL_NUM, 1);
	}
}
