/*
 * Checks that VolumeKeyHandler steps the camera zoom and reports each press when the volume-keys
 * function is 7 and reversed. The shadow camera is given three zoom ratios, so zoom indices run
 * from 0 to 2. CameraSettings reads those parameters and the handler reads the preferences, so
 * both are in place before the handler is built.
 */
package com.evbeto.android.corecamera;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import app.camera.CameraHelper;
import app.camera1.LegacyCamera;

@RunWith(RobolectricTestRunner.class)
public class VolumeKeyHandlerTest {

    @Test
    public void volumeKeysStepTheZoomReversedWhereSet() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        LegacyCamera camera = (LegacyCamera) CameraHelper.openCamera(app, 0);
        Camera.Parameters p = camera.camera.getParameters();
        p.set("zoom-supported", "true");
        // A max-zoom of 2 with ratios 100,150,200 gives indices 0, 1 and 2; the last is 2.0x.
        p.set("max-zoom", 2);
        p.set("zoom-ratios", "100,150,200");
        camera.camera.setParameters(p);
        CameraSettings settings = new CameraSettings(app, camera);
        // commit writes synchronously, so the values are stored before the handler is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("volume_keys_function", "7").putBoolean("volume_keys_reverse", true).commit();
        VolumeKeyHandler handler = new VolumeKeyHandler(app, settings);
        final StringBuilder presses = new StringBuilder();
        handler.pressListener = new VolumeKeyHandler.KeyPressListener() {
            public void onKeyPress(int function) { presses.append(function).append(' '); }
        };

        // Reversed: volume down zooms in, up zooms out, and the ends stop it
        handler.handleKey(false);
        // Starting from index 0, three presses would reach 3, but the zoom stops at the top index
        // 2.
        handler.handleKey(false);
        handler.handleKey(false);
        assertEquals(2, camera.camera.getParameters().getZoom());
        // zoomRatio follows the 200 entry divided by 100.
        assertEquals(2.0f, settings.zoomRatio, 0f);
        handler.handleKey(true);
        assertEquals(1, camera.camera.getParameters().getZoom());
        // Every press is reported with function 7, including the third, which found the zoom
        // already at its limit.
        assertEquals("7 7 7 7 ", presses.toString());
    }
}
