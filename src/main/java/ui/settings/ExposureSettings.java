/*
 * Builds the EV panel in populate(). The initializer binds the decrease and increase buttons to
 * this panel, gives the stops display the camera's EV bounds, step and bracketing, and shows the
 * current value. Each click moves settings.ev by one index, sets the slide direction from whether
 * the value changed, redraws and reports to listener. The panel opens with the GrowUp reveal at
 * the bottom of the anchor's window.
 */
package ui.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.StopsDisplay;
import com.evbeto.android.corecamera.ui.HighlightImageButton;
import com.evbeto.android.corecamera.ui.TextSlider;

import java.util.Locale;

import app.ui.RepeatClickListener;

/**
 * Exposure compensation panel. The EV is kept as an integer index and shown as the index times
 * the EV step. Holding a button repeats it; the panel stays open.
 */
public class ExposureSettings extends BaseSettingsPanel implements View.OnClickListener {

    public StopsDisplay stopsDisplay;
    public TextSlider currentValue;
    /**
     * Holds this panel so the anonymous initializer can register it.
     */
    public ExposureSettings clickListener = this;

    public ExposureSettings(Context context, CameraSettings settings) {
        super(context, settings);
    }

    public void populate() {
        inflate(R.layout.settings_ev, new BaseSettingsPanel.ContentInitializer() {
            @Override
            public void initialize(View v) {
                HighlightImageButton cDecrease = v.findViewById(R.id.cDecrease);
                cDecrease.setOnClickListener(clickListener);
                cDecrease.setOnTouchListener(new RepeatClickListener(clickListener));
                HighlightImageButton cIncrease = v.findViewById(R.id.cIncrease);
                cIncrease.setOnClickListener(clickListener);
                cIncrease.setOnTouchListener(new RepeatClickListener(clickListener));
                currentValue = v.findViewById(R.id.tCurrentEV);
                stopsDisplay = v.findViewById(R.id.sdCompensationDisplay);

                // The display gets the range, step and bracketing before the first draw
                stopsDisplay.setMinStopIndex(settings.getEvLowerBound());
                stopsDisplay.setMaxStopIndex(settings.getEvUpperBound());
                stopsDisplay.setStep(settings.getEvStep());
                stopsDisplay.setBracketingNumShots(settings.burstShots);
                stopsDisplay.setBracketingStopIndex(settings.burstStopIndex);
                // Needs both currentValue and stopsDisplay, so it runs only after both have been
                // found.
                updateValue();
            }
        }, R.style.Animations_GrowUp, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // setExposureCompensation reports whether the value changed. At a range limit it returns
        // false, and the text does not slide.
        if (id == R.id.cDecrease) {
            // Steps by one index, not one EV; setExposureCompensation decides whether the new
            // index is kept.
            boolean updated = settings.setExposureCompensation(settings.ev - 1);
            // Decreasing slides the text right and increasing slides it left.
            currentValue.setNextDirection(updated ? TextSlider.SlideDirection.RIGHT : TextSlider.SlideDirection.NONE);
        } else if (id == R.id.cIncrease) {
            boolean updated = settings.setExposureCompensation(settings.ev + 1);
            currentValue.setNextDirection(updated ? TextSlider.SlideDirection.LEFT : TextSlider.SlideDirection.NONE);
        }
        // The text and display are refreshed, and listener is called, even when a limit was hit
        // and nothing changed. listener must therefore be set before the first click.
        updateValue();
        listener.onChanged();
    }

    private void updateValue() {
        // Locale.ENGLISH keeps a '.' decimal separator: index -3 with step 0.5 shows "-1.5"
        currentValue.setText(String.format(Locale.ENGLISH, "%.1f", settings.ev * settings.getEvStep()));
        // The display takes the index, not the EV value, to match the min and max indexes set in
        // populate().
        stopsDisplay.setExposureCompensationIndex(settings.ev);
        stopsDisplay.invalidate();
    }
}
