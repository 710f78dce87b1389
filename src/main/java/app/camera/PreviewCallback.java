/*
 * Callback that gets each preview frame's raw bytes with the controller that produced it.
 */
package app.camera;

/**
 * Receives preview frames from CameraController.setPreviewCallback.
 */
public interface PreviewCallback {
    void onPreviewFrame(byte[] data, CameraController camera);
}
