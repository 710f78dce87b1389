/*
 * Adapts the platform Camera.Parameters to the app's CameraParameters interface by forwarding each
 * call to the wrapped parameters field. Most values and lists pass straight through; the only
 * conversions are platform sizes into Size2 lists and FocusArea lists into Camera.Area lists, done
 * by two static helpers. The wrapped object is a snapshot taken by LegacyCamera.getParameters, so
 * setters change the camera only once LegacyCamera.setParameters hands this object back.
 * Supported-value lists are returned as the platform gives them, so a null one reaches the caller
 * unchanged.
 */
package app.camera1;

import android.hardware.Camera;

import app.camera.CameraController;
import app.camera.CameraParameters;
import app.camera.Size2;

import java.util.ArrayList;
import java.util.List;

/**
 * CameraParameters over the platform Camera.Parameters. Sizes become Size2 and focus or metering
 * areas become Camera.Area. getInt throws for a missing key, as Camera.Parameters does.
 */
public class LegacyParameters implements CameraParameters {
    /**
     * LegacyCamera.setParameters reads this field directly, so replacing it changes what gets
     * applied to the camera.
     */
    public Camera.Parameters parameters;

    public LegacyParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Each platform size is copied into a new Size2 in the same order; a null list stays null and
     * an empty list gives a new empty list.
     */
    private static List<Size2> toSizes(List<Camera.Size> sizes) {
        if (sizes == null) return null;
        List<Size2> result = new ArrayList<>();
        for (Camera.Size s : sizes) result.add(new Size2(s.width, s.height));
        return result;
    }

    /**
     * Each FocusArea becomes one Camera.Area built from its rectangle and weight, in the same
     * order; a null list is passed to the platform setter as null, not as an empty list.
     */
    private static List<Camera.Area> toAreas(List<CameraController.FocusArea> areas) {
        if (areas == null) return null;
        List<Camera.Area> result = new ArrayList<>();
        for (CameraController.FocusArea a : areas) result.add(new Camera.Area(a.area, a.weight));
        return result;
    }

    @Override public float getHorizontalViewAngle() { return parameters.getHorizontalViewAngle(); }
    @Override public float getFocalLength() { return parameters.getFocalLength(); }
    @Override public void setPictureSize(int width, int height) { parameters.setPictureSize(width, height); }
    @Override public List<String> getSupportedColorEffects() { return parameters.getSupportedColorEffects(); }
    @Override public boolean isZoomSupported() { return parameters.isZoomSupported(); }
    /**
     * The quality uses the platform's JPEG scale of 1 to 100.
     */
    @Override public void setJpegQuality(int jpegQuality) { parameters.setJpegQuality(jpegQuality); }
    @Override public void setColorEffect(String colorEffect) { parameters.setColorEffect(colorEffect); }
    @Override public void setPreviewFormat(int format) { parameters.setPreviewFormat(format); }
    @Override public void setVideoStabilization(boolean value) { parameters.setVideoStabilization(value); }
    @Override public void setPreviewSize(int width, int height) { parameters.setPreviewSize(width, height); }
    @Override public void setRecordingHint(boolean hint) { parameters.setRecordingHint(hint); }
    @Override public List<int[]> getSupportedPreviewFpsRange() { return parameters.getSupportedPreviewFpsRange(); }
    /**
     * The index counts steps of getExposureCompensationStep between the min and max indexes, so
     * index 2 with a step of 0.5 means +1 EV.
     */
    @Override public void setExposureCompensation(int index) { parameters.setExposureCompensation(index); }
    @Override public int getMinExposureCompensation() { return parameters.getMinExposureCompensation(); }
    @Override public void set(String key, String value) { parameters.set(key, value); }
    @Override public List<Integer> getZoomRatios() { return parameters.getZoomRatios(); }
    /**
     * The zoom value is an index into getZoomRatios, not a ratio; the ratios are hundredths, so
     * 100 means 1x and 250 means 2.5x.
     */
    @Override public void setZoom(int value) { parameters.setZoom(value); }
    @Override public int getZoom() { return parameters.getZoom(); }
    @Override public void setWhiteBalance(String value) { parameters.setWhiteBalance(value); }
    @Override public void setFocusMode(String value) { parameters.setFocusMode(value); }
    /**
     * This is the platform's raw string get, so an absent key gives null instead of throwing as
     * getInt does.
     */
    @Override public String getParameter(String key) { return parameters.get(key); }
    @Override public void setAutoWhiteBalanceLock(boolean lock) { parameters.setAutoWhiteBalanceLock(lock); }
    @Override public void setAntibanding(String antibanding) { parameters.setAntibanding(antibanding); }

