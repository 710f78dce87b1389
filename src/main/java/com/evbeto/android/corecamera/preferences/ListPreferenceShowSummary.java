/*
 * Both constructors install androidx's SimpleSummaryProvider, so the summary tracks the chosen
 * entry with no extra code, however the preference is created.
 */
package com.evbeto.android.corecamera.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A list preference whose summary is the chosen entry.
 */
public class ListPreferenceShowSummary extends ListPreference {

    public ListPreferenceShowSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The provider shows a not-set text while the preference has no value.
        setSummaryProvider(SimpleSummaryProvider.getInstance());
    }

    public ListPreferenceShowSummary(Context context) {
        super(context);
        setSummaryProvider(SimpleSummaryProvider.getInstance());
    }
}
