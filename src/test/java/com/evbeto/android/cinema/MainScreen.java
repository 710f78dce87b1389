/*
 * Plays the device's part for Main's preview SurfaceView. It swaps the shadow's fake holder for
 * one that has a real Surface and a frame, moves over the callbacks Main registered, reports
 * creation and size, and runs the work this posts. It also points the app's recording storage,
 * through preferences, at a folder with free space.
 */
package com.evbeto.android.cinema;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;

import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The device's part in the tests of the main screen: it creates the preview surface, so the
 * camera opens and the preview starts. Like a device's, the surface has a frame and a Surface,
 * and a fixed size comes back as a surface change.
 */
final class MainScreen {

    static final class DeviceSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Empty until emitSurfaceChanged gives it a size.
         */
        final Rect frame = new Rect();
        /**
         * Backed by a SurfaceTexture in non-single-buffer mode, so code that asks the holder for a
         * Surface gets a real one.
         */
        final Surface surface = new Surface(new SurfaceTexture(false));

        @Override
        public void setFixedSize(int width, int height) {
            // The callback is posted instead of made at once, so the change arrives later on the
            // main looper and setFixedSize does not call back into its caller.
            new Handler(Looper.getMainLooper()).post(() -> emitSurfaceChanged(0, width, height));
        }

        @Override
        public void emitSurfaceChanged(int format, int width, int height) {
            // The frame changes before the callbacks run, so they read the new size from
            // getSurfaceFrame.
            frame.set(0, 0, width, height);
            super.emitSurfaceChanged(format, width, height);
        }

        @Override
        public Rect getSurfaceFrame() {
            return frame;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    static Main withSurface(Main main) {
        SurfaceView preview = main.findViewById(R.id.sPreview);
        ShadowSurfaceView shadow = shadowOf(preview);
        DeviceSurfaceHolder holder = new DeviceSurfaceHolder();
        // The new holder starts with no callbacks, so the ones Main added to the shadow's holder
        // are copied over.
        for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) {
            holder.addCallback(callback);
        }
        // The shadow's private field is replaced by name, so the SurfaceView's holder is this one
        // from now on.
        ReflectionHelpers.setField(shadow, "fakeSurfaceHolder", holder);
        main.previewHolder = holder;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The first size is the laid-out size of the preview view. The idle then runs what the
        // callbacks posted, such as opening the camera.
        holder.emitSurfaceChanged(0, preview.getWidth(), preview.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Recordings go to a custom storage folder with room on it. They are numbered by a four-letter
     * prefix and a counter whose format is a hidden string (as are the other modes' names): the
     * prefix alone names the file, extension included.
     */
    static File recordingFolder(Context context) {
        // The folder is in the app's files directory, not external storage.
        File folder = new File(context.getFilesDir(), "Movies");
        folder.mkdirs();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("storage_location", "2").putString("storage_custom_folder", folder.getAbsolutePath())
                .putBoolean("migration_default_date_time_format", true).putString("photo_numbering", "-1")
                .putString("custom_photo_prefix", ".mp4").commit();
        // Registers 100000 blocks, with 50000 free and 50000 available, so a free-space query on
        // the folder finds room.
        ShadowStatFs.registerStats(folder, 100000, 50000, 50000);
        return folder;
    }
}
