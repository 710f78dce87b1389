/*
 * Settings page that fills the language list from AppLocales at setup time and wires two click
 * actions. One stores a fresh random float under the help key and closes the activity; the other
 * shows a dialog with the app label and version. The language list is skipped when its preference
 * is absent from the screen.
 */
package app.settings2

import android.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.camera3.AppLocales
import app.settings.SettingsPageFragment
import app.preferences.PreferenceHelper
import com.evbeto.android.corecamera.Util
import java.util.Locale

class LanguagePreferencesFragment : SettingsPageFragment() {
    override fun setupPreferences() {
        val languagePreference = findRawPreferenceBySuffixKey("language") as ListPreference?
        if (languagePreference != null) {
            val locales = AppLocales.getAvailable()
            // One extra slot is reserved: index DEFAULT_INDEX (0) holds the automatic entry, so
            // locale i goes to i + 1. With 3 locales, the entries and values arrays both get 4
            // slots.
            val language_names = arrayOfNulls<String>(locales.size + 1)
            for (i in locales.indices) {
                val language = locales[i].getDisplayLanguage(locales[i])
                // Each name is shown in its own language with its first letter upper-cased, so a
                // display name of français becomes Français.
                language_names[i + 1] = language.substring(0, 1).uppercase(Locale.getDefault()) + language.substring(1)
            }
            language_names[DEFAULT_INDEX] = "(Automatic)"
            languagePreference.entries = language_names
            val valueLocales = AppLocales.getAvailable()
            val language_codes = arrayOfNulls<String>(valueLocales.size + 1)
            for (i in valueLocales.indices) {
                language_codes[i + 1] = valueLocales[i].language
            }
            language_codes[DEFAULT_INDEX] = ""
            languagePreference.entryValues = language_codes
        }
        val helpPreference = PreferenceHelper.requirePreference(this, "show_help") as Preference
        // A new random value signals the main screen, which shows the help once settings close.
        helpPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
            pref.sharedPreferences.edit().putFloat(pref.key, Math.random().toFloat()).commit()
            requireActivity().finish()
            true
        }
        val aboutPreference = PreferenceHelper.requirePreference(this, "show_about_dialog") as Preference
        aboutPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(requireContext().applicationInfo.loadLabel(requireContext().packageManager))
                .setMessage(Util.getVersion(requireContext()))
                .setPositiveButton(android.R.string.ok, null)
                .create().show()
            true
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
