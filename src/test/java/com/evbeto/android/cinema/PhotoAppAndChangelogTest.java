/*
 * Covers two features of Main. The first is the button that hands over to a separate photo app,
 * passing the current camera settings as intent extras or, when that app is missing, falling back
 * to an external image-capture app. The second is the changelog dialog shown after an update. Each
 * test registers activities in the shadow package manager or presets preferences, starts Main with
 * permissions granted and a surface attached, then reads the intents it started and the dialogs it
 * showed. A shown changelog is remembered under a digest key in the default preferences, so a
 * later start with the same digest shows nothing.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;

import recorder.Permissions;

/** Issue 10 from the launcher activity: the switch to the photo app and the changelog. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAppAndChangelogTest {

    /**
     * The test's application; the preferences and permissions set through it are what Main reads
     * when it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // The facing field is left at its default 0, which equals CAMERA_FACING_BACK, so this is
        // the same back camera MainStartTest sets explicitly.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, 2, 2, 17000000, 30, 1920, 1080, 3, 128000, 48000, 2));
        // Marks the first run as over, so no first-run pages come between start() and the dialogs
        // the tests read.
        app.getSharedPreferences("camera_fv5_other_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("first_time", false).commit();
        // Granted before any activity is built, so no permission request or permission dialog
        // competes with the dialogs checked here.
        shadowOf(app).grantPermissions(Permissions.API29_PERMISSIONS);
    }

    /**
     * Runs create, start and resume, then hands Main its preview surface.
     */
    private Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        MainScreen.withSurface(main);
        return main;
    }

    @Test
    public void theSwitchLaunchesTheInstalledPhotoAppWithTheCameraSettings() {
        // The photo app is made findable as a launcher activity, with an activity entry plus a
        // MAIN/LAUNCHER filter, so the switch finds it installed.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName photoApp = new ComponentName("com.evbeto.android.camera.lite", "com.evbeto.android.camera.Start");
        packages.addActivityIfNotPresent(photoApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(photoApp, launcher);
        Main main = start();
        main.cameraSettings.iso = 400;

        main.findViewById(R.id.cSwitchToCamera).performClick();

        // The handover targets the photo app's component, carries ISO and white balance under the
        // corecamera extra keys, and Main finishes itself afterwards.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(photoApp, started.getComponent());
        assertEquals(400, started.getIntExtra("com.evbeto.android.corecamera.iso", -1));
        assertEquals(main.cameraSettings.whiteBalance, started.getStringExtra("com.evbeto.android.corecamera.whiteBalance"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutThePhotoAppTheSwitchAsksOrUsesTheExternalCameraApp() {
        // Only an activity answering ACTION_IMAGE_CAPTURE in the default category is installed, so
        // the photo app lookup fails and Main falls back.
        ComponentName other = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, capture);
        Main main = start();

        main.findViewById(R.id.cSwitchToCamera).performClick();
        // Without the photo app, the press only asks; no activity is started until the positive
        // button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.camera_fv_5_was_not_found_on_the_phone_do_you_want_to_use_another_camera_application),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so that the work queued by the click has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());

        // Set to always use the external app: no question
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("interaction_always_use_external", true).commit();
        ShadowAlertDialog.reset();
        main.findViewById(R.id.cSwitchToCamera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theChangelogShowsOnceAfterAnUpdateWithItsLinks() {
        // No changelog digest is stored yet, so this first start shows the changelog dialog.
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The changelog text is the first child of the layout_scroll group in the dialog, and its
        // link spans are read from that text.
        TextView changelog = (TextView) ((ViewGroup) dialog.findViewById(R.id.layout_scroll)).getChildAt(0);
        URLSpan[] links = ((Spanned) changelog.getText()).getSpans(0, changelog.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.org/changelog", links[0].getURL());
        // Showing the dialog stores true under changelog_digest_ plus the current digest string;
        // that flag is what keeps the dialog from showing again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("changelog_digest_" + app.getString(R.string.changelogCurrentDigest), false));

        // Another version, the same changelog: not again
        ShadowAlertDialog.reset();
        // last_update set to "0" makes the next start look like one after a version change, so
        // only the stored digest can keep the dialog away.
        app.getSharedPreferences("camera_fv5_other_preferences", Context.MODE_PRIVATE).edit()
                .putString("last_update", "0").commit();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
