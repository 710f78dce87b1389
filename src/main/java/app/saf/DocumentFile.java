/*
 * Common contract of NativeFile, MediaStoreFile and SafFile, so recording code can create, write,
 * list and delete files the same way whichever storage backs them; instances come from
 * DocumentResolver or from createFile and createDirectory on a folder.
 */
package app.saf;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import listing.FileList;

/**
 * A file or folder of the app's storage model: every recording is created, written, listed and
 * deleted through this interface. NativeFile wraps a java.io.File, MediaStoreFile MediaStore rows
 * (folders such as "ms://DCIM/Camera") and SafFile a folder picked with the system folder
 * picker. DocumentResolver turns a stored URI string back into one of them.
 */
public interface DocumentFile {
    String getName();

    Uri getUri();

    /** The size in bytes. */
    long length();

    OutputStream openOutputStream() throws FileNotFoundException;

    InputStream openInputStream() throws FileNotFoundException;

    /** A URI that other apps may read, for the given FileProvider authority where one is needed. */
    Uri getShareableUri(String authority);

    /**
     * An implementation may return null when the backend refuses to create the folder, as SafFile
     * does.
     */
    DocumentFile createDirectory(String displayName);

    /**
     * May return null when the backend cannot create the file; SafFile also throws when called on
     * something that is not a folder.
     */
    DocumentFile createFile(String mimeType, String displayName);

    /** modeBits are ParcelFileDescriptor's MODE_* flags. */
    ParcelFileDescriptor openFileDescriptor(int modeBits) throws IOException;

    /** Free bytes on the volume that holds this file, or -1 when unknown. */
    long freeSpace();

    boolean isDirectory();

    /** The files of this folder. */
    FileList listFiles();

    boolean exists();

    /** Milliseconds since the epoch. */
    long lastModified();

    boolean canWrite();

    boolean delete();

    String mimeType();

    /**
     * SafFile answers this through FileComparator.isSame, so URI equality decides, with
     * media-store rows matched by volume and id instead.
     */
    boolean isSameFile(DocumentFile other);
}
