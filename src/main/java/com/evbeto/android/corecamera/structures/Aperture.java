/*
 * Stores an f-number as a double together with the string that selects it, built either from a
 * number or from text.
 */
package com.evbeto.android.corecamera.structures;

/**
 * An f-number paired with the parameter string that selects it.
 */
public class Aperture {
    public double aperture;
    public String parameterValue;

    public Aperture(double aperture, String parameterValue) {
        this.aperture = aperture;
        this.parameterValue = parameterValue;
    }

    /**
     * "2.8" gives 2.8. Unparseable text gives 0.
     */
    public Aperture(String aperture, String parameterValue) {
        this.parameterValue = parameterValue;
        try {
            // parseDouble trims whitespace but rejects "f/2.8", which gives 0; a null string
            // throws NullPointerException, which is not caught.
            this.aperture = Double.parseDouble(aperture);
        } catch (NumberFormatException e) {
            this.aperture = 0;
        }
    }
}
