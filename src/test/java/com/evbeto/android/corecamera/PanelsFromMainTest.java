package com.evbeto.android.corecamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import app.camera1.LegacyCamera;

@RunWith(RobolectricTestRunner.class)
public class PanelsFromMainTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the panel that opened last. */
    private static void clickInPanel(Main main, int id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(id).performClick();
        idle();
    }

    @Test
    public void panelsOpenedFromTheMainScreenUpdateItsControls() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        app.getSharedPreferences("camera_fv5_other_preferences", Context.MODE_PRIVATE).edit().putBoolean("first_time", false).commit();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        SurfaceView preview = (SurfaceView) main.findViewById(R.id.sPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1280, 720);
        }
        idle();
        Camera device = ((LegacyCamera) main.camera).camera;
        Camera.Parameters p = device.getParameters();
        shadowOf(p).setSupportedFlashModes("auto", "on", "off", "torch");
        device.setParameters(p);

        main.findViewById(R.id.cFlash).performClick();
        idle();
        clickInPanel(main, R.id.cFlashContinuous);
        assertEquals("torch", device.getParameters().getFlashMode());
        ImageView flashButton = (ImageView) main.findViewById(R.id.cFlash);
        assertEquals(R.drawable.flash_continuous_2, shadowOf(flashButton.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.cEv).performClick();
        idle();
        clickInPanel(main, R.id.cDecrease);
        assertEquals(-1, main.cameraSettings.ev);
        assertEquals(-1, ((StopsDisplay) main.findViewById(R.id.sdStopsDisplay)).getExposureCompensationIndex());
    }
}
