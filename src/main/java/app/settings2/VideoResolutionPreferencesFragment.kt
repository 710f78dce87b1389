package app.settings2

import android.preference.PreferenceManager
import androidx.preference.Preference
import app.actions.PreferenceClickListener
import app.camera3.VideoProfiles
import app.fragments.BasePreferenceFragment
import app.license.Licensing
import app.listeners.PreferenceActionListener
import app.preferences.PreferenceHelper
import com.evbeto.android.corecamera.CameraSettings
import com.evbeto.android.corecamera.preferences.ListPreferenceEnable

class VideoResolutionPreferencesFragment : BasePreferenceFragment() {
    override fun setupPreferences() {
        // Defaults to true. Every getSupportedSizes and getResolutionLabels call must get the same
        // flag, or labels, values and enabled flags lose index alignment.
        val show_all = PreferenceManager.getDefaultSharedPreferences(j()).getBoolean(
            CameraSettings.prefixKey("show_extended_video_resolutions"), true
        )
        val resolutionLabels: Array<String?>
        if (Licensing.isFreeVersion(j())) {
            val list = VideoProfiles.getSupportedSizes(j(), show_all)
            resolutionLabels = VideoProfiles.getResolutionLabels(j(), show_all)

            for (i in list.indices) {
                val pix = list[i].width * list[i].height
                // 921600 is 1280 × 720 pixels. In the free version a larger size such as 1920 ×
                // 1080 (2073600) gets a "[PRO]" label.
                if (pix > 921600) {
                    resolutionLabels[i] = String.format("[PRO] %s", resolutionLabels[i])
                }
            }
        } else {
            resolutionLabels = VideoProfiles.getResolutionLabels(j(), show_all)
        }

        val list = VideoProfiles.getSupportedSizes(j(), show_all)
        // Values are the sizes' toString forms and share indices with the labels.
        val vals = Array<String>(list.size) { "" }
        val enabled = BooleanArray(list.size)
        for (i in list.indices) {
            vals[i] = list[i].toString()
        }
        if (Licensing.isFreeVersion(j())) {
            val list2 = VideoProfiles.getSupportedSizes(j(), show_all)
            for (i in list2.indices) {
                val pix = list2[i].width * list2[i].height
                // Same threshold as the label prefix: sizes up to 921600 pixels stay selectable in
                // the free version.
                enabled[i] = (pix <= 921600)
            }
        } else {
            val list2 = VideoProfiles.getSupportedSizes(j(), show_all)
            for (i in list2.indices) {
                enabled[i] = true
            }
        }

        val image_resolution_pref =
            findRawPreferenceBySuffixKey("video_resolution_sz") as ListPreferenceEnable?
        if (image_resolution_pref != null) {
            // With no supported sizes, the list is disabled instead of showing no entries.
            if (resolutionLabels.isNotEmpty()) {
                image_resolution_pref.entries = resolutionLabels
                image_resolution_pref.entryValues = vals
            } else {
                image_resolution_pref.setEnabled(false)
            }
        }

        val show_all_pref = PreferenceHelper.requirePreference(
            this,
            "show_extended_video_resolutions"
        ) as Preference
        show_all_pref.onPreferenceChangeListener =
            PreferenceActionListener(this, 3)
        if (!Licensing.isFreeVersion(j())) {
            // The paid version has no purchase entry.
            removePreferenceByKey(h0.g, "buy_pro")
        } else {
            val pref_buy = PreferenceHelper.requirePreference(this, "buy_pro") as Preference
            pref_buy.onPreferenceClickListener = PreferenceClickListener(this, BUY_PRO)
        }

        val pref_set_image_parameters = PreferenceHelper.requirePreference(
            this,
            "set_image_parameters"
        ) as Preference
        pref_set_image_parameters.onPreferenceClickListener = CameraUtils.INSTANCE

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
        private const val BUY_PRO = 2
    }
}
