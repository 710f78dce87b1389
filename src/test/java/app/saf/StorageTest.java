/*
 * Exercises the document model used for recording and browsing: NativeFile over java.io.File,
 * MediaStoreFile over the media content provider, and SafFile over a picked document tree. It also
 * checks how DocumentResolver picks among them and how ModeConverter turns descriptor flags into
 * resolver mode strings. The MediaStore tests install FakeMediaProvider, so every resolver call
 * lands in an in-memory SQLite table whose file bodies live in the cache directory.
 */
package app.saf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.lifecycle.DocumentResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import base.AbstractDocumentFile;
import errors.NotDirectoryException;
import exceptions.FileAccessException;
import listing.FileList;
import modes.ModeConverter;

/** The storage model under Robolectric; a plain Application is enough for it. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Read-write plus create, the mode a recording is opened with; ModeConverter drops the create
     * flag and gives "rw".
     */
    private static final int RW_CREATE = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void nativeFolderCreatesWritesListsAndDeletes() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(dir.mkdirs());
        DocumentFile folder = new NativeFile(context, dir);
        assertTrue(folder.isDirectory());
        assertTrue(folder.canWrite());
        // Robolectric's StatFs knows no volume until one is registered: 1000 free 4096-byte blocks.
        ShadowStatFs.registerStats(dir, 2000, 1000, 1000);
        // Free and available blocks are both 1000 here, so this does not show which of the two
        // counts freeSpace uses.
        assertEquals(4096L * 1000, folder.freeSpace());

        DocumentFile file = folder.createFile("video/mp4", "VID_0001.mp4");
        // The created file keeps the very folder object as its parent, not a new wrapper for the
        // same path.
        assertSame(folder, ((AbstractDocumentFile) file).parent);
        write(file, "take one");
        assertTrue(file.exists());
        assertEquals(8, file.length());
        assertEquals("VID_0001.mp4", file.getName());
        assertEquals("video/mp4", file.mimeType());
        assertEquals(Uri.fromFile(new File(dir, "VID_0001.mp4")), file.getUri());
        // The external storage root becomes the "external" segment under the given authority, with
        // the relative path kept below it.
        assertEquals("content://com.evbeto.android.cinema.pro.fileprovider/external/DCIM/Camera/VID_0001.mp4",
                file.getShareableUri(context.getPackageName() + ".fileprovider").toString());

        FileList list = folder.listFiles();
        assertEquals(1, list.entries.size());
        // isSameFile is used rather than equality because the listed entry is a new object for the
        // same file.
        assertTrue(list.entries.get(0).isSameFile(file));
        assertEquals("take one", read(list.entries.get(0)));

        assertTrue(file.delete());
        assertFalse(file.exists());
        assertTrue(folder.listFiles().entries.isEmpty());
    }

    @Test
    public void mediaStoreFolderCreatesWritesListsAndDeletes() throws IOException {
        FakeMediaProvider media = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        MediaStoreFile folder = new MediaStoreFile(context, Environment.DIRECTORY_DCIM, "Camera");
        assertEquals(Uri.parse("ms://DCIM/Camera"), folder.getUri());
        assertTrue(folder.isDirectory());
        // No row has this relative path yet, so the folder does not exist until a file is created
        // in it.
        assertFalse(folder.exists());

        DocumentFile file = folder.createFile("video/mp4", "VID_0001.mp4");
        // The row id is 1 because the fake's table is empty and SQLite gives the first insert
        // rowid 1; the fake's insert appends that id to the request URI.
        assertEquals("content://media/external/video/media/1", file.getUri().toString());
        // A newly created row is pending (1) until its content is written and the stream is
        // closed.
        assertEquals(1, media.pending(file.getUri()));
        // Robolectric cannot run ParcelFileDescriptor.wrap, which a writable descriptor gets from
        // API 30, so this writes through the output stream; closing it publishes the row as well.
        try (OutputStream out = file.openOutputStream()) {
            out.write("take one".getBytes());
        }
        assertEquals(0, media.pending(file.getUri()));
        assertTrue(file.exists());
        assertTrue(folder.exists());

        FileList list = folder.listFiles();
        assertEquals(1, list.entries.size());
        DocumentFile listed = list.entries.get(0);
        assertEquals("VID_0001.mp4", listed.getName());
        assertEquals("video/mp4", listed.mimeType());
        // Reading goes through openFile, which maps row 1 to the cache file media-1, the same file
        // the output stream filled.
        assertEquals("take one", read(listed));

        // Deleting through the listed object removes the row, so the original file object reports
        // the file gone too.
        assertTrue(listed.delete());
        assertFalse(file.exists());
        assertTrue(folder.listFiles().entries.isEmpty());
    }

    @Test
    public void mediaStoreFolderProbesAndLargeTakes() {
        FakeMediaProvider media = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        MediaStoreFile folder = new MediaStoreFile(context, Environment.DIRECTORY_DCIM, "Camera");
        // Existence probes close their cursors, with rows or without
        assertFalse(folder.exists());
        DocumentFile file = folder.createFile("video/mp4", "VID_0001.mp4");
        assertTrue(folder.exists());
        // The fake keeps every cursor it returns, including those from createFile, so any probe
        // that leaves its cursor open makes this fail.
        assertTrue(media.cursors.stream().allMatch(Cursor::isClosed));

        // A take past 2 GB
        ContentValues size = new ContentValues();
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so the size must stay a long
        // on its way back.
        size.put(MediaStore.MediaColumns.SIZE, 3_000_000_000L);
        context.getContentResolver().update(file.getUri(), size, null, null);
        // A fresh object built from the row URI has to read the size from the provider, not from
        // state kept by file.
        assertEquals(3_000_000_000L, new MediaStoreFile(context, file.getUri()).length());
    }

    @Test
    public void resolverPicksTheStorageModelFromTheLocation() {
        DocumentFile path = DocumentResolver.resolve(context, "/sdcard/DCIM/Camera");
        assertEquals(new File("/sdcard/DCIM/Camera"), ((NativeFile) path).file);

        DocumentFile fileUri = DocumentResolver.resolveFile(context, "file:///sdcard/DCIM/Camera/VID_0001.mp4");
        assertEquals(new File("/sdcard/DCIM/Camera/VID_0001.mp4"), ((NativeFile) fileUri).file);

        MediaStoreFile ms = (MediaStoreFile) DocumentResolver.resolve(context, "ms://DCIM/Camera");
        assertEquals("DCIM/Camera", ms.path);
        assertTrue(ms.isDirectory());

        MediaStoreFile row = (MediaStoreFile) DocumentResolver.resolveFile(context, "content://media/external/video/media/7");
        assertEquals(Uri.parse("content://media/external/video/media/7"), row.getUri());
        assertFalse(row.isDirectory());

        String tree = "content://com.android.externalstorage.documents/tree/primary%3AMovies";
        DocumentFile picked = DocumentResolver.resolve(context, tree);
        assertTrue(picked instanceof SafFile);
        // The tree URI is extended with /document/ and the tree's own document id, so it addresses
        // the tree's root folder as a document.
        assertEquals(tree + "/document/primary%3AMovies", picked.getUri().toString());
        // The primary volume's id primary:Movies maps to Movies under the external storage
        // directory.
        assertEquals(Environment.getExternalStorageDirectory() + "/Movies", PathResolver.getPath(context, picked.getUri()));
        // A file in the tree (the last recording) resolves to that document, not to the tree.
        String inTree = tree + "/document/primary%3AMovies%2FVID_0001.mp4";
        assertEquals(inTree, DocumentResolver.resolveFile(context, inTree).getUri().toString());

        assertNull(DocumentResolver.resolve(context, "http://example.com/DCIM"));
    }

    @Test
    public void notWritableFolders() throws IOException {
        // An empty custom folder setting: CameraSettings falls back to DCIM on canWrite() false.
        assertFalse(new NativeFile(context, new File("")).canWrite());
        assertFalse(new NativeFile(context, new File(context.getFilesDir(), "missing")).canWrite());
        // A picked tree without a granted write permission.
        String tree = "content://com.android.externalstorage.documents/tree/primary%3AMovies";
        // No write permission has been granted for this tree in the test, so canWrite is false.
        assertFalse(DocumentResolver.resolve(context, tree).canWrite());

        NativeFile folder = new NativeFile(context, context.getFilesDir());
        // The files directory exists, but it is a folder, so both opening calls throw
        // FileAccessException.
        assertThrows(FileAccessException.class, () -> folder.openFileDescriptor(RW_CREATE));
        assertThrows(FileAccessException.class, folder::openOutputStream);
    }

    @Test
    public void notAFolder() throws IOException {
        File plain = new File(context.getFilesDir(), "plain.mp4");
        assertTrue(plain.createNewFile());
        NativeFile file = new NativeFile(context, plain);
        // The path exists but is a plain file, so every folder operation throws
        // NotDirectoryException.
        assertThrows(NotDirectoryException.class, () -> file.createFile("video/mp4", "x.mp4"));
        assertThrows(NotDirectoryException.class, () -> file.createDirectory("x"));
        assertThrows(NotDirectoryException.class, file::listFiles);

        // A row URI names a file, so it fails the same way.
        MediaStoreFile row = new MediaStoreFile(context, Uri.parse("content://media/external/video/media/7"));
        assertThrows(NotDirectoryException.class, () -> row.createFile("video/mp4", "x.mp4"));
        assertThrows(NotDirectoryException.class, row::listFiles);
    }

    @Test
    public void descriptorModesBecomeResolverModeStrings() {
        // The create flag has no mode letter, truncate adds "t", and "wa" survives a round trip
        // through parseMode.
        assertEquals("rw", ModeConverter.toModeString(RW_CREATE));
        assertEquals("rwt", ModeConverter.toModeString(RW_CREATE | ParcelFileDescriptor.MODE_TRUNCATE));
        assertEquals("wa", ModeConverter.toModeString(ParcelFileDescriptor.parseMode("wa")));
        assertEquals("r", ModeConverter.toModeString(ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /** Writes as the recorder does: through the descriptor that openFileDescriptor gives. */
    private static void write(DocumentFile file, String text) throws IOException {
        try (ParcelFileDescriptor pfd = file.openFileDescriptor(RW_CREATE);
             OutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
            out.write(text.getBytes());
        }
    }

    private static String read(DocumentFile file) throws IOException {
        try (ParcelFileDescriptor pfd = file.openFileDescriptor(ParcelFileDescriptor.MODE_READ_ONLY);
             InputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            return new String(in.readAllBytes());
        }
    }

    /** MediaStore's "media" provider, as far as MediaStoreFile uses it: one table, files on disk. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) keeps the database in memory only, so each provider starts
         * with an empty table.
         */
        private SQLiteDatabase db;
        /**
         * Holds every cursor that query returns, so tests can check that each one was closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // One table holds all media; is_pending defaults to 0, so only rows inserted with it
            // set are pending.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT,"
                    + " relative_path TEXT, is_pending INTEGER DEFAULT 0, _size INTEGER, date_modified INTEGER)");
            return true;
        }

        /**
         * Queries by the row URI and reads the first row, so the row must exist.
         */
        int pending(Uri uri) {
            try (Cursor c = query(uri, null, null, null, null)) {
                c.moveToFirst();
                return c.getInt(c.getColumnIndexOrThrow("is_pending"));
            }
        }

        /**
         * Turns a URI into a WHERE clause. A numeric last segment is a row id and limits the query
         * to that row, with any caller selection ANDed in parentheses: .../media/7 with "x = ?"
         * gives "_id = 7 AND (x = ?)". Any other URI keeps the caller's selection as it is.
         */
        private static String where(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            if (last == null || !last.matches("\\d+")) {
                return selection;
            }
            return "_id = " + last + (selection != null ? " AND (" + selection + ")" : "");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Cursor c = db.query("files", projection, where(uri, selection), args, null, null, sort);
            // The cursor is recorded before it is returned, so even a cursor the caller drops can
            // be checked.
            cursors.add(c);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // MediaStore stores relative paths with a trailing slash.
            values.put("relative_path", values.getAsString("relative_path") + "/");
            values.put("date_modified", System.currentTimeMillis() / 1000);
            // db.insert returns the new rowid, which is appended to the request URI to give the
            // row URI.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("files", values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("files", where(uri, selection), args);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // There is one cache file per row, named by the row id: row 1 is media-1.
            File data = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
            return ParcelFileDescriptor.open(data, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
