/*
 * Runs the tabbed settings screen: the tabs are declared in onPreferenceTabsSetup, and each tab's
 * preferences get their listeners and dynamic entries in onTabChanged when that tab's id arrives.
 * The activity listens on the default shared preferences from onCreate until onDestroy, so
 * switching extended resolutions on or off rebuilds the resolution list right away. The custom
 * storage folder is chosen by launching the FileDialog activity, and onActivityResult writes the
 * returned path to preferences and to the PathPreference. Resetting asks for confirmation, clears
 * every default preference and then closes the screen.
 */
package com.evbeto.android.cinema.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.evbeto.android.cinema.GlobalSettings;
import com.evbeto.android.cinema.R;
import com.evbeto.android.cinema.Videocamera;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.Util;
import com.evbeto.android.corecamera.preferences.ListPreferenceEnable;
import com.evbeto.android.corecamera.preferences.NewBaseCameraPreferences;
import com.evbeto.android.corecamera.preferences.PathPreference;
import com.evbeto.android.corecamera.preferences.PreferenceTab;
import ui.CheckableDialog;
import com.evbeto.android.interop.camera.Utils;
import com.lamerman.FileDialog;

public class NewCameraPreferences extends NewBaseCameraPreferences implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key handed to CheckableDialog for the extended-resolutions warning; it is separate from the
     * key WarningSeekBarPreference uses for its warning.
     */
    private final static String DNSA_EXTENDED_RESOLUTIONS = "dnsa-extended-resolutions";

    // PREFERENCES
    public static final CharSequence TAB_GENERAL = "general_camcorder_settings";
    public static final CharSequence TAB_VIDEO = "video_settings";
    public static final CharSequence TAB_AUDIO = "audio_settings";
    public static final CharSequence TAB_VIEWFINDER = "viewfinder";
    public static final CharSequence TAB_INFORMATION = "about";

    /**
     * Lets the anonymous listeners below use the activity as a Context without writing
     * NewCameraPreferences.this.
     */
    private Context mContext = this;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, because that is where the views are built.
        if (Utils.isLollipop()) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.RedDialog);
        }
        super.onCreate(savedInstanceState);
        // The listener is registered here and removed in onDestroy, so it only receives changes
        // while the activity exists.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so no change callback reaches an activity that is
        // being torn down.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected PreferenceTab[] onPreferenceTabsSetup() {
        addClickablePreference("set_image_parameters");
        addClickablePreference("show_help");
        // onTabChanged matches on these same constants, so a new tab needs its own branch there,
        // or its preferences get no listeners.
        return new PreferenceTab[] {
                new PreferenceTab(R.drawable.config2, TAB_GENERAL),
                new PreferenceTab(R.drawable.video, TAB_VIDEO),
                new PreferenceTab(R.drawable.audio, TAB_AUDIO),
                new PreferenceTab(R.drawable.settings_viewfinder, TAB_VIEWFINDER),
                new PreferenceTab(R.drawable.information, TAB_INFORMATION) };
    }

    @Override
    protected void onTabChanged(CharSequence tabId) {
        if (tabId.equals(TAB_GENERAL)) {
            // The cast needs the preferences XML to declare this key as a PathPreference. The
            // shown path comes from the stored value, or "" if none was ever saved.
            PathPreference storage_custom_folder = (PathPreference) findPreference("storage_custom_folder");
            storage_custom_folder.setPath(
                    storage_custom_folder.getSharedPreferences()
                            .getString("storage_custom_folder", "")
            );
            // Tapping the folder entry opens the chooser; its true return marks the click as
            // handled.
            findPreference("storage_custom_folder")
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    return showCustomStorageLocationDialog();
                                }
                            }
                    );

            findPreference("custom_filename_patterns")
                    .setOnPreferenceChangeListener(
                            new Preference.OnPreferenceChangeListener() {
                                @Override
                                public boolean onPreferenceChange(Preference preference,
                                        Object newValue) {
                                    String filename = (String) newValue;
                                    // An invalid pattern returns false, which rejects the change
                                    // and keeps the old stored pattern; the alert only explains
                                    // why.
                                    if (!CameraSettings
                                            .validateFilename(filename)) {
                                        new AlertDialog.Builder(mContext)
                                                .setMessage(
                                                        R.string.the_custom_file_name_is_not_valid)
                                                .setPositiveButton(mContext
                                                                .getString(R.string.ok),
                                                        null
                                                )
                                                .create().show();
                                        return false;
                                    }
                                    return true;
                                }
                            }
                    );
            findPreference("reset_preferences")
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(
                                        Preference preference) {
                                    showResetPreferences();
                                    return true;
                                }
                            }
                    );
        } else if (tabId.equals(TAB_VIDEO)) {
            // The list is rebuilt every time the video tab opens, because its entries depend on
            // the extended-resolutions flag and on lite mode.
            updateVideoResolutionPreferenceList();

            findPreference("show_extended_video_resolutions")
                    .setOnPreferenceChangeListener(
                            new Preference.OnPreferenceChangeListener() {
                                @Override
                                public boolean onPreferenceChange(Preference preference, Object newValue) {
                                    // Only switching the option on shows the warning. Both values
                                    // are accepted by returning true, and the list itself is
                                    // rebuilt by onSharedPreferenceChanged.
                                    if (newValue.equals(true)) {
                                        new CheckableDialog(mContext, DNSA_EXTENDED_RESOLUTIONS).setMessage(R.string.extended_resolutions_warning_message).setPositiveButton(android.R.string.ok, null).show();
                                    }
                                    return true;
                                }
                            }
                    );

            // Outside lite mode, the buy_pro entry is taken out of the video encoding category.
            if (!Util.isLite(this)) {
                PreferenceCategory l_vec = (PreferenceCategory) findPreference(
                        "video_encoding_category"
                );
                l_vec.removePreference(findPreference("buy_pro"));
            }

            // Unsupported lock options are disabled rather than removed, so they stay visible but
            // cannot be changed.
            if (!CameraSettings.isStaticAutoExposureLockSupported()) {
                findPreference("lock_exposure_during_recording").setEnabled(false);
            }
            if (!CameraSettings.isStaticAutoWhiteBalanceLockSupported()) {
                findPreference("lock_white_balance_during_recording").setEnabled(false);
            }
        } else if (tabId.equals(TAB_AUDIO)) {
            // nothing here
        } else if (tabId.equals(TAB_VIEWFINDER)) {
            // nothing here
        } else if (tabId.equals(TAB_INFORMATION)) {
            // Update available languages
            ListPreference language = (ListPreference) findPreference("language");
            // Entries and entry values come from two separate calls. They must match in length and
            // order so that each label maps to its own value.
            language.setEntries(com.evbeto.android.cinema.Util.getAvailableLanguagesList(mContext));
            language.setEntryValues(com.evbeto.android.cinema.Util.getAvailableLanguagesValues(mContext));

            findPreference("show_help")
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    com.evbeto.android.cinema.Util.showHelp(mContext);
                                    return true;
                                }
                            }
                    );
            findPreference("show_camera_information")
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    com.evbeto.android.cinema.Util.showCameraInformation(mContext);
                                    return true;
                                }
                            }
                    );
            findPreference("show_about_dialog")
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    com.evbeto.android.cinema.Util.showAboutDialog(mContext);
                                    return true;
                                }
                            }
                    );
        }
    }

    /**
     * Fills the resolution list. Lite mode picks a different source for the labels and the
     * per-entry enabled flags, while the stored values always come from
     * getAvailableVideoResolutionsAsIndices.
     */
    private void updateVideoResolutionPreferenceList() {
        ListPreferenceEnable video_resolutions = (ListPreferenceEnable) findPreference("video_resolution_sz");
        // The extended flag is read from the settings, so this sees the new value when called from
        // onSharedPreferenceChanged.
        boolean extended = new GlobalSettings(this).getShowExtendedVideoResolutions();
        String[] resolutions;
        if (Util.isLite(this)) {
            resolutions = Videocamera.getAvailableVideoResolutionsAsArrayLite(this, extended);
        } else {
            resolutions = Videocamera.getAvailableVideoResolutionsAsArray(this, extended);
        }
        String[] resolutions_values = Videocamera.getAvailableVideoResolutionsAsIndices(this, extended);
        boolean[] resolutions_enabled;
        if (Util.isLite(this)) {
            resolutions_enabled = Videocamera.getAvailableVideoResolutionsEnabled(this, extended);
        } else {
            resolutions_enabled = Videocamera.getAvailableVideoResolutionsEnabledAll(this, extended);
        }

        // When no resolution exists, the whole preference is disabled and its previous entries are
        // left untouched.
        if (resolutions.length > 0) {
            video_resolutions.setEntries(resolutions);
            video_resolutions.setEntryValues(resolutions_values);
            // The enabled flags run parallel to the entries array: index i decides whether entry i
            // can be picked.
            video_resolutions.setEnabledEntries(resolutions_enabled);
        } else {
            video_resolutions.setEnabled(false);
        }
    }

    /**
     * Request code that onActivityResult matches to recognise the folder-chooser result.
     */
    private static final int INTENT_CUSTOM_STORAGE_LOCATION = 1001;

    private boolean showCustomStorageLocationDialog() {
        // The extras set up FileDialog to start at the external storage root and allow picking a
        // directory. The method returns true so the click listener reports the click as handled.
        Intent intent = new Intent(getBaseContext(), FileDialog.class);
        intent.putExtra("START_PATH",
                Environment.getExternalStorageDirectory().getPath());
        // can user select directories or not
        intent.putExtra("CAN_SELECT_DIR", true);
        intent.putExtra("SELECTION_MODE",
                1);
        intent.putExtra("FORMAT_FILTER",
                new String[] { "." });
        startActivityForResult(intent, INTENT_CUSTOM_STORAGE_LOCATION);
        return true;
    }

    @Override
    public synchronized void onActivityResult(final int requestCode,
            int resultCode, final Intent data) {
        // A cancelled or failed pick falls through and changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_CUSTOM_STORAGE_LOCATION:
                    String path = data
                            .getStringExtra("RESULT_PATH");

                    SharedPreferences.Editor edt = getPreferenceManager()
                            .getSharedPreferences().edit();
                    // The write triggers onSharedPreferenceChanged with this key, which ignores
                    // it; the PathPreference display is updated by hand just below.
                    edt.putString("storage_custom_folder", path);
                    // commit writes synchronously, so the stored path is in place before the
                    // preference shows it.
                    edt.commit();

                    ((PathPreference) findPreference(
                            "storage_custom_folder"
                    )).setPath(path);
                    break;
            }
        }
    }

    @Override
    protected int onFetchPreferenceXml() {
        return R.xml.preferences;
    }

    private void showResetPreferences() {
        // Resetting is a two-step flow: confirm first, then clear, then show a notice whose OK
        // button closes the screen.
        new AlertDialog.Builder(this)
                .setMessage(R.string.reset_settings_dialog_message)
                .setPositiveButton(R.string.yes_reset_settings,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // clear removes every key in the default preferences file, not
                                // just the ones on this screen, and commit writes it before the
                                // notice appears.
                                PreferenceManager.getDefaultSharedPreferences(
                                        mContext
                                ).edit().clear().commit();
                                new AlertDialog.Builder(mContext)
                                        .setMessage(
                                                R.string.the_application_settings_have_been_reset
                                        )
                                        .setPositiveButton(
                                                android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // Closing the activity keeps the user from seeing,
                                                        // or re-saving, values from before the reset.
                                                        finish();
                                                    }
                                                }
                                        )
                                        .create().show();
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the extended-resolutions toggle is handled; every other key is ignored here.
        if (key.equals("show_extended_video_resolutions")) {
            GlobalSettings settings = new GlobalSettings(this);
            settings.getVideoResolution(this);
            // Rebuilds the list at once, so the new flag takes effect without reopening the video
            // tab.
            updateVideoResolutionPreferenceList();
        }
    }
}
