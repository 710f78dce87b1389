/*
 * Shows an exposure compensation dialog with decrease and increase buttons, a sliding value text
 * and a stops display, all read from and written to CameraSettings. Each click moves the EV index
 * by one and sets the slide direction only if the setting changed. It then refreshes the text and
 * display and notifies the OnChangeListener.
 */
package com.evbeto.android.corecamera.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.OnChangeListener;
import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.StopsDisplay;
import com.evbeto.android.corecamera.ui.HighlightImageButton;
import app.ui.RepeatClickListener;
import com.evbeto.android.corecamera.ui.TextSlider;

import java.util.Locale;

public class SettingsEV extends BaseDialog implements View.OnClickListener {

    private StopsDisplay sdCompensationDisplay;
    private TextSlider tCurrentEV;
    private OnChangeListener listener;
    /**
     * Same object as this; lets the anonymous callback pass the dialog as the click handler.
     */
    private SettingsEV mDialog = this;

    public SettingsEV(Context ctx, CameraSettings settings) {
        super(ctx, settings);
    }

    /**
     * setOnChangeListener must be called before show, because updateEVValue runs inside the
     * creation callback and calls the listener.
     */
    public void show() {
        showDialog(R.layout.settings_ev, new OnDialogCreated() {
            @Override
            public void onDialogCreated(View layout) {
                HighlightImageButton cDecrease = (HighlightImageButton) layout
                        .findViewById(R.id.cDecrease);
                cDecrease.setOnClickListener(mDialog);
                // Touch events on each button also go to a RepeatClickListener built on this same
                // handler.
                cDecrease.setOnTouchListener(new RepeatClickListener(mDialog));
                HighlightImageButton cIncrease = (HighlightImageButton) layout
                        .findViewById(R.id.cIncrease);
                cIncrease.setOnClickListener(mDialog);
                cIncrease.setOnTouchListener(new RepeatClickListener(mDialog));
                tCurrentEV = (TextSlider) layout.findViewById(R.id.tCurrentEV);
                sdCompensationDisplay = (StopsDisplay) layout.findViewById(R.id.sdCompensationDisplay);

                // The display receives its range, step, current index and bracketing settings
                // before its first refresh.
                sdCompensationDisplay.setMinStopIndex(mSettings.getMinEV());
                sdCompensationDisplay.setMaxStopIndex(mSettings.getMaxEV());
                sdCompensationDisplay.setStep(mSettings.getEVStep());
                sdCompensationDisplay.setExposureCompensationIndex(mSettings.getEV());
                sdCompensationDisplay.setBracketingNumShots(mSettings.getBracketingNumShots());
                sdCompensationDisplay.setBracketingStopIndex(mSettings.getBracketingStopIndex());
                sdCompensationDisplay.refresh();
                updateEVValue();
            }
        }, R.style.Animations_GrowUp, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // EV is stored as an integer index. setEV's result tells whether the index actually
        // changed, so at a limit the text gets no slide direction.
        int current_ev = mSettings.getEV();
        int id = v.getId();
        if (id == R.id.cDecrease) {
            boolean updated = mSettings.setEV(current_ev - 1);
            tCurrentEV.setNextDirection(updated ? TextSlider.SlideDirection.RIGHT : TextSlider.SlideDirection.NONE);
        } else if (id == R.id.cIncrease) {
            boolean updated = mSettings.setEV(current_ev + 1);
            tCurrentEV.setNextDirection(updated ? TextSlider.SlideDirection.LEFT : TextSlider.SlideDirection.NONE);
        }
        updateEVValue();
    }

    private void updateEVValue() {
        // Shows index times step with one decimal in the English locale; for example, index -2
        // with step 0.5 gives "-1.0".
        tCurrentEV.setText(String.format(Locale.ENGLISH, "%.1f", (mSettings.getEV() * mSettings.getEVStep())));
        sdCompensationDisplay.setExposureCompensationIndex(mSettings.getEV());
        sdCompensationDisplay.refresh();
        listener.onChange();
    }

    public SettingsEV setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
        return this;
    }
}
