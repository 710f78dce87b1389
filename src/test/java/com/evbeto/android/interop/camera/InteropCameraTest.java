/*
 * Checks two failure paths in the interop camera layer. VirtualBuilder passes one set call on to
 * builders for several templates and must keep working when the device refuses one of them.
 * M9DngWriter must report false through its callback when the target file cannot be created.
 * RefusingDevice is a bare CameraDevice that builds requests and gives an id, so the builder can
 * run without a real camera.
 */
package com.evbeto.android.interop.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import com.evbeto.android.interop.camera.camera2.VirtualBuilder;
import com.evbeto.android.interop.camera.m9compat.M9DngWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InteropCameraTest {

    /** A device that refuses the still-capture template, as a camera in use elsewhere does. */
    private static class RefusingDevice extends CameraDevice {
        /**
         * Only TEMPLATE_STILL_CAPTURE throws CAMERA_IN_USE. Other templates get a builder over
         * empty native metadata, so values set later can be read back with get.
         */
        @Override public CaptureRequest.Builder createCaptureRequest(int template) throws CameraAccessException {
            if (template == TEMPLATE_STILL_CAPTURE) throw new CameraAccessException(CameraAccessException.CAMERA_IN_USE);
            return new CaptureRequest.Builder(new CameraMetadataNative(), false, -1, "0", null);
        }
        @Override public String getId() { return "0"; }
        /**
         * The session methods do nothing, because the builder test never opens a session.
         */
        @Override public void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) {}
        @Override public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputs, CameraCaptureSession.StateCallback callback, Handler handler) {}
        @Override public void createReprocessableCaptureSession(InputConfiguration input, List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) {}
        @Override public void createReprocessableCaptureSessionByConfigurations(InputConfiguration input, List<OutputConfiguration> outputs, CameraCaptureSession.StateCallback callback, Handler handler) {}
        @Override public void createConstrainedHighSpeedCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) {}
        @Override public void createCustomCaptureSession(InputConfiguration input, List<OutputConfiguration> outputs, int mode, CameraCaptureSession.StateCallback callback, Handler handler) {}
        /**
         * The test never reprocesses, so this returns null.
         */
        @Override public CaptureRequest.Builder createReprocessCaptureRequest(TotalCaptureResult result) { return null; }
        @Override public void close() {}
    }

    @Test
    public void aRefusedTemplateLeavesTheOtherBuildersToSet() {
        // The refused template sits between the other two, which shows that one failure does not
        // stop the builders after it.
        VirtualBuilder builder = new VirtualBuilder(new RefusingDevice(),
                CameraDevice.TEMPLATE_PREVIEW, CameraDevice.TEMPLATE_STILL_CAPTURE, CameraDevice.TEMPLATE_RECORD);
        // One set call is expected to reach every builder that was created.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);

        assertEquals(Boolean.TRUE, builder.getBuilder(CameraDevice.TEMPLATE_PREVIEW).get(CaptureRequest.CONTROL_AE_LOCK));
        assertEquals(Boolean.TRUE, builder.getBuilder(CameraDevice.TEMPLATE_RECORD).get(CaptureRequest.CONTROL_AE_LOCK));
        // The refused template has no builder, and asking for it gives null rather than an
        // exception.
        assertNull(builder.getBuilder(CameraDevice.TEMPLATE_STILL_CAPTURE));
    }

    @Test
    public void aDngThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing in the test creates the "missing" folder, so the target path has no parent
        // directory.
        File inMissingFolder = new File(context.getCacheDir(), "missing/raw.dng");
        CountDownLatch reported = new CountDownLatch(1);
        // The flag starts as true, so the check can only pass if the callback actually reports
        // false.
        boolean[] written = {true};

        // The callback may run on another thread, so the result goes into an array and the latch
        // signals that it has arrived.
        new M9DngWriter(context, new byte[] {1, 2, 3}).write(inMissingFolder, (dng, result) -> {
            written[0] = result;
            reported.countDown();
        });
        // The wait is capped at five seconds, so a callback that never comes fails here instead of
        // leaving the flag unread.
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        assertFalse(written[0]);
    }
}
