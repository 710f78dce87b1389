/*
 * Robolectric tests that open Camera2Controller through CameraHelper on shadow camera2 classes.
 * fullCamera builds a FULL back camera. open registers it as camera "0" on a fresh activity with
 * the FULL feature, so CameraHelper picks Camera2. started also gives the preview its own Surface
 * and waits for the session. The tests cover focus modes and thread shutdown, a failed open, how
 * parameters map to capture request fields, and a cancelled focus; two nested shadows each replace
 * one device or session call for a single test.
 */
package app.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import app.camera.CameraController;
import app.camera.CameraHelper;

@RunWith(RobolectricTestRunner.class)
public class Camera2ControllerTest {

    /** A back camera at hardware level FULL, with the characteristics the code reads. */
    public static CameraCharacteristics fullCamera() {
        // Each call makes a new object, so a test may change its copy without touching the others.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // The 4000x3000 active array is the area the zoom crop is cut from in
        // flashFocusEffectAndZoomReachTheRequests.
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        s.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        // An empty list declares no optional capabilities.
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[0]);
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4f});
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, new float[] {2f});
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AE_MODE_ON});
        // AUTO is the only AF mode, and the first test expects the focus modes to come out as
        // fixed and auto.
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_AUTO});
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, new int[] {CameraMetadata.CONTROL_SCENE_MODE_DISABLED});
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, new int[] {CameraMetadata.CONTROL_EFFECT_MODE_OFF});
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES, new int[] {CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO});
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AWB_MODE_AUTO});
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[] {0});
        s.set(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES, new Size[] {new Size(320, 240)});
        // The 1280x720 output is the size started() sets for the preview.
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB, the JPEG stream */, new Size(4000, 3000)).addOutputSize(new Size(1280, 720)).build());
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        // A range of -6 to 6 with a step of 1/3 gives compensation from -2 to +2 EV.
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 3));
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 0);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        s.set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES, new int[] {0});
        s.set(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT, 0);
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
        // Exposure times are in nanoseconds, here 1 microsecond to 1 second.
        s.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(1000L, 1000000000L));
        return c;
    }

    /** Opens the camera through CameraHelper as the app does. */
    private static CameraController open(CameraCharacteristics characteristics) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // FULL is the feature that makes CameraHelper choose Camera2 rather than the legacy API.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_LEVEL_FULL, true);
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics);
        // Returns null when the open fails, as the closed-device test expects.
        return CameraHelper.openCamera(activity, 0);
    }

    /** Starts the preview on a surface of its own and waits for the session. */
    private static Camera2Controller started(CameraCharacteristics characteristics) throws InterruptedException {
        Camera2Controller controller = (Camera2Controller) open(characteristics);
        // Robolectric's SurfaceView holder has no Surface, so the preview gets one of its own
        controller.previewSurface = new Surface(new SurfaceTexture(false));
        // The same 1280x720 size that the stream map offers.
        controller.getParameters().setPreviewSize(1280, 720);
        controller.startPreview();
        // Polls configured at most 100 times, 20 ms apart, about 2 seconds. A session that never
        // configures is returned anyway and left to the caller's assertions.
        for (int i = 0; i < 100 && !controller.configured; i++) {
            Thread.sleep(20);
        }
        return controller;
    }

    @Test
    public void opensAndStartsItsSessionOnAFullCamera2Device() throws Exception {
        Camera2Controller controller = started(fullCamera());
        // Only AF mode AUTO is offered, and "fixed" is listed ahead of it.
        assertEquals("[fixed, auto]", controller.getParameters().getSupportedFocusModes().toString());
        // captureSession is set once the session has been configured.
        assertNotNull(controller.captureSession);

        // Release ends the controller's threads with the device
        controller.release();
        // Each of the four threads gets 2 seconds to end, and the thread name is the failure
        // message.
        for (Thread thread : new Thread[] {controller.openThread, controller.startThread, controller.sessionThread, controller.callbackThread}) {
            thread.join(2000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    /** A device that is closed before its request builders are made. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class ClosedDevice extends ShadowCameraDeviceImpl {
        @Implementation
        protected CaptureRequest.Builder createCaptureRequest(int template) {
            throw new IllegalStateException("CameraDevice was already closed");
        }
    }

    @Test(timeout = 10000)
    @Config(shadows = ClosedDevice.class)
    public void theOpenFailsWhenTheDeviceClosesWhileItsRequestsAreBuilt() {
        long start = System.currentTimeMillis();
        // The open has to return null rather than hang or throw.
        assertNull(open(fullCamera()));
        // Not through the time limit's interrupt: the failure is reported at once
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void flashFocusEffectAndZoomReachTheRequests() throws Exception {
        CameraCharacteristics characteristics = fullCamera();
        ShadowCameraCharacteristics s = shadowOf(characteristics);
        // All four AE modes are offered, so both flash modes and AE off can be chosen.
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AE_MODE_OFF, CameraMetadata.CONTROL_AE_MODE_ON,
                CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH});
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_MACRO});
        s.set(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, new int[] {CameraMetadata.CONTROL_EFFECT_MODE_OFF, CameraMetadata.CONTROL_EFFECT_MODE_POSTERIZE});
        Camera2Parameters parameters = (Camera2Parameters) open(characteristics).getParameters();
        // requestBuilder holds the fields the test reads back with get.
        CaptureRequestGroup requests = parameters.requestBuilder;

        // The flash fires through the AE mode; a manual ISO keeps AE off until auto comes back
        parameters.setFlashMode("on");
        // Flash "on" becomes CONTROL_AE_MODE_ON_ALWAYS_FLASH.
        assertEquals(CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) requests.get(CaptureRequest.CONTROL_AE_MODE));
        parameters.set("iso", "400");
        parameters.setFlashMode("auto");
        // With ISO 400 set, flash auto still leaves AE off.
        assertEquals(CameraMetadata.CONTROL_AE_MODE_OFF, (int) requests.get(CaptureRequest.CONTROL_AE_MODE));
        parameters.set("iso", "auto");
        // Going back to auto ISO brings back the flash mode chosen while ISO was manual.
        assertEquals(CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) requests.get(CaptureRequest.CONTROL_AE_MODE));

        parameters.setFocusMode("fixed");
        // "fixed" turns autofocus off, and "macro" below maps to AF_MODE_MACRO.
        assertEquals(CameraMetadata.CONTROL_AF_MODE_OFF, (int) requests.get(CaptureRequest.CONTROL_AF_MODE));
        parameters.setFocusMode("macro");
        assertEquals(CameraMetadata.CONTROL_AF_MODE_MACRO, (int) requests.get(CaptureRequest.CONTROL_AF_MODE));

        // "none" stands for EFFECT_MODE_OFF and comes first, in the order the effects were
        // declared.
        assertEquals("[none, posterize]", parameters.getSupportedColorEffects().toString());
        parameters.setColorEffect("posterize");
        parameters.setColorEffect("none");
        // Setting an effect and then "none" must bring the request back to EFFECT_MODE_OFF.
        assertEquals(CameraMetadata.CONTROL_EFFECT_MODE_OFF, (int) requests.get(CaptureRequest.CONTROL_EFFECT_MODE));

        // A 16:9 crop at zoom 2 is centered in the 4000x3000 array
        parameters.setPreviewSize(1920, 1080);
        parameters.setZoom(100);
        // The crop is the 16:9 part of the array, 4000x2250, halved to 2000x1125. That gives left
        // (4000-2000)/2 = 1000, top (3000-1125)/2 = 937.5 kept as 937, right 3000 and bottom 2062.
        assertEquals(new Rect(1000, 937, 3000, 2062), requests.get(CaptureRequest.SCALER_CROP_REGION));
    }

    /** A session that keeps the repeating request it is given. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class KeptRequestSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Static so the test can read the last repeating request after the controller has set it.
         */
        static CaptureRequest repeating;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            repeating = request;
            // Returns 1 as the sequence id.
            return 1;
        }
    }

    @Test
    @Config(shadows = KeptRequestSession.class)
    public void aCancelledFocusIsNotRepeatedOnEveryFrame() throws Exception {
        Camera2Controller controller = started(fullCamera());
        // cancelAutoFocus must not leave CANCEL in the repeating request, which the session sends
        // for every frame. The kept request has to show the AF trigger idle.
        controller.cancelAutoFocus();
        assertEquals(CameraMetadata.CONTROL_AF_TRIGGER_IDLE, (int) KeptRequestSession.repeating.get(CaptureRequest.CONTROL_AF_TRIGGER));
        // Releases the controller's threads and device so they do not outlive this test.
        controller.release();
    }
}
