package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import app.folders.MediaFolderLoader;
import app.saf.DocumentFile;
import app.saf.NativeFile;

@RunWith(RobolectricTestRunner.class)
public class GalleryCallbackTest {

    private final Activity main = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * FileProvider keeps the roots it read in a static cache, and each Robolectric test has its
     * own external storage folder: the cache is emptied around each test.
     */
    @Before
    @After
    public void clearFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private DocumentFile folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return new NativeFile(main, dir);
    }

    private static DocumentFile record(DocumentFile folder, String name) throws IOException {
        DocumentFile file = folder.createFile("video/mp4", name);
        file.openFileDescriptor(ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE).close();
        return file;
    }

    private void openGallery(DocumentFile file, DocumentFile folder) {
        MediaFolderLoader.cachedAlbums = null;
        MediaFolderLoader.loadAlbumPath(main, folder.getUri().toString(), false,
                new GalleryCallback(main, file, folder, new View(main)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheLastRecordingInTheViewer() throws IOException {
        DocumentFile folder = folder("DCIM/Camera");
        record(folder, "VID_0001.mp4");
        DocumentFile last = record(folder, "VID_0002.mp4");
        openGallery(last, folder);

        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(last.getShareableUri(main.getPackageName() + ".fileprovider"), viewer.getData());
        assertEquals("video/mp4", viewer.getType());
    }

    @Test
    public void opensNothingWhenTheAlbumLacksTheRecording() throws IOException {
        DocumentFile elsewhere = record(folder("Movies"), "VID_0001.mp4");
        record(folder("DCIM/Camera"), "VID_0001.mp4");
        openGallery(elsewhere, folder("DCIM/Camera"));
        new GalleryCallback(main, elsewhere, null, null).onAlbum(MediaFolderLoader.errorAlbum());

        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
