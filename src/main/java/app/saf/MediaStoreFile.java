/*
 * Represents a MediaStore entry in one of two shapes. An instance holding only a relative path
 * such as "Pictures/Trips" acts as a directory, while one holding a content URI is a single media
 * item, and isDirectory() tells them apart solely by whether uri is null. Directory instances map
 * their first path segment to a MediaStore collection through getBaseVolumeUri, then insert rows
 * in createFile or query rows in listChildren and exists. Item instances read their metadata
 * lazily via queryColumn, which fills cachedRow once through loadColumns, while listed children
 * arrive with cachedRow already filled. On API 29+ writes get a ContentResolverCloseListener that
 * fires when the stream or descriptor closes.
 */
package app.saf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;

import androidx.lifecycle.FileComparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import base.AbstractDocumentFile;
import errors.NotDirectoryException;
import listeners.ContentResolverCloseListener;
import listing.FileList;
import modes.ModeConverter;
import streams.TrackedOutputStream;

public class MediaStoreFile extends AbstractDocumentFile implements DocumentFile {
    /**
     * Both flags are read once when the class loads and gate the RELATIVE_PATH and IS_PENDING
     * columns, the Screenshots and Audiobooks roots, and the close callbacks.
     */
    public static final boolean isApi30 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean isApi29 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Constant true, so Documents is always accepted as a root by getBaseVolumeUri and exists.
     */
    public static final boolean documentsEnabled = true;

    public final Context context;
    /**
     * Null for directory instances; non-null marks a single media item.
     */
    public Uri uri;
    /**
     * Relative path of a directory instance; it stays null for instances built from a content URI.
     */
    public String path;
    /**
     * Maps column name to a Long, Float or String from this item's row; NULL and BLOB columns are
     * left out, so queryColumn returns null for them.
     */
    public Map<String, Object> cachedRow;
    /**
     * Set only by createDirectory, so that exists() reports a directory that has no rows yet.
     */
    public boolean virtualDir;

    public MediaStoreFile(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public MediaStoreFile(Context context, String path, String name) {
        this.context = context;
        // Joins with a single slash, so path "Pictures" and name "Trips" give "Pictures/Trips".
        this.path = path + "/" + name;
    }

    public MediaStoreFile(Context context, Uri uri) {
        this.context = context;
        if ("ms".equals(uri.getScheme())) {
            this.path = uri.getSchemeSpecificPart();

            if (this.path.startsWith("//")) {
                this.path = this.path.substring(2);
            }

            this.uri = null;
        } else {
            this.uri = uri;
        }
    }

    @Override
    public String getName() {
        // Directories have no row, so this is null for them.
        return this.queryColumn(MediaStore.MediaColumns.DISPLAY_NAME);
    }

    @Override
    public Uri getUri() {
        if (this.uri == null) {
            // Rebuilds the "ms" form that the URI constructor parses, so a directory round-trips
            // through getUri.
            return Uri.parse("ms://" + this.path);
        } else {
            return this.uri;
        }
    }

    @Override
    public long length() {
        // loadColumns stores INTEGER columns as Long, so the value must be read as Long here. A
        // missing row or column gives 0.
        Long size = this.queryColumn(MediaStore.MediaColumns.SIZE);

        return size != null ? size : 0;
    }

    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
        ContentResolver r = this.context.getContentResolver();
        OutputStream o = r.openOutputStream(this.uri);

        if (o == null) {
            return null;
        }

        // The stream is wrapped on every API level, but only API 29+ attaches the close callback.
        TrackedOutputStream tos = new TrackedOutputStream(o);

        if (isApi29) {
            tos.closeListener = new ContentResolverCloseListener(this, r);
        }

        return tos;
    }