    @Override
    public Size2 getPreviewSize() {
        Camera.Size s = parameters.getPreviewSize();
        return new Size2(s.width, s.height);
    }

    @Override public List<String> getSupportedAntibanding() { return parameters.getSupportedAntibanding(); }
    /**
     * The platform stores every value as text, so after setInt(key, 5) getParameter(key) reads
     * "5".
     */
    @Override public void setInt(String key, int value) { parameters.set(key, value); }
    @Override public float getVerticalViewAngle() { return parameters.getVerticalViewAngle(); }
    @Override public void setMeteringAreas(List<CameraController.FocusArea> areas) { parameters.setMeteringAreas(toAreas(areas)); }
    @Override public List<String> getSupportedSceneModes() { return parameters.getSupportedSceneModes(); }
    /**
     * Values pass through unscaled, in the same units as getSupportedPreviewFpsRange, so a range
     * of 15 to 30 fps is setPreviewFpsRange(15000, 30000).
     */
    @Override public void setPreviewFpsRange(int min, int max) { parameters.setPreviewFpsRange(min, max); }
    @Override public void setFlashMode(String value) { parameters.setFlashMode(value); }
    @Override public List<String> getSupportedFlashModes() { return parameters.getSupportedFlashModes(); }
    @Override public List<Size2> getSupportedPreviewSizes() { return toSizes(parameters.getSupportedPreviewSizes()); }
    @Override public List<Size2> getSupportedVideoSizes() { return toSizes(parameters.getSupportedVideoSizes()); }
    @Override public boolean isVideoStabilizationSupported() { return parameters.isVideoStabilizationSupported(); }
    @Override public String getFlashMode() { return parameters.getFlashMode(); }
    /**
     * The stored text is parsed as an int, so a non-numeric value throws as well as a missing key.
     */
    @Override public int getInt(String key) { return parameters.getInt(key); }
    @Override public boolean isAutoWhiteBalanceLockSupported() { return parameters.isAutoWhiteBalanceLockSupported(); }
    @Override public void setSceneMode(String value) { parameters.setSceneMode(value); }
    @Override public void setFocusAreas(List<CameraController.FocusArea> areas) { parameters.setFocusAreas(toAreas(areas)); }
    @Override public List<String> getSupportedFocusModes() { return parameters.getSupportedFocusModes(); }
    @Override public void setAutoExposureLock(boolean lock) { parameters.setAutoExposureLock(lock); }
    @Override public int getMaxExposureCompensation() { return parameters.getMaxExposureCompensation(); }
    @Override public float getExposureCompensationStep() { return parameters.getExposureCompensationStep(); }
    @Override public int getMaxZoom() { return parameters.getMaxZoom(); }
    @Override public List<String> getSupportedWhiteBalance() { return parameters.getSupportedWhiteBalance(); }
    @Override public List<Size2> getSupportedPictureSizes() { return toSizes(parameters.getSupportedPictureSizes()); }
    @Override public int getExposureCompensation() { return parameters.getExposureCompensation(); }
    @Override public int getMaxNumFocusAreas() { return parameters.getMaxNumFocusAreas(); }
    @Override public int getMaxNumMeteringAreas() { return parameters.getMaxNumMeteringAreas(); }
    @Override public int getMaxNumDetectedFaces() { return parameters.getMaxNumDetectedFaces(); }
    @Override public boolean isAutoExposureLockSupported() { return parameters.isAutoExposureLockSupported(); }

    /**
     * Camera.Parameters has no optical stabilization setting; setVideoStabilization is the one the
     * old API offers.
     */
    @Override public void setOpticalImageStabilization(boolean enabled) { }

    @Override
    public Size2 getPreferredPreviewSize() {
        // The platform's preferred preview size for video can be null; that null is returned
        // instead of being wrapped in a Size2.
        Camera.Size s = parameters.getPreferredPreviewSizeForVideo();
        return s == null ? null : new Size2(s.width, s.height);
    }
}
