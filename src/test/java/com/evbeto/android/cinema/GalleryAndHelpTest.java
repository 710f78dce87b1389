/*
 * Drives the launcher activity under Robolectric to check two behaviours. The first is that the
 * help screen starts only on the first launch. The second is that the gallery button starts a
 * viewer for the last recording through a FileProvider content URI. Each test builds Main through
 * its full lifecycle and then reads from its shadow what the activity started. The gallery test
 * first stages storage, preferences, permissions and a fake camera, so the activity has opened its
 * camera before the button is pressed.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.FileProvider;

import com.evbeto.android.cinema.help.HelpActivity;
import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** Issue 10 from the launcher activity: the first-run help and the gallery button. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAndHelpTest {

    /**
     * Used for preferences, permissions and file paths; Robolectric creates a new application for
     * each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * FileProvider keeps the roots it read in a static cache, and each Robolectric test has its
     * own external storage folder: the cache is emptied around each test.
     */
    @Before
    @After
    public void clearFileProviderRoots() throws ReflectiveOperationException {
        // The private static field is looked up by name. If FileProvider has no field of that
        // name, getDeclaredField throws and every test here fails before it runs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void theFirstRunShowsTheHelpAndTheNextRunDoesNot() {
        // Nothing has set first_time in this test, so the first launch starts HelpActivity.
        // getNextStartedActivity also takes that intent off the shadow's queue.
        Main first = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(HelpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The second launch sees the state the first one left, so it starts nothing and the queue
        // stays empty.
        Main next = Robolectric.buildActivity(Main.class).setup().get();
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void theGalleryButtonOpensTheLastRecordingInTheViewer() throws IOException {
        // Marks the help as seen; otherwise the launch would start HelpActivity, and the first
        // null check below would fail on that intent.
        app.getSharedPreferences("camera_fv5_other_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("first_time", false).commit();
        // The folder is under external storage so FileProvider can map it to its "external" root,
        // which gives the Movies/VID_0002.mp4 path asserted at the end.
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        folder.mkdirs();
        new File(folder, "VID_0001.mp4").createNewFile();
        File recording = new File(folder, "VID_0002.mp4");
        recording.createNewFile();
        // The same storage_location and custom folder pair that MainScreen.recordingFolder uses
        // sends the app's recordings here.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("storage_location", "2").putString("storage_custom_folder", folder.getPath()).commit();
        // Main needs the permissions, one camera and a 1920x1080 high-quality profile to get as
        // far as opening its camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, 2, 2, 17000000, 30, 1920, 1080, 3, 128000, 48000, 2));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The device creates the preview surface; the camera opens
        MainScreen.withSurface(main);
        View gallery = main.findViewById(R.id.cGallery);

        // No recording yet: nothing opens
        gallery.performClick();
        // Runs whatever the click posted to the main looper, so a delayed start would show up
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Two files already exist on disk, yet the first click opened nothing. Storing last_uri is
        // the only change between the two clicks, so the button goes by this value and not by the
        // folder's contents.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("last_uri", Uri.fromFile(recording).toString()).commit();
        gallery.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://com.evbeto.android.cinema.pro.fileprovider/external/Movies/VID_0002.mp4",
                viewer.getData().toString());
        assertEquals("video/mp4", viewer.getType());
    }
}