    @Override
    public Uri getShareableUri(String authority) {
        if (this.isDirectory()) {
            throw new UnsupportedOperationException("Cannot create a shareable URI for a MediaStore virtual directory");
        }

        // Items return their content URI unchanged; the authority argument is not used.
        return this.getUri();
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
        return this.context.getContentResolver().openInputStream(this.uri);
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        // Nothing is inserted into MediaStore; the child exists only as an object until createFile
        // adds a row under its path.
        MediaStoreFile f = new MediaStoreFile(this.context, this.path + "/" + displayName);
        f.virtualDir = true;

        return f;
    }

    @Override
    public ParcelFileDescriptor openFileDescriptor(int mode) throws IOException {
        ContentResolver r = this.context.getContentResolver();
        String modeString = ModeConverter.toModeString(mode);
        ParcelFileDescriptor pfd = r.openFileDescriptor(this.uri, modeString);

        // Any mode other than exactly MODE_READ_ONLY counts as a write and gets the close callback
        // on API 29+, where rows start pending (see createFile). On API 30+ the callback runs on
        // the main looper; API 29 has no wrap, so a wrapping descriptor runs it once closed.
        boolean isResponsibleForClosing = mode != ParcelFileDescriptor.MODE_READ_ONLY;

        if (isApi30 && isResponsibleForClosing) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            return ParcelFileDescriptor.wrap(pfd, mainHandler,
                    new ContentResolverCloseListener(this, r));
        }

        if (isApi29 && isResponsibleForClosing) {
            ContentResolverCloseListener listener = new ContentResolverCloseListener(this, r);
            return new ParcelFileDescriptor(pfd) {
                @Override
                public void close() throws IOException {
                    super.close();
                    listener.onClose(null);
                }
            };
        }

