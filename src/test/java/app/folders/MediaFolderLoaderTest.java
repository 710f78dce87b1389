/*
 * Checks how an album is loaded for a folder path. Answers arrive through a callback only after
 * the main looper is idled, so each load is followed by idle() before asserting. The first test
 * lists a real folder, then adds a new recording to the cached album through ItemAddListener. The
 * second test clears cachedAlbums and checks that every kind of path still gets exactly one
 * answer, either an empty album or null.
 */
package app.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import activitytransition.ItemAddListener;
import app.saf.NativeFile;
import ui.album.Album;

@RunWith(RobolectricTestRunner.class)
public class MediaFolderLoaderTest {

    @Test
    public void listsTheVideosOfAFolderAsAnAlbum() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The subfolder "old" and notes.txt must be left out of the album, leaving one video.
        new File(dir, "old").mkdirs();
        new File(dir, "VID_0001.mp4").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        String path = Uri.fromFile(dir).toString();

        // A one-element array is used because the lambda can only capture an effectively final
        // local.
        Album[] loaded = new Album[1];
        MediaFolderLoader.loadAlbumPath(RuntimeEnvironment.getApplication(), path, false, album -> loaded[0] = album);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(path, loaded[0].getPath());
        assertEquals(1, loaded[0].media.size());
        assertEquals("VID_0001.mp4", loaded[0].media.get(0).name);

        // A recording made after the album was cached joins it, as Main adds it when it stops
        File newer = new File(dir, "VID_0002.mp4");
        newer.createNewFile();
        Context context = RuntimeEnvironment.getApplication();
        new ItemAddListener(context, new NativeFile(context, dir), new NativeFile(context, newer), -1).onAlbum(null);
        MediaFolderLoader.loadAlbumPath(context, path, false, album -> loaded[0] = album);
        shadowOf(Looper.getMainLooper()).idle();
        // The new file follows the first one, at index 1.
        assertEquals("VID_0002.mp4", loaded[0].media.get(1).name);
    }

    @Test
    public void withoutAScanEveryPathGetsAnAnswer() {
        Context context = RuntimeEnvironment.getApplication();
        // Each entry is an album name and a folder path separated by a newline; commit writes
        // synchronously, so the setting is in place before the loads run.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("gallery_virtual_albums", Collections.singleton("Trips\n/sdcard/DCIM")).commit();
        MediaFolderLoader.cachedAlbums = null;
        List<Album> loaded = new ArrayList<>();
        MediaFolderLoader.loadAlbumPath(context, "CAMERA_ROLL_SINGLE_FOLDER_PATH", false, loaded::add);
        MediaFolderLoader.loadAlbumPath(context, "virtual_directory:Trips", false, loaded::add);
        MediaFolderLoader.loadAlbumPath(context, "virtual_directory:Other", false, loaded::add);
        MediaFolderLoader.loadAlbumPath(context, "/sdcard/DCIM/Camera", false, loaded::add);
        shadowOf(Looper.getMainLooper()).idle();

        // There is one answer per call, nulls included, and the checks below assume the answers
        // arrive in call order.
        assertEquals(4, loaded.size());
        assertTrue(loaded.get(0).media.isEmpty());
        assertTrue(loaded.get(1).media.isEmpty());
        // "Other" is not among the stored virtual albums, and the plain folder path below also
        // gives null with nothing cached.
        assertNull(loaded.get(2));
        assertNull(loaded.get(3));
    }
}
