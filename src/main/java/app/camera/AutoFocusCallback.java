/*
 * Callback that gets whether an autofocus run succeeded, together with the controller that ran it.
 */
package app.camera;

/**
 * Receives the result of CameraController.autoFocus.
 */
public interface AutoFocusCallback {
    void onAutoFocus(boolean success, CameraController camera);
}