        return pfd;
    }

    @Override
    public long freeSpace() {
        // Measures the primary external storage as a whole, whatever this file's path is: block
        // size times available blocks, e.g. 4096 × 1000 = 4096000 bytes. -1 means there is no such
        // directory or StatFs rejected the path.
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        long availableSpace = -1L;

        if (sdCardDirectory != null) {
            StatFs statFs;

            try {
                statFs = new StatFs(sdCardDirectory.getPath());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return availableSpace;
            }

            availableSpace = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        }

        return availableSpace;
    }

    @Override
    public boolean isDirectory() {
        return this.uri == null;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        if (!this.isDirectory()) {
            throw new NotDirectoryException("createFile() called a non directory MediaStoreFile instance");
        }

        // The segments decide the collection and the depth. "Pictures" is one level and
        // "Pictures/Trips" is two. One level is accepted on all APIs, two only on API 29+, and
        // three or more never.
        String[] segments = this.getPathSegments();

        if (segments.length == 0) {
            throw new IllegalStateException("Cannot create a file from another directory with an empty path");
        }

        String rootDir = segments[0];

        if (rootDir == null) {
            throw new IllegalStateException("Cannot create a MediaStoreFile on the root of the filesystem");
        }

        if (segments.length > 1 && !isApi29) {
            throw new UnsupportedOperationException("Cannot create a MediaStoreFile on a path with more than one level (" + this.path + ") on Android 9 or lower");
        }

        if (segments.length > 2) {
            throw new UnsupportedOperationException("Cannot create a MediaStoreFile on a path with more than two levels (" + this.path + ")");
        }

        ContentResolver r = this.context.getContentResolver();
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        // Below API 29 neither column is set, so the inserted row carries no relative path taken
        // from this directory.
        if (isApi29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, this.path);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }

        // The MIME type picks the collection for Pictures, DCIM and Screenshots; e.g. "video/mp4"
        // under "DCIM" selects the Video collection.
        Uri contentUri = this.getBaseVolumeUri(rootDir, mimeType);

        if (contentUri == null) {
            throw new RuntimeException("contentUri is null, it means the the primary directory " + rootDir + " is not valid");
        }

        Uri uri = r.insert(contentUri, values);

        // A failed insert yields null instead of an exception.
        if (uri == null) {
            return null;
        }

        // The new instance holds the content URI, so it is an item and not a directory.
        MediaStoreFile newFile = new MediaStoreFile(this.context, uri);

        linkChild(this, newFile);

        return newFile;
    }

    /**
     * Returns the correct URI used to create files on the MediaStore.
     * @param primaryDirectory Directory below the volume root
     * @param mimeType Needed to select the correct volume, if the top-level directory is not mapped to a specific volume with sub folders
     * @return URI of the correct MediaStore volume for the given arguments or null
     */
    public final Uri getBaseVolumeUri(String primaryDirectory, String mimeType) {
        if (!this.isDirectory()) {
            throw new IllegalStateException("getBaseVolumeUri() was called on a non-directory MediaStoreFile instance, this should never happen");
        }

        Uri uri = null;

        if ((Environment.DIRECTORY_DCIM.equals(primaryDirectory) ||
                Environment.DIRECTORY_PICTURES.equals(primaryDirectory)) || (isApi29 &&
                Environment.DIRECTORY_SCREENSHOTS.equals(primaryDirectory))) {
            if (mimeType != null && mimeType.startsWith("*/*")) {
                uri = MediaStore.Files.getContentUri("external");
            } else if (mimeType != null && mimeType.startsWith("video/")) {
                uri = MediaStore.Video.Media.getContentUri("external");
            } else {
                uri = MediaStore.Images.Media.getContentUri("external");
            }
        } else if ((documentsEnabled && Environment.DIRECTORY_DOCUMENTS.equals(primaryDirectory))
                || Environment.DIRECTORY_DOWNLOADS.equals(primaryDirectory)) {
            // Documents and Downloads use the Files collection, so any MIME type fits there.
            uri = MediaStore.Files.getContentUri("external");
        } else if (Environment.DIRECTORY_MOVIES.equals(primaryDirectory)) {
            // Movies always maps to Video, whatever the MIME type.
            uri = MediaStore.Video.Media.getContentUri("external");
        } else if (Environment.DIRECTORY_MUSIC.equals(primaryDirectory) || (isApi29 &&
                Environment.DIRECTORY_AUDIOBOOKS.equals(primaryDirectory)) ||
                Environment.DIRECTORY_PODCASTS.equals(primaryDirectory)) {
            uri = MediaStore.Audio.Media.getContentUri("external");
        }

        // Null for any root outside these lists, e.g. "Alarms" or a custom folder name.
        return uri;
    }

    @Override
    public FileList listFiles() {
        return this.listChildren(0);
    }

    @Override
    public boolean exists() {
        // A directory exists when its root is a standard top-level directory and either
        // createDirectory made it or MediaStore holds at least one row directly in it. An item
        // exists when querying its URI returns at least one row.
        if (this.isDirectory()) {
            boolean isPathDangerous = this.path == null && this.uri == null;
            boolean isBaseDir;

            // Only directories below one of the standard top-level media directories are accepted
            if (isPathDangerous) {
                isBaseDir = false;
            } else if (!this.isDirectory()) {
                isBaseDir = true;
            } else {
                String[] segments = this.getPathSegments();

                // A leading empty segment can remain and is rejected here: "//Pictures" splits to
                // ["", "", "Pictures"], and getPathSegments drops only the first element, leaving
                // ["", "Pictures"].
                if (segments.length == 0 || segments[0].length() == 0) {
                    isBaseDir = false;
                } else {
                    String rootDir = segments[0];
                    boolean isMediaBaseDir = Environment.DIRECTORY_PICTURES.equals(rootDir) ||
                            Environment.DIRECTORY_MUSIC.equals(rootDir) ||
                            Environment.DIRECTORY_MOVIES.equals(rootDir) ||
                            Environment.DIRECTORY_DOWNLOADS.equals(rootDir) ||
                            Environment.DIRECTORY_DCIM.equals(rootDir) ||
                            Environment.DIRECTORY_PODCASTS.equals(rootDir);
                    boolean isDocumentBaseDir = documentsEnabled && Environment.DIRECTORY_DOCUMENTS.equals(rootDir);
                    boolean isApi29MediaBaseDir = isApi29 && (Environment.DIRECTORY_SCREENSHOTS.equals(rootDir) || Environment.DIRECTORY_AUDIOBOOKS.equals(rootDir));

                    isBaseDir = isMediaBaseDir || isDocumentBaseDir || isApi29MediaBaseDir;
                }
            }

            if (!isBaseDir) {
                return false;
            }

            if (this.virtualDir) {
                return true;
            }

            // Expectation type 2 makes listChildren return null, instead of an empty list, when no
            // row matches.
            return this.listChildren(2) != null;
        } else {
            ContentResolver r = this.context.getContentResolver();
            Cursor c = r.query(this.uri, null, null, null, null);

            if (c == null) {
                return false;
            }

            // The cursor is closed right after checking for a first row; none of its data is used.
            boolean valid = c.moveToFirst();
            c.close();

            return valid;
        }
    }

    @Override
    public long lastModified() {
        Long modified = this.queryColumn(MediaStore.MediaColumns.DATE_MODIFIED);

        // DATE_MODIFIED is in seconds; e.g. 1500 becomes 1500000 milliseconds, and a missing value
        // gives 0.
        return (modified != null ? modified : 0) * 1000L;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public boolean delete() {
        if (this.isDirectory()) {
            throw new IllegalStateException("delete() not supported for directories on MediaStoreFile");
        }

        try {
            // The cast to Long matches how loadColumns stores INTEGER columns.
            Long id = this.queryColumn(MediaStore.MediaColumns._ID);

            if (id == null) {
                return false;
            }

            String where = MediaStore.Files.FileColumns._ID + " = ?";
            String args[] = {String.valueOf(id)};

            // The ID filter narrows the delete to this row, and the result is true only when the
            // provider reports at least one deleted row. A SecurityException from the resolver
            // yields false.
            return this.context.getContentResolver().delete(this.uri, where, args) > 0;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String mimeType() {
        return this.queryColumn(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public boolean isSameFile(DocumentFile other) {
        return FileComparator.isSame(this, other);
    }

    // INTERNAL METHODS

    public FileList listChildren(final int expectationType) {
        // Expectation type 2 is an existence probe: it returns null when no row lies directly in
        // this directory and an empty list otherwise. Any other value returns the rows as
        // MediaStoreFile items sorted by display name, each with its projected columns preloaded.
        if (!this.isDirectory()) {
            throw new NotDirectoryException("getChildren() called on a non-directory instance of MediaStoreFile");
        }

        boolean checkExistence = expectationType == 2;
        ContentResolver r = this.context.getContentResolver();
        String[] segments = this.getPathSegments();

        if (segments.length == 0) {
            throw new IllegalStateException("Cannot get child files from another directory with an empty path");
        }

        String rootDir = segments[0];

        if (rootDir == null) {
            throw new IllegalStateException("Cannot get child files of a MediaStoreFile on the root of the filesystem");
        }

        Uri volumeUri = this.getBaseVolumeUri(rootDir, "*/*");

        String[] projection = new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
        };

        String dangerousDirectoryPath = this.path;

        // Normalizes the path to the relative_path form: "/Pictures/Trips/" becomes
        // "Pictures/Trips", and the argument built below is "Pictures/Trips/".
        if (dangerousDirectoryPath.startsWith("/")) {
            dangerousDirectoryPath = dangerousDirectoryPath.substring(1);
        }

        if (dangerousDirectoryPath.endsWith("/") && dangerousDirectoryPath.length() > 1) {
            dangerousDirectoryPath = dangerousDirectoryPath.substring(0, dangerousDirectoryPath.length() - 1);
        }

        String[] selectionArgs = new String[]{dangerousDirectoryPath + "/"};

        // API 29+ matches relative_path. Older versions have only the absolute _data path, so
        // they match the paths right below the folder on external storage, not deeper ones.
        if (!isApi29) {
            String absolutePath = new File(Environment.getExternalStorageDirectory(), dangerousDirectoryPath).getPath();
            // With external storage at "/sdcard" and path "Pictures", this matches
            // "/sdcard/Pictures/%" and excludes "/sdcard/Pictures/%/%".
            selectionArgs = new String[]{absolutePath + "/%", absolutePath + "/%/%"};
        }

        // A root without a MediaStore collection (volumeUri null) has no rows.
        Cursor c = volumeUri == null ? null : r.query(volumeUri, projection, isApi29 ? "relative_path = ? " : "_data LIKE ? AND _data NOT LIKE ? ", selectionArgs, MediaStore.Files.FileColumns.DISPLAY_NAME);

        // An empty cursor is closed and treated like a missing one, so the branches below only see
        // a cursor positioned on its first row.
        if (c != null && !c.moveToFirst()) {
            c.close();
            c = null;
        }

        if (checkExistence) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }

            c.close();

            return new FileList(0);
        }

        if (c == null || !c.moveToFirst()) {
            return new FileList(0);
        }

        ArrayList<DocumentFile> children = new ArrayList<>();

        int columnIdx;
        long fileId;
        Uri uri;
        MediaStoreFile file;

        do {
            // Each child URI is the collection URI plus the row _ID. loadColumns copies the
            // current row, so the child's getName, length and lastModified need no further query.
            columnIdx = c.getColumnIndex(MediaStore.MediaColumns._ID);
            fileId = c.getLong(columnIdx);
            uri = ContentUris.withAppendedId(volumeUri, fileId);
            file = new MediaStoreFile(this.context, uri);
            file.loadColumns(c);

            children.add(file);
        } while (c.moveToNext());

        c.close();

        return new FileList(children);
    }

    /**
     * The row is loaded once on first use and then served from cachedRow, so later changes to the
     * row are not seen. Returns null when the row is missing (a directory has none) or lacks the
     * column. The caller's T must match the type loadColumns stored (Long, Float or String), or
     * the cast fails where the value is used.
     */
    public final <T> T queryColumn(String columnName) {
        if (this.cachedRow == null) {
            ContentResolver r = this.context.getContentResolver();
            Cursor c = this.uri == null ? null : r.query(this.uri, null, null, null, null);

            if (c != null && !c.moveToFirst()) {
                c = null;
            }

            if (c == null) {
                return null;
            }

            // Only the first row is cached, and the cursor is closed after copying.
            this.loadColumns(c);

            c.close();
        }

        if (!this.cachedRow.containsKey(columnName)) {
            return null;
        }

        return (T) this.cachedRow.get(columnName);
    }

    /**
     * A leading slash makes split produce an empty first element, which is dropped:
     * "/Pictures/Trips" and "Pictures/Trips" both give ["Pictures", "Trips"]. A null or empty path
     * gives an empty array, which callers reject.
     */
    public final String[] getPathSegments() {
        if (this.path == null || this.path.length() == 0) {
            return new String[0];
        }

        if (!this.path.startsWith("/")) {
            return this.path.split("/");
        }

        String[] segments = this.path.split("/");
        String[] fixed = new String[segments.length - 1];

        System.arraycopy(segments, 1, fixed, 0, fixed.length);

        return fixed;
    }

    /**
     * Copies the cursor's current row without moving the cursor, adding to any existing cachedRow.
     * Each value's type follows the cursor's type for that row, and NULL or BLOB values are not
     * stored.
     */
    public final void loadColumns(Cursor cursor) {
        if (this.cachedRow == null) {
            this.cachedRow = new HashMap<>();
        }

        int columnCount = cursor.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            String name = cursor.getColumnName(i);
            int type = cursor.getType(i);

            switch (type) {
                case Cursor.FIELD_TYPE_FLOAT:
                    this.cachedRow.put(name, cursor.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    this.cachedRow.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    this.cachedRow.put(name, cursor.getString(i));
                    break;
            }
        }
    }
}
