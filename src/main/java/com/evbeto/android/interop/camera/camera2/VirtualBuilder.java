package com.evbeto.android.interop.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.Arrays;

/**
 * Holds several request builders, one per template, and applies property
 * setters and targets to all of them as if they were a single
 * CaptureRequest.Builder.
 */
@TargetApi(21)
public class VirtualBuilder{

    private class BuilderHolder {
        public int template;
        public CaptureRequest.Builder builder;
        public BuilderHolder(int template, CaptureRequest.Builder builder) {
            this.template = template;
            this.builder = builder;
        }
    }

    public BuilderHolder[] mBuilders;

    /**
     * Builders are stored in the same order as the templates.
     */
    public VirtualBuilder(CameraDevice device, int... templates) {
        mBuilders = new BuilderHolder[templates.length];
        int count = 0;
        for (int i = 0; i < templates.length; i++) {
            try {
                mBuilders[count] = new BuilderHolder(
                  templates[i],
                  device.createCaptureRequest(templates[i])
                );
                count++;
            } catch (CameraAccessException e) {
                // A failed template gets no builder and is then skipped like one not requested.
                e.printStackTrace();
            }
        }
        mBuilders = Arrays.copyOf(mBuilders, count);
    }

    public <T> void set(CaptureRequest.Key<T> key, T value) {
        for (BuilderHolder holder: mBuilders)
            holder.builder.set(key, value);
    }

    /**
     * Applies the value to every builder with a matching template; templates that were not
     * requested are silently skipped.
     */
    public <T> void set(int template, CaptureRequest.Key<T> key, T value) {
        for (BuilderHolder holder: mBuilders)
            if (holder.template == template)
                holder.builder.set(key, value);
    }

    /**
     * With no templates, or none the device made a builder for, this throws
     * ArrayIndexOutOfBoundsException. Values set per template on
     * later builders are not reflected here.
     */
    public <T> T get(CaptureRequest.Key<T> key) {
        // only the first builder is consulted
        return mBuilders[0].builder.get(key);
    }

    /**
     * If a template was given more than once, the first matching builder is returned.
     */
    public CaptureRequest.Builder getBuilder(int template) {
        for (BuilderHolder holder: mBuilders)
            if (holder.template == template)
                return holder.builder;
        return null; // not found
    }

    public void addTarget(Surface surface) {
        for (BuilderHolder holder: mBuilders)
            holder.builder.addTarget(surface);
    }

    public void removeTarget(Surface surface) {
        for (BuilderHolder holder: mBuilders)
            holder.builder.removeTarget(surface);
    }

}
