package com.evbeto.android.cinema;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part in the tests of the main screen: it creates the preview surface, so the
 * camera opens and the preview starts.
 */
final class MainScreen {

    static Main withSurface(Main main) {
        SurfaceView preview = main.findViewById(R.id.sPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
