/*
 * Holds an exposure time in seconds together with the camera parameter string that selects it, and
 * serves as an Element whose value is the seconds. Seconds are parsed from a 1/x fraction or a
 * plain decimal. The display name switches between those two forms. Equality and hashing use only
 * the parameter string.
 */
package com.evbeto.android.corecamera.structures;

import com.evbeto.android.corecamera.internal.Element;

import java.util.Locale;

public class ExposureTime implements Element {
    public double seconds;
    public String parameterValue;

    public ExposureTime(double seconds, String parameterValue) {
        this.seconds = seconds;
        this.parameterValue = parameterValue;
    }

    public ExposureTime(String strSeconds, String parameterValue) {
        this.seconds = parseTime(strSeconds);
        this.parameterValue = parameterValue;
    }

    /**
     * "1/250" parses 250 and returns 0.004; "2" returns 2.0; text that does not parse returns 0.
     */
    private double parseTime(String strSeconds) {
        double t = 0;
        if (strSeconds.startsWith("1/")) {
            try {
                t = Double.parseDouble(strSeconds.substring(2));
                t = 1.0 / t;
            } catch (NumberFormatException e) {
                // leave t at 0
            }
        } else {
            try {
                t = Double.parseDouble(strSeconds);
            } catch (NumberFormatException e) {
                // leave t at 0
            }
        }
        return t;
    }

    @Override
    public String getName() {
        // At or above 0.4 s the name shows seconds with one decimal, so 2.0 gives 2.0''. Below
        // that the reciprocal is rounded, so 0.004 gives 1/250.
        if (seconds >= 0.4)
            return String.format(Locale.ENGLISH, "%.1f''", seconds);
        else
            return String.format(Locale.ENGLISH, "1/%.0f", (1.0 / seconds));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((parameterValue == null) ? 0 : parameterValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ExposureTime other = (ExposureTime) obj;
        if (parameterValue == null) {
            if (other.parameterValue != null)
                return false;
        } else if (!parameterValue.equals(other.parameterValue))
            return false;
        return true;
    }

    @Override
    public double getValue() {
        return seconds;
    }
}
