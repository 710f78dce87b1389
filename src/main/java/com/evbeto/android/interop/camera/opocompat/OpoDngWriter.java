/*
 * Rebuilds a DNG file by applying a GDiff patch, loaded from an app asset at construction, to the
 * raw bytes of one capture. write runs the patch on a new thread and reports the outcome through
 * OnDngWritten.
 */
package com.evbeto.android.interop.camera.opocompat;

import android.content.Context;

import com.evbeto.android.interop.camera.Utils;
import com.nothome.delta.GDiffPatcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OpoDngWriter {
    private byte[] mDiff;
    private byte[] mRaw;
    private Context mContext;

    public interface OnDngWritten {
        void onDngWritten(File file, boolean success);
    }

    public OpoDngWriter(Context context, byte[] raw) {
        this.mContext = context;
        this.mRaw = raw;
        this.loadDiff();
    }

    private void loadDiff(){
        // Left null when the asset cannot be read, which makes every later write fail immediately.
        this.mDiff = null;
        try {
            mDiff = Utils.read(mContext.getResources().getAssets().open("raw_data/opo_dng.bin"));
        } catch (IOException e) {
            e.printStackTrace();
            this.mDiff = null;
        }
    }

    public void write(final File file, final OnDngWritten callback) {
        if (mDiff != null && mRaw != null) {
            new Thread(new Runnable() {
                public void run() {
                    GDiffPatcher patcher = new GDiffPatcher();
                    ByteArrayInputStream patch = new ByteArrayInputStream(mDiff);
                    try (FileOutputStream output = new FileOutputStream(file)) {
                        // The raw bytes are the patch source and the asset is the delta, so the
                        // output is only meaningful if the raw data has the layout the delta was
                        // built against.
                        patcher.patch(mRaw,patch,output);
                        callback.onDngWritten(file, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        callback.onDngWritten(file, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onDngWritten(file, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onDngWritten(file,false);
                    }
                }
            }).start();
        } else {
            // Called synchronously on the caller's thread, unlike the patching path, which reports
            // from the worker thread.
            callback.onDngWritten(file,false);
        }

    }
}
