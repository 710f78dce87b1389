/*
 * Wraps either a java.io.File or a Storage Access Framework DocumentFile, and every operation
 * branches on isNative to call the matching API. The two setFile overloads store one backing
 * object and clear the other field. Path strings with the "file" scheme become native files, and
 * other schemes become DocumentFiles: tree URIs for folders, single URIs for files. getChildren
 * wraps the entries of a folder into a GenericFileList. getAvailableSpace turns the URI into a
 * filesystem path through FileSystemUtils and asks StatFs for the free space.
 */
package com.evbeto.android.corecamera.internal.filesystem;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a file in the filesystem. This file can be stored in normal filesystem or in an SAF location.
 */
public class GenericFile
{

    /**
     * Caches the display name of document-backed files so that repeated getName calls reuse the
     * first lookup. Native files never fill it.
     */
    private String mName = null;
    private DocumentFile mDocumentFile;
    private File mNativeFile;

    /**
     * Used only by fromFileUri, which sets the backing file afterwards.
     */
    private GenericFile()
    {
        // Do nothing
    }

    /**
     * The path must carry a scheme. Any scheme other than "file" is read as a SAF tree URI, which
     * is a folder.
     */
    public GenericFile(Context context, String path)
    {
        Uri uri = Uri.parse(path);
        if (uri.getScheme().equals("file"))
        {
            setFile(new File(uri.getPath()));
        } else
            {
            setFile(DocumentFile.fromTreeUri(context, uri));
        }
    }

    public GenericFile(DocumentFile file)
    {
        setFile(file);
    }

    public GenericFile(File file)
    {
        setFile(file);
    }

    /**
     * Unlike the constructor, this reads non-file URIs with fromSingleUri, so the result names one
     * document rather than a tree.
     */
    public static GenericFile fromFileUri(Context context, String path)
    {

        GenericFile file = new GenericFile();
        Uri uri = Uri.parse(path);
        if (uri.getScheme().equals("file"))
        {
            file.setFile(new File(uri.getPath()));
        } else
            {
            file.setFile(DocumentFile.fromSingleUri(context, uri));
        }
        return file;
    }

    public static GenericFile fromFolderUri(Context context, String path)
    {
        GenericFile file;
        // A bare absolute path skips URI parsing. For example, "/storage/emulated/0/DCIM" becomes
        // a native File directly.
        if (path.startsWith("/"))
        {
            file = new GenericFile(new File(path));
        } else
        {
            Uri uri = Uri.parse(path);
            if (uri.getScheme().equals("file"))
            {
                file = new GenericFile(new File(uri.getPath()));
            } else
                {
                file = new GenericFile(DocumentFile.fromTreeUri(context, uri));
            }
        }
        return file;
    }

    private void setFile(DocumentFile file)
    {
        mDocumentFile = file;
        mNativeFile = null;
    }

    private void setFile(File file)
    {
        mDocumentFile = null;
        mNativeFile = file;
    }

    /**
     * Every method below picks its API from this check, so it relies on setFile leaving
     * mNativeFile null for documents.
     */
    public boolean isNative()
    {
        return getNativeFile() != null;
    }

    public DocumentFile getDocumentFile()
    {
        return mDocumentFile;
    }

    public File getNativeFile()
    {
        return mNativeFile;
    }

    public boolean isDirectory()
    {
        return isNative() ? getNativeFile().isDirectory() : getDocumentFile().isDirectory();
    }

    public boolean exists()
    {
        return isNative() ? getNativeFile().exists() : getDocumentFile().exists();
    }

    public boolean canWrite()
    {
        return isNative() ? getNativeFile().canWrite() : getDocumentFile().canWrite();
    }

    public GenericFile createFile(String mime, String displayName)
    {
        GenericFile file = null;
        if (isNative())
        {
            // The native branch only builds a File object under this folder and ignores mime.
            // Nothing exists on disk until a stream opens it, whereas the document branch creates
            // the document right away.
            file = new GenericFile(new File(getNativeFile(), displayName));
        } else
            {
            file = new GenericFile(getDocumentFile().createFile(mime, displayName));
        }
        return file;
    }

    public Uri getUri()
    {
        return isNative() ? Uri.fromFile(getNativeFile()) : getDocumentFile().getUri();
    }

    public String getName()
    {
        String name = null;
        if (isNative())
        {
            name = getNativeFile().getName();
        } else
            {
            if (mName == null)
                mName = getDocumentFile().getName();
            name = mName;
        }
        return name;
    }

    public GenericFileList getChildren()
    {
        // Children are wrapped one per entry, in listing order. The list is handed to
        // GenericFileList as it is.
        List<GenericFile> files = new ArrayList<>();
        if (isNative())
        {
            // Null for a folder that is missing, not a folder or not readable: no children.
            File nativeFiles[] = getNativeFile().listFiles();
            if (nativeFiles != null)
            {
                for (File file : nativeFiles)
                {
                    files.add(new GenericFile(file));
                }
            }
        } else
            {
            DocumentFile documentFiles[] = getDocumentFile().listFiles();
            for (DocumentFile doc : documentFiles)
            {
                files.add(new GenericFile(doc));
            }
        }
        return new GenericFileList(files);
    }

    public OutputStream createOutputStream(Context context) throws FileNotFoundException
    {
        // The native path uses FileOutputStream, which creates or truncates the file. The caller
        // owns the stream and must close it.
        return isNative() ? new FileOutputStream(getNativeFile()) : context.getContentResolver().openOutputStream(getDocumentFile().getUri());
    }

    public FileDescriptor createFileDescriptor(Context context) throws IOException
    {
        // Both branches open for writing: the native one through a new FileOutputStream, the
        // document one in "rw" mode through the ContentResolver.
        return isNative() ? new FileOutputStream(getNativeFile()).getFD() : context.getContentResolver().openFileDescriptor(getDocumentFile().getUri(), "rw").getFileDescriptor();
    }

    public boolean delete()
    {
        return isNative() ? getNativeFile().delete() : getDocumentFile().delete();
    }

    /**
     * Returns free bytes, or -1 when no path can be found or the folder does not exist.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public long getAvailableSpace(Context context)
    {
        long freeSpace = -1;
        String folderBasePath = FileSystemUtils.getPath(context, getUri());
        if (folderBasePath == null)
        {
            if (!isNative())
            {
                // When an external-storage document has no mapped path, the first SD card path is
                // used as a fallback.
                if (FileSystemUtils.isExternalStorageDocument(getUri()))
                {
                    List<String> sdCardPaths = FileSystemUtils.getSdCardPaths(context, false);
                    if (sdCardPaths.size() == 0)
                        return freeSpace;
                    folderBasePath = sdCardPaths.get(0);
                }
            }
        }
        if (folderBasePath == null)
            return freeSpace;

        File baseFolder = new File(folderBasePath);
        if (baseFolder.exists())
        {
            StatFs statFs = new StatFs(baseFolder.getPath());

            // The long getters exist from API 18 on. The older branch casts to long before
            // multiplying, because 1,000,000 blocks × 4096 bytes gives 4,096,000,000, which
            // overflows int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                freeSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            else
                freeSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        }
        return freeSpace;
    }
}
