/*
 * Checks the settings round trip of the main screen. The preferences button opens
 * SettingsActivity, or an unlock prompt when the keyguard is locked and secure. Values changed on
 * the settings pages reach the running Main, and the device locale or the language setting sets
 * the app's locale. Each test starts Main through a controller kept in a field, so tearDown can
 * pause it and a test can drive its lifecycle. Pages are reached through the settings fragment's
 * ViewPager, and list values are set the way their dialog would set them.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.os.LocaleList;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.camera1.LegacyCamera;
import app.camera3.VideoProfiles;
import app.settings.SettingsFragment;

import com.evbeto.android.cinema.help.HelpActivity;
import com.evbeto.android.cinema.preferences.SettingsActivity;
import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;

import app.util.AppLocale;
import de.greenrobot.event.EventBus;
import app.util.LocaleDelegate;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowKeyguardManager;

/** The settings jobs from the main screen: its preferences button, its reactions to changed settings, its language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainSettingsTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Set by start(); tearDown pauses it and imageParametersOpenTheirPopupOnTheMainScreen drives
     * its lifecycle directly.
     */
    private ActivityController<Main> controller;

    /**
     * Every profile has the same bitrate, frame rate and codecs; only quality and size differ.
     */
    private static void addProfile(int quality, int width, int height) {
        ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                0, quality, 2, 2, 17000000, 30, width, height, 3, 128000, 48000, 2));
    }

    @Before
    public void setUp() {
        // AppStart's device: one back camera that records 1080p and 720p, the permissions granted, the help seen
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // QUALITY_HIGH and QUALITY_1080P both give 1920x1080, which puts 1920x1080 and 1280x720 at
        // the head of the resolution list.
        addProfile(CamcorderProfile.QUALITY_HIGH, 1920, 1080);
        addProfile(CamcorderProfile.QUALITY_1080P, 1920, 1080);
        addProfile(CamcorderProfile.QUALITY_720P, 1280, 720);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        app.getSharedPreferences("camera_fv5_other_preferences", 0).edit().putBoolean("first_time", false).commit();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // As in a new process
        VideoProfiles.cachedSizes = null;
        // An empty locale list, so no app locale carries over from an earlier language test.
        LocaleDelegate.locales = new AppLocale(LocaleList.getEmptyLocaleList());
    }

    @After
    public void tearDown() {
        // Pausing lets Main do its pause work. Removing sticky events keeps an EventBus event from
        // reaching the next test's subscribers.
        controller.pause();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private Main start() {
        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        MainScreen.withSurface(main);
        return main;
    }

    /** Presses the preferences button and opens what it starts, the settings screen. */
    private static SettingsFragment openSettings(Main main) {
        main.findViewById(R.id.cPreferences).performClick();
        // The click only records the intent; the settings activity is then built from it by hand
        // and its fragment found in android.R.id.content.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static PreferenceFragmentCompat page(SettingsFragment settings, int index) {
        // Switching the pager and idling makes it create that page's fragment, which the adapter's
        // fragments list then holds.
        settings.viewPager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) ((SettingsFragment.SettingsPagerAdapter) settings.viewPager.getAdapter()).fragments.get(index);
    }

    /** What a list's dialog does with the picked value. */
    private static void choose(PreferenceFragmentCompat page, String key, String value) {
        ListPreference list = page.findPreference(key);
        // callChangeListener returns false when a listener rejects the value; the value is then
        // not stored, as in the dialog.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconOf(Main main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void preferencesButtonOpensTheSettingsOrAsksToUnlock() {
        Main main = start();
        SettingsFragment settings = openSettings(main);
        // The video page lists the sizes Main read while its camera was open
        ListPreference resolution = page(settings, 1).findPreference("video_resolution_sz");
        assertEquals("[1920x1080, 1280x720, 800x600, 640x480, 320x240]", Arrays.toString(resolution.getEntryValues()));

        ShadowKeyguardManager keyguard = shadowOf(main.getSystemService(KeyguardManager.class));
        // Locked and secure together make the button show a dialog instead of starting the
        // settings.
        keyguard.setKeyguardLocked(true);
        keyguard.setIsKeyguardSecure(true);
        main.findViewById(R.id.cPreferences).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.unlock_the_device_to_access_the_apps_settings),
                shadowOf(dialog).getMessage().toString());
        // The dialog closes by itself within three seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void changedSettingsReachTheMainScreen() {
        // audio_source is "2" from the start; the Bluetooth indicator checked below depends on it,
        // and choosing "0" later hides it.
        prefs.edit().putString("audio_source", "2").commit();
        Main main = start();
        assertEquals(R.drawable.ic_resolution_fhd, iconOf(main, R.id.iPictureResolution));
        // The Bluetooth headset connects
        main.setBackgroundExecutor(Runnable::run);
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView bluetooth = main.findViewById(R.id.iBluetoothStatus);
        assertEquals(View.VISIBLE, bluetooth.getVisibility());

        SettingsFragment settings = openSettings(main);
        PreferenceFragmentCompat video = page(settings, 1);
        // The resolution icon on the running main screen changes from FHD to HD without a restart.
        choose(video, "video_resolution_sz", "1280x720");
        assertEquals(R.drawable.ic_resolution_hd, iconOf(main, R.id.iPictureResolution));
        // On the old camera API the frame rate sets nothing at once: it is read when recording
        choose(video, "video_frame_rate", "25");
        assertEquals(25, main.getSettings().frameRate());
        choose(page(settings, 2), "audio_source", "0");
        assertEquals(View.GONE, bluetooth.getVisibility());
        // The help entry closes the settings and the main screen shows the help
        page(settings, 4).findPreference("show_help").performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageParametersOpenTheirPopupOnTheMainScreen() {
        Main main = start();
        SettingsFragment settings = openSettings(main);
        // The settings cover the main screen, which releases its camera until it comes back
        controller.pause().stop();
        page(settings, 1).findPreference("set_image_parameters").performClick();
        assertTrue(settings.requireActivity().isFinishing());
        controller.restart().resume();
        // After restart and resume the preview needs a surface again for the camera to reopen; the
        // popup then shows on the main screen.
        MainScreen.withSurface(main);
        Camera.Parameters params = ((LegacyCamera) main.camera).camera.getParameters();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The driver names no range: saturation runs 0..4 from 2, and one step right is 3
        SeekBar saturation = popup.getContentView().findViewById(R.id.sSaturation);
        // One right-arrow key moves the SeekBar one step, from 2 to 3, and the new value goes
        // straight to the camera's saturation parameter.
        saturation.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("3", params.get("saturation"));
        // Kept by the open camera's settings, which store it
        assertEquals(3, main.cameraSettings.getSaturation());
        assertEquals("3", ((TextView) popup.getContentView().findViewById(R.id.tSaturation)).getText().toString());
        // The set button closes the popup.
        popup.getContentView().findViewById(R.id.cSetImageParameters).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    @Config(qualifiers = "en-rGB-w800dp-h480dp-land")
    public void deviceLanguageIsPickedWhereTheAppHasIt() {
        start();
        // With en-GB as the device locale, the app stores "en", the language it has.
        assertEquals("en", prefs.getString("language", null));
    }

    @Test
    @Config(qualifiers = "fr-rFR-w800dp-h480dp-land")
    public void languageSettingChangesTheAppsLanguage() {
        Main main = start();
        // No French: the app follows the device
        assertEquals("", main.getLanguagePreference());
        assertEquals(Locale.FRANCE, main.getResources().getConfiguration().getLocales().get(0));

        choose(page(openSettings(main), 4), "language", "en");
        assertEquals(Locale.ENGLISH, main.getResources().getConfiguration().getLocales().get(0));
        // Locale.getDefault changes too, so code that formats with the default locale follows the
        // setting.
        assertEquals(Locale.ENGLISH, Locale.getDefault());
    }
}
