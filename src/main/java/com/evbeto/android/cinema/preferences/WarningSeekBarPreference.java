/*
 * A seek-bar preference that warns through a CheckableDialog when the saved value goes above the
 * dialog's safe maximum. The subclasses set that maximum in getSeekBarDialog.
 */
package com.evbeto.android.cinema.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.cinema.R;
import com.evbeto.android.corecamera.preferences.SeekBarPreference;
import ui.CheckableDialog;

public class WarningSeekBarPreference extends SeekBarPreference {

    private final static String DNSA_VALUE_UNSAFE = "dnsa-value-unsafe";

    public WarningSeekBarPreference(Context context) {
        super(context);
    }

    public WarningSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WarningSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onPersistValue(SeekBarDialog dialog, int value) {
        // The check is strictly greater than: a value equal to safeMax shows no warning.
        if (value > dialog.safeMax) {
            new CheckableDialog(getContext(), DNSA_VALUE_UNSAFE).setMessage(R.string.warningseekbarpreference_dialog_message).setPositiveButton(android.R.string.ok, null).show();
        }
        // Always returns true, so an unsafe value is still saved; the dialog only warns.
        return true;
    }
}
