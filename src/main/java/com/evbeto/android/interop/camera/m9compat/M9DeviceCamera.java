/*
 * Wraps a legacy android.hardware.Camera so that one shot can deliver a raw sensor buffer along
 * with the JPEG and pass that buffer to a background file writer. takePicture reads the raw flag
 * and switches the device into raw-and-jpeg mode. It then registers a freshly allocated raw buffer
 * by reflection and switches the mode back off once the raw callback fires. Each raw write raises
 * a shared job counter that the writer's completion callback lowers, so callers can poll
 * getCurrentJobCount for writes still in flight. Instances must come from create, which fills the
 * camera, context, counter and parameter object.
 */
package com.evbeto.android.interop.camera.m9compat;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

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

public class M9DeviceCamera extends CompatDeviceCamera implements IConcurrentCamera {

    /**
     * Size in bytes of the raw buffer; a new array of this size is allocated for every raw shot.
     */
    private static final int RAW_LENGTH = 45584384;

    private ICameraCallback mCameraCallback = null;
    /**
     * The same instance is passed to the parent's getParameters on every call.
     */
    private M9CameraParameters mInternalParameters;
    private Context mContext;
    /**
     * Atomic because decrements can arrive from the writer's own thread while reads come from
     * elsewhere.
     */
    private AtomicInteger mCurrentJobCount;

    @Override
    public void takePicture(final IShutterCallback shutter, final IPictureCallback raw, final IPictureCallback jpeg) {

        // Delegates with no postview callback.
        takePicture(shutter, raw, null, jpeg);
    }

    @Override
    public void takePicture(final IShutterCallback shutter, final IPictureCallback raw, final IPictureCallback postview, final IPictureCallback jpeg) {

        // The flag read here only chooses the capture path; the raw callback reads the parameters
        // again before writing.
        boolean bRawEnabled = ((IRawCamera)getParameters()).getRawCapture();

        if(bRawEnabled) {
            try {

                ICameraParameters p = getParameters();
                p.set("face-beautify", "0");
                p.set("raw-and-jpeg", "1");
                setParameters(p);
            } catch(Exception ex) {
                ex.printStackTrace();
                bRawEnabled = false;
            }
        }

        if(bRawEnabled) {
            // The buffer is registered before takePicture is called, so it is in place when the
            // raw frame is delivered.
            byte[] bRawData = new byte[RAW_LENGTH];
            addRawImageCallbackBuffer(bRawData);
            mCamera.takePicture(
                    new Camera.ShutterCallback() {
                        @Override
                        public void onShutter() {

                            if (shutter != null)
                                shutter.onShutter();
                        }
                    },
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {

                            // The parameters are fetched again here, so the flag and filename in
                            // effect when the raw data arrives are the ones used.
                            ICameraParameters parameters = getParameters();

                            if (((IRawCamera)parameters).getRawCapture()) {

                                String filename = ((IRawCamera)parameters).getRawFilename();
                                // If the driver delivers null data, write reports false at once on
                                // this thread, so the counter still returns to its earlier value.
                                M9DngWriter writer = new M9DngWriter(mContext, data);
                                // The count goes up before the write thread starts, so
                                // getCurrentJobCount never misses a write in progress. It goes
                                // down when the writer reports back, on success or failure.
                                mCurrentJobCount.incrementAndGet();
                                writer.write(new File(filename), new M9DngWriter.OnDngWritten() {
                                    @Override
                                    public void onDngWritten(File dng, boolean result) {

                                        mCurrentJobCount.decrementAndGet();
                                    }
                                });
                            }

                            // Raw-and-jpeg is switched off after the raw data arrives, whether or
                            // not a file was written, so the next shot starts in normal mode.
                            try {
                                parameters.set("face-beautify", "0");
                                parameters.set("raw-and-jpeg", "0");
                                setParameters(parameters);
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {

                            if (postview != null)
                                postview.onPictureTaken(data, M9DeviceCamera.this);
                        }
                    },
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {

                            // jpeg is called without a null check, so callers must supply one.
                            jpeg.onPictureTaken(data, M9DeviceCamera.this);

                        }
                    }
            );
        } else {

            // The raw callback is null in this branch, so no buffer is registered and no write job
            // is counted.
            mCamera.takePicture(
                    new Camera.ShutterCallback() {
                        @Override
                        public void onShutter() {

                            if (shutter != null)
                                shutter.onShutter();
                        }
                    },
                    null,
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {

                            if (postview != null)
                                postview.onPictureTaken(data, M9DeviceCamera.this);
                        }
                    },
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {

                            jpeg.onPictureTaken(data, M9DeviceCamera.this);

                        }
                    }
            );
        }
    }

    /**
     * Looks the method up by name at run time; getDeclaredMethod finds it only if the runtime
     * camera class itself declares it. Any failure is logged and swallowed, and the capture goes
     * ahead without a registered buffer.
     */
    private void addRawImageCallbackBuffer(byte[] bRawData){

        try {
            Method addRawImageCallbackBuffer = mCamera.getClass()
                    .getDeclaredMethod("addRawImageCallbackBuffer", byte[].class);
            addRawImageCallbackBuffer.invoke(mCamera, new Object[]{
                    bRawData
            });
        }
        catch(Exception exception)
        {
            Log.e("RNG", "Error", exception);
        }
    }

    @Override
    public ICameraParameters getParameters() {

        return super.getParameters(mInternalParameters);
    }

    /**
     * The fields are assigned only here, so an instance built any other way has a null camera and
     * counter.
     */
    public static M9DeviceCamera create(Camera camera, Context context) {

        M9DeviceCamera instance = new M9DeviceCamera();
        instance.mCamera = camera;
        instance.mContext = context;
        instance.mCurrentJobCount = new AtomicInteger(0);
        instance.mInternalParameters = new M9CameraParameters();
        return instance;
    }

    @Override
    public int getCurrentJobCount() {
        // Zero means no raw write is in flight.
        return mCurrentJobCount.get();
    }
}
