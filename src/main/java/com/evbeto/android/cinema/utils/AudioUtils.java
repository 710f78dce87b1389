package com.evbeto.android.cinema.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

	/**
	 * -1 means the ringer was never silenced here, so enabling leaves the ringer untouched. The
	 * value is shared by every caller.
	 */
	private static int mPreviousRingerMode = -1;

	public static void enableSystemSounds(Context context, boolean enable) {
		AudioManager mgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (!enable) {
			// Two disables in a row save SILENT as the previous mode.
			mPreviousRingerMode = mgr.getRingerMode();
			mgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else {
			if (mPreviousRingerMode != -1) {
				mgr.setRingerMode(mPreviousRingerMode);
			}
		}
	}

	/**
	 * Starts bluetooth audio capture
	 * 
	 * @param context
	 *            The application context
	 * @return True if successful
	 */
	public static boolean startBluetoothSco(Context context) {
		try {
			AudioManager mgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			mgr.startBluetoothSco();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stops bluetooth audio capture
	 * 
	 * @param context
	 *            The application context
	 * @return True if successful
	 */
	public static boolean stopBluetoothSco(Context context) {
		try {
			AudioManager mgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			mgr.stopBluetoothSco();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
