/*
 * A preference page that loads its XML from the preferenceId argument, can narrow to a nested
 * screen named by rootId, and lets every title wrap. When no arguments were given, the hosting
 * activity's intent extras are used instead. Subclasses add behaviour in setupPreferences, which
 * runs after the tree is loaded. They can also use the key-based helpers to remove or find
 * preferences anywhere in the tree.
 */
package app.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

public class SettingsPageFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, the activity's intent extras are used instead. This happens before
        // super.onCreate runs.
        if (getArguments() == null) {
            if (getActivity() == null) {
                throw new RuntimeException("SettingsPageFragment instantiated outside an activity. Arguments were empty, and there's no activity to get arguments from.");
            } else if (getActivity().getIntent() == null) {
                throw new RuntimeException("SettingsPageFragment called without arguments, and parent Activity does not have an Intent to get arguments from");
            } else if (getActivity().getIntent().getExtras() == null) {
                throw new RuntimeException("SettingsPageFragment called without arguments, and parent Activity does not have Intent extras to get arguments from");
            } else {
                setArguments(getActivity().getIntent().getExtras());
            }
        }

        // PreferenceFragmentCompat's onCreate calls onCreatePreferences, so the arguments have to
        // be in place before this call.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        if (getArguments() == null) {
            throw new RuntimeException("SettingsPageFragment was called without arguments");
        }
        // 0 stands for a missing id and leads to the throw below.
        int xmlRes = getArguments().getInt("preferenceId", 0);
        if (xmlRes != 0) {
            addPreferencesFromResource(xmlRes);
            String rootId = getArguments().getString("rootId");
            if (rootId != null) {
                // The findPreference result is cast to PreferenceScreen, so rootId must name a
                // screen; a key of any other type throws ClassCastException.
                PreferenceScreen root = (PreferenceScreen) findPreference(rootId);
                setPreferenceScreen(root);
                prepareTree(root);
            } else {
                prepareTree(getPreferenceScreen());
            }

            // Runs after the screen is chosen and prepared, so subclasses see the final tree.
            setupPreferences();
        } else {
            throw new RuntimeException("SettingsPageFragment was called without the required ARG_PREFERENCE_ID argument");
        }
    }

    /**
     * An empty hook for subclasses to override.
     */
    public void setupPreferences() {
    }

    /**
     * Turns off the single-line title on p and, recursively, on every descendant.
     */
    public final void prepareTree(Preference p) {
        p.setSingleLineTitle(false);
        if (p instanceof PreferenceGroup) {
            for (int i = 0; i < ((PreferenceGroup) p).getPreferenceCount(); i++) {
                prepareTree(((PreferenceGroup) p).getPreference(i));
            }
        }
    }

    /**
     * A depth-first search that removes the first non-group preference whose key equals key, then
     * returns true. Groups are searched into but are never removed themselves, and false means
     * nothing matched.
     */
    public boolean removePreferenceByKey(PreferenceGroup prefGroup, String key) {
        if (key == null) {
            throw new RuntimeException("The key parameter cannot be null when calling removePreference()");
        }

        for (int i = 0; i < prefGroup.getPreferenceCount(); i++) {
            if (prefGroup.getPreference(i) instanceof PreferenceGroup) {
                if (removePreferenceByKey((PreferenceGroup) prefGroup.getPreference(i), key)) {
                    return true;
                }
            } else if (key.equals(prefGroup.getPreference(i).getKey())) {
                prefGroup.removePreference(prefGroup.getPreference(i));
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first preference whose key is key or ends with it, so keys that
     * carry a prefix are found too. Returns null when no key matches.
     */
    public Preference findRawPreferenceBySuffixKey(String key) {
        return findBySuffixKey(getPreferenceScreen(), key);
    }

    private Preference findBySuffixKey(PreferenceGroup prefGroup, String key) {
        for (int i = 0; i < prefGroup.getPreferenceCount(); i++) {
            Preference pref = prefGroup.getPreference(i);
            // A group whose own key matches is returned before its children are searched.
            if (pref.getKey() != null && pref.getKey().endsWith(key)) {
                return pref;
            }
            if (pref instanceof PreferenceGroup) {
                Preference found = findBySuffixKey((PreferenceGroup) pref, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
