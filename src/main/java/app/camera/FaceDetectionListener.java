/*
 * Callback that gets each batch of detected faces with the controller that found them.
 */
package app.camera;

/**
 * Receives the faces found while CameraController face detection runs.
 */
public interface FaceDetectionListener {
    void onFaceDetection(CameraController.Face[] faces, CameraController camera);
}
