/*
 * Shows a bottom-anchored popup of focus-mode buttons plus a focus-lock toggle, and writes the
 * user's choice into the shared CameraSettings. In show(), the showDialog callback does the setup:
 * it gives every button this dialog as click listener, highlights the button for the stored mode,
 * hides buttons for modes the settings report as unsupported and highlights the lock when it is
 * on. onClick turns the tapped button's id into a mode number or a lock flip, notifies the
 * listener and closes the popup. setOnChangeListener has to be called before any button is tapped,
 * because onClick calls the listener without a check.
 */
package com.evbeto.android.corecamera.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.OnChangeListener;
import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.ui.HighlightImageButton;
import ui.CheckableDialog;

@SuppressWarnings("deprecation")
public class SettingsFocus extends BaseDialog implements View.OnClickListener {

    private OnChangeListener listener;
    /**
     * Refers to this dialog, so the anonymous callback can register the enclosing dialog rather
     * than itself as the buttons' click listener.
     */
    private SettingsFocus mDialog = this;
    /**
     * Key handed to CheckableDialog to identify the manual-focus note shown when manual mode is
     * picked.
     */
    private static final String DNSA_MANUAL_FOCUS_INFORMATION = "dnsa-manual-focus-information";

    public SettingsFocus(Context ctx, CameraSettings settings) {
        super(ctx, settings);
    }

    @Override
    public void show() {
        // The callback receives the inflated settings_focus layout, and the animation style,
        // bottom gravity and the two zero values are passed on to showDialog unchanged.
        showDialog(R.layout.settings_focus,
                new OnDialogCreated() {
                    @Override
                    public void onDialogCreated(View layout) {
                        HighlightImageButton cFocusModeAuto = (HighlightImageButton) layout.findViewById(R.id.cFocusModeAuto);
                        HighlightImageButton cFocusModeManual = (HighlightImageButton) layout.findViewById(R.id.cFocusModeManual);
                        HighlightImageButton cFocusModeMacro = (HighlightImageButton) layout.findViewById(R.id.cFocusModeMacro);
                        HighlightImageButton cFocusModeFaces = (HighlightImageButton) layout.findViewById(R.id.cFocusModeFaces);
                        HighlightImageButton cFocusModeContinuous = (HighlightImageButton) layout.findViewById(R.id.cFocusModeContinuous);
                        HighlightImageButton cFocusModeTap = (HighlightImageButton) layout.findViewById(R.id.cFocusModeTap);
                        HighlightImageButton cFocusModeInfinity = (HighlightImageButton) layout.findViewById(R.id.cFocusModeInfinity);
                        HighlightImageButton cFocusLock = (HighlightImageButton) layout.findViewById(R.id.cFocusLock);

                        // All eight buttons share onClick, which tells them apart only by view id.
                        cFocusModeAuto.setOnClickListener(mDialog);
                        cFocusModeManual.setOnClickListener(mDialog);
                        cFocusModeMacro.setOnClickListener(mDialog);
                        cFocusModeFaces.setOnClickListener(mDialog);
                        cFocusModeContinuous.setOnClickListener(mDialog);
                        cFocusModeTap.setOnClickListener(mDialog);
                        cFocusModeInfinity.setOnClickListener(mDialog);
                        cFocusLock.setOnClickListener(mDialog);

                        // Focus modes: 0 auto, 1 macro, 2 faces, 3 tap, 4 infinity, 5 continuous, 6 manual
                        switch (mSettings.getFocusMode()) {
                            // A stored mode outside 0 to 6 matches no case, so the popup opens
                            // with no mode highlighted.
                            case 0:
                                cFocusModeAuto.setHighlighted(true);
                                break;
                            case 1:
                                cFocusModeMacro.setHighlighted(true);
                                break;
                            case 2:
                                cFocusModeFaces.setHighlighted(true);
                                break;
                            case 3:
                                cFocusModeTap.setHighlighted(true);
                                break;
                            case 4:
                                cFocusModeInfinity.setHighlighted(true);
                                break;
                            case 5:
                                cFocusModeContinuous.setHighlighted(true);
                                break;
                            case 6:
                                cFocusModeManual.setHighlighted(true);
                                break;
                        }

                        // Hiding runs after highlighting, so a stored mode that is unsupported
                        // stays highlighted but is not visible. Auto and the lock button are never
                        // hidden by these checks.
                        if (!mSettings.isFocusModeSupported(6)) {
                            cFocusModeManual.setVisibility(View.GONE);
                        }

                        if (!mSettings.isFocusModeSupported(1)) {
                            cFocusModeMacro.setVisibility(View.GONE);
                        }

                        if (!mSettings.isFocusModeSupported(4)) {
                            cFocusModeInfinity.setVisibility(View.GONE);
                        }

                        if (!mSettings.isFocusModeSupported(3)) {
                            cFocusModeTap.setVisibility(View.GONE);
                        }

                        if (!mSettings.isFocusModeSupported(2)) {
                            cFocusModeFaces.setVisibility(View.GONE);
                        }

                        if (!mSettings.isFocusModeSupported(5)) {
                            cFocusModeContinuous.setVisibility(View.GONE);
                        }

                        // The lock is highlighted independently of the mode, so a mode button and
                        // the lock can both be lit.
                        if (mSettings.getFocusLock()) {
                            cFocusLock.setHighlighted(true);
                        }

                    }
                },
                R.style.Animations_GrowUp, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Each branch stores the number from the mapping in show(): for example, tapping Tap
        // stores 3 and tapping Infinity stores 4.
        int id = v.getId();

        if (id == R.id.cFocusModeAuto) {
            mSettings.setFocusMode(0);
        } else if (id == R.id.cFocusModeManual) {
            mSettings.setFocusMode(6);
            // The manual mode is stored before the note opens, so it takes effect whatever the
            // user does with the note.
            showManualFocusInformation();
        } else if (id == R.id.cFocusModeMacro) {
            mSettings.setFocusMode(1);
        } else if (id == R.id.cFocusModeFaces) {
            mSettings.setFocusMode(2);
            // Face focus also resets the exposure mode to 0, and it is the only choice that
            // touches exposure.
            mSettings.setExposureMode(0);
        } else if (id == R.id.cFocusModeContinuous) {
            mSettings.setFocusMode(5);
        } else if (id == R.id.cFocusModeInfinity) {
            mSettings.setFocusMode(4);
        } else if (id == R.id.cFocusModeTap) {
            mSettings.setFocusMode(3);
        } else if (id == R.id.cFocusLock) {
            // Writes the inverse of the current value, so two taps bring the lock back to where it
            // started, while the mode is left unchanged.
            mSettings.setFocusLock(!mSettings.getFocusLock());
        }
        // Runs for every tapped button, including the lock, and the popup then closes, so only one
        // change is made each time it is shown.
        listener.onChange();
        dismiss();
    }

    /**
     * Returns this so the call can be chained, as in new SettingsFocus(ctx,
     * s).setOnChangeListener(l).show().
     */
    public SettingsFocus setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
        return this;
    }

    private void showManualFocusInformation() {
        // Passing null as the OK handler means tapping OK runs no code from this class.
        new CheckableDialog(mContext, DNSA_MANUAL_FOCUS_INFORMATION)
                .setMessage(R.string.manual_focus_information)
                .setDefault(true)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
