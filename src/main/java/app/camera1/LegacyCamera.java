/*
 * Wraps an android.hardware.Camera behind the app's CameraController interface by forwarding each
 * call to the public camera field, which must be set before any method runs. Platform callbacks
 * are wrapped so that listeners receive this adapter and not the platform Camera, and face results
 * are converted to CameraController.Face. Parameters travel as LegacyParameters: getParameters
 * wraps a fresh platform snapshot and setParameters unwraps one. Changes to parameters therefore
 * take effect only when the changed object is passed back.
 */
package app.camera1;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import app.camera.AutoFocusCallback;
import app.camera.CameraController;
import app.camera.CameraParameters;
import app.camera.FaceDetectionListener;
import app.camera.PreviewCallback;

import java.io.IOException;

/**
 * Adapts the platform Camera to CameraController. Every method dereferences camera, so a null or
 * released camera fails on its first use.
 */
public class LegacyCamera implements CameraController {

    /**
     * This is the platform camera that every method forwards to; this class never opens or assigns
     * it itself.
     */
    public Camera camera;

    @Override
    public void release() {
        camera.release();
    }

    @Override
    public void unlock() {
        camera.unlock();
    }

    @Override
    public void lock() {
        camera.lock();
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    @Override
    public void startPreview() {
        camera.startPreview();
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    @Override
    public void setPreviewCallback(final PreviewCallback callback) {
        // A null callback detaches the platform callback. A non-null one is wrapped so that
        // listeners receive this adapter instead of the platform Camera.
        if (callback == null) {
            camera.setPreviewCallback(null);
        } else {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    callback.onPreviewFrame(data, LegacyCamera.this);
                }
            });
        }
    }

    @Override
    public void autoFocus(final AutoFocusCallback callback) {
        // The platform callback is installed even for a null callback, and the null check runs
        // only when focusing ends, so autoFocus(null) still starts a focus run.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera c) {
                if (callback != null) callback.onAutoFocus(success, LegacyCamera.this);
            }
        });
    }

    @Override
    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    @Override
    public boolean enableShutterSound(boolean enabled) {
        return camera.enableShutterSound(enabled);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setFaceDetectionListener(final FaceDetectionListener listener) {
        if (listener == null) {
            camera.setFaceDetectionListener(null);
            return;
        }
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera c) {
                // Only each face's rectangle carries over, and the platform Rect object is shared
                // rather than copied; other face data is dropped, and an empty array stays empty.
                Face[] newFaces = new Face[faces.length];
                for (int i = 0; i < faces.length; i++) {
                    newFaces[i] = new Face();
                    newFaces[i].bounds = faces[i].rect;
                }
                listener.onFaceDetection(newFaces, LegacyCamera.this);
            }
        });
    }

    @Override
    public void startFaceDetection() {
        camera.startFaceDetection();
    }

    @Override
    public void stopFaceDetection() {
        camera.stopFaceDetection();
    }

    @Override
    public void setParameters(CameraParameters params) {
        // The cast means only a LegacyParameters, such as one from getParameters, is accepted; any
        // other CameraParameters throws ClassCastException.
        camera.setParameters(((LegacyParameters) params).parameters);
    }

    /**
     * Each call wraps the camera's current parameters in a new LegacyParameters.
     */
    @Override
    public CameraParameters getParameters() {
        return new LegacyParameters(camera.getParameters());
    }
}
