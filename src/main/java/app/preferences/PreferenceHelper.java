/*
 * Looks up a preference by key and turns a missing one into an IllegalStateException that names
 * the key, so callers never receive null.
 */
package app.preferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class PreferenceHelper {

    /**
     * The preference with this key on the fragment's screen; a page whose XML lacks it throws.
     */
    public static Preference requirePreference(PreferenceFragmentCompat fragment, String key) {
        Preference preference = fragment.findPreference(key);
        if (preference == null) {
            throw new IllegalStateException("Preference not found: " + key);
        }
        return preference;
    }
}
