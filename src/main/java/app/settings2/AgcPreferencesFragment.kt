/*
 * Settings page for the option that turns off automatic gain control. It only attaches a change
 * listener, which shows a warning dialog when the option is switched on but AutomaticGainControl
 * reports no support on the device.
 */
package app.settings2

import android.app.AlertDialog
import android.media.audiofx.AutomaticGainControl
import androidx.preference.Preference
import app.settings.SettingsPageFragment
import app.preferences.PreferenceHelper
import com.evbeto.android.cinema.pro.R

class AgcPreferencesFragment : SettingsPageFragment() {
    override fun setupPreferences() {
        val disable_agc_pref = PreferenceHelper.requirePreference(this, "disable_agc") as Preference
        // Switching it on warns where the device offers no gain control; the value is stored
        // either way.
        disable_agc_pref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            if (newValue == true && !AutomaticGainControl.isAvailable()) {
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.automatic_gain_control_is_not_available_on_this_device)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show()
            }
            // Returning true lets the preference store the new value even after the warning.
            true
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
