/*
 * Turns the settings' sharpness, saturation and contrast ranges into zero-based seek bars and
 * turns bar positions back into setting values. populate() inflates the layout through
 * BaseSettingsPanel. Its initializer sets each bar's maximum to max minus min and its position to
 * value minus min, and writes the real value into a label. onProgressChanged adds the minimum
 * back, stores the result and updates the label, so populate must have run before any drag.
 */
package com.evbeto.android.corecamera.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.R;

import ui.settings.BaseSettingsPanel;

/**
 * Centered popup with sharpness, saturation and contrast sliders. Each change is written to
 * settings as the user drags; the button only closes the popup, and no change listener is
 * notified.
 */
@SuppressWarnings("deprecation")
public class SettingsImageParameters extends BaseSettingsPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Refers to this panel, so the anonymous initializer can register it as the click and seek-bar
     * listener.
     */
    private SettingsImageParameters mDialog = this;
    /**
     * These labels are filled in by the initializer and rewritten by onProgressChanged, so they
     * are null until populate has run.
     */
    private TextView tSaturation;
    private TextView tContrast;
    private TextView tSharpness;

    public SettingsImageParameters(Context ctx, CameraSettings settings) {
        super(ctx, settings);
    }

    @Override
    public void populate() {
        inflate(R.layout.settings_image_parameters,
                new BaseSettingsPanel.ContentInitializer() {
                    @Override
                    public void initialize(View layout) {
                        Button cDone = (Button) layout.findViewById(R.id.cSetImageParameters);
                        cDone.setOnClickListener(mDialog);

                        SeekBar sSharpness = (SeekBar) layout.findViewById(R.id.sSharpness);

                        // Seek bars start at 0, so the range is shifted. For example, min -2, max
                        // 2 and current 1 give a max of 4 and a progress of 3.
                        sSharpness.setMax(settings.getMaxSharpness() - settings.getMinSharpness());
                        sSharpness.setProgress(settings.getSharpness() - settings.getMinSharpness());
                        // The listener is attached after the bar is positioned, so the initial
                        // setProgress does not reach onProgressChanged.
                        sSharpness.setOnSeekBarChangeListener(mDialog);

                        SeekBar sSaturation = (SeekBar) layout.findViewById(R.id.sSaturation);

                        sSaturation.setMax(settings.getMaxSaturation() - settings.getMinSaturation());
                        sSaturation.setProgress(settings.getSaturation() - settings.getMinSaturation());
                        sSaturation.setOnSeekBarChangeListener(mDialog);

                        SeekBar sContrast = (SeekBar) layout.findViewById(R.id.sContrast);

                        sContrast.setMax(settings.getMaxContrast() - settings.getMinContrast());
                        sContrast.setProgress(settings.getContrast() - settings.getMinContrast());
                        sContrast.setOnSeekBarChangeListener(mDialog);

                        tContrast = (TextView) layout.findViewById(R.id.tContrast);
                        tSaturation = (TextView) layout.findViewById(R.id.tSaturation);
                        tSharpness = (TextView) layout.findViewById(R.id.tSharpness);

                        // Labels show the real setting value, not the shifted bar position.
                        tSharpness.setText(String.valueOf(settings.getSharpness()));
                        tSaturation.setText(String.valueOf(settings.getSaturation()));
                        tContrast.setText(String.valueOf(settings.getContrast()));
                    }
                },
                R.style.Animations_GrowFromCenter2, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing only dismisses the panel, because each value was already stored during the drag.
        if (id == R.id.cSetImageParameters) {
            dismiss();
        }
    }

    /**
     * Lets other code close the panel without going through the button.
     */
    public void close() {
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made by code, so only user drags write settings.
        if (!fromUser) return;

        int id = seekBar.getId();

        if (id == R.id.sSaturation) {
            // Adds the minimum back to the position: with min -2, progress 3 stores 1 and shows
            // "1".
            int val = settings.getMinSaturation() + progress;
            settings.setSaturation(val);
            tSaturation.setText(String.valueOf(val));
        } else if (id == R.id.sSharpness) {
            int val = settings.getMinSharpness() + progress;
            settings.setSharpness(val);
            tSharpness.setText(String.valueOf(val));
        } else if (id == R.id.sContrast) {
            int val = settings.getMinContrast() + progress;
            settings.setContrast(val);
            tContrast.setText(String.valueOf(val));
        }
    }

    /**
     * Left empty because values are written on every progress change, not when the touch starts or
     * ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
