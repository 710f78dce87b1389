/*
 * Runs the launcher activity twice on a device that Robolectric fakes with one back camera, a
 * single QUALITY_HIGH profile and a landscape 800×480 dp screen. Native graphics mode is used so
 * that drawing produces real pixels. Nothing is asserted: the test fails only on an exception, and
 * its outcome is the printed camera state and the saved image.
 */
package com.evbeto.android.cinema;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: the host's part. Robolectric starts the app as Android would (the
 * manifest's Application, then the launcher activity) on a device with one back camera and a
 * camcorder profile. The first run shows the help; the next run, with the permissions granted,
 * opens the camera screen. A PNG of that screen is saved as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppStart {

    @Test
    public void start() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A single 1920×1080 profile at QUALITY_HIGH.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, 2, 2, 17000000, 30, 1920, 1080, 3, 128000, 48000, 2));
        Application app = RuntimeEnvironment.getApplication();

        // First run: the help pages
        Robolectric.buildActivity(Main.class).setup().pause().stop().destroy();

        // The user grants the permissions and starts the app again; the device creates the preview surface
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        MainScreen.withSurface(main);

        View screen = main.getWindow().getDecorView();
        // The bitmap is sized to the decor view after setup has laid it out; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist, or
        // the stream cannot be opened.
        File out = new File("target/app-start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // Reports whether Main ended up with a camera, since no assertion checks it.
        System.out.println("Camera open: " + (main.camera != null) + ", screen saved to " + out.getAbsolutePath());
    }
}
