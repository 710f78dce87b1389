package app.settings2

import androidx.preference.Preference
import app.fragments.BasePreferenceFragment
import app.listeners.PreferenceActionListener
import app.preferences.PreferenceHelper

class AgcPreferencesFragment : BasePreferenceFragment() {
    override fun setupPreferences() {
        val disable_agc_pref = PreferenceHelper.requirePreference(this, "disable_agc") as Preference
        // The value 2 is the action code handed to PreferenceActionListener for disable_agc
        // changes.
        disable_agc_pref.onPreferenceChangeListener = PreferenceActionListener(this, 2)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
