package app.settings2

import app.fragments.BasePreferenceFragment

class NoOpPreferencesFragment : BasePreferenceFragment() {
    /**
     * Nothing to set up here, so this is left empty.
     */
    override fun setupPreferences() {}
}
