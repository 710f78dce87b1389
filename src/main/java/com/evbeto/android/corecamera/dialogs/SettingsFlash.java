/*
 * Shows a flash mode picker that highlights the current mode from CameraSettings and removes the
 * buttons for modes the settings report as unsupported. A click stores the chosen mode, notifies
 * the OnChangeListener and closes the dialog with its GrowRight reveal. When the exposure mode is
 * 3, the auto, on and red-eye buttons are removed even if supported.
 */
package com.evbeto.android.corecamera.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.OnChangeListener;
import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.ui.HighlightImageButton;

public class SettingsFlash extends BaseDialog implements View.OnClickListener {

    private OnChangeListener listener;
    /**
     * Same object as this; lets the anonymous callback pass the dialog as the click handler.
     */
    private SettingsFlash mDialog = this;

    public SettingsFlash(Context context, CameraSettings settings) {
        super(context, settings);
    }

    /**
     * Opens from the left edge with the GrowRight style. The callback runs before measuring, so
     * buttons set to GONE shrink the popup.
     */
    public void show() {
        showDialog(R.layout.settings_flash, new OnDialogCreated() {

            @Override
            public void onDialogCreated(View layout) {
                HighlightImageButton cFlashAuto = (HighlightImageButton) layout
                        .findViewById(R.id.cFlashAuto);
                HighlightImageButton cFlashOn = (HighlightImageButton) layout
                        .findViewById(R.id.cFlashOn);
                HighlightImageButton cFlashOff = (HighlightImageButton) layout
                        .findViewById(R.id.cFlashOff);
                HighlightImageButton cFlashSlowSync = (HighlightImageButton) layout
                        .findViewById(R.id.cFlashSlowSync);
                HighlightImageButton cFlashContinuous = (HighlightImageButton) layout
                        .findViewById(R.id.cFlashContinuous);
                HighlightImageButton cFlashRedEye = (HighlightImageButton) layout
                        .findViewById(R.id.cFlashRedEye);
                HighlightImageButton cFlashRedEyeFix = (HighlightImageButton) layout
                        .findViewById(R.id.cFlashRedEyeFix);
                cFlashAuto.setOnClickListener(mDialog);
                cFlashOn.setOnClickListener(mDialog);
                cFlashOff.setOnClickListener(mDialog);
                cFlashSlowSync.setOnClickListener(mDialog);
                cFlashContinuous.setOnClickListener(mDialog);
                cFlashRedEye.setOnClickListener(mDialog);
                cFlashRedEyeFix.setOnClickListener(mDialog);
                // Mode codes map to buttons as 0 auto, 1 slow sync, 2 on, 3 off, 4 continuous, 5
                // red-eye and 6 red-eye fix; any other value highlights no button.
                switch (mSettings.getFlashMode()) {
                    case 0: {
                        cFlashAuto.setHighlighted(true);
                        break;
                    }
                    case 4: {
                        cFlashContinuous.setHighlighted(true);
                        break;
                    }
                    case 3: {
                        cFlashOff.setHighlighted(true);
                        break;
                    }
                    case 2: {
                        cFlashOn.setHighlighted(true);
                        break;
                    }
                    case 5: {
                        cFlashRedEye.setHighlighted(true);
                        break;
                    }
                    case 6: {
                        cFlashRedEyeFix.setHighlighted(true);
                        break;
                    }
                    case 1: {
                        cFlashSlowSync.setHighlighted(true);
                        break;
                    }
                }
                // Uses the same code mapping; GONE removes a button from the layout rather than
                // leaving an empty gap.
                if (!mSettings.isFlashModeSupported(0))
                    cFlashAuto.setVisibility(View.GONE);
                if (!mSettings.isFlashModeSupported(2))
                    cFlashOn.setVisibility(View.GONE);
                if (!mSettings.isFlashModeSupported(3))
                    cFlashOff.setVisibility(View.GONE);
                if (!mSettings.isFlashModeSupported(1))
                    cFlashSlowSync.setVisibility(View.GONE);
                if (!mSettings.isFlashModeSupported(4))
                    cFlashContinuous.setVisibility(View.GONE);
                if (!mSettings.isFlashModeSupported(5))
                    cFlashRedEye.setVisibility(View.GONE);
                if (!mSettings.isFlashModeSupported(6))
                    cFlashRedEyeFix.setVisibility(View.GONE);
                if (mSettings.getExposureMode() == 3) {
                    cFlashAuto.setVisibility(View.GONE);
                    cFlashOn.setVisibility(View.GONE);
                    cFlashRedEye.setVisibility(View.GONE);
                }
            }
        }, R.style.Animations_GrowRight, Gravity.LEFT, 0, 0);
    }

    /**
     * Saves the mode for the clicked button using the same code mapping. The listener call and
     * dismiss run for any click, including one whose id matches none of the buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cFlashAuto) {
            mSettings.setFlashMode(0);
        } else if (id == R.id.cFlashOn) {
            mSettings.setFlashMode(2);
        } else if (id == R.id.cFlashOff) {
            mSettings.setFlashMode(3);
        } else if (id == R.id.cFlashSlowSync) {
            mSettings.setFlashMode(1);
        } else if (id == R.id.cFlashContinuous) {
            mSettings.setFlashMode(4);
        } else if (id == R.id.cFlashRedEye) {
            mSettings.setFlashMode(5);
        } else if (id == R.id.cFlashRedEyeFix) {
            mSettings.setFlashMode(6);
        }
        // setOnChangeListener must have been called before the first click.
        listener.onChange();
        dismiss();
    }

    public SettingsFlash setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
        return this;
    }
}
