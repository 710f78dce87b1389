/*
 * Wraps the camera's face detection for callers. setFaceDetectionEnabled registers this object as
 * the camera's face listener and starts detection, or clears the listener and stops it, and the
 * running flag makes repeated calls with the same value do nothing. Each camera callback arrives
 * in onFaceDetection, which turns the Face array into a list of DetectedFace bounds and hands it
 * to the current FaceListener. setMeteringArea does a separate read, modify and write of the
 * camera parameters.
 */
package com.evbeto.android.corecamera;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;

import app.camera.CameraController;
import app.camera.CameraParameters;
import app.camera.FaceDetectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls camera face detection and forwards detected faces to a listener.
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FaceDetectionController implements FaceDetectionListener {

    /**
     * Shared with the callers, which may swap the camera or listener directly because the fields
     * are public.
     */
    public CameraController camera;
    /**
     * True only after startFaceDetection returned without throwing, and reset on every failure, so
     * a later enable call tries again.
     */
    public boolean running;
    public FaceListener listener;

    public FaceDetectionController(CameraController camera) {
        this.camera = camera;
        // A no-op default, so onFaceDetection can call listener without a null check; replace this
        // field to receive faces.
        this.listener = new FaceListener() {
            public void onFacesDetected(List<DetectedFace> faces) {
            }
        };
        this.running = false;
    }

    public int getMaxMeteringAreas() {
        return camera.getParameters().getMaxNumMeteringAreas();
    }

    @Override
    public void onFaceDetection(CameraController.Face[] faces, CameraController camera) {
        // Only the bounds are carried over, and each DetectedFace stores the camera's own Rect
        // object rather than a copy; an empty array gives an empty list.
        ArrayList<DetectedFace> detectedFaces = new ArrayList<>();
        for (int i = 0; i < faces.length; i++) {
            DetectedFace detectedFace = new DetectedFace();
            detectedFace.bounds = faces[i].bounds;
            detectedFaces.add(detectedFace);
        }
        listener.onFacesDetected(detectedFaces);
    }

    public void setFaceDetectionEnabled(boolean faceDetectionEnabled) {
        if (faceDetectionEnabled) {
            if (!running) {
                try {
                    // The listener is set before starting so the first detections already have
                    // somewhere to go.
                    camera.setFaceDetectionListener(this);
                    camera.startFaceDetection();
                    running = true;
                } catch (IllegalArgumentException e) {
                    running = false;
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    running = false;
                    return;
                }
            }
        } else {
            if (running) {
                try {
                    // The callback is cleared before stopping so no detections are delivered during
                    // shutdown.
                    camera.setFaceDetectionListener(null);
                    camera.stopFaceDetection();

                    running = false;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    running = false;
                    return;
                }
            }
        }
    }

    public void setMeteringArea(int left, int top, int width, int height) {
        // Turns width and height into right and bottom edges, e.g. (100, 200, 50, 50) becomes
        // Rect(100, 200, 150, 250).
        Rect r = new Rect(left, top, left + width, top + height);
        setMeteringArea(r);
    }

    public void setMeteringArea(Rect r) {
        // Takes the current parameters so that only the metering areas change when they are
        // written back below.
        CameraParameters cp = camera.getParameters();
        ArrayList<CameraController.FocusArea> areas = new ArrayList<>();
        // One area with weight 1000 is sent, so each call sets the whole list of metering areas.
        areas.add(new CameraController.FocusArea(r, 1000));
        cp.setMeteringAreas(areas);
        camera.setParameters(cp);
    }

    public interface FaceListener {
        void onFacesDetected(List<DetectedFace> faces);
    }

    /**
     * Declared as an inner class, so each instance is bound to an enclosing controller.
     */
    public class DetectedFace {
        public Rect bounds;
    }
}
