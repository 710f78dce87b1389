/*
 * Abstracts camera settings behind one interface, so each CameraController implementation can
 * supply its own parameter object. The object is read through CameraController.getParameters and
 * applied with setParameters. Besides typed accessors for preview, picture, focus, metering,
 * exposure, zoom, white balance, flash, scene, antibanding and stabilization, it offers generic
 * access by key through set, setInt, getParameter and getInt. Sizes come back as Size2, and focus
 * or metering regions are passed as lists of CameraController.FocusArea.
 */
package app.camera;

import java.util.List;

public interface CameraParameters {
    float getHorizontalViewAngle();

    float getFocalLength();

    void setPictureSize(int width, int height);

    List<String> getSupportedColorEffects();

    boolean isZoomSupported();

    void setJpegQuality(int jpegQuality);

    void setColorEffect(String colorEffect);

    void setPreviewFormat(int format);

    void setVideoStabilization(boolean value);

    void setPreviewSize(int width, int height);

    void setRecordingHint(boolean hint);

    List<int[]> getSupportedPreviewFpsRange();

    void setExposureCompensation(int compensationIndex);

    int getMinExposureCompensation();

    void set(String key, String value);

    List<Integer> getZoomRatios();

    void setZoom(int zoom);

    int getZoom();

    void setWhiteBalance(String whiteBalance);

    void setFocusMode(String focusMode);

    String getParameter(String key);

    void setAutoWhiteBalanceLock(boolean autoWhiteBalanceLock);

    void setAntibanding(String antibanding);

    Size2 getPreviewSize();

    List<String> getSupportedAntibanding();

    void setInt(String key, int value);

    float getVerticalViewAngle();

    void setMeteringAreas(List<CameraController.FocusArea> meteringAreas);

    List<String> getSupportedSceneModes();

    void setPreviewFpsRange(int min, int max);

    void setFlashMode(String flashMode);

    List<String> getSupportedFlashModes();

    List<Size2> getSupportedPreviewSizes();

    List<Size2> getSupportedVideoSizes();

    boolean isVideoStabilizationSupported();

    String getFlashMode();

    int getInt(String key);

    boolean isAutoWhiteBalanceLockSupported();

    void setSceneMode(String sceneMode);

    void setFocusAreas(List<CameraController.FocusArea> focusAreas);

    List<String> getSupportedFocusModes();

    void setAutoExposureLock(boolean lock);

    int getMaxExposureCompensation();

    float getExposureCompensationStep();

    int getMaxZoom();

    List<String> getSupportedWhiteBalance();

    List<Size2> getSupportedPictureSizes();

    int getExposureCompensation();

    int getMaxNumFocusAreas();

    int getMaxNumMeteringAreas();

    int getMaxNumDetectedFaces();

    boolean isAutoExposureLockSupported();

    void setOpticalImageStabilization(boolean enabled);

    Size2 getPreferredPreviewSize();
}
