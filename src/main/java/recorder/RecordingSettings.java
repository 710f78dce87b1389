/*
 * Each getter reads the default shared preferences afresh, so a change shows on the next call.
 * Most keys go through CameraSettings.prefixKey, but the limit flags use fixed keys. Several
 * values are stored as strings and parsed with Integer.parseInt, which throws
 * NumberFormatException on a non-numeric stored value, while the bit rate and the sample rate are
 * stored as ints.
 */
package recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;

import com.evbeto.android.corecamera.CameraSettings;

import app.camera3.VideoProfiles;
import app.video.VideoSize;
import app.video.VideoSizeList;

/**
 * The video and audio settings of a recording, read from the preferences. The settings of each
 * camera are kept apart (CameraSettings.prefixKey); the limits are shared.
 */
public class RecordingSettings {

    public final SharedPreferences prefs;

    public RecordingSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The chosen video size; before one is chosen, the largest the camera offers (with its picture
     * sizes where includeStillModes, which needs the open camera).
     */
    public VideoSize resolution(Context context, boolean includeStillModes) {
        VideoSize chosen = new VideoSize(prefs.getString(CameraSettings.prefixKey("video_resolution_sz"), ""));
        // When no size is chosen, entry 0 of the supported list is returned; if that list is
        // empty, the unchosen size itself comes back.
        if (chosen.isNull()) {
            VideoSizeList sizes = VideoProfiles.getSupportedSizes(context, includeStillModes);
            if (!sizes.isEmpty()) {
                return sizes.get(0);
            }
        }
        return chosen;
    }

    public boolean hasAudio() {
        return prefs.getBoolean(CameraSettings.prefixKey("record_audio"), true);
    }

    /**
     * A MediaRecorder.AudioSource for the "audio_source" setting: 0 the camcorder microphone,
     * 1 the plain microphone, 2 a Bluetooth headset's (through the microphone input).
     */
    public int audioSource() {
        // Values 1 and 2 both map to MIC, and 0 or any other number maps to CAMCORDER: for example
        // "2" gives MIC and "7" gives CAMCORDER.
        switch (Integer.parseInt(prefs.getString(CameraSettings.prefixKey("audio_source"), "0"))) {
            case 1:
            case 2:
                return MediaRecorder.AudioSource.MIC;
            default:
                return MediaRecorder.AudioSource.CAMCORDER;
        }
    }

    public boolean isCustomVideo() {
        return prefs.getBoolean(CameraSettings.prefixKey("custom_video_settings"), false);
    }

    /**
     * A MediaRecorder.OutputFormat: 1 is 3GP, 2 (the default) MP4.
     */
    public int outputFormat() {
        // Returned as stored, with no mapping, so the stored value must already be a
        // MediaRecorder.OutputFormat constant.
        return Integer.parseInt(prefs.getString(CameraSettings.prefixKey("video_output_format"), "2"));
    }

    /**
     * In bits per second; 0 leaves the recorder's own.
     */
    public int audioBitRate() {
        // Stored as an int, unlike the settings that are kept as strings.
        return prefs.getInt(CameraSettings.prefixKey("audio_bitrate"), 0);
    }

    /**
     * 1 or 2; 0 leaves the recorder's own.
     */
    public int audioChannels() {
        return Integer.parseInt(prefs.getString(CameraSettings.prefixKey("audio_channels"), "0"));
    }

    /**
     * In Hz; 0 leaves the recorder's own.
     */
    public int audioSampleRate() {
        return prefs.getInt(CameraSettings.prefixKey("audio_sampling_rate"), 0);
    }

    /**
     * Whether "recording_length_limit" (seconds) applies.
     */
    public boolean hasDurationLimit() {
        // Not prefixed, so this flag is the same for every camera.
        return prefs.getBoolean("limit_recording_length", false);
    }

    /**
     * Whether "recording_size_limit" (MB) applies.
     */
    public boolean hasSizeLimit() {
        return prefs.getBoolean("limit_recording_size", false);
    }

    public int frameRate() {
        // Defaults to 30 frames per second when no rate is stored.
        return Integer.parseInt(prefs.getString(CameraSettings.prefixKey("video_frame_rate"), "30"));
    }
}
