/*
 * Adapts an android.hardware.Camera to the interop ICamera interface: most methods forward
 * directly, and each callback setter wraps the interop listener in an anonymous android callback
 * that passes this adapter, not the android Camera, as the camera argument. Instances come from
 * create, which stores the wrapped camera; a default-constructed instance has a null mCamera, so
 * forwarding calls on it throw. Parameters travel as flattened strings, first through a private
 * Camera method reached by reflection and, when that fails, through the public Camera.Parameters
 * API.
 */
package com.evbeto.android.interop.camera.compat;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.evbeto.android.interop.camera.IAutoFocusCallback;
import com.evbeto.android.interop.camera.IAutoFocusMoveCallback;
import com.evbeto.android.interop.camera.ICamera;
import com.evbeto.android.interop.camera.ICameraParameters;
import com.evbeto.android.interop.camera.IErrorCallback;
import com.evbeto.android.interop.camera.IFaceDetectionListener;
import com.evbeto.android.interop.camera.IOnZoomChangeListener;
import com.evbeto.android.interop.camera.IPictureCallback;
import com.evbeto.android.interop.camera.IPreviewCallback;
import com.evbeto.android.interop.camera.IShutterCallback;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CompatDeviceCamera implements ICamera {

    /**
     * Set only by create and returned by getCameraObject; every forwarding method dereferences it.
     */
    protected Camera mCamera;

    @Override
    public void release() {
        // Once released, the android camera rejects further use, so later calls through this
        // adapter to mCamera fail.
        mCamera.release();
    }

    @Override
    public void unlock() {
        mCamera.unlock();
    }

    @Override
    public void lock() {
        mCamera.lock();
    }

    @Override
    public void reconnect() throws IOException {
        mCamera.reconnect();
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        mCamera.setPreviewDisplay(holder);
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {
        mCamera.setPreviewTexture(surfaceTexture);
    }

    @Override
    public void startPreview() {
        mCamera.startPreview();
    }

    @Override
    public void stopPreview() {
        mCamera.stopPreview();
    }

    @Override
    public void setPreviewCallback(final IPreviewCallback cb) {
        if (cb == null) {
            // A null listener clears the android callback rather than registering a wrapper, which
            // stops frame delivery.
            mCamera.setPreviewCallback(null);
        } else {
            // The wrapper replaces the android Camera argument with this adapter, so listeners
            // only ever see ICamera.
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (cb != null) cb.onPreviewFrame(data, CompatDeviceCamera.this);
                }
            });
        }
    }

    @Override
    public void setOneShotPreviewCallback(final IPreviewCallback cb) {
        if (cb == null) {
            // The android one-shot callback fires for a single frame and is then dropped, so a new
            // call is needed for each further frame.
            mCamera.setOneShotPreviewCallback(null);
        } else {
            mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (cb != null) cb.onPreviewFrame(data, CompatDeviceCamera.this);
                }
            });
        }
    }

    @Override
    public void setPreviewCallbackWithBuffer(final IPreviewCallback cb) {
        if (cb == null) {
            // Same null handling as setPreviewCallback; in this mode frames are delivered only
            // into buffers queued through addCallbackBuffer.
            mCamera.setPreviewCallbackWithBuffer(null);
        } else {
            mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (cb != null) cb.onPreviewFrame(data, CompatDeviceCamera.this);
                }
            });
        }
    }

    @Override
    public void addCallbackBuffer(byte[] callbackBuffer) {
        mCamera.addCallbackBuffer(callbackBuffer);
    }

    @Override
    public void autoFocus(final IAutoFocusCallback cb) {
        // Unlike the preview setters, a null cb still registers a wrapper; its inner null check
        // makes the focus result simply ignored, and the same pattern holds for the move, zoom,
        // face and error listeners below.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (cb != null)cb.onAutoFocus(success, CompatDeviceCamera.this);
            }
        });
    }

    @Override
    public void cancelAutoFocus() {
        mCamera.cancelAutoFocus();
    }

    @Override
    @TargetApi(16)
    public void setAutoFocusMoveCallback(final IAutoFocusMoveCallback cb) {
        mCamera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
            @Override
            public void onAutoFocusMoving(boolean start, Camera camera) {
                if (cb != null)cb.onAutoFocusMoving(start, CompatDeviceCamera.this);
            }
        });
    }

    @Override
    public void takePicture(final IShutterCallback shutter,
                            final IPictureCallback raw,
                            final IPictureCallback jpeg) {
        // All three android callbacks are always passed, each checking its own interop callback,
        // so a null argument only means that stage's data is discarded.
        mCamera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                if (shutter != null)shutter.onShutter();
            }
        }, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (raw != null) raw.onPictureTaken(data, CompatDeviceCamera.this);
            }
        }, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (jpeg != null) jpeg.onPictureTaken(data, CompatDeviceCamera.this);
            }
        });
    }

    @Override
    public void takePicture(final IShutterCallback shutter,
                            final IPictureCallback raw, final IPictureCallback postview,
                            final IPictureCallback jpeg) {
        // Same as the three-callback form, with a postview stage between raw and jpeg.
        mCamera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                if (shutter != null)shutter.onShutter();
            }
        }, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (raw != null) raw.onPictureTaken(data, CompatDeviceCamera.this);
            }
        }, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (postview != null) postview.onPictureTaken(data, CompatDeviceCamera.this);
            }
        }, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (jpeg != null) jpeg.onPictureTaken(data, CompatDeviceCamera.this);
            }
        });
    }

    @Override
    public void startSmoothZoom(int value) {
        mCamera.startSmoothZoom(value);
    }

    @Override
    public void stopSmoothZoom() {
        mCamera.stopSmoothZoom();
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        mCamera.setDisplayOrientation(degrees);
    }

    @Override
    public boolean enableShutterSound(boolean enabled) {
        // Returns the android camera's result, which is false when the shutter sound state could
        // not be changed.
        return mCamera.enableShutterSound(enabled);
    }

    @Override
    public void setZoomChangeListener(final IOnZoomChangeListener listener) {
        mCamera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
            @Override
            public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
                if (listener != null)
                    listener.onZoomChange(zoomValue, stopped, CompatDeviceCamera.this);
            }
        });
    }

    @Override
    @TargetApi(14)
    public void setFaceDetectionListener(final IFaceDetectionListener listener) {
        mCamera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                // Listeners receive this adapter as the camera argument, as in the other callbacks.
                if (listener != null)
                    listener.onFaceDetection(translateFaces(faces), CompatDeviceCamera.this);
            }
        });
    }

    @TargetApi(14)
    private Face[] translateFaces(Camera.Face[] faces) {
        // Each field is assigned, not cloned, so the Rect and Point objects are shared with the
        // android faces and later changes to them show in both.
        Face[] newFaces = new Face[faces.length];
        for (int i = 0; i < faces.length; i++) {
            newFaces[i] = new Face();
            newFaces[i].id = faces[i].id;
            newFaces[i].leftEye = faces[i].leftEye;
            newFaces[i].mouth = faces[i].mouth;
            newFaces[i].rect = faces[i].rect;
            newFaces[i].rightEye = faces[i].rightEye;
            newFaces[i].score = faces[i].score;
        }
        return newFaces;
    }

    @Override
    public void startFaceDetection() {
        // The android camera accepts this only while the preview is running.
        mCamera.startFaceDetection();
    }

    @Override
    public void stopFaceDetection() {
        mCamera.stopFaceDetection();
    }

    @Override
    public void setErrorCallback(final IErrorCallback cb) {
        mCamera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                if (cb != null)cb.onError(error, CompatDeviceCamera.this);
            }
        });
    }

    @Override
    public void setParameters(ICameraParameters params) {
        // A failed reflective lookup or call is caught and handled by the public-API path below,
        // so the parameters are still applied.
        try {
            Method m = Camera.class.getDeclaredMethod("native_setParameters");
            m.setAccessible(true);
            m.invoke(mCamera, params.flatten());
        } catch (NoSuchMethodException |
                IllegalAccessException |
                IllegalArgumentException |
                InvocationTargetException  e) {
            // Camera.Parameters has no public constructor, so an instance is fetched from the
            // camera, loaded from the flattened string, then applied.
            Camera.Parameters p = mCamera.getParameters();
            p.unflatten(params.flatten());
            mCamera.setParameters(p);
        }
    }

    @Override
    public ICameraParameters getParameters() {
        // A fresh CameraParameters is the target; the overload lets a caller supply its own
        // ICameraParameters to be filled.
        return getParameters(new CameraParameters());
    }

    /**
     * Both paths fill and return initializedParameters itself, not a copy: the reflective path
     * unflattens the string from the private method, the fallback unflattens
     * Camera.Parameters.flatten.
     */
    public ICameraParameters getParameters(ICameraParameters initializedParameters) {
        ICameraParameters result;
        try {
            Method m = Camera.class.getDeclaredMethod("native_getParameters");
            m.setAccessible(true);
            String params = (String) m.invoke(mCamera);
            result = initializedParameters;
            result.unflatten(params);
        } catch (NoSuchMethodException |
                IllegalAccessException |
                IllegalArgumentException |
                InvocationTargetException  e) {
            Camera.Parameters p = mCamera.getParameters();
            result = initializedParameters;
            result.unflatten(p.flatten());
        }
        return result;
    }

    public static CompatDeviceCamera create(Camera camera) {
        // The only place mCamera is assigned; a null camera is stored as given and fails on first
        // use.
        CompatDeviceCamera cam = new CompatDeviceCamera();
        cam.mCamera = camera;
        return cam;
    }

    public Camera getCameraObject() {
        // Returns the same android Camera passed to create, so calls made directly on it affect
        // this adapter's camera as well.
        return mCamera;
    }
}
