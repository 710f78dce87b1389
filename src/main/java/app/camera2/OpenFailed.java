package app.camera2;

/**
 * Queued by Camera2Controller.open when the device disconnects or reports an error before it
 * opens.
 */
public class OpenFailed {
}
