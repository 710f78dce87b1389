/*
 * Extends the generic camera parameters with three raw-capture settings that live in this object's
 * own fields rather than being passed on to the parent. Both set overloads and both get overloads
 * catch the raw keys first and forward every other key to the superclass. As a result, string and
 * integer access to the same raw key read and write the same field. Raw support is reported as
 * present for any caller.
 */
package com.evbeto.android.interop.camera.m9compat;

import com.evbeto.android.interop.camera.IRawCamera;
import com.evbeto.android.interop.camera.compat.CameraParameters;

public class M9CameraParameters extends CameraParameters implements IRawCamera {

    private boolean mRawCapture = false;
    private boolean mRawCompression = false;
    private String mRawFilename;

    @Override
    public void set(String key, String value) {

        // Only the exact string "1" turns a flag on, so "true" or "01" switch it off.
        if (key.equals("camera2-raw-capture"))
            setRawCapture(value.equals("1"));
        else if (key.equals("camera2-raw-compression"))
            setRawCompression(value.equals("1"));
        else if (key.equals("camera2-raw-filename"))
            setRawFilename(value);
        else
            super.set(key, value);
    }

    @Override
    public void set(String key, int value) {

        // This overload has no filename case, so an int set for camera2-raw-filename goes to the
        // superclass.
        if (key.equals("camera2-raw-capture"))
            setRawCapture((value == 1));
        else if (key.equals("camera2-raw-compression"))
            setRawCompression((value == 1));
        else
            super.set(key, value);
    }

    @Override
    public String get(String key) {

        // camera2-raw-supported has no setter case: setting it reaches the superclass, but reads
        // of it are always answered here with "1".
        if (key.equals("camera2-raw-capture"))
            return (getRawCapture() ? "1" : "0");
        else if (key.equals("camera2-raw-compression"))
            return (getRawCompression() ? "1" : "0");
        else if (key.equals("camera2-raw-filename"))
            return getRawFilename();
        else if (key.equals("camera2-raw-supported"))
            return "1";
        else
            return super.get(key);
    }

    @Override
    public int getInt(String key) {

        // The filename key has no case here, so getInt for it is handled by the superclass.
        if (key.equals("camera2-raw-capture") )
            return (getRawCapture() ? 1 : 0);
        else if (key.equals("camera2-raw-compression"))
            return (getRawCompression() ? 1 : 0);
        else if (key.equals("camera2-raw-supported") )
            return 1;
        else
            return super.getInt(key);
    }

    @Override
    public boolean isRawCaptureSupported() {
        return true;
    }

    @Override
    public void setRawFilename(String filename) {
        mRawFilename = filename;
    }

    @Override
    public String getRawFilename() {
        // Null until a filename has been set through either path.
        return mRawFilename;
    }

    @Override
    public void setRawCapture(boolean rawCapture) {
        mRawCapture = rawCapture;
    }

    @Override
    public boolean getRawCapture() {
        return mRawCapture;
    }

    @Override
    public void setRawCompression(boolean enabled) {
        mRawCompression = enabled;
    }

    @Override
    public boolean getRawCompression() {
        return mRawCompression;
    }
}
