/*
 * Checks how CameraSettings reads a legacy camera's parameters and writes them back, using a
 * shadow back camera whose parameter strings setUp sets by hand. After each CameraSettings call,
 * the tests read device.getParameters() to see what actually reached the camera, so a setter that
 * only updated its own fields would fail. CameraSettings.camera and getLiveViewSizes are static
 * and are read after new instances are built. As the last test shows, the live-view sizes follow
 * the most recently constructed settings.
 */
package com.evbeto.android.corecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import app.camera.CameraHelper;
import app.camera1.LegacyCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    private Camera device;
    private CameraSettings settings;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // openCamera returns a LegacyCamera here. Its camera field is the android.hardware.Camera
        // whose parameters the tests inspect.
        LegacyCamera camera = (LegacyCamera) CameraHelper.openCamera(RuntimeEnvironment.getApplication(), 0);
        device = camera.camera;
        Camera.Parameters p = device.getParameters();
        // The values are set as raw parameter strings: four ISO values including auto, two white
        // balances, two focus modes and three zoom ratios. The checks below count against these
        // values.
        p.set("iso-values", "auto,ISO100,ISO200,ISO400");
        p.set("iso", "auto");
        p.set("whitebalance-values", "auto,daylight");
        p.set("focus-mode-values", "auto,infinity");
        p.set("zoom-supported", "true");
        p.set("max-zoom", "2");
        p.set("zoom-ratios", "100,150,200");
        p.set("zoom", "0");
        p.set("auto-exposure", "frame-average");
        // The parameters are set before CameraSettings is built, because the assertions on isoType
        // and supportedIsos check what construction read.
        device.setParameters(p);
        settings = new CameraSettings(RuntimeEnvironment.getApplication(), camera);
    }

    @Test
    public void readsCapabilitiesAndSetsParameters() {
        assertEquals(0, settings.isoType);
        assertEquals(1, settings.isoFormat);
        // Of the four listed ISO values, three are counted, so auto is not among the supported
        // ones.
        assertEquals(3, settings.supportedIsos.size());
        assertTrue(settings.zoomSupported);

        assertTrue(settings.setExposureCompensation(2));
        assertEquals(2, device.getParameters().getExposureCompensation());
        // The number 200 reaches the camera as "ISO200". In the next test, 250 has no matching
        // entry, so iso stays "auto".
        settings.setIso(200);
        assertEquals("ISO200", device.getParameters().get("iso"));
        // Focus, flash and metering take int codes: here 4 yields "infinity", flash 3 yields "off"
        // and metering 2 yields "spot-metering".
        assertTrue(settings.setFocusMode(4));
        assertEquals("infinity", device.getParameters().getFocusMode());
        settings.setWhiteBalance("daylight");
        assertEquals("daylight", device.getParameters().getWhiteBalance());
        settings.setFlashMode(3);
        assertEquals("off", device.getParameters().getFlashMode());
        settings.setMeteringMode(2);
        assertEquals("spot-metering", device.getParameters().get("auto-exposure"));
        // A ratio of 1.4 lands on index 1 of the ratios 100,150,200. zoomRatio then reads back
        // 1.5, the ratio actually at that index, not the requested value.
        assertTrue(settings.setZoomRatio(1.4f));
        assertEquals(1, device.getParameters().getZoom());
        assertEquals(1.5f, settings.zoomRatio, 0.001f);
    }

    @Test
    public void refusesValuesTheCameraLacks() {
        // Values the camera lacks have no effect: cloudy-daylight leaves white balance at auto,
        // flash 4 does not produce torch, and an exposure compensation of 100 is refused with
        // false.
        settings.setWhiteBalance("cloudy-daylight");
        assertEquals("auto", settings.whiteBalance);
        assertFalse(settings.setFocusMode(1));
        settings.setFlashMode(4);
        assertFalse("torch".equals(device.getParameters().getFlashMode()));
        settings.setIso(250);
        assertEquals("auto", device.getParameters().get("iso"));
        assertFalse(settings.setExposureCompensation(100));
    }

    @Test
    public void namedContrastIsSetByNameAndRestoredByTheNextSettings() {
        Camera.Parameters p = device.getParameters();
        // nv-contrast is added before a fresh CameraSettings is built from the static camera.
        // Contrast 3 is written as "high", and after savePreferences another new instance reads 3
        // back.
        p.set("nv-contrast", "normal");
        device.setParameters(p);
        settings = new CameraSettings(RuntimeEnvironment.getApplication(), CameraSettings.camera);
        settings.setContrast(3);
        assertEquals("high", device.getParameters().get("nv-contrast"));
        settings.savePreferences();
        assertEquals(3, new CameraSettings(RuntimeEnvironment.getApplication(), CameraSettings.camera).getContrast());
    }

    @Test
    public void whiteBalanceStepsOnlyThroughItsPresets() {
        // Stepping forward from auto reaches daylight. A second step returns false because
        // daylight is the last listed mode.
        assertTrue(settings.stepWhiteBalance(true));
        assertEquals("daylight", settings.whiteBalance);
        assertFalse(settings.stepWhiteBalance(true));

        // A supported mode outside the presets, and a camera with auto only
        Camera.Parameters p = device.getParameters();
        // shade is supported, yet stepping from it returns false. With auto as the only listed
        // mode, no step is possible either.
        p.set("whitebalance-values", "auto,daylight,shade");
        device.setParameters(p);
        settings.setWhiteBalance("shade");
        assertFalse(settings.stepWhiteBalance(false));
        p.set("whitebalance-values", "auto");
        device.setParameters(p);
        settings.setWhiteBalance("auto");
        assertFalse(settings.stepWhiteBalance(true));
    }

    @Test
    public void theNextCameraListsItsOwnSizes() {
        // The back camera yields two live-view sizes. After a front camera limited to 1280x720 is
        // wrapped in a new CameraSettings, the static list holds only that size.
        assertEquals(2, CameraSettings.getLiveViewSizes().size());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        LegacyCamera camera = (LegacyCamera) CameraHelper.openCamera(RuntimeEnvironment.getApplication(), 1);
        Camera.Parameters p = camera.camera.getParameters();
        p.set("preview-size-values", "1280x720");
        camera.camera.setParameters(p);
        // The instance itself is not kept; building it is what replaces the static live-view
        // sizes.
        new CameraSettings(RuntimeEnvironment.getApplication(), camera);
        assertEquals(1, CameraSettings.getLiveViewSizes().size());
        assertEquals(1280, CameraSettings.getLiveViewSizes().get(0).width);
    }
}
