/*
 * Writes a byte array to a file as a Runnable, optionally inside a single-entry ZIP archive, then
 * registers the written file with the media scanner through Util. Callers configure it with the
 * chained setters, each returning this, and run reads data, filename and context, so they must be
 * set first; compression defaults to false. IOExceptions are printed and swallowed, so run never
 * reports a failed write to its caller.
 */
package com.evbeto.android.interop.camera.camera2;

import android.content.Context;
import android.util.Log;

import com.evbeto.android.corecamera.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StorageJob implements Runnable {

    public Context context;
    public String filename;
    public boolean compression;
    public byte[] data;

    public StorageJob setData(byte[] data) {
        this.data = data;
        return this;
    }

    public StorageJob setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public StorageJob setCompression(boolean compression) {
        this.compression = compression;
        return this;
    }

    public StorageJob setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public void run() {

        if (compression)
            try {
                // replace the three-letter extension with ZIP
                String ZIPName = filename.substring(0, filename.length()-3);
                ZIPName += "ZIP";
                try (FileOutputStream fos = new FileOutputStream(ZIPName);
                     ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) {
                    File entry = new File(filename);
                    // The entry inside the archive is named by the last path component only, so
                    // "/x/IMG.dng" is stored as "IMG.dng".
                    ZipEntry ze = new ZipEntry(entry.getName());
                    zos.putNextEntry(ze);
                    zos.write(data);
                    zos.closeEntry();
                }
                // The ZIP path is scanned rather than filename, because in this branch only the
                // archive is written to disk.
                Util.addFileToMediaScanner(context, ZIPName);
                Log.e("KAMERA2", "DNG");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        else
            try (FileOutputStream fos = new FileOutputStream(filename)) {
                fos.write(data);
                Util.addFileToMediaScanner(context, filename);
                Log.e("KAMERA2", "DNG");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }
}
