/*
 * A seek-bar preference for audio bitrate. Its slider runs past GlobalSettings.getMaxAudioBitrate,
 * and that same limit is set as the dialog's safe maximum, so WarningSeekBarPreference warns about
 * any value above it.
 */
package com.evbeto.android.cinema.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.cinema.GlobalSettings;

public class AudioBitratePreference extends WarningSeekBarPreference {
    public AudioBitratePreference(Context context) {
        super(context);
        initialize();
    }

    public AudioBitratePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AudioBitratePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // Lets the slider reach 150% of the safe limit; for example, a limit of 100 gives a max of
        // 150, truncated to int.
        setMax((int)(GlobalSettings.getMaxAudioBitrate() * 1.5f));
        setDefaultValue(GlobalSettings.getMaxAudioBitrate());
    }

    @Override
    public SeekBarDialog getSeekBarDialog() {
        SeekBarDialog d = super.getSeekBarDialog();
        // Values above the safe maximum are still saved, but the parent's onPersistValue shows a
        // warning first.
        d.setUseSafeMax(true);
        d.setSafeMax(GlobalSettings.getMaxAudioBitrate());
        return d;
    }
}
