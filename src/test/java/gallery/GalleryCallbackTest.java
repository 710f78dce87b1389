/*
 * Checks that GalleryCallback starts no activity when the album it receives does not contain the
 * file it was given. A recording with the same name exists in both DCIM/Camera and Movies. The
 * DocumentFile points at the Movies copy while the album loaded is DCIM/Camera, so matching by
 * name alone would open a viewer. The loader's error album must also open nothing.
 */
package gallery;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import app.folders.MediaFolderLoader;
import app.saf.DocumentFile;
import app.saf.NativeFile;

@RunWith(RobolectricTestRunner.class)
public class GalleryCallbackTest {

    @Test
    public void opensNothingWhenTheAlbumLacksTheRecording() throws IOException {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        camera.mkdirs();
        movies.mkdirs();
        new File(camera, "VID_0001.mp4").createNewFile();
        File elsewhere = new File(movies, "VID_0001.mp4");
        elsewhere.createNewFile();
        DocumentFile file = new NativeFile(main, elsewhere);

        // The album comes back through the main looper, so the looper is idled before the next
        // step.
        MediaFolderLoader.loadAlbumPath(main, Uri.fromFile(camera).toString(), false,
                new GalleryCallback(main, file, null, new View(main)));
        shadowOf(Looper.getMainLooper()).idle();
        // What the loader hands on when it cannot read the storage
        new GalleryCallback(main, file, null, null).onAlbum(MediaFolderLoader.errorAlbum());

        // This is null only if neither callback started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
