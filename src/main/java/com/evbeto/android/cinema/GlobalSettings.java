/*
 * Reads the maximum video bitrate, audio bitrate and audio sample rate from the QUALITY_HIGH
 * camcorder profile. Each getter fetches the profile anew, so nothing is cached between calls.
 */
package com.evbeto.android.cinema;

import android.media.CamcorderProfile;

/**
 * The device's recording maximums: those of the back camera's high-quality camcorder profile.
 */
public class GlobalSettings {

    public static int getMaxVideoBitrate() {
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).videoBitRate;
    }

    public static int getMaxAudioBitrate() {
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).audioBitRate;
    }

    public static int getMaxAudioSamplingRate() {
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).audioSampleRate;
    }
}
