/*
 * Implements the app's DocumentFile over androidx DocumentFile for storage access framework URIs.
 * Metadata calls forward to the wrapped document, while streams and file descriptors are opened
 * through the ContentResolver on the document's URI. Folder operations check isDirectory first and
 * throw NotDirectoryException for a plain document, and createFile also registers each new child
 * through linkChild. freeSpace goes through PathResolver to a local path and StatFs, and sameness
 * is decided by FileComparator.
 */
package app.saf;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import androidx.lifecycle.FileComparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import base.AbstractDocumentFile;
import errors.NotDirectoryException;
import listing.FileList;
import modes.ModeConverter;

/**
 * A DocumentFile of the storage access framework: a folder picked with the system folder picker (a
 * content:// tree) or a document in it, over androidx.documentfile.
 */
public class SafFile extends AbstractDocumentFile implements DocumentFile {
    /**
     * Needed for every ContentResolver call and handed on to every child SafFile.
     */
    public final Context context;
    /**
     * The wrapped androidx document fixes the URI and whether this object acts as a tree folder or
     * as a single document.
     */
    public final androidx.documentfile.provider.DocumentFile document;

    public SafFile(Context context, androidx.documentfile.provider.DocumentFile document) {
        this.context = context;
        this.document = document;
    }

    @Override
    public String getName() {
        return this.document.getName();
    }

    @Override
    public Uri getUri() {
        return this.document.getUri();
    }

    @Override
    public long length() {
        return this.document.length();
    }

    @Override
    public OutputStream openOutputStream() throws FileNotFoundException {
        // A document the provider cannot open throws FileNotFoundException to the caller.
        return this.context.getContentResolver().openOutputStream(this.getUri());
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
        return this.context.getContentResolver().openInputStream(this.getUri());
    }

    @Override
    public Uri getShareableUri(String authority) {
        // A content URI can be shared as it is.
        return this.getUri();
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        if (!this.isDirectory()) {
            throw new NotDirectoryException("createDirectory() was called on a document that is not a folder: " + this.getUri());
        }

        androidx.documentfile.provider.DocumentFile child = this.document.createDirectory(displayName);

        // A refused creation gives null; unlike createFile, the new folder is not passed to
        // linkChild.
        return child != null ? new SafFile(this.context, child) : null;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        if (!this.isDirectory()) {
            throw new NotDirectoryException("createFile() was called on a document that is not a folder: " + this.getUri());
        }

        // Unlike NativeFile, the provider creates the (empty) document right away; null when it refuses.
        androidx.documentfile.provider.DocumentFile child = this.document.createFile(mimeType, displayName);

        if (child == null) {
            return null;
        }

        SafFile file = new SafFile(this.context, child);

        // linkChild from AbstractDocumentFile ties the new file to this folder; in this class only
        // createFile calls it.
        linkChild(this, file);

        return file;
    }

    @Override
    public ParcelFileDescriptor openFileDescriptor(int modeBits) throws IOException {
        // ModeConverter turns the ParcelFileDescriptor MODE_* bits into the mode string the
        // resolver expects.
        return this.context.getContentResolver().openFileDescriptor(this.getUri(), ModeConverter.toModeString(modeBits));
    }

    @Override
    public long freeSpace() {
        // -1 when the document has no local path (PathResolver) or StatFs rejects it.
        String path = PathResolver.getPath(this.context, this.getUri());

        // The path must exist on disk before StatFs is tried, so a path that PathResolver built
        // but that is absent still gives -1.
        if (path == null || !new File(path).exists()) {
            return -1L;
        }

        try {
            StatFs statFs = new StatFs(path);
            // Free bytes are available blocks times block size, so 1000 blocks of 4096 bytes give
            // 4096000; the long getters keep large volumes from overflowing.
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    @Override
    public boolean isDirectory() {
        return this.document.isDirectory();
    }

    @Override
    public FileList listFiles() {
        if (!this.isDirectory()) {
            throw new NotDirectoryException("listFiles() was called on a document that is not a folder: " + this.getUri());
        }

        ArrayList<DocumentFile> children = new ArrayList<>();

        // As in NativeFile, only files are listed; subfolders are left out.
        for (androidx.documentfile.provider.DocumentFile child : this.document.listFiles()) {
            if (child.isFile()) {
                children.add(new SafFile(this.context, child));
            }
        }

        return new FileList(children);
    }

    @Override
    public boolean exists() {
        return this.document.exists();
    }

    @Override
    public long lastModified() {
        return this.document.lastModified();
    }

    @Override
    public boolean canWrite() {
        return this.document.canWrite();
    }

    @Override
    public boolean delete() {
        return this.document.delete();
    }

    @Override
    public String mimeType() {
        return this.document.getType();
    }

    @Override
    public boolean isSameFile(DocumentFile other) {
        // Two SafFile objects over the same URI count as the same file, and a null other gives
        // false.
        return FileComparator.isSame(this, other);
    }

    @Override
    public String toString() {
        return "SafFile[" + this.getUri() + "]";
    }
}
