package app.camera;

/**
 * Exposure as a float, set and read through this pair.
 */
public interface ExposureControl {
    void setExposureValue(float exposure);
    float getExposureValue();
}
