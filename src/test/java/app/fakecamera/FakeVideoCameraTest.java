/*
 * Checks that camera 0 opens as a FakeVideoCamera when the activity's intent carries a true "fake"
 * extra and external storage holds fake_media.mp4 and fake_params.txt. The parameter file's
 * key=value lines are parsed into FakeCameraParameters. Once a preview surface is set and the
 * preview is started, the media file plays as the preview.
 */
package app.fakecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;

import app.camera.CameraController;
import app.camera.CameraHelper;

@RunWith(RobolectricTestRunner.class)
public class FakeVideoCameraTest {

    @Test
    public void opensFromTheIntentExtraWithParsedParametersAndPlaysThePreview() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("fake", true)).get();
        // With the extra set but neither file written yet, opening gives null.
        assertNull(CameraHelper.openCamera(activity, 0));

        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        File media = new File(root, "fake_media.mp4");
        media.createNewFile();
        try (FileWriter w = new FileWriter(new File(root, "fake_params.txt"))) {
            // The doubled commas and the space inside the lists check that empty entries are
            // dropped and items are trimmed: "auto,,daylight" gives [auto, daylight] and "100,
            // 150,,200" gives [100, 150, 200].
            w.write("preview-size=640x480\nwhitebalance-values=auto,,daylight\nflash-mode=torch\n"
                    + "zoom=2\nmax-zoom=3\nzoom-ratios=100, 150,,200\nexposure-compensation-step=0.5\n"
                    + "metering-areas=(-470,-388,-140,-320,500),(328,688,477,820,500)\n");
        }
        // ShadowMediaPlayer only accepts a data source it has media info for; this one lasts 10000
        // ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));

        CameraController camera = CameraHelper.openCamera(activity, 0);
        assertTrue(camera instanceof FakeVideoCamera);
        FakeCameraParameters p = (FakeCameraParameters) camera.getParameters();
        assertEquals(640, p.getPreviewSize().width);
        assertEquals("[auto, daylight]", p.getSupportedWhiteBalance().toString());
        assertEquals("torch", p.getParameter("flash-mode"));
        assertEquals(2, p.getZoom());
        assertEquals(3, p.getMaxZoom());
        assertEquals("[100, 150, 200]", p.getZoomRatios().toString());
        assertEquals(0.5f, p.getExposureCompensationStep(), 0f);
        // The metering-areas value holds two parenthesized groups, stored as a serialized list of
        // two entries.
        assertEquals(2, ((java.util.List<?>) p.values.getSerializable("metering-areas")).size());

        SurfaceHolder holder = new SurfaceView(activity).getHolder();
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        // Runs the work queued on the main looper, so anything startPreview posted there has
        // happened before playback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        FakeVideoCamera fake = (FakeVideoCamera) camera;
        assertTrue(fake.player.isPlaying());
    }
}
