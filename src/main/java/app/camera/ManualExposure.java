/*
 * Contract for manual exposure control, pairing the range reported by the min and max getters with
 * a setter and auto-exposure toggles.
 */
package app.camera;

/**
 * Manual exposure: the exposure-time range in nanoseconds, the time to use, and switching auto
 * exposure on and off.
 */
public interface ManualExposure {
    long getMaxExposureTime();
    void setExposureTime(long exposureTime);

    void enableAutoExposure();

    void disableAutoExposure();

    long getMinExposureTime();
}
