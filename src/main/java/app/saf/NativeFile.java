/*
 * Wraps a java.io.File and maps each DocumentFile operation onto plain file-system calls. Each
 * overridden operation except isSameFile starts with checkInitialized, which throws
 * UninitializedFileException when file is null. Directory-only operations check isDirectory() and
 * throw NotDirectoryException otherwise, while stream, descriptor and MIME operations reject
 * directories with FileAccessException.
 */
package app.saf;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import androidx.core.content.FileProvider;
import androidx.lifecycle.FileComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import base.AbstractDocumentFile;
import errors.NotDirectoryException;
import errors.UninitializedFileException;
import exceptions.FileAccessException;
import listing.FileList;
import mime.MimeTypes;

public class NativeFile extends AbstractDocumentFile implements DocumentFile {
    public Context context;
    public File file;

    public NativeFile(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    @Override
    public String getName() {
        this.checkInitialized();

        return this.file.getName();
    }

    @Override
    public Uri getUri() {
        this.checkInitialized();

        return Uri.fromFile(this.file);
    }

    @Override
    public long length() {
        this.checkInitialized();

        // Directories report -1 rather than what File.length() would give.
        return this.isDirectory() ? -1 : this.file.length();
    }

    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
        this.checkInitialized();

        if (this.isDirectory()) {
            throw new FileAccessException("Tried to get an OutputStream for a native file pointing to a directory: " + this.file.getAbsolutePath());
        }

        // FileOutputStream truncates an existing file and creates a missing one, which is how a
        // file from createFile first appears on disk.
        return new FileOutputStream(this.file);
    }

    @Override
    public Uri getShareableUri(String authority) {
        this.checkInitialized();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return this.getUri();
        }

        return FileProvider.getUriForFile(this.context, authority, this.file);
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
        this.checkInitialized();

        if (this.isDirectory()) {
            throw new FileAccessException("Tried to get an IntputStream for a native file pointing to a directory: " + this.file.getAbsolutePath());
        }

        return new FileInputStream(this.file);
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        this.checkInitialized();

        if (!this.isDirectory()) {
            throw new NotDirectoryException("createDirectory() was called on a file, a directory was expected: " + this.file.getAbsolutePath());
        }

        File childDir = new File(this.file, displayName);

        // An existing directory with that name is reused, so repeated calls succeed. mkdir creates
        // only one level and gives null when the name is taken by a regular file or the directory
        // cannot be made.
        if (childDir.isDirectory()) {
            return new NativeFile(this.context, childDir);
        }

        if (childDir.mkdir()) {
            return new NativeFile(this.context, childDir);
        }

        return null;
    }

    @Override
    public ParcelFileDescriptor openFileDescriptor(int modeBits) {
        this.checkInitialized();

        if (this.isDirectory()) {
            throw new FileAccessException("Tried to get a FileDescriptor for a native file pointing to a directory: " + this.file.getAbsolutePath());
        }

        ParcelFileDescriptor pfd;

        try {
            // modeBits go straight to ParcelFileDescriptor.open, e.g. MODE_READ_ONLY; a
            // FileNotFoundException is rethrown as FileAccessException with the cause kept.
            pfd = ParcelFileDescriptor.open(this.file, modeBits);
        } catch (FileNotFoundException e) {
            throw new FileAccessException("The file descriptor could not be opened", e);
        }

        return pfd;
    }

    @Override
    public long freeSpace() {
        this.checkInitialized();

        String path = PathResolver.getPath(this.context, this.getUri());

        if (path == null) {
            return -1L;
        }

        File pathFile = new File(path);
        long availableSpace = -1L;

        if (pathFile.exists()) {
            StatFs statFs;

            try {
                statFs = new StatFs(pathFile.getPath());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return availableSpace;
            }

            availableSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        }

        return availableSpace;
    }

    @Override
    public boolean isDirectory() {
        this.checkInitialized();

        return this.file.isDirectory();
    }

    @Override
    public boolean canWrite() {
        this.checkInitialized();

        return this.file.canWrite();
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        this.checkInitialized();

        if (!this.isDirectory()) {
            throw new NotDirectoryException("createFile() was called on a file, a directory was expected: " + this.file.getAbsolutePath());
        }

        // Nothing is created on disk here; the object only names the future child.
        File f = new File(this.file, displayName);
        NativeFile nativeFile = new NativeFile(this.context, f);

        linkChild(this, nativeFile);

        return nativeFile;
    }

    @Override
    public FileList listFiles() {
        this.checkInitialized();

        ArrayList<DocumentFile> children = new ArrayList<>();
        // File.listFiles returns null when this is not a directory or cannot be read, and that
        // case is reported as NotDirectoryException.
        File[] childFiles = this.file.listFiles();

        if (childFiles == null) {
            throw new NotDirectoryException("getChildren() was called on a NativeFile instance which does not point to an existing directory: " + this.file.getAbsolutePath());
        }

        for (File child : childFiles) {
            // Only regular files are listed; subdirectories are skipped.
            if (child.isFile()) {
                children.add(new NativeFile(this.context, child));
            }
        }

        return new FileList(children);
    }

    @Override
    public boolean exists() {
        this.checkInitialized();

        return this.file.exists();
    }

    @Override
    public long lastModified() {
        this.checkInitialized();

        // File.lastModified gives 0 when the file does not exist.
        return this.file.lastModified();
    }

    @Override
    public boolean delete() {
        this.checkInitialized();

        // File.delete removes a directory only when it is empty, and it returns false on failure
        // instead of throwing.
        return this.file.delete();
    }

    @Override
    public String mimeType() {
        this.checkInitialized();

        if (this.isDirectory()) {
            throw new FileAccessException("Tried to get the mime type of a directory: " + this.file.getAbsolutePath());
        }

        // The text after the last dot of the name is taken as the extension, so "/sdcard/a.tar.gz"
        // gives "gz". A name without a dot passes the whole name.
        String[] split = this.file.getName().split("\\.");

        return MimeTypes.getMimeTypeFromExtension(split[split.length - 1]);
    }

    @Override
    public String toString() {
        // Even toString throws when file is null.
        this.checkInitialized();

        return String.format(Locale.ENGLISH, "NativeFile[%s]", this.file.getAbsolutePath());
    }

    public final void checkInitialized() {
        if (this.file == null) {
            String methodName = null;

            // Index 0 is getStackTrace and index 1 is this method, so index 2 is the caller whose
            // name goes into the message, e.g. "getName". A shorter trace falls back to the
            // generic message.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            if (stackTraceElements.length > 2) {
                methodName = stackTraceElements[2].getMethodName();
            }

            if (methodName == null) {
                throw new UninitializedFileException("The internal native file has not been initialized or is null");
            } else {
                throw new UninitializedFileException("The method " + methodName + " has been invoked on a NativeFile instance, but the internal native file has not been initialized or is null");
            }
        }
    }

    @Override
    public boolean isSameFile(DocumentFile other) {
        return FileComparator.isSame(this, other);
    }
}
