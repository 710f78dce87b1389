/*
 * Settings page that fills the video resolution list from VideoProfiles and wires its related
 * options. The extended-sizes switch chooses which sizes VideoProfiles returns. Changing it
 * re-runs setupPreferences after the change is stored, so the list, labels and listeners are
 * rebuilt. In the free version, as reported by Licensing, larger sizes are labelled [PRO] and a
 * purchase entry is shown; otherwise that entry is removed. Lock options are disabled when
 * CameraSettings reports no lock support.
 */
package app.settings2

import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import androidx.preference.Preference
import app.camera3.VideoProfiles
import app.settings.SettingsPageFragment
import app.license.Licensing
import app.preferences.PreferenceHelper
import com.evbeto.android.cinema.pro.R
import com.evbeto.android.corecamera.CameraSettings
import com.evbeto.android.corecamera.preferences.ListPreferenceEnable
import ui.CheckableDialog

class VideoResolutionPreferencesFragment : SettingsPageFragment() {
    override fun setupPreferences() {
        // Read directly from the default shared preferences under the prefixed key. It defaults to
        // true, so extended sizes are listed until the switch is turned off.
        val show_all = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean(
            CameraSettings.prefixKey("show_extended_video_resolutions"), true
        )
        val resolutionLabels: Array<String?>
        if (Licensing.isFreeVersion(requireActivity())) {
            val list = VideoProfiles.getSupportedSizes(requireActivity(), show_all)
            // Labels and sizes are matched by index, so both calls take the same show_all flag.
            resolutionLabels = VideoProfiles.getResolutionLabels(requireActivity(), show_all)

            for (i in list.indices) {
                val pix = list[i].width * list[i].height
                // The threshold is on total pixels: 1920 × 1080 = 2073600 exceeds 921600 and gets
                // the [PRO] prefix, while a size of exactly 921600 pixels keeps its plain label.
                if (pix > 921600) {
                    resolutionLabels[i] = String.format("[PRO] %s", resolutionLabels[i])
                }
            }
        } else {
            resolutionLabels = VideoProfiles.getResolutionLabels(requireActivity(), show_all)
        }

        val list = VideoProfiles.getSupportedSizes(requireActivity(), show_all)
        val vals = Array<String>(list.size) { "" }
        val enabled = BooleanArray(list.size)
        for (i in list.indices) {
            // Each entry value is the size's toString(), so the stored selection is that string,
            // not a label.
            vals[i] = list[i].toString()
        }
        if (Licensing.isFreeVersion(requireActivity())) {
            val list2 = VideoProfiles.getSupportedSizes(requireActivity(), show_all)
            for (i in list2.indices) {
                val pix = list2[i].width * list2[i].height
                enabled[i] = (pix <= 921600)
            }
        } else {
            val list2 = VideoProfiles.getSupportedSizes(requireActivity(), show_all)
            for (i in list2.indices) {
                enabled[i] = true
            }
        }

        val video_resolution_pref =
            findRawPreferenceBySuffixKey("video_resolution_sz") as ListPreferenceEnable?
        if (video_resolution_pref != null) {
            // With no supported sizes, the old entries stay and the preference is greyed out
            // instead.
            if (resolutionLabels.isNotEmpty()) {
                video_resolution_pref.entries = resolutionLabels
                video_resolution_pref.entryValues = vals
            } else {
                video_resolution_pref.setEnabled(false)
            }
        }

        val show_all_pref = PreferenceHelper.requirePreference(
            this,
            "show_extended_video_resolutions"
        ) as Preference
        // Switching the extended sizes on warns first; once the value is stored the list is
        // rebuilt with it.
        show_all_pref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            if (newValue == true) {
                CheckableDialog(requireContext(), "dnsa-extended-resolutions")
                    .setMessage(R.string.extended_resolutions_warning_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            // The listener runs before the new value is saved. Posting to the list view defers the
            // rebuild until after this returns true, so the re-run reads the new show_all.
            listView.post { setupPreferences() }
            true
        }
        if (!Licensing.isFreeVersion(requireActivity())) {
            // A paid licence removes the purchase row; in the free version it opens the store page
            // through a market: URI.
            removePreferenceByKey(preferenceScreen, "buy_pro")
        } else {
            val pref_buy = PreferenceHelper.requirePreference(this, "buy_pro") as Preference
            pref_buy.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evbeto.android.cinema.pro")))
                true
            }
        }

        val pref_set_image_parameters = PreferenceHelper.requirePreference(
            this,
            "set_image_parameters"
        ) as Preference
        // A new random value signals the main screen, then the settings close.
        pref_set_image_parameters.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
            pref.sharedPreferences.edit().putFloat(pref.key, Math.random().toFloat()).commit()
            requireActivity().finish()
            true
        }

        // disable pref if camera can't lock exposure
        if (!CameraSettings.aeLockSupported) PreferenceHelper.requirePreference(
            this,
            "lock_exposure_during_recording"
        )
            .setEnabled(false)

        // disable pref if camera can't lock AWB
        if (!CameraSettings.awbLockSupported) PreferenceHelper.requirePreference(
            this,
            "lock_white_balance_during_recording"
        ).setEnabled(false)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
