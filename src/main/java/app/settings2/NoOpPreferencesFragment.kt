/*
 * Settings page that adds no listeners or values of its own, because setupPreferences does
 * nothing.
 */
package app.settings2

import app.settings.SettingsPageFragment

class NoOpPreferencesFragment : SettingsPageFragment() {
    override fun setupPreferences() {}
}
