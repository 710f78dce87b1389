/*
 * Shows a set of Aperture elements on the logarithmic BaseScaleDisplay scale and reports the one
 * picked by dragging. setApertures hands the set to setDisplayElements, which positions each
 * element and selects the middle one. A drag then selects a new element, and the base calls
 * onElementChanged, which forwards it to the aperture listener. In the layout editor the base
 * calls initializeSampleData to fill the scale with six fixed apertures.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.corecamera.internal.Element;
import com.evbeto.android.corecamera.structures.Aperture;
import com.evbeto.android.corecamera.structures.Apertures;

public class ApertureDisplay extends BaseScaleDisplay {

    ///////////////////////////////////////////////////////////////////////////
    // Internal Classes
    ///////////////////////////////////////////////////////////////////////////
    public interface OnApertureChanged {
        void onApertureChanged(Aperture newAperture);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Objects
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    private OnApertureChanged mOnApertureChangedListener = new OnApertureChanged() {
        // The listener starts as a no-op, so onElementChanged can call it before any listener is
        // attached.
        @Override
        public void onApertureChanged(Aperture newAperture) {
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public ApertureDisplay(Context context) {
        super(context);
        initialize();
    }

    public ApertureDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Initialization /Configuration
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initialize sample data
     */
    @Override
    protected void initializeSampleData() {
        // The parameter strings "0" to "5" serve only the editor preview.
        Aperture[] apertureArray = new Aperture[]{
                new Aperture(2.8, "0"),
                new Aperture(3.2, "1"),
                new Aperture(4.2, "2"),
                new Aperture(5.6, "3"),
                new Aperture(6.3, "4"),
                new Aperture(7.1, "5")
        };
        Apertures apertureSet = new Apertures(apertureArray);
        setDisplayElements(apertureSet);
    }

    /**
     * Set apertures to display
     *
     * @param apertures Set of apertures
     */
    public void setApertures(Apertures apertures) {
        // Recomputes the log positions and resets the selection to the middle element without
        // raising a change event.
        setDisplayElements(apertures);
    }

    /**
     * Set aperture change listener
     *
     * @param listener Aperture change listener
     */
    public void setOnApertureChangedListener(OnApertureChanged listener) {
        mOnApertureChangedListener = listener;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Updates
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Get current aperture
     *
     * @return The current aperture setting
     */
    public Aperture getCurrentAperture() {
        // The cast assumes the scale holds only Aperture elements, as set through setApertures.
        return (Aperture) getCurrentElement();
    }

    public void setCurrentAperture(Aperture aperture) {
        // The base matches by equals. When nothing matches, it draws the marker at index 0 while
        // still storing this aperture as current. The listener is not notified.
        setCurrentElement(aperture);
    }

    /**
     * Aperture changed
     *
     * @param element New element set
     */
    @Override
    protected void onElementChanged(Element element) {
        // The base calls this before updating its current element and index, so getCurrentAperture
        // inside the listener still returns the previous aperture.
        mOnApertureChangedListener.onApertureChanged((Aperture) element);
    }

}
