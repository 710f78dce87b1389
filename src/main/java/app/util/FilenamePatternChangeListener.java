/*
 * Validates a custom file-name pattern typed into a preference before it is stored. The listener
 * strips the known placeholders from the candidate and checks the rest for length and allowed
 * characters. On failure it shows an alert in the owning fragment's activity and rejects the
 * change.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.preference.Preference;

import app.settings2.StoragePreferencesFragment;

import com.evbeto.android.cinema.pro.R;

/**
 * The custom file-name pattern's change listener: it refuses a pattern that could not name a file.
 */
public final class FilenamePatternChangeListener implements Preference.OnPreferenceChangeListener {

    public final StoragePreferencesFragment fragment;

    public FilenamePatternChangeListener(StoragePreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The preference is expected to hand over a String; any other type throws
        // ClassCastException here.
        String name = (String) newValue;
        // Only these exact tokens are stripped; an unknown one such as "<foo>" keeps its angle
        // brackets and then fails the character check.
        String[] placeholders = {"<date>", "<time>", "<day>", "<month>", "<year>", "<year4>", "<hour>", "<minute>", "<second>", "<counter>", "<counter2>", "<counter6>"};
        // A name is valid when, without its placeholders, it is short and only uses safe characters
        int valid = 0;
        // The 3-character minimum and the no-leading-dot rule apply to the raw name, before the
        // placeholders are removed.
        if (name.length() >= 3 && name.charAt(0) != '.') {
            for (int index = 0; index < placeholders.length; index++) {
                // Placeholders count toward neither the length nor the character check. For
                // example, "IMG_<date>_<counter>" becomes "IMG__", which is 5 characters.
                name = name.replace(placeholders[index], "");
            }
            // At most 60 characters may remain, each an ASCII letter, digit, underscore, hyphen or
            // dot. A name made only of placeholders, such as "<date>", leaves an empty string and
            // passes.
            if (name.length() <= 60) {
                int pos = 0;
                while (true) {
                    if (pos >= name.length()) {
                        valid = 1;
                        break;
                    }
                    int next = pos + 1;
                    // Each character is checked as a one-character sequence against the allowed
                    // set; a space, as in "IMG <date>", stops the loop with valid still 0.
                    if (!"qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890_-.".contains(name.subSequence(pos, next))) {
                        break;
                    }
                    pos = next;
                }
            }
        }
        boolean accepted = true;
        // An invalid name shows an alert and returns false, so the preference keeps its old value.
        if (valid == 0) {
            // requireActivity throws IllegalStateException if the fragment is not attached to an
            // activity at this point.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.requireActivity()).setMessage(R.string.the_custom_file_name_is_not_valid);
            Activity activity = this.fragment.requireActivity();
            builder.setPositiveButton(activity.getString(R.string.ok), null).create().show();
            accepted = false;
        }
        return accepted;
    }
}
