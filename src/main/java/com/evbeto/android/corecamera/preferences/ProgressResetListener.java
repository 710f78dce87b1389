/*
 * Clicking the dialog's value button moves the seek bar to safeMax when useSafeMax is set,
 * otherwise to the preference's maxValue, subtracting the minimum to get a progress offset.
 */
package com.evbeto.android.corecamera.preferences;

import android.view.View;

public class ProgressResetListener implements View.OnClickListener {

    public final SeekBarPreference.SeekBarDialog dialog;

    public ProgressResetListener(SeekBarPreference.SeekBarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.useSafeMax) {
            dialog.seekBar.setProgress(dialog.safeMax - dialog.minimum);
        } else {
            dialog.seekBar.setProgress(dialog.owner.maxValue - dialog.minimum);
        }
    }
}
