/*
 * Overrides the StandardFileSystem stream, descriptor and delete operations to act on a
 * GenericFile's DocumentFile through the stored Context's ContentResolver. Each method reads
 * getDocumentFile(), so the file passed in must be document-backed. The descriptor is opened in
 * "rw" mode.
 */
package com.evbeto.android.corecamera.internal.filesystem;

import android.content.Context;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class SafFileSystem extends StandardFileSystem implements FileSystem
{
    private Context mContext;

    public SafFileSystem(Context context)
    {
        super();
        mContext = context;
    }

    @Override
    public OutputStream createOutputStream(GenericFile file) throws IOException
    {
        return mContext.getContentResolver().openOutputStream(file.getDocumentFile().getUri());
    }

    @Override
    public FileDescriptor createFileDescriptor(GenericFile file) throws FileNotFoundException, IOException
    {
        return mContext.getContentResolver().openFileDescriptor(file.getDocumentFile().getUri(), "rw").getFileDescriptor();
    }

    @Override
    public boolean deleteFile(GenericFile file)
    {
        return file.getDocumentFile().delete();
    }
}
