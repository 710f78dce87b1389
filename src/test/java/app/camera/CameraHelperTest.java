/*
 * Robolectric tests for CameraHelper's choice between the legacy camera API and Camera2. setUp
 * gives the legacy shadow one back camera with id 0. Each test sets package features, an intent
 * extra, a sticky camera-type event or a preference, then checks shouldUseLegacyApi; the first
 * test also opens the camera and toggles its preview. The default EventBus outlives a test, so
 * tearDown clears its sticky events.
 */
package app.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.evbeto.android.corecamera.events.CurrentCameraTypeEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import app.camera1.LegacyCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Gives camera id 0 a back-facing CameraInfo, the id that openCamera(app, 0) asks for.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        // A sticky front-camera event left behind would make later tests see a front camera, which
        // forces the legacy API.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void openCameraGivesLegacyCameraWhosePreviewStarts() throws Exception {
        // No camera2 features are set here, so the helper picks the legacy implementation.
        CameraController camera = CameraHelper.openCamera(app, 0);
        assertTrue(camera instanceof LegacyCamera);
        camera.startPreview();
        assertTrue(shadowOf(((LegacyCamera) camera).camera).isPreviewing());
        camera.stopPreview();
        assertFalse(shadowOf(((LegacyCamera) camera).camera).isPreviewing());
    }

    @Test
    public void legacyApiUnlessFullCamera2Support() {
        assertTrue(CameraHelper.shouldUseLegacyApi(app));
        // Manual sensor alone is not enough: legacy stays on until manual post-processing is also
        // present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_CAPABILITY_MANUAL_SENSOR, true);
        assertTrue(CameraHelper.shouldUseLegacyApi(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_CAPABILITY_MANUAL_POST_PROCESSING, true);
        assertFalse(CameraHelper.shouldUseLegacyApi(app));
        // Adding FULL on top changes nothing once both manual capabilities are present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_LEVEL_FULL, true);
        assertFalse(CameraHelper.shouldUseLegacyApi(app));
    }

    @Test
    public void preferencesExtrasAndFrontCameraForceTheLegacyApi() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_LEVEL_FULL, true);
        // An Activity whose intent carries compat=true forces legacy even with FULL set. The
        // Application below has no such intent, and without the front event it gets Camera2.
        Activity compat = Robolectric.buildActivity(Activity.class, new Intent().putExtra("compat", true)).get();
        assertTrue(CameraHelper.shouldUseLegacyApi(compat));

        CurrentCameraTypeEvent front = new CurrentCameraTypeEvent();
        front.cameraType = CurrentCameraTypeEvent.CAMERA_FRONT;
        EventBus.getDefault().postSticky(front);
        // isFrontCamera reads the sticky event, and a front camera forces legacy.
        assertTrue(CameraHelper.isFrontCamera());
        assertTrue(CameraHelper.shouldUseLegacyApi(app));
        // With the event gone, the same context goes back to Camera2.
        EventBus.getDefault().removeAllStickyEvents();
        assertFalse(CameraHelper.shouldUseLegacyApi(app));

        // commit writes at once, so the next call already sees force_v1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("force_v1", true).commit();
        assertTrue(CameraHelper.shouldUseLegacyApi(app));
    }
}
