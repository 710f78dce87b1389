/*
 * Shows a bottom-anchored popup of white-balance presets plus an auto-white-balance-lock toggle,
 * backed by the shared CameraSettings. The showDialog callback registers this dialog on every
 * button and builds a map from mode string to button. It uses that map to highlight the stored
 * mode and to hide the presets the camera does not list as supported. onClick writes the preset
 * string or flips the lock, notifies the listener and dismisses. setOnChangeListener must be
 * called before a button is tapped.
 */
package com.evbeto.android.corecamera.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.OnChangeListener;
import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.ui.HighlightImageButton;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class SettingsWhiteBalance extends BaseDialog implements View.OnClickListener {

    private OnChangeListener listener;
    // Refers to this dialog, so the anonymous callback can register the enclosing dialog as the
    // buttons' click listener.
    private SettingsWhiteBalance mDialog = this;

    public SettingsWhiteBalance(Context ctx, CameraSettings settings) {
        super(ctx, settings);
    }

    @Override
    public void show() {
        showDialog(R.layout.settings_white_balance,
                new OnDialogCreated() {
                    @Override
                    public void onDialogCreated(View layout) {
                        HighlightImageButton cAuto = (HighlightImageButton) layout.findViewById(R.id.cWhiteBalanceAuto);
                        HighlightImageButton cCloudy = (HighlightImageButton) layout.findViewById(R.id.cWhiteBalanceCloudy);
                        HighlightImageButton cFlourescent = (HighlightImageButton) layout.findViewById(R.id.cWhiteBalanceFluorescent);
                        HighlightImageButton cIncandescent = (HighlightImageButton) layout.findViewById(R.id.cWhiteBalanceIncandescent);
                        HighlightImageButton cSunny = (HighlightImageButton) layout.findViewById(R.id.cWhiteBalanceSunny);
                        HighlightImageButton cWarmFluorescent = (HighlightImageButton) layout.findViewById(R.id.cWhiteBalanceWarmFluorescent);
                        HighlightImageButton cAutoWhiteBalanceLock = (HighlightImageButton) layout.findViewById(R.id.cAutoWhiteBalanceLock);

                        cAuto.setOnClickListener(mDialog);
                        cCloudy.setOnClickListener(mDialog);
                        cFlourescent.setOnClickListener(mDialog);
                        cIncandescent.setOnClickListener(mDialog);
                        cSunny.setOnClickListener(mDialog);
                        cWarmFluorescent.setOnClickListener(mDialog);
                        cAutoWhiteBalanceLock.setOnClickListener(mDialog);

                        // The keys are the same strings onClick writes, so a stored value found
                        // here belongs to the button that set it.
                        HashMap<String, HighlightImageButton> map = new HashMap<>();

                        map.put("auto", cAuto);
                        map.put("cloudy-daylight", cCloudy);
                        map.put("daylight", cSunny);
                        map.put("fluorescent", cFlourescent);
                        map.put("incandescent", cIncandescent);
                        map.put("warm-fluorescent", cWarmFluorescent);

                        // A stored string that is not one of the six keys leaves every preset
                        // unhighlighted.
                        if (map.containsKey(mSettings.getWhiteBalance()))
                            map.get(mSettings.getWhiteBalance()).setHighlighted(true);

                        // The supported list comes from the camera object reached through
                        // CameraSettings, not from the instance settings used elsewhere in this
                        // dialog.
                        List<String> modes = CameraSettings.getCameraObject().getParameters().getSupportedWhiteBalance();

                        // Hide the buttons of unsupported modes, only when the supported list is known
                        if (modes != null) {
                            // Removing every supported mode leaves only the unsupported ones in
                            // the map. If only auto and daylight are listed, the four other
                            // presets are hidden. A null list hides nothing, and an empty list
                            // hides all six.
                            for (String s : modes) {
                                map.remove(s);
                            }

                            for (HighlightImageButton b : map.values()) {
                                b.setVisibility(View.GONE);
                            }
                        }

                        // The lock is highlighted only when it is supported and on. When it is
                        // unsupported, the button is hidden.
                        if (mSettings.isAutoWhiteBalanceLockSupported()) {
                            if (mSettings.getAutoWhiteBalanceLock()) {
                                cAutoWhiteBalanceLock.setHighlighted(true);
                            }
                        }
                        else {
                            cAutoWhiteBalanceLock.setVisibility(View.GONE);
                        }
                    }
                },
                R.style.Animations_GrowUp, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each string matches a key of the map built in show(), so the chosen preset is
        // highlighted the next time the popup opens.
        if (id == R.id.cWhiteBalanceAuto) {
            mSettings.setWhiteBalance("auto");
        } else if (id == R.id.cWhiteBalanceCloudy) {
            mSettings.setWhiteBalance("cloudy-daylight");
        } else if (id == R.id.cWhiteBalanceFluorescent) {
            mSettings.setWhiteBalance("fluorescent");
        } else if (id == R.id.cWhiteBalanceIncandescent) {
            mSettings.setWhiteBalance("incandescent");
        } else if (id == R.id.cWhiteBalanceSunny) {
            mSettings.setWhiteBalance("daylight");
        } else if (id == R.id.cWhiteBalanceWarmFluorescent) {
            mSettings.setWhiteBalance("warm-fluorescent");
        } else if (id == R.id.cAutoWhiteBalanceLock) {
            // Writes the inverse of the current value, so two taps restore the lock and leave the
            // preset unchanged.
            mSettings.setAutoWhiteBalanceLock(!mSettings.getAutoWhiteBalanceLock());
        }

        // Called after every tap, so the listener must already be set, and the popup then closes.
        listener.onChange();
        dismiss();
    }

    // Returns this so the call can be chained before show().
    public SettingsWhiteBalance setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
        return this;
    }
}
