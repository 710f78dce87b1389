package app.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

/**
 * One page of preferences, set up from its arguments: preferenceId is required and must be
 * nonzero, and rootId is optional.
 */
public class SettingsPageFragment extends PreferenceFragmentCompat {
    @Override
    public void F(Bundle savedInstanceState) {
        // When r is null, the activity's intent extras are used instead. This happens before
        // super.F runs.
        if (this.r == null) {
            if (j() == null) {
                throw new RuntimeException("SettingsPageFragment instantiated outside an activity. Arguments were empty, and there's no activity to get arguments from.");
            } else if (j().getIntent() == null) {
                throw new RuntimeException("SettingsPageFragment called without arguments, and parent Activity does not have an Intent to get arguments from");
            } else if (j().getIntent().getExtras() == null) {
                throw new RuntimeException("SettingsPageFragment called without arguments, and parent Activity does not have Intent extras to get arguments from");
            } else {
                a0(j().getIntent().getExtras());
            }
        }

        super.F(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        if (this.r == null) {
            throw new RuntimeException("SettingsPageFragment was called without arguments");
        }
        // 0 is the default for a missing key and is rejected below.
        int xmlRes = this.r.getInt("preferenceId", 0);
        if (xmlRes != 0) {
            g0(xmlRes);
            // rootId narrows the page to a nested screen. The key must name a PreferenceScreen, or
            // the cast fails.
            String rootId = this.r.getString("rootId");
            if (rootId != null) {
                PreferenceScreen root = (PreferenceScreen) e(rootId);
                i0(root);
                prepareTree(root);
            } else {
                prepareTree(h0.g);
            }

            // Subclasses hook in here once the whole tree has been prepared.
            onPreferencesReady();
        } else {
            throw new RuntimeException("SettingsPageFragment was called without the required ARG_PREFERENCE_ID argument");
        }
    }

    public void onPreferencesReady() {
    }

    /**
     * Sets K and L on p and, recursively, on every descendant.
     */
    public final void prepareTree(Preference p) {
        p.K = true;
        p.L = false;
        if (p instanceof PreferenceGroup) {
            for (int i = 0; i < ((PreferenceGroup) p).Q(); i++) {
                prepareTree(((PreferenceGroup) p).P(i));
            }
        }
    }

    /**
     * Depth-first search. Only the first preference with a matching key is removed, and the method
     * then returns true at once. Returns false when no key matches.
     */
    public boolean removePreference2(PreferenceGroup prefGroup, String key) {
        if (key == null) {
            throw new RuntimeException("The key parameter cannot be null when calling removePreference()");
        }

        for (int i = 0; i < prefGroup.Q(); i++) {
            if (prefGroup.P(i) instanceof PreferenceGroup) {
                if (removePreference2((PreferenceGroup) prefGroup.P(i), key)) {
                    return true;
                }
            } else if (key.equals(prefGroup.P(i).w)) {
                Preference pref = prefGroup.P(i);
                synchronized(prefGroup) {
                    pref.N();
                    if (pref.T == prefGroup) {
                        pref.T = null;
                    }
                    if (prefGroup.a0.remove(pref)) {
                        String key2 = pref.w;
                        if (key2 != null) {
                            prefGroup.Y.put(key2, pref.j());
                            prefGroup.Z.removeCallbacks(prefGroup.f0);
                            prefGroup.Z.post(prefGroup.f0);
                        }
                        if (prefGroup.d0) {
                            pref.z();
                        }
                    }
                }
                prefGroup.u();
                return true;
            }
        }
        return false;
    }
}
