package app.camera;

/**
 * Marks parameters that answer the camera2-raw-* keys through get, set and getInt.
 */
public interface ParameterAccess {
}
