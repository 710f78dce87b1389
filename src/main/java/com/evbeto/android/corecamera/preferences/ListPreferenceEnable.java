/*
 * Adds no behaviour of its own; both constructors only pass their arguments to
 * ListPreferenceShowSummary.
 */
package com.evbeto.android.corecamera.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreferenceEnable extends ListPreferenceShowSummary {

    public ListPreferenceEnable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceEnable(Context context) {
        super(context);
    }
}
