/*
 * A seek-bar preference for video bitrate. The slider goes up to twice
 * GlobalSettings.getMaxVideoBitrate, and that maximum is set as the dialog's safe limit, so
 * WarningSeekBarPreference warns when a higher value is saved.
 */
package com.evbeto.android.cinema.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.cinema.GlobalSettings;

public class VideoBitratePreference extends WarningSeekBarPreference {
    public VideoBitratePreference(Context context) {
        super(context);
        initialize();
    }

    public VideoBitratePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VideoBitratePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // The headroom is 2.0 here, against 1.5 for the audio preferences; a limit of 100 gives a
        // slider max of 200.
        setMax((int)(GlobalSettings.getMaxVideoBitrate() * 2.0f));
        setDefaultValue(GlobalSettings.getMaxVideoBitrate());
    }

    @Override
    public SeekBarDialog getSeekBarDialog() {
        SeekBarDialog d = super.getSeekBarDialog();
        // Turns on the safe-max check, so values between the limit and the slider max prompt a
        // warning.
        d.setUseSafeMax(true);
        d.setSafeMax(GlobalSettings.getMaxVideoBitrate());
        return d;
    }
}
