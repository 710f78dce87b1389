/*
 * Extends the generic parameter set with raw-capture state: string and integer get/set calls whose
 * key is one of the camera2-raw keys are redirected to three fields, and every other key passes to
 * the superclass unchanged. The raw-camera accessors read and write the same fields, so both
 * routes see one state. The camera2-raw-supported key is answered locally and has no setter
 * branch.
 */
package com.evbeto.android.interop.camera.opocompat;

import com.evbeto.android.interop.camera.IRawCamera;
import com.evbeto.android.interop.camera.compat.CameraParameters;

public class OpoCameraParameters extends CameraParameters implements IRawCamera {
    
    private boolean mRawCapture = false;
    private boolean mRawCompression = false;
    private String mRawFilename;
    
    @Override
    public void set(String key, String value) {
        if (key.equals("camera2-raw-capture")) {
            // Only the exact string "1" enables the flag; any other value, including "true",
            // clears it.
            this.setRawCapture(value.equals("1"));
        } else if (key.equals("camera2-raw-compression")) {
            this.setRawCompression(value.equals("1"));
        } else if (key.equals("camera2-raw-filename")) {
            this.setRawFilename(value);
        } else {
            super.set(key, value);
        }
    }
    
    @Override
    public void set(String key, int value) {
        if (key.equals("camera2-raw-capture")) {
            this.setRawCapture(value == 1);
        } else if (key.equals("camera2-raw-compression")) {
            this.setRawCompression(value == 1);
        } else {
            super.set(key, value);
        }
    }
    
    @Override
    public String get(String key) {
        if (key.equals("camera2-raw-capture")) {
            return (this.getRawCapture()) ? "1" : "0";
        } else if (key.equals("camera2-raw-compression")) {
            return (this.getRawCompression()) ? "1" : "0";
        } else if (key.equals("camera2-raw-filename")) {
            // Returns null until a filename has been set.
            return this.getRawFilename();
        } else if (key.equals("camera2-raw-supported")) {
            return "1";
        } else {
            return super.get(key);
        }
    }
    
    @Override
    public int getInt(String key) {
        
        // Starts at 1 so each raw-flag branch only has to clear it when the flag is off; the
        // supported key always yields 1.
        int result = 1;
        
        if (key.equals("camera2-raw-capture")) {
            if (!this.getRawCapture()) result = 0;
        } else if (key.equals("camera2-raw-compression")) {
            if (!this.getRawCompression()) result = 0;
        } else if (key.equals("camera2-raw-supported")) {
            result = 1;
        } else {
            result = super.getInt(key);
        }
        return result;
    }
    
    @Override
    public boolean isRawCaptureSupported() {
        return true;
    }
    
    @Override
    public void setRawFilename(String filename) {
        this.mRawFilename = filename;
    }
    
    @Override
    public String getRawFilename() {
        return this.mRawFilename;
    }
    
    @Override
    public void setRawCapture(boolean rawCapture) {
        this.mRawCapture = rawCapture;
    }
    
    @Override
    public boolean getRawCapture() {
        return this.mRawCapture;
    }
    
    @Override
    public void setRawCompression(boolean enabled) {
        this.mRawCompression = enabled;
    }
    
    @Override
    public boolean getRawCompression() {
        return this.mRawCompression;
    }
}
