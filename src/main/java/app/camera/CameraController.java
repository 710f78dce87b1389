/*
 * Defines the camera operations the app calls, whichever camera API backs them: parameters,
 * preview display and callback, autofocus, face detection, shutter sound, lock, unlock and
 * release. It also holds two plain value types: a weighted rectangle for focus and metering areas,
 * and the bounds of a detected face.
 */
package app.camera;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface CameraController {
    void release();

    class FocusArea {
        public Rect area;
        public int weight;

        public FocusArea(Rect area, int weight) {
            this.area = area;
            this.weight = weight;
        }

        /**
         * Two areas are equal when both rectangles are null or are equal by Rect.equals, and their
         * weights match; an object of any other type is never equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof FocusArea)) {
                return false;
            }
            FocusArea other = (FocusArea) o;

            if (area == null) {
                if (other.area != null) {
                    return false;
                }
            } else {
                if (!area.equals(other.area)) {
                    return false;
                }
            }

            if (weight != other.weight) {
                return false;
            }

            return true;
        }

    }

    void setFaceDetectionListener(FaceDetectionListener listener);

    boolean enableShutterSound(boolean enabled);

    void setParameters(CameraParameters parameters);

    CameraParameters getParameters();

    void setPreviewDisplay(SurfaceHolder holder) throws IOException;

    void startFaceDetection();

    void setPreviewCallback(PreviewCallback callback);

    void cancelAutoFocus();

    void startPreview();

    void stopFaceDetection();

    void stopPreview();

    void lock();

    void autoFocus(AutoFocusCallback callback);

    void unlock();

    class Face {
        public Rect bounds;
    }
}
