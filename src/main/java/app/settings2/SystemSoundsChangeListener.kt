/*
 * Guards the disable_system_sounds switch: turning it on without notification policy access opens
 * the access settings screen and vetoes the change, and every other change is accepted.
 */
package app.settings2

import android.content.Intent
import androidx.preference.Preference
import app.notifications.NotificationPolicyAccess
import app.util.AndroidVersion

/**
 * The disable_system_sounds change listener of StoragePreferencesFragment, its owner.
 */
class SystemSoundsChangeListener(val owner: StoragePreferencesFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // Turning the option on needs notification policy access. If access is missing, the
        // settings screen opens and false rejects the change; onActivityResult stores it later.
        if (newValue as Boolean && AndroidVersion.supportsNotificationPolicyAccess() && !NotificationPolicyAccess.isGranted(owner.requireContext())) {
            val intent: Intent = Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS")
            owner.startActivityForResult(intent, StoragePreferencesFragment.NOTIFICATION_POLICY_ACCESS)
            return false
        }
        return true
    }
}
