/*
 * Wraps a legacy camera so one capture can deliver both a JPEG and a DNG. takePicture decides per
 * shot whether raw is possible, switches vendor parameters to raw-and-jpeg, registers a raw buffer
 * through reflection, and in the raw callback hands the bytes to OpoDngWriter before switching the
 * parameters back. An atomic counter tracks DNG writes still in flight and is read through
 * getCurrentJobCount. Instances must come from create, which sets the camera, context, counter and
 * parameter object.
 */
package com.evbeto.android.interop.camera.opocompat;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.evbeto.android.corecamera.Util;
import com.evbeto.android.interop.camera.ICameraCallback;
import com.evbeto.android.interop.camera.ICameraParameters;
import com.evbeto.android.interop.camera.IConcurrentCamera;
import com.evbeto.android.interop.camera.IPictureCallback;
import com.evbeto.android.interop.camera.IRawCamera;
import com.evbeto.android.interop.camera.IShutterCallback;
import com.evbeto.android.interop.camera.compat.CompatDeviceCamera;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class OpoDeviceCamera extends CompatDeviceCamera implements IConcurrentCamera {

    private OpoCameraParameters mInternalParameters;
    private ICameraCallback mCameraCallback = null;

    /**
     * Size of the buffer handed to the vendor raw-buffer method before each raw shot.
     */
    private static final int RAW_LENGTH = 26405422;

    private Context mContext;
    /**
     * Incremented before each DNG write starts and decremented in its completion callback, on
     * whatever thread that callback runs.
     */
    private AtomicInteger mCurrentJobCount;

    @Override
    public void takePicture(final IShutterCallback shutter, final IPictureCallback raw, final IPictureCallback postview, final IPictureCallback jpeg) {
        // Raw is attempted only if the flag is set and exposure-time is present, parses as an int
        // and is below 2000000; e.g. "1500000" keeps raw, while "2500000", a missing value or
        // "1/30" falls back to JPEG only.
        boolean bRawEnabled = ((IRawCamera) this.getParameters()).getRawCapture();
        if (bRawEnabled) {
            String strExposureTime = this.getParameters().get("exposure-time");
            if (strExposureTime != null){
                try {
                    int nExposureTime = Integer.parseInt(strExposureTime);
                    bRawEnabled =  (nExposureTime < 2000000);
                } catch (NumberFormatException e){ e.printStackTrace();
                    bRawEnabled = false;
                }
            } else{
                bRawEnabled = false;
            }
        }
        if (bRawEnabled) {
            try {
                ICameraParameters p = this.getParameters();
                // Set camera HAL properties for RAW image
                p.set("face-beautify", "0");
                // If applying these parameters throws, the shot proceeds as JPEG only rather than
                // failing.
                p.set("raw-and-jpeg", "1");
                this.setParameters(p);
            } catch (Exception e) {
                e.printStackTrace();
                bRawEnabled = false;
            }
        }

        if (bRawEnabled) {
            // A fresh buffer is allocated for every raw shot; a failed registration is only
            // logged, so the capture still goes ahead.
            byte[] bRawData = new byte[RAW_LENGTH];
            addRawImageCallbackBuffer(bRawData);

            mCamera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    if (shutter != null) shutter.onShutter();
                }
            }, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    ICameraParameters parameters = OpoDeviceCamera.this.getParameters();
                    // Re-reads the raw flag at callback time, so clearing it between the call and
                    // the callback skips the DNG write.
                    if (((IRawCamera)parameters).getRawCapture()) {
                        String filename = ((IRawCamera) parameters).getRawFilename();
                        OpoDngWriter dngWriter = new OpoDngWriter(mContext, data);
                        // Counted before write so the job is visible even when the writer fails
                        // synchronously and calls back at once.
                        mCurrentJobCount.incrementAndGet();
                        dngWriter.write(new File(filename), new OpoDngWriter.OnDngWritten() {
                            @Override
                            public void onDngWritten(File file, boolean success) {
                                if (success) {
                                    Util.addFileToMediaScanner(mContext, file.getAbsolutePath());
                                }
                                mCurrentJobCount.decrementAndGet();
                            }
                        });
                    }
                    try {
                        // Reset camera HAL properties for JPG
                        parameters.set("face-beautify", "0");
                        // Runs whether or not a DNG was written, so the next shot starts with
                        // raw-and-jpeg off.
                        parameters.set("raw-and-jpeg", "0");
                        OpoDeviceCamera.this.setParameters(parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (postview!=null) postview.onPictureTaken(data,OpoDeviceCamera.this);
                }
            }, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // jpeg is called without a null check, so callers must pass a non-null JPEG
                    // callback.
                    jpeg.onPictureTaken(data,OpoDeviceCamera.this);
                }
            });
        } else {
            mCamera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    if (shutter != null) shutter.onShutter();
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (postview!=null) postview.onPictureTaken(data,OpoDeviceCamera.this);
                }
            }, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    jpeg.onPictureTaken(data,OpoDeviceCamera.this);
                }
            });
        }
    }

    @Override
    public void takePicture(IShutterCallback shutter, IPictureCallback raw, IPictureCallback jpeg) {
        // Delegates with no postview callback.
        takePicture(shutter, raw, null, jpeg);
    }

    private void addRawImageCallbackBuffer(byte[] bRawData) {

        try {
            // Vendor-specific hidden method, looked up on the runtime camera class
            Method m = mCamera.getClass().getDeclaredMethod("addRawImageCallbackBuffer", byte[].class);
            m.invoke(mCamera, new Object[]{bRawData});
        } catch (Exception e) {
            Log.e("RNG", "Error", e);
        }
    }

    @Override
    public ICameraParameters getParameters() {
        return super.getParameters(mInternalParameters);
    }

    @Override
    public int getCurrentJobCount() {
        return mCurrentJobCount.get();
    }

    /**
     * The only place the fields are set; on an instance built any other way the counter is null
     * and getCurrentJobCount throws.
     */
    public static OpoDeviceCamera create(android.hardware.Camera camera, Context context) {
        OpoDeviceCamera instance = new OpoDeviceCamera();
        instance.mCamera = camera;
        instance.mContext = context;
        instance.mCurrentJobCount = new AtomicInteger(0);
        instance.mInternalParameters = new OpoCameraParameters();
        return instance;
    }
}
