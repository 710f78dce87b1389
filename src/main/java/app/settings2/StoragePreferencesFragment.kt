/*
 * Settings page for storage, reset and system-sound options. setupPreferences shows the stored
 * custom folder as the summary and wires the listeners. Tapping the custom folder starts the
 * system tree picker, and its result comes back through onActivityResult, which dispatches on the
 * request code. The notification policy access result also arrives there, under the code that
 * SystemSoundsChangeListener also uses. A picked folder is resolved to a DocumentFile and checked:
 * only a writable, existing folder is saved as storage_custom_folder, and otherwise
 * storage_location is set to "1" after a dialog.
 */
package app.settings2

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.DocumentResolver
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import app.notifications.NotificationPolicyAccess
import app.preferences.PreferenceHelper
import app.saf.DocumentFile
import app.settings.SettingsPageFragment
import app.util.FilenamePatternChangeListener
import com.evbeto.android.cinema.pro.R
import com.evbeto.android.corecamera.preferences.PathPreference
import java.io.File

class StoragePreferencesFragment : SettingsPageFragment() {
    override fun setupPreferences() {
        // The path preference may be missing from the screen. When it is present, its current path
        // and summary start as the stored folder string, or as empty when none was stored.
        val customFolderPref = findRawPreferenceBySuffixKey("storage_custom_folder") as PathPreference?
        if (customFolderPref != null) {
            val sp = preferenceManager.sharedPreferences
            customFolderPref.currentPath = sp?.getString("storage_custom_folder", "")
            customFolderPref.summary = customFolderPref.currentPath
        }
        val pref_storage_custom_folder =
            PreferenceHelper.requirePreference(this, "storage_custom_folder") as Preference
        pref_storage_custom_folder.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { launchFolderPicker() }
        val custom_name_pref =
            PreferenceHelper.requirePreference(this, "custom_filename_patterns") as Preference
        custom_name_pref.onPreferenceChangeListener = FilenamePatternChangeListener(this)
        val reset_pref = PreferenceHelper.requirePreference(this, "reset_preferences") as Preference
        // After a confirmation, every setting is cleared, then the settings close.
        reset_pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            AlertDialog.Builder(requireActivity())
                .setMessage(R.string.reset_settings_dialog_message)
                .setPositiveButton(R.string.yes_reset_settings) { _, _ ->
                    preferenceManager.sharedPreferences.edit().clear().commit()
                    AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.the_application_settings_have_been_reset)
                        .setPositiveButton(android.R.string.ok) { _, _ -> requireActivity().finish() }
                        .create().show()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create().show()
            true
        }
        val disable_system_sounds_pref =
            PreferenceHelper.requirePreference(this, "disable_system_sounds") as Preference
        disable_system_sounds_pref.onPreferenceChangeListener = SystemSoundsChangeListener(this)
    }

    fun launchFolderPicker(): Boolean {
        // The system folder picker; the result comes back to this fragment
        try {
            startActivityForResult(
                Intent("android.intent.action.OPEN_DOCUMENT_TREE"),
                StoragePreferencesFragment.CHOOSE_CUSTOM_FOLDER_WITH_SAF
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
        // Returns true even when no picker activity exists, so the click counts as handled either
        // way and the failure is only logged.
        return true
    }

    @Synchronized
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode ==  StoragePreferencesFragment.NOTIFICATION_POLICY_ACCESS) {
            // Access counts as given if the request returned RESULT_OK or the access is granted at
            // this point, so a cancelled result still counts when access is now granted.
            if (resultCode ==  Activity.RESULT_OK || NotificationPolicyAccess.isGranted(
                    requireContext()
                )
            ) {
                val sp: SharedPreferences? = preferenceManager.sharedPreferences
                sp!!.edit().putBoolean("disable_system_sounds", true).apply()
                // The preference is looked up again and checked by hand so the visible switch
                // matches the value just written.
                val disable_sounds: TwoStatePreference? =
                    findRawPreferenceBySuffixKey("disable_system_sounds") as CheckBoxPreference?
                if (disable_sounds != null) {
                    disable_sounds.setChecked(true)
                }
            }
        } else {

            val activity = requireActivity()
            var customUri: String? = null
            if ((requestCode ==  StoragePreferencesFragment.CHOOSE_CUSTOM_FOLDER_WITH_FILE_PICKER) && ((resultCode ==  Activity.RESULT_OK))) {
                customUri = Uri.fromFile(File(data!!.getStringExtra("RESULT_PATH")))
                    .toString()
            } else if ((requestCode ==  StoragePreferencesFragment.CHOOSE_CUSTOM_FOLDER_WITH_SAF) && ((resultCode ==  Activity.RESULT_OK))) {
                val treeUri: Uri = data!!.getData()!!
                // Persisting the read and write grants keeps access to the tree after the app
                // restarts, not just for this session.
                activity.getContentResolver().takePersistableUriPermission(
                    treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )

                // fromTreeUri turns the tree URI into the URI of the picked folder's own document,
                // which is what gets resolved and saved.
                customUri = androidx.documentfile.provider.DocumentFile.fromTreeUri(activity, treeUri)!!.uri.toString()
            }
            // DocumentResolver turns the URI string into this app's DocumentFile. When nothing was
            // picked, no lookup happens and no dialog or write follows.
            val file: DocumentFile? =
                if (customUri == null) null else DocumentResolver.resolve(activity, customUri)

            if (file != null) {
                if (!file.canWrite()) {
                    // Not writable: revert to the default storage location
                    AlertDialog.Builder(activity)
                        .setMessage(R.string.the_selected_storage_folder_is_not_writable_reverting_to_default_storage_folder)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show()
                    val sp: SharedPreferences? = preferenceManager.sharedPreferences
                    // Writes storage_location back to "1"; any custom folder value already stored
                    // is left as it was.
                    sp?.edit()?.putString("storage_location", "1")?.apply()
                } else if (!file.exists()) {
                    //again check if exists and is available
                    AlertDialog.Builder(activity)
                        .setMessage(R.string.the_selected_storage_folder_is_not_available_or_does_not_exist_reverting_to_default_storage_folder)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show()
                    val sp: SharedPreferences? = preferenceManager.sharedPreferences
                    sp?.edit()?.putString("storage_location", "1")?.apply()
                } else {
                    //All checks were successful

                    //if the selected folder is not null, we set the custom location
                    val sp: SharedPreferences? = preferenceManager.sharedPreferences
                    // apply() saves asynchronously, and the summary below is updated at once from
                    // the same URI rather than re-read from storage.
                    sp?.edit()?.putString(
                        "storage_custom_folder",
                        file.getUri().toString()
                    )?.apply()
                    val storage_custom_folder_pref: PathPreference? =
                        findRawPreferenceBySuffixKey("storage_custom_folder") as PathPreference?
                    if (storage_custom_folder_pref != null) {
                        val uri: Uri = file.getUri()
                        var path: String? = uri.path
                        if (path == null) {
                            // No path: show the decoded URI instead
                            path = Uri.decode(uri.toString())
                        }
                        // The path preference gets the URI path, so the summary shows the folder
                        // rather than the full URI string.
                        storage_custom_folder_pref.currentPath = path
                        storage_custom_folder_pref.summary = path
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        /**
         * Request codes must stay distinct because onActivityResult dispatches on them.
         * NOTIFICATION_POLICY_ACCESS is public because SystemSoundsChangeListener also uses it.
         */
        private const val CHOOSE_CUSTOM_FOLDER_WITH_SAF = 1302
        private const val CHOOSE_CUSTOM_FOLDER_WITH_FILE_PICKER = 1301
        const val NOTIFICATION_POLICY_ACCESS = 1002
    }
}
