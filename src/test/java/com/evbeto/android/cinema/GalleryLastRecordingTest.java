package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.camera1.LegacyCamera;

/** Issue 15 from the launcher activity: the gallery button finds the last recording after a restart and in the media store. */
@RunWith(RobolectricTestRunner.class)
public class GalleryLastRecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps the roots it read in a static cache; each test has its own folders. */
    @Before
    @After
    public void clearFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, 2, 2, 17000000, 30, 1920, 1080, 3, 128000, 48000, 2));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("camera_fv5_other_preferences", 0).edit().putBoolean("first_time", false).commit();
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    /** The device's media store: keeps the rows added and answers for one row or a folder's rows. */
    public static class MediaRows extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_display_name", "mime_type", "relative_path"});
            for (int id = 1; id <= rows.size(); id++) {
                ContentValues row = rows.get(id - 1);
                boolean one = uri.getLastPathSegment().equals(String.valueOf(id));
                if (one || a != null && a[0].equals(row.getAsString("relative_path") + "/")) {
                    c.addRow(new Object[]{id, row.get("_display_name"), row.get("mime_type"), row.get("relative_path")});
                }
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    /** ParcelFileDescriptor.wrap needs the device's descriptors; here the descriptor is handed on as it is. */
    @Implements(ParcelFileDescriptor.class)
    public static class WrappedDescriptor extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor wrap(ParcelFileDescriptor pfd, Handler handler, ParcelFileDescriptor.OnCloseListener listener) {
            return pfd;
        }
    }

    private static ActivityController<Main> start() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        MainScreen.withSurface(controller.get());
        // The timecode redraws on every frame while recording: frames come as the clock moves on
        ShadowChoreographer.setPaused(true);
        return controller;
    }

    /** A press of the button; the shadow camera focuses when asked. */
    private static void click(Main main, int id) {
        main.findViewById(id).performClick();
        Camera camera = ((LegacyCamera) main.camera).camera;
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void afterARestartTheGalleryButtonOpensTheLastRecording() {
        MainScreen.recordingFolder(app);
        ActivityController<Main> first = start();
        click(first.get(), R.id.cCapture);
        click(first.get(), R.id.cCapture);
        first.pause().stop().destroy();

        Main main = start().get();
        click(main, R.id.cGallery);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://com.evbeto.android.cinema.pro.fileprovider/files/Movies/.mp4", viewer.getData().toString());
    }

    @Test
    @Config(shadows = WrappedDescriptor.class)
    public void inTheMediaStoreTheGalleryButtonOpensTheFirstRecording() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Main main = start().get();
        click(main, R.id.cCapture);
        click(main, R.id.cCapture);
        click(main, R.id.cGallery);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://media/external/video/media/1", viewer.getData().toString());
        assertEquals("video/mp4", viewer.getType());
    }
}
