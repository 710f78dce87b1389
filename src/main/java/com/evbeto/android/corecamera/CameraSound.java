package com.evbeto.android.corecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

public class CameraSound {

	private AudioManager mAudioManager;
	private MediaPlayer mMediaPlayer;
	private float mVolume;
	private boolean mActive;
	private boolean mMuteActive;
	private int mShutterSoundSet;
	private Context mContext;

	public final static int SOUND_FOCUS_SUCCESS = 0;
	public final static int SOUND_SHUTTER_D200_OPEN = 1;
	public final static int SOUND_SHUTTER_D200_CLOSE = 2;
	public final static int SOUND_SHUTTER_D200 = 3;
	public final static int SOUND_FOCUS_ERROR = 4;
	public final static int SOUND_SHUTTER_D30_OPEN = 5;
	public final static int SOUND_SHUTTER_D30_CLOSE = 6;
	public final static int SOUND_SHUTTER_D30 = 7;
	public final static int SOUND_SHUTTER_SYNTH = 8;
	public final static int SOUND_TIMER = 9;
	public final static int SOUND_TIMER_LAST = 10;
	public final static int SHUTTER_SOUND_SET_D200 = 0;
	public final static int SHUTTER_SOUND_SET_D30 = 1;
	public final static int SHUTTER_SOUND_SET_SYNTH = 2;
	public final static String KEY_CAMERA_SHUTTER_SOUND_SET = "camera_shutter_sound_set";
	public final static String KEY_CAMERA_SOUND = "camera_sound";
	public final static String KEY_CAMERA_SOUND_VOLUME = "camera_sound_volume";
	/**
	 * Stored as a percentage string: "50" becomes a volume of 0.5.
	 */
	private final static String DEFAULT_CAMERA_SOUND_VOLUME = "50";
	/**
	 * "1" selects SHUTTER_SOUND_SET_D30.
	 */
	private final static String DEFAULT_CAMERA_SHUTTER_SOUND_SET = "1";

	public CameraSound(Context context) {
		mContext = context;
		/* Initialize audio manager */
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Initiallize shared preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Update sound preference values
		updateSoundPreferences(prefs);
		// No mute active
		setMuteActive(false);
	}

	/**
	 * Update sound preference values
	 * 
	 * @param sp
	 *            Instance of shared preferences
	 */
	public void updateSoundPreferences(SharedPreferences sp) {
		mActive = sp.getBoolean(KEY_CAMERA_SOUND, true);
		// parseFloat throws NumberFormatException on a non-numeric value, and the constructor
		// passes it on. Values above 100 are clamped to 1, but negative values disable sounds
		// instead of being clamped.
		mVolume = Float.parseFloat(sp.getString(KEY_CAMERA_SOUND_VOLUME, DEFAULT_CAMERA_SOUND_VOLUME)) / 100;
		if (mVolume > 1f) {
			mVolume = 1f;
		}
		if (mVolume < 0f) {
			mActive = false;
		}
		// parseInt throws on a non-numeric value. An unknown set number is accepted here, and the
		// playShutter methods then play nothing.
		mShutterSoundSet = Integer.parseInt(sp.getString(
				KEY_CAMERA_SHUTTER_SOUND_SET, DEFAULT_CAMERA_SHUTTER_SOUND_SET));
	}

	/**
	 * Indicates whether the camera sounds are enabled
	 * 
	 * @return True if enabled
	 */
	public boolean getPlayCameraSounds() {
		return mActive;
	}

	/**
	 * Enables or disables playing camera sounds
	 * 
	 * @param value
	 *            False to disable camera sounds
	 */
	public void setPlayCameraSounds(boolean value) {
		mActive = value;
	}

	/**
	 * Indicates if mute is active or not
	 * 
	 * @return True if mute is active
	 */
	public boolean isMuteActive() {
		return mMuteActive;
	}

	/**
	 * Set mute active flag
	 * 
	 * @param muteActive
	 *            True to mute
	 */
	public void setMuteActive(boolean muteActive) {
		this.mMuteActive = muteActive;
	}

