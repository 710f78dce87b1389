package com.evbeto.android.interop.camera.m9compat;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class M9DngWriter {

    private Context mContext;
    private byte[] mRaw;

    public M9DngWriter(Context context, byte[] raw) {
        mContext = context;
        mRaw = raw;
    }

    public void write(final File file, final OnDngWritten callback) {

        // With no data, the callback fires at once on the caller's thread with false.
        if(mRaw == null) {

            callback.onDngWritten(file, false);
            return;
        }

        // The bytes are written unchanged on a new thread, so the callback runs on that thread,
        // not the caller's, with false when the file cannot be opened or written.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try (FileOutputStream output = new FileOutputStream(file)) {
                    output.write(mRaw);
                    callback.onDngWritten(file, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callback.onDngWritten(file, false);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onDngWritten(file, false);
                }
            }
        });
        t.start();
    }

    public static interface OnDngWritten {
        void onDngWritten(File dng, boolean result);
    }
}
