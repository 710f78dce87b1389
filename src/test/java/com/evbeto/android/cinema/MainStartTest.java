/*
 * Checks how Main starts on a Robolectric device with one back camera and one high-quality
 * camcorder profile. With permissions granted, the legacy camera opens and previews. Without them,
 * Main requests permissions and shows its dialogs. A grant that arrives between pause and resume
 * still opens the camera on the surface it already has. On a full-level Camera2 device, the
 * preview session is configured and recording starts. Each test builds Main through start() or an
 * ActivityController and hands it a preview surface through MainScreen.withSurface after the
 * lifecycle has run.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import app.camera1.LegacyCamera;
import app.camera2.Camera2Controller;
import app.camera2.Camera2ControllerTest;
import recorder.Permissions;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /**
     * The test's Robolectric application, used to grant permissions, reach the shadow package
     * manager and write preferences before Main is created.
     */
    private Application app;

    @Before
    public void device() {
        // Camera index 0 is registered as back-facing, so the legacy camera path has a back camera
        // to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Only the QUALITY_HIGH profile of camera 0 exists; RecordingTest later reads 17000000
        // from it as the video bit rate and 48000 as the audio sampling rate.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, 2, 2, 17000000, 30, 1920, 1080, 3, 128000, 48000, 2));
        app = RuntimeEnvironment.getApplication();
        // The first run, with its help pages, is past
        app.getSharedPreferences("camera_fv5_other_preferences", Context.MODE_PRIVATE).edit().putBoolean("first_time", false).commit();
    }

    /**
     * setup() runs create, start and resume, and only then is the surface handed over, so every
     * assertion after start() sees Main with both its lifecycle and its surface in place.
     */
    private Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        MainScreen.withSurface(main);
        return main;
    }

    /**
     * Fails the test when no dialog was ever shown; otherwise reads the text of the standard
     * message view of the most recent AlertDialog.
     */
    private String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withPermissionsTheCameraOpensAndTheControlsShow() {
        // The permissions are granted before the activity is built, so Main finds them at startup
        // and has nothing to ask.
        shadowOf(app).grantPermissions(Permissions.API29_PERMISSIONS);
        Main main = start();

        assertNotNull(main.camera);
        assertTrue(main.previewRunning);
        // previewRunning is Main's own flag; the shadow Camera behind LegacyCamera confirms that
        // preview was really started on the device camera.
        assertTrue(shadowOf(((LegacyCamera) main.camera).camera).isPreviewing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cCapture).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cEv).getVisibility());
    }

    @Test
    public void withoutPermissionsTheAppAsksThenExplains() {
        Main main = start();

        // Nothing was granted, so startup must have requested permissions; its request code 2 is
        // the one the later onRequestPermissionsResult calls pass back.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(null, main.camera);

        // Refused for good: the never-ask-again dialog with the way to the app manager
        main.onRequestPermissionsResult(2, Permissions.API29_PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The rationale flag is still false for CAMERA here, which is what makes two denials read
        // as permanent.
        assertEquals(main.getString(R.string.minimum_permissions_never_ask_again), latestDialogMessage());

        // Refused once: the rationale, whose OK asks again, and then the denied dialog
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Called directly to rerun the check, now that the shadow reports a rationale should be
        // shown for CAMERA.
        main.requestRequiredPermissions();
        assertEquals(main.getString(R.string.minimum_permissions_rationale), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets whatever the OK click queued run before the next result is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        main.onRequestPermissionsResult(2, Permissions.API29_PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same two denials, but with the rationale flag now set, lead to the denied message
        // instead of the never-ask-again one.
        assertEquals(main.getString(R.string.minimum_permissions_denied), latestDialogMessage());
    }

    @Test
    public void grantedInTheSystemDialogTheCameraOpensOnTheExistingSurface() {
        // The resume prepares the recorder, here into a folder with room on it
        MainScreen.recordingFolder(app);
        // Built without any permission granted, so after setup Main is still waiting on its
        // request and has no camera.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = MainScreen.withSurface(controller.get());
        assertEquals(null, main.camera);

        // The system's dialog: pause, the granted result, resume, and no new surface callback
        controller.pause();
        // The grant is stored in the shadow before the callback, so any permission check made in
        // the callback or in the resume sees it.
        shadowOf(app).grantPermissions(Permissions.API29_PERMISSIONS);
        main.onRequestPermissionsResult(2, Permissions.API29_PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(main.camera);
        assertTrue(main.previewRunning);
        assertTrue(shadowOf(((LegacyCamera) main.camera).camera).isPreviewing());
    }

    @Test
    public void onAFullCamera2DeviceThePreviewSessionStartsAndRecords() throws InterruptedException {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_LEVEL_FULL, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", Camera2ControllerTest.fullCamera());
        shadowOf(app).grantPermissions(Permissions.API29_PERMISSIONS);
        MainScreen.recordingFolder(app);
        // The shadow session gives no focus result
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("focus_before_capturing", false).commit();
        Main main = start();

        Camera2Controller camera = (Camera2Controller) main.camera;
        assertSame(main.previewHolder.getSurface(), camera.previewSurface);
        // The session is configured off the test thread; configured is polled every 20 ms for at
        // most 100 rounds, about two seconds, before the session is asserted.
        for (int i = 0; i < 100 && !camera.configured; i++) {
            Thread.sleep(20);
        }
        assertNotNull(camera.captureSession);

        // The timecode redraws on every frame while recording: frames come as the clock moves on
        ShadowChoreographer.setPaused(true);
        // Idling after the press runs the queued start steps; the recorder's input surface then
        // becomes the controller's extra surface next to the preview.
        main.findViewById(R.id.cCapture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getRecording());
        assertSame(main.getMediaRecorder().getSurface(), camera.extraSurface);
    }
}