	/**
	 * Play camera sound
	 * 
	 * @param snd
	 *            Camera sound to play. See SOUND_XXX static integers
	 */
	public void play(int snd) {
		// Only the normal ringer mode plays sounds, so silent and vibrate modes both suppress
		// them. Muting and mActive are checked separately, so muting keeps the user preference.
		if ((mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				&& mActive && !isMuteActive()) {
			// SOUND_ codes are a separate numbering from the SHUTTER_SOUND_SET_ codes. Unknown
			// codes play nothing.
			switch (snd) {
			case SOUND_FOCUS_SUCCESS:
				mediaPlay(R.raw.focus_success);
				break;
			case SOUND_SHUTTER_D200:
				mediaPlay(R.raw.shutter_d200);
				break;
			case SOUND_SHUTTER_D200_OPEN:
				mediaPlay(R.raw.shutter_d200_open);
				break;
			case SOUND_SHUTTER_D200_CLOSE:
				mediaPlay(R.raw.shutter_d200_close);
				break;
			case SOUND_FOCUS_ERROR:
				mediaPlay(R.raw.focus_error);
				break;
			case SOUND_SHUTTER_D30:
				mediaPlay(R.raw.shutter_d30);
				break;
			case SOUND_SHUTTER_D30_OPEN:
				mediaPlay(R.raw.shutter_d30_open);
				break;
			case SOUND_SHUTTER_D30_CLOSE:
				mediaPlay(R.raw.shutter_d30_close);
				break;
			case SOUND_SHUTTER_SYNTH:
				mediaPlay(R.raw.shutter_synth);
				break;
			case SOUND_TIMER:
				mediaPlay(R.raw.timer_increment);
				break;
			case SOUND_TIMER_LAST:
				mediaPlay(R.raw.timer_final_second);
				break;
			}
		}

	}

	/**
	 * Plays shutter sound using predefined shutter sound set
	 */
	public void playShutter() {
		playShutter(mShutterSoundSet);
	}

	/**
	 * Plays shutter sound using indicated shutter sound set
	 * 
	 * @param soundSet
	 *            Shutter sound set to use. Predefined constants available:
	 *            SHUTTER_SOUND_SET_D200, SHUTTER_SOUND_SET_D30,
	 *            SHUTTER_SOUND_SET_SYNTH
	 */
	public void playShutter(int soundSet) {
		switch (soundSet) {
		case SHUTTER_SOUND_SET_D200:
			play(SOUND_SHUTTER_D200);
			break;
		case SHUTTER_SOUND_SET_D30:
			play(SOUND_SHUTTER_D30);
			break;
		case SHUTTER_SOUND_SET_SYNTH:
			play(SOUND_SHUTTER_SYNTH);
			break;
		}
	}

	/**
	 * Plays shutter open sound using predefined shutter sound set
	 */
	public void playShutterOpen() {
		playShutterOpen(mShutterSoundSet);
	}

	/**
	 * Plays shutter open sound using indicated shutter sound set
	 * 
	 * @param soundSet
	 *            Shutter sound set to use. Predefined constants available:
	 *            SHUTTER_SOUND_SET_D200, SHUTTER_SOUND_SET_D30,
	 *            SHUTTER_SOUND_SET_SYNTH
	 */
	public void playShutterOpen(int soundSet) {
		switch (soundSet) {
		case SHUTTER_SOUND_SET_D200:
			play(SOUND_SHUTTER_D200_OPEN);
			break;
		case SHUTTER_SOUND_SET_D30:
			play(SOUND_SHUTTER_D30_OPEN);
			break;
		// The synth set has no separate open or close sound, so the same sound is used for open,
		// close and full shutter.
		case SHUTTER_SOUND_SET_SYNTH:
			play(SOUND_SHUTTER_SYNTH);
			break;
		}
	}

	/**
	 * Plays shutter close sound using predefined shutter sound set
	 */
	public void playShutterClose() {
		playShutterClose(mShutterSoundSet);
	}

	/**
	 * Plays shutter close sound using indicated shutter sound set
	 * 
	 * @param soundSet
	 *            Shutter sound set to use. Predefined constants available:
	 *            SHUTTER_SOUND_SET_D200, SHUTTER_SOUND_SET_D30,
	 *            SHUTTER_SOUND_SET_SYNTH
	 */
	public void playShutterClose(int soundSet) {
		switch (soundSet) {
		case SHUTTER_SOUND_SET_D200:
			play(SOUND_SHUTTER_D200_CLOSE);
			break;
		case SHUTTER_SOUND_SET_D30:
			play(SOUND_SHUTTER_D30_CLOSE);
			break;
		case SHUTTER_SOUND_SET_SYNTH:
			play(SOUND_SHUTTER_SYNTH);
			break;
		}
	}

	private void mediaPlay(int resourceID) {
		try {
			// Each call creates a new player and replaces the field; each player is released when
			// its sound ends. A failed create returns null and is skipped.
			mMediaPlayer = MediaPlayer.create(mContext, resourceID);
			if (mMediaPlayer != null) {
				// Uses the volume read from preferences, from 0 to 1, on both channels.
				mMediaPlayer.setVolume(mVolume, mVolume);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
