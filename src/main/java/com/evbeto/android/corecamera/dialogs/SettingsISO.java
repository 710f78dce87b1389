/*
 * Shows a bottom-anchored popup of ISO buttons (auto and fixed steps from 50 to 3200) and stores
 * the tapped value in the shared CameraSettings. The showDialog callback registers this dialog as
 * every button's click listener, highlights the button that matches the stored ISO, and hides
 * steps outside the limits the settings report. onClick maps the button id to an ISO number, with
 * -1 meaning auto, then notifies the listener and dismisses. The listener must be set through
 * setOnChangeListener before a button is tapped.
 */
package com.evbeto.android.corecamera.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.OnChangeListener;
import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.ui.HighlightImageButton;

public class SettingsISO extends BaseDialog implements View.OnClickListener {

    private OnChangeListener listener;
    /**
     * Refers to this dialog, so the anonymous callback can register the enclosing dialog as the
     * buttons' click listener.
     */
    private SettingsISO mDialog = this;

    public SettingsISO(Context ctx, CameraSettings settings) {
        super(ctx, settings);
    }

    @Override
    public void show() {
        showDialog(R.layout.settings_iso,
                new OnDialogCreated() {
                    @Override
                    public void onDialogCreated(View layout) {
                        HighlightImageButton cIsoAuto = (HighlightImageButton) layout.findViewById(R.id.cIsoAuto);
                        HighlightImageButton cIso50 = (HighlightImageButton) layout.findViewById(R.id.cIso50);
                        HighlightImageButton cIso100 = (HighlightImageButton) layout.findViewById(R.id.cIso100);
                        HighlightImageButton cIso200 = (HighlightImageButton) layout.findViewById(R.id.cIso200);
                        HighlightImageButton cIso400 = (HighlightImageButton) layout.findViewById(R.id.cIso400);
                        HighlightImageButton cIso800 = (HighlightImageButton) layout.findViewById(R.id.cIso800);
                        HighlightImageButton cIso1600 = (HighlightImageButton) layout.findViewById(R.id.cIso1600);
                        HighlightImageButton cIso3200 = (HighlightImageButton) layout.findViewById(R.id.cIso3200);

                        // All eight buttons share onClick, which tells them apart by view id.
                        cIsoAuto.setOnClickListener(mDialog);
                        cIso50.setOnClickListener(mDialog);
                        cIso100.setOnClickListener(mDialog);
                        cIso200.setOnClickListener(mDialog);
                        cIso400.setOnClickListener(mDialog);
                        cIso800.setOnClickListener(mDialog);
                        cIso1600.setOnClickListener(mDialog);
                        cIso3200.setOnClickListener(mDialog);

                        // Only these exact values match, so a stored ISO such as 1000 or 6400
                        // leaves every button unhighlighted.
                        switch (mSettings.getISO()) {
                            case -1: // auto
                                cIsoAuto.setHighlighted(true);
                                break;
                            case 50:
                                cIso50.setHighlighted(true);
                                break;
                            case 100:
                                cIso100.setHighlighted(true);
                                break;
                            case 200:
                                cIso200.setHighlighted(true);
                                break;
                            case 400:
                                cIso400.setHighlighted(true);
                                break;
                            case 800:
                                cIso800.setHighlighted(true);
                                break;
                            case 1600:
                                cIso1600.setHighlighted(true);
                                break;
                            case 3200:
                                cIso3200.setHighlighted(true);
                                break;
                        }
                        // A maximum of zero or below skips all hiding by the maximum, so every
                        // step stays visible.
                        int maxIso = mSettings.getMaxISO();
                        int minIso = mSettings.getMinISO();
                        // Steps above the maximum are hidden. For example, maxIso 800 hides 1600
                        // and 3200, and maxIso 1000 hides 1600 and 3200 too. Auto, 50, 100 and 200
                        // are never hidden by the maximum.
                        if (maxIso > 0) {
                            if (maxIso < 3200) cIso3200.setVisibility(View.GONE);
                            if (maxIso < 1600) cIso1600.setVisibility(View.GONE);
                            if (maxIso < 800) cIso800.setVisibility(View.GONE);
                            if (maxIso < 400) cIso400.setVisibility(View.GONE);
                        }
                        // Only ISO 50 can be hidden by the minimum: a minimum of 64 keeps it, 100
                        // or more hides it, and zero or below keeps it.
                        if (minIso > 0 && minIso >= 100) {
                            cIso50.setVisibility(View.GONE);
                        }
                    }
                },
                R.style.Animations_GrowUp, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Values match the cases in show(), including -1 for auto, so the tapped button is the one
        // highlighted the next time the popup opens.
        if (id == R.id.cIso50) {
            mSettings.setISO(50);
        } else if (id == R.id.cIso100) {
            mSettings.setISO(100);
        } else if (id == R.id.cIso200) {
            mSettings.setISO(200);
        } else if (id == R.id.cIso400) {
            mSettings.setISO(400);
        } else if (id == R.id.cIso800) {
            mSettings.setISO(800);
        } else if (id == R.id.cIso1600) {
            mSettings.setISO(1600);
        } else if (id == R.id.cIso3200) {
            mSettings.setISO(3200);
        } else if (id == R.id.cIsoAuto) {
            mSettings.setISO(-1);
        }
        // Called for every tapped button, so the listener must already be set. The popup then
        // closes after each choice.
        listener.onChange();
        dismiss();
    }

    /**
     * Returns this so the call can be chained between the constructor and show().
     */
    public SettingsISO setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
        return this;
    }

}
