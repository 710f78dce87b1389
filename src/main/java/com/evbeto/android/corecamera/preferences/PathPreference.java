package com.evbeto.android.corecamera.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * A read-only preference showing the specified path as its summary.
 *
 */
public class PathPreference extends Preference {

    /**
     * Returned by getSummary() unchanged, so it should be set before the preference is shown. A
     * null path is returned as null.
     */
    public String currentPath;

    public PathPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathPreference(Context context) {
        super(context);
    }

    @Override
    public CharSequence getSummary() {
        return currentPath;
    }
}
