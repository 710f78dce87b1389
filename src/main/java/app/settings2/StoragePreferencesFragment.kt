package app.settings2

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.DocumentResolver
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import app.actions.PreferenceClickListener
import app.filenames.FilenamePatternListener
import app.files.LegacyFileFactory
import app.fragments.BasePreferenceFragment
import app.notifications.NotificationPolicyAccess
import app.preferences.PreferenceHelper
import app.saf.KitkatFileFactory
import app.saf.SafFileFactory
import app.saf.DocumentFile
import app.util.AndroidVersion
import com.evbeto.android.cinema.pro.R
import com.evbeto.android.corecamera.preferences.PathPreference
import com.lamerman.FileDialog
import java.io.File

/**
 * Sets up storage folder, filename patterns, reset and system-sound settings, and handles the
 * results of the activities they start.
 */
class StoragePreferencesFragment : BasePreferenceFragment() {
    override fun setupPreferences() {
        val customFolderPref = findRawPreferenceBySuffixKey("storage_custom_folder") as PathPreference?
        if (customFolderPref != null) {
            val sp = h0.b()
            // When no preferences object is available, currentPath becomes null.
            customFolderPref.currentPath = sp?.getString("storage_custom_folder", "")
            customFolderPref.J(customFolderPref.currentPath)
        }
        val pref_storage_custom_folder =
            PreferenceHelper.requirePreference(this, "storage_custom_folder") as Preference
        pref_storage_custom_folder.onPreferenceClickListener = PreferenceClickListener(this, 1)
        val custom_name_pref =
            PreferenceHelper.requirePreference(this, "custom_filename_patterns") as Preference
        custom_name_pref.onPreferenceChangeListener = FilenamePatternListener(this)
        val reset_pref = PreferenceHelper.requirePreference(this, "reset_preferences") as Preference
        reset_pref.onPreferenceClickListener = ResetPreferencesClickListener(this)
        val disable_system_sounds_pref =
            PreferenceHelper.requirePreference(this, "disable_system_sounds") as Preference
        // This listener can veto enabling the option until notification policy access is granted.
        disable_system_sounds_pref.onPreferenceChangeListener = SettingsCallbackAdapter(this)
    }

    /**
     * Always returns true, so the click counts as handled even if no picker can start.
     */
    fun launchFolderPicker(): Boolean {
        val activity = j()
        // Only the SAF backend uses the system folder picker; the others fall back to the file dialog
        val fileFactory: Any = if (AndroidVersion.isAtLeast(21)) {
            SafFileFactory(activity)
        } else if (AndroidVersion.isAtLeast(19)) {
            KitkatFileFactory(activity)
        } else {
            LegacyFileFactory()
        }
        if (fileFactory is SafFileFactory) {
            try {
                activity.startActivityForResult(
                    Intent("android.intent.action.OPEN_DOCUMENT_TREE"),
                    StoragePreferencesFragment.CHOOSE_CUSTOM_FOLDER_WITH_SAF
                )
            } catch (e: ActivityNotFoundException) {
                // A missing folder picker is only logged, and the stored folder stays unchanged.
                e.printStackTrace()
            }
        } else {
            // Use legacy file explorer
            val intent = Intent(activity, FileDialog::class.java)
            intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().path)
            intent.putExtra("CAN_SELECT_DIR", true)
            intent.putExtra("SELECTION_MODE", 1)
            intent.putExtra("FORMAT_FILTER", arrayOf("."))
            activity.startActivityForResult(
                intent,
                StoragePreferencesFragment.CHOOSE_CUSTOM_FOLDER_WITH_FILE_PICKER
            )
        }
        return true
    }

    /**
     * Results are handled one at a time on this instance.
     */
    @Synchronized
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode ==  StoragePreferencesFragment.NOTIFICATION_POLICY_ACCESS) {
            // Access can be granted even when the settings screen returns without RESULT_OK, so
            // the grant itself is checked too.
            if (resultCode ==  Activity.RESULT_OK || NotificationPolicyAccess.isGranted(
                    l()
                )
            ) {
                val sp: SharedPreferences? = h0.b()
                // Stores the value the change listener rejected earlier, then updates the checkbox
                // if it is shown.
                sp!!.edit().putBoolean("disable_system_sounds", true).apply()
                val disable_sounds: TwoStatePreference? =
                    findRawPreferenceBySuffixKey("disable_system_sounds") as CheckBoxPreference?
                if (disable_sounds != null) {
                    disable_sounds.setChecked(true)
                }
            }
        } else {

            val activity = j()
            var customUri: String? = null
            if ((requestCode ==  StoragePreferencesFragment.CHOOSE_CUSTOM_FOLDER_WITH_FILE_PICKER) && ((resultCode ==  Activity.RESULT_OK))) {
                // data is assumed non-null on RESULT_OK. Making a file URI lets both pickers yield
                // a URI string.
                customUri = Uri.fromFile(File(data!!.getStringExtra("RESULT_PATH")))
                    .toString()
            } else if ((requestCode ==  StoragePreferencesFragment.CHOOSE_CUSTOM_FOLDER_WITH_SAF) && ((resultCode ==  Activity.RESULT_OK))) {
                val treeUri: Uri? = data!!.getData()
                // Persisting read and write grants keeps the chosen tree usable after the app
                // restarts.
                activity.getContentResolver().takePersistableUriPermission(
                    treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )

                customUri = (o0.a_2.f(activity, treeUri) as o0.d_2).b.toString()
            }
            // A cancelled or unrelated result leaves customUri null, and nothing is stored.
            val file: DocumentFile? =
                if (customUri == null) null else DocumentResolver.resolve(activity, customUri)

            if (file != null) {
                if (!file.canWrite()) {
                    // Not writable: revert to the default storage location
                    AlertDialog.Builder(j())
                        .setMessage(R.string.the_selected_storage_folder_is_not_writable_reverting_to_default_storage_folder)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show()
                    val sp: SharedPreferences? = h0.b()
                    // Both failure branches write the same storage_location value and leave
                    // storage_custom_folder untouched.
                    sp?.edit()?.putString("storage_location", "1")?.apply()
                } else if (!file.exists()) {
                    //again check if exists and is available
                    AlertDialog.Builder(j())
                        .setMessage(R.string.the_selected_storage_folder_is_not_available_or_does_not_exist_reverting_to_default_storage_folder)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show()
                    val sp: SharedPreferences? = h0.b()
                    sp?.edit()?.putString("storage_location", "1")?.apply()
                } else {
                    //All checks were successful

                    //if the selected folder is not null, we set the custom location
                    val sp: SharedPreferences? = h0.b()
                    // Saves the URI of the resolved file, not the raw picker result.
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
                        storage_custom_folder_pref.currentPath = path
                        storage_custom_folder_pref.J(path)
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        /**
         * Request codes must stay distinct because onActivityResult dispatches on them.
         * NOTIFICATION_POLICY_ACCESS is public because SettingsCallbackAdapter also uses it.
         */
        private const val CHOOSE_CUSTOM_FOLDER_WITH_SAF = 1302
        private const val CHOOSE_CUSTOM_FOLDER_WITH_FILE_PICKER = 1301
        const val NOTIFICATION_POLICY_ACCESS = 1002
    }
}
