/*
 * Reads a Camera2 CameraCharacteristics object into string mode lists, Size2 lists and numeric
 * ranges, and turns string-named settings (flash, focus, white balance, scene, effect,
 * antibanding, zoom, ISO, RAW options) into keys written on a shared CaptureRequestGroup. The
 * static create method fills every list, applies defaults, and returns the instance. Each setter
 * accepts a string only when it appears in the matching supported list, and ignores any other
 * string. createCaptureRequest holds lock while it attaches the given surfaces to every builder,
 * adjusts exposure values for this one request, builds from the TEMPLATE_RECORD builder, then
 * detaches the surfaces, restores the adjusted values and clears dirtyFlags. Flash and auto
 * exposure are coupled: the stored flashMode picks the AE mode, and it is reapplied whenever AE is
 * switched back on.
 */
package app.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import app.camera.CameraController;
import app.camera.CameraHelper;
import app.camera.CameraParameters;
import app.camera.ManualFocus;
import app.camera.ParameterAccess;
import app.camera.ManualExposure;
import app.camera.Size2;

import com.evbeto.android.corecamera.CameraSettings;

import app.util.AndroidVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera parameters backed by a group of Camera2 capture request builders.
 * Settings are written into the builders and a CaptureRequest is built from them
 * in {@link #createCaptureRequest(List)}.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Parameters implements CameraParameters, ManualExposure, ManualFocus, ParameterAccess {

    /**
     * EV covered by one unit of exposure compensation. It comes from CONTROL_AE_COMPENSATION_STEP,
     * or is 1/6 when compensation is emulated. createCaptureRequest multiplies it by
     * pendingExposureCompensation to get a power of two.
     */
    public float exposureCompensationStep;
    /**
     * Monitor held by createCaptureRequest while surfaces are attached to the builders and values
     * are swapped for one request. The setters in this class do not take it.
     */
    public final Object lock = new Object();
    public Context context;
    /**
     * Holds the capture request builders that every setter writes into. createCaptureRequest and
     * flatten build their requests from its TEMPLATE_RECORD builder, and some keys are written
     * only for TEMPLATE_STILL_CAPTURE.
     */
    public CaptureRequestGroup requestBuilder;
    public CameraCharacteristics characteristics;
    /**
     * Base exposure time in ns for emulated compensation, read only in createCaptureRequest; this
     * class never assigns it, so it stays -1 until set from outside.
     */
    public long lastExposureTime = -1;
    /**
     * Sensitivity written with the emulated exposure in createCaptureRequest; like
     * lastExposureTime it starts at -1 and is only read here.
     */
    public int lastSensitivity = -1;
    /**
     * This variable is true if we emulate exposure compensation using exposure time/sensitivity
     * manipulation on some devices.
     */
    public boolean exposureCompensationEmulated = false;
    /**
     * Compensation value kept when emulation is on, in place of CONTROL_AE_EXPOSURE_COMPENSATION.
     * It is applied in createCaptureRequest, and getExposureCompensation returns it.
     */
    public int pendingExposureCompensation = 0;
    /**
     * Width and height of the sensor active array, without its offset. setZoom centres its crop in
     * this size, and focus and metering areas are converted against it.
     */
    public Size2 activeArraySize;
    /**
     * Physical sensor size in millimeters.
     */
    public SizeF physicalSize;

    /**
     * Maximum digital zoom times 100, truncated to an int; 4.0 gives 400, and a float such as
     * 3.999 gives 399. isZoomSupported needs a value above 100.
     */
    public int maxZoomPercent;

    /**
     * Supported zoom ratios in percent, from 100 up to the maximum digital zoom.
     */
    public List<Integer> zoomRatios;

    /**
     * Index into zoomRatios, not a percentage; index 0 is 100 percent. It changes only when
     * setZoom gets an index inside the list.
     */
    public int zoomIndex = 0;

    /**
     * True when CONTROL_VIDEO_STABILIZATION_MODE_ON is listed by the camera; setVideoStabilization
     * does not check it.
     */
    public boolean videoStabilizationSupported;

    /**
     * LENS_INFO_MINIMUM_FOCUS_DISTANCE, set only when AF mode OFF is listed and the key is
     * present, otherwise 0. It scales the 0..1 focus distance in setFocusDistance and
     * getFocusDistance.
     */
    public float minFocusDistance;

    /**
     * Strings accepted by setFlashMode. create puts "off" first, then adds entries derived from
     * the AE modes.
     */
    public List<String> flashModes;
    /**
     * Strings accepted by setFocusMode. "fixed" is added first on every camera, whatever AF modes
     * it lists.
     */
    public List<String> afModes;

    /** This list will be filled with all supported scene modes. */
    public List<String> sceneModes;

    /** This list will be filled with color effects, if those are supported. */
    public List<String> effectModes;

    /** This list will be filled with all supported 50hz/60hz modes */
    public List<String> antibandingModes;

    /** This list will be filled with all supported white balance modes */
    public List<String> awbModes;

    /**
     * A list of supported preview sizes (width/height pairs).
     */
    public List<Size2> previewSizes;

    /**
     * Set only by setPreviewSize and null until then. setZoom reads its aspect ratio, so a preview
     * size must be set before the first setZoom call.
     */
    public Size2 previewSize;

    /**
     * A list of supported picture sizes (width/height pairs).
     */
    public List<Size2> pictureSizes;
    /**
     * create starts it at the largest JPEG size by area. setPictureSize replaces it without
     * checking pictureSizes.
     */
    public Size2 pictureSize;

    /**
     * A list of supported thumbnail sizes (width/height pairs).
     */
    public List<Size2> thumbnailSizes;

    /**
     * Lists supported fps ranges. Each entry contains a [min, max] int pair.
     */
    public List<int[]> fpsRanges;

    /** Minimum and maximum value of the exposure compensation range. */
    public int minExposureCompensation;
    /**
     * Upper end of the compensation range, in steps of exposureCompensationStep; with emulation it
     * is 18, and 18 × 1/6 gives 3 EV.
     */
    public int maxExposureCompensation;
    /**
     * Bit 1 is set by setPreviewSize and bit 2 by enabling or disabling RAW capture through set or
     * setInt. createCaptureRequest clears all bits, and isDirty tests them.
     */
    public int dirtyFlags = 0;
    /**
     * Last string accepted by setFocusMode. "fixed" and "fv-manual" both write AF mode OFF, so
     * only this field tells them apart.
     */
    public String focusMode;
    /**
     * Last string accepted by setFlashMode. enableAutoExposure reapplies it, and so does
     * createCaptureRequest when CameraUtils.hasFlag(0, 1) is true.
     */
    public String flashMode;
    /**
     * True when SIMPLE or FULL face detection is listed. getMaxNumDetectedFaces returns 0 while it
     * is false.
     */
    public boolean faceDetectSupported;
    /**
     * STATISTICS_INFO_MAX_FACE_COUNT, reported only when faceDetectSupported is true.
     */
    public int maxFaceCount;
    /**
     * Maximum number of AE and AF regions, returned by getMaxNumMeteringAreas and
     * getMaxNumFocusAreas.
     */
    public int maxRegionsAe, maxRegionsAf;
    /**
     * First entry of LENS_INFO_AVAILABLE_FOCAL_LENGTHS in mm; the view angle methods divide
     * physicalSize by it.
     */
    public float focalLength;
    /**
     * AWB OFF never gets a string in awbModes, so this flag is the only record that it is
     * supported.
     */
    public boolean awbOffSupported;
    /**
     * True when AE mode OFF is listed, which manual exposure through disableAutoExposure and
     * setSensitivity relies on.
     */
    public boolean aeManualSupported;
    /**
     * Set and read only through the "camera2-raw-filename" key of set and getParameter; null until
     * set.
     */
    public String rawFilename;
    /**
     * Limits for ISO range. If both are set to zero, no ISO range is supported.
     */
    public int isoMax, isoMin;
    /**
     * Exposure time range in ns.
     */
    public long exposureTimeMax;
    /**
     * Lower end of SENSOR_INFO_EXPOSURE_TIME_RANGE in ns, or 0 when the key is absent; the
     * emulated exposure in createCaptureRequest is clamped to it.
     */
    public long exposureTimeMin;
    /**
     * Values from LENS_INFO_AVAILABLE_APERTURES, left empty when the key is absent.
     */
    public List<Float> apertures;
    /**
     * Largest RAW_SENSOR output size by area, or 0x0 when RAW_SENSOR has no output sizes.
     */
    public Size2 maxRawSize;
    /**
     * Changed through the "camera2-raw-capture" key; each change also sets dirty bit 2.
     */
    public boolean rawCaptureEnabled = false;
    /**
     * Changed through the "camera2-raw-compression" key, without touching dirtyFlags.
     */
    public boolean rawCompressionEnabled = false;
    /**
     * True when the RAW capability is listed in REQUEST_AVAILABLE_CAPABILITIES.
     */
    public boolean rawSupported;

    /**
     * Stored by setRecordingHint and not read anywhere in this class.
     */
    public boolean recordingHint = false;

    /**
     * Creates parameters from the camera characteristics and initializes them to default values.
     */
    public static Camera2Parameters create(Context context, CameraDevice camera, CameraCharacteristics characteristics) throws CameraAccessException {
        // Fills the instance one group at a time: sensor geometry, capabilities, mode lists,
        // sizes, ranges and limits. Defaults for focus, flash and AE come after every list is
        // ready, and OIS and edge mode are written last.
        Camera2Parameters parameters = new Camera2Parameters();
        parameters.context = context;
        // Both template arguments are TEMPLATE_RECORD. createCaptureRequest and flatten later
        // build from getBuilder(TEMPLATE_RECORD).
        parameters.requestBuilder = new CaptureRequestGroup(camera, CameraDevice.TEMPLATE_RECORD, CameraDevice.TEMPLATE_RECORD);
        parameters.characteristics = characteristics;

        // populate default values from characteristics
        Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Only the active array's width and height are kept, so crops and metering areas are laid
        // out from a (0,0) origin.
        parameters.activeArraySize = new Size2(activeRect.width(), activeRect.height());
        // The full pixel array size is only logged and is not stored.
        Size size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        Log.e("Camera2Parameters", "Sensor rect: " + activeRect.width() + "x" +activeRect.height());
        Log.e("Camera2Parameters", "Pixel array: " + size.getWidth() + "x" + size.getHeight());

        // Sensor size in mm, used with focalLength in getHorizontalViewAngle and
        // getVerticalViewAngle.
        parameters.physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);

        // rawSupported becomes true only if the RAW capability appears in the list; duplicates
        // change nothing.
        int caps [] = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        parameters.rawSupported = false;
        for (int x : caps) {
            if (x == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW) {
                parameters.rawSupported = true;
            }
        }
        // Only the first listed focal length is kept, even when the lens lists several.
        parameters.focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0];

        // "off" is added before any AE mode is read, so every camera gets at least one flash mode.
        parameters.flashModes = new ArrayList<>();
        parameters.flashModes.add("off");

        // Each flash-related AE mode adds one string. Plain AE_MODE_ON adds nothing, and
        // AE_MODE_OFF only marks manual exposure as supported.
        parameters.aeManualSupported = false;
        for (int mode : characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)) {
            switch (mode) {
                case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH:
                    parameters.flashModes.add("auto");
                    break;
                case CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                    parameters.flashModes.add("on");
                    break;
                case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                    parameters.flashModes.add("red-eye");
                    break;
                case CameraCharacteristics.CONTROL_AE_MODE_OFF:
                    parameters.aeManualSupported = true;
                    break;
            }
        }
        // Torch is offered only when both "on" and "auto" were found among the AE modes; no other
        // key is read to decide it.
        if (parameters.flashModes.contains("on") && parameters.flashModes.contains("auto")) {
            parameters.flashModes.add("torch");
        }

        // "fixed" is added before the loop, so AF mode OFF shows up as "fixed" on every camera
        // and, with a minimum focus distance, also as "fv-manual".
        parameters.afModes = new ArrayList<>();
        parameters.afModes.add("fixed");
        // AF modes not named in the switch add nothing to afModes.
        for (int mode : characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)) {
            switch (mode) {
                case CameraCharacteristics.CONTROL_AF_MODE_AUTO: parameters.afModes.add("auto");
                    break;
                case CameraCharacteristics.CONTROL_AF_MODE_MACRO: parameters.afModes.add("macro");
                    break;
                case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE: parameters.afModes.add("continuous-picture");
                    break;
                case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO: parameters.afModes.add("continuous-video");
                    break;
                case CameraCharacteristics.CONTROL_AF_MODE_EDOF: parameters.afModes.add("edof");
                    break;
                case CameraCharacteristics.CONTROL_AF_MODE_OFF:
                    // check if manual focus is supported
                    if (characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != null) {
                        // Manual focus is listed only when AF can be switched off and the lens
                        // reports a minimum focus distance to scale against.
                        parameters.afModes.add("fv-manual");
                        parameters.minFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                    }
                    break;
            }
        }
        // Scene modes not named in the switch add nothing. SCENE_MODE_DISABLED becomes "auto", the
        // string setSceneMode maps back to DISABLED.
        parameters.sceneModes = new ArrayList<>();
        for (int m : characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES)) {
            switch (m) {
                case CameraCharacteristics.CONTROL_SCENE_MODE_ACTION: parameters.sceneModes.add("action");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_BARCODE: parameters.sceneModes.add("barcode");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_BEACH: parameters.sceneModes.add("beach");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_CANDLELIGHT: parameters.sceneModes.add("candlelight");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_FIREWORKS: parameters.sceneModes.add("fireworks");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_LANDSCAPE: parameters.sceneModes.add("landscape");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT: parameters.sceneModes.add("night");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT_PORTRAIT: parameters.sceneModes.add("night-portrait");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_PARTY: parameters.sceneModes.add("party");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_PORTRAIT: parameters.sceneModes.add("portrait");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_SNOW: parameters.sceneModes.add("snow");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_SPORTS: parameters.sceneModes.add("sports");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_STEADYPHOTO: parameters.sceneModes.add("steadyphoto");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_SUNSET: parameters.sceneModes.add("sunset");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_THEATRE: parameters.sceneModes.add("theatre");
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED:
                    parameters.sceneModes.add("auto");
                    break;
            }
        }

        // CONTROL_EFFECT_MODE_OFF is listed as "none", which setColorEffect maps back to OFF.
        parameters.effectModes = new ArrayList<>();
        for (int e : characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS)) {
            switch (e) {
                case CameraCharacteristics.CONTROL_EFFECT_MODE_OFF: parameters.effectModes.add("none");
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_AQUA: parameters.effectModes.add("aqua");
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_BLACKBOARD: parameters.effectModes.add("blackboard");
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_MONO: parameters.effectModes.add("mono");
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_NEGATIVE: parameters.effectModes.add("negative");
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_POSTERIZE: parameters.effectModes.add("posterize");
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_SEPIA: parameters.effectModes.add("sepia");
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_SOLARIZE: parameters.effectModes.add("solarize");
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_WHITEBOARD: parameters.effectModes.add("whiteboard");
                    break;
            }
        }

        // Each listed antibanding mode becomes one string, which setAntibanding maps back to the
        // same constant.
        parameters.antibandingModes = new ArrayList<>();
        for (int mode : characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES)) {
            switch (mode) {
                case CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_50HZ: parameters.antibandingModes.add("50hz");
                    break;
                case CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_60HZ: parameters.antibandingModes.add("60hz");
                    break;
                case CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_AUTO: parameters.antibandingModes.add("auto");
                    break;
                case CameraCharacteristics.CONTROL_AE_ANTIBANDING_MODE_OFF: parameters.antibandingModes.add("off");
                    break;
            }
        }

        // White balance modes map to strings in the same way, except OFF, which only sets
        // awbOffSupported.
        parameters.awbModes = new ArrayList<>();
        parameters.awbOffSupported = false;
        for (int mode : characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)) {
            switch (mode) {
                case CameraCharacteristics.CONTROL_AWB_MODE_AUTO: parameters.awbModes.add("auto");
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT: parameters.awbModes.add("cloudy-daylight");
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT: parameters.awbModes.add("daylight");
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT: parameters.awbModes.add("fluorescent");
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT: parameters.awbModes.add("incandescent");
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_OFF:
                    parameters.awbOffSupported = true;
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_SHADE: parameters.awbModes.add("shade");
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_TWILIGHT: parameters.awbModes.add("twilight");
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_WARM_FLUORESCENT: parameters.awbModes.add("warm-fluorescent");
                    break;
            }
        }

        // Every listed thumbnail size is copied, in the order given.
        parameters.thumbnailSizes = new ArrayList<>();
        for (Size s : characteristics.get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES)) {
            parameters.thumbnailSizes.add(CameraUtils.toSize2(s));
        }
        parameters.pictureSizes = new ArrayList<>();
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // JPEG output sizes are both the picture size list and the source of the default picture
        // size.
        Size[] jpegSizes = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG);

        // prepare picture sizes and get largest size
        parameters.pictureSize = new Size2(0,0);
        // Keeps the size with the largest pixel count, and ties keep the earlier entry; 4000x3000
        // (12,000,000) beats 3840x2160 (8,294,400). Every size is added to pictureSizes whatever
        // its area.
        for (Size s : jpegSizes) {
            Size2 d = CameraUtils.toSize2(s);
            if (d.width * d.height > parameters.pictureSize.width * parameters.pictureSize.height) {
                parameters.pictureSize = d;
            }
            parameters.pictureSizes.add(d);
        }

        // prepare preview sizes
        parameters.previewSizes = new ArrayList<>();

        // Preview sizes come from the outputs for SurfaceHolder.
        Size[] previewSizes = streamConfigurationMap.getOutputSizes(SurfaceHolder.class);

        // query the display size (not used for filtering)
        Point screenSize = new Point();
        ((WindowManager) parameters.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);

        // Both bounds must hold, so 1440x1080 is kept while 2048x1152 and the portrait 1080x1920
        // are dropped.
        for (Size s : previewSizes) {
            if (s.getWidth()<=1920 && s.getHeight()<=1080) {
                parameters.previewSizes.add(new Size2(s.getWidth(), s.getHeight()));
            }
        }
        // Add full HD preview size if it does not exist in list
        Size2 fullHD = new Size2(1920, 1080);
        // contains relies on Size2.equals. 1920x1080 is added even when the camera does not list
        // it, so the list is not empty after create.
        if (!parameters.previewSizes.contains(fullHD)) {
            parameters.previewSizes.add(fullHD);
        }
        // debug output preview sizes..
        for (Size2 d : parameters.previewSizes) {
            Log.d("Camera2Parameters", "Preview size: " + d.toString());
        }


        // prepare max raw size
        parameters.maxRawSize = new Size2(0,0);
        // getOutputSizes returns null when RAW_SENSOR is not an output format, and maxRawSize
        // then stays 0x0.
        if (streamConfigurationMap.getOutputSizes(ImageFormat.RAW_SENSOR) != null) {
            // The fields of maxRawSize are overwritten in place, keeping the largest area; ties
            // keep the earlier size.
            for (Size s : streamConfigurationMap.getOutputSizes(ImageFormat.RAW_SENSOR)) {
                if (s.getWidth() * s.getHeight() > parameters.maxRawSize.height * parameters.maxRawSize.width) {
                    parameters.maxRawSize.width = s.getWidth();
                    parameters.maxRawSize.height = s.getHeight();
                }
            }
        }

        // Each range is scaled by 1000, so [15, 30] becomes [15000, 30000]. setPreviewFpsRange
        // divides by 1000 again.
        parameters.fpsRanges = new ArrayList<>();
        for (Range<Integer> r : characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)) {
            int [] fpsRange = new int[2];
            fpsRange[0] = r.getLower()*1000;
            fpsRange[1] = r.getUpper()*1000;
            parameters.fpsRanges.add(fpsRange);
        }

        // exposure compensation
        Range<Integer> compensationRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        parameters.maxExposureCompensation = compensationRange.getUpper();
        parameters.minExposureCompensation = compensationRange.getLower();
        parameters.exposureCompensationStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();

        // On these devices below API 24, exposure compensation is emulated using
        // exposure time and sensitivity.
        if ( (CameraSettings.isModel("nexus 5x") || CameraHelper.isHuaweiNexus6p()) && !AndroidVersion.isAtLeast(Build.VERSION_CODES.N)) {
            // With emulation the range becomes -18..18 in steps of 1/6, so the ends are -3 and +3
            // EV. setExposureCompensation then stores values instead of writing the request key.
            parameters.exposureCompensationEmulated = true;
            parameters.maxExposureCompensation = 18;
            parameters.minExposureCompensation = -18;
            parameters.exposureCompensationStep = 1.f / 6.f;
        }

        // AE and AF region limits are stored. The AWB limit on the next line is read but not kept.
        parameters.maxRegionsAe = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB).intValue();
        parameters.maxRegionsAf = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);


        // Starts false and becomes true only if SIMPLE or FULL appears among the face detect
        // modes.
        parameters.faceDetectSupported = false;
        // Face detection supported?
        for (int x: characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)) {
            if (x == CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE || x == CaptureRequest.STATISTICS_FACE_DETECT_MODE_FULL) {
                parameters.faceDetectSupported = true;
            }
        }

        parameters.maxFaceCount = characteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);

        // With a maximum zoom of 4.0 the list holds 100 through 400, 301 entries one percent
        // apart, and getMaxZoom returns 300.
        parameters.maxZoomPercent = (int)(characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) * 100.f);
        parameters.zoomRatios = new ArrayList<>();
        for (int a = 100; a <= parameters.maxZoomPercent; a++) {
            parameters.zoomRatios.add(a);
        }

        // Stabilization is reported only if MODE_ON appears in the list.
        parameters.videoStabilizationSupported = false;
        for (int stab : characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)) {
            if (stab == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                parameters.videoStabilizationSupported = true;
            }
        }

        // Both limits stay 0 when the sensitivity range key is absent; the "iso-values" parameter
        // then offers only positive values that pass 0..0.
        parameters.isoMax = 0;
        parameters.isoMin = 0;
        Range<Integer> isoRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        if (isoRange != null) {
            parameters.isoMax = isoRange.getUpper();
            parameters.isoMin = isoRange.getLower();
        }

        // Both stay 0 when the exposure time range key is absent, and getMinExposureTime and
        // getMaxExposureTime then return 0.
        parameters.exposureTimeMax = 0;
        parameters.exposureTimeMin = 0;
        Range<Long> exposureTimeRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        if (exposureTimeRange != null) {
            parameters.exposureTimeMax = exposureTimeRange.getUpper();
            parameters.exposureTimeMin = exposureTimeRange.getLower();
        }

        // The list stays empty when the key is absent.
        parameters.apertures = new ArrayList<>();
        float [] availableApertures = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
        if (availableApertures != null) {
            for (float a : availableApertures) {
                parameters.apertures.add(a);
            }
        }

        // Initialize parameters to common values
        parameters.setFocusMode("auto");
        // Order matters here: setFlashMode stores flashMode first, and enableAutoExposure then
        // reapplies that stored mode after switching AE on. "off" is always in flashModes, so flashMode is never
        // left unset by this call.
        parameters.setFlashMode("off");
        parameters.enableAutoExposure();

        // Enable OIS if supported.
        if (characteristics.
                get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION) != null) {
            // OIS is turned on for every builder only when MODE_ON is listed; otherwise the key
            // keeps whatever the templates hold.
            int[] ois = characteristics
                    .get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            boolean hasOis = false;
            for (int i : ois) {
                if (i == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    hasOis = true;
                }
            }

            if (hasOis) {
                parameters.requestBuilder.setForAll(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
            }

        }

        // Use high quality edge enhancement for still captures if supported, otherwise fast.
        if (characteristics.
                get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES) != null) {
            int[] edgeModes = characteristics
                    .get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES);

            // The loop records each edge mode seen, and high quality takes precedence below when
            // both are listed.
            boolean highQualityEdgeSupported = false;
            boolean fastEdgeSupported = false;
            for (int i : edgeModes) {
                if (i == CaptureRequest.EDGE_MODE_HIGH_QUALITY) {
                    highQualityEdgeSupported = true;
                }

                if (i == CaptureRequest.EDGE_MODE_FAST) {
                    fastEdgeSupported = true;
                }
            }
            if (highQualityEdgeSupported) {
                // The edge mode goes only to the still-capture template through setForTemplate; if
                // neither mode is listed, nothing is written.
                parameters.requestBuilder.setForTemplate(CameraDevice.TEMPLATE_STILL_CAPTURE,
                        CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY);
            } else if (fastEdgeSupported) {
                parameters.requestBuilder.setForTemplate(CameraDevice.TEMPLATE_STILL_CAPTURE,
                        CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_FAST);
            }
        }

        // The returned instance has its lists filled, and focus, flash, AE, OIS and edge mode set
        // where supported. previewSize is still null.
        return parameters;
    }

    /**
     * Converts the areas against activeArraySize and writes them as AE regions. The list is first
     * copied into an array of the same size, so toArray fills that array.
     */
    @Override
    public void setMeteringAreas(List<CameraController.FocusArea> focusAreas) {
        CameraController.FocusArea [] areaArray = new CameraController.FocusArea[focusAreas.size()];
        MeteringRectangle [] meteringRectangles = CameraUtils.toMeteringRectangles(focusAreas.toArray(areaArray), activeArraySize);
        requestBuilder.setForAll(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangles);
    }

    /**
     * Returns the list built in create itself, not a copy.
     */
    @Override
    public List<String> getSupportedSceneModes()
    {
        return this.sceneModes;
    }

    /**
     * Records the size and sets dirty bit 1 without writing any request key. The crop region
     * follows the new aspect ratio only on the next setZoom call.
     */
    @Override
    public void setPreviewSize(int width, int height) {
        this.previewSize = new Size2(width, height);
        this.dirtyFlags |= 1;
    }

    /**
     * Only strings found in awbModes are mapped; "off" is never listed there, so it and any
     * unknown string leave the request unchanged.
     */
    @Override
    public void setWhiteBalance(String mode) {
        if (awbModes.contains(mode))
        {
            if (mode.equals("auto"))  requestBuilder.setForAll(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            else if (mode.equals("cloudy-daylight"))  requestBuilder.setForAll(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
            else if (mode.equals("daylight"))  requestBuilder.setForAll(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
            else if (mode.equals("fluorescent"))  requestBuilder.setForAll(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT);
            else if (mode.equals("incandescent"))  requestBuilder.setForAll(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT);
            else if (mode.equals("shade"))  requestBuilder.setForAll(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_SHADE);
            else if (mode.equals("twilight"))  requestBuilder.setForAll(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_TWILIGHT);
            else if (mode.equals("warm-fluorescent"))  requestBuilder.setForAll(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT);
        }
    }

    /**
     * Reports AWB OFF support, which awbModes cannot show.
     */
    public boolean isAwbOffSupported() {
        return awbOffSupported;
    }

    /**
     * Returns null; no video size list is built by this class.
     */
    @Override
    public List<Size2> getSupportedVideoSizes() {
        return null;
    }

    public void setThumbnailQuality(int quality) {

    }

    @Override
    public void enableAutoExposure() {
        // Switch auto exposure back on and restore the current flash mode, whose AE mode then
        // replaces ON. Setting AE on discards any manual exposure or sensitivity set through
        // disableAutoExposure or setSensitivity.
        requestBuilder.setForAll(CaptureRequest.CONTROL_AE_MODE, CameraCharacteristics.CONTROL_AE_MODE_ON);
        setFlashMode(this.flashMode);
    }

    /**
     * Writes only AE mode OFF. Exposure time and sensitivity must come from setExposureTime and
     * setSensitivity, and while AE is OFF, setFlashMode leaves the AE mode alone.
     */
    @Override
    public void disableAutoExposure() {
        requestBuilder.setForAll(CaptureRequest.CONTROL_AE_MODE, CameraCharacteristics.CONTROL_AE_MODE_OFF);
    }

    /**
     * Writes the exposure time in ns to every builder without clamping to the exposure range;
     * createCaptureRequest may still cap a value above 0.1 s.
     */
    @Override
    public void setExposureTime(long exposureTime) {
        Log.e("Camera2Parameters", "setExposureTime(" + exposureTime + ")");
        requestBuilder.setForAll(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
    }

    /**
     * Unlisted modes are ignored and focusMode keeps its previous value. "fixed" and "fv-manual"
     * both write AF mode OFF; a manual distance then comes from setFocusDistance.
     */
    @Override
    public void setFocusMode(String mode) {
        if (this.afModes.contains(mode)) {
            this.focusMode = mode;
            if (mode.equals("auto"))
                requestBuilder.setForAll(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            else if (mode.equals("continuous-picture"))
                requestBuilder.setForAll(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            else if (mode.equals("continuous-video"))
                requestBuilder.setForAll(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            else if (mode.equals("edof"))
                requestBuilder.setForAll(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_EDOF);
            else if (mode.equals("fixed"))
                requestBuilder.setForAll(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            else if (mode.equals("macro"))
                requestBuilder.setForAll(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_MACRO);
            else if (mode.equals("fv-manual"))
                requestBuilder.setForAll(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        }
    }

    /**
     * Gives 0 when face detection is not supported, whatever maxFaceCount holds.
     */
    @Override
    public int getMaxNumDetectedFaces() {
        return this.faceDetectSupported ? this.maxFaceCount : 0;
    }

    /**
     * No range check is made here. With emulation the value only waits in
     * pendingExposureCompensation until createCaptureRequest turns it into an exposure time.
     */
    @Override
    public void setExposureCompensation(int value) {
        if (exposureCompensationEmulated) {
            pendingExposureCompensation = value;
        } else {
            requestBuilder.setForAll(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, value);
        }
    }

    @Override
    public int getMinExposureCompensation() {
        return this.minExposureCompensation;
    }

    /**
     * Only the field changes; no request key is written and the size is not checked against
     * pictureSizes.
     */
    @Override
    public void setPictureSize(int width, int height) {
        pictureSize = new Size2(width, height);
    }

    /**
     * Reads LENS_FOCUS_DISTANCE, clamps it to 0..minFocusDistance and divides by minFocusDistance,
     * the inverse of setFocusDistance. With minFocusDistance 10 and a stored 2.5 the result is
     * 0.25.
     */
    @Override
    public float getFocusDistance() {
        float focusDistance = requestBuilder.get(CaptureRequest.LENS_FOCUS_DISTANCE);
        if (focusDistance > minFocusDistance) {
            focusDistance = minFocusDistance;
        } else if (focusDistance < 0.f) {
            focusDistance = 0.f;
        }
        return (focusDistance - 0.f)/(minFocusDistance - 0.f);
    }

    /**
     * Upper end of the compensation range, either from the camera or 18 with emulation.
     */
    @Override
    public int getMaxExposureCompensation()
    {
        return maxExposureCompensation;
    }

    @Override
    public float getFocalLength() {
        return this.focalLength;
    }

    /**
     * atan2(w, 2f) / π × 360 equals 2·atan(w / 2f) in degrees. A 6.17 mm wide sensor with f = 4.38
     * mm gives atan(0.704) ≈ 35.2°, so about 70.3°.
     */
    @Override
    public float getHorizontalViewAngle() {
        // horizontal angle of view in degrees
        return (float)(Math.atan2(this.physicalSize.getWidth(), 2.f*this.focalLength) / Math.PI * 360.0);
    }

    /**
     * Writes the AE lock to every builder without checking isAutoExposureLockSupported.
     */
    @Override
    public void setAutoExposureLock(boolean lock) {
        requestBuilder.setForAll(CaptureRequest.CONTROL_AE_LOCK, lock);
    }

    public boolean isManualExposureSupported() {
        return this.aeManualSupported;
    }

    /**
     * Entries are in the ×1000 units made by create, such as [15000, 30000].
     */
    @Override
    public List<int[]> getSupportedPreviewFpsRange() {
        return this.fpsRanges;
    }

    @Override
    public List<Integer> getZoomRatios() {
        return zoomRatios;
    }

    @Override
    public List<String> getSupportedWhiteBalance() {
        return this.awbModes;
    }

    /**
     * The cast keeps only the low 8 bits, so 0..100 passes unchanged while 200 would become -56.
     */
    @Override
    public void setJpegQuality(int value) {
        requestBuilder.setForAll(CaptureRequest.JPEG_QUALITY, (byte)value);
    }

    @Override
    public float getExposureCompensationStep() {
        return this.exposureCompensationStep;
    }

    /**
     * The last valid index for setZoom; 301 ratios give 300.
     */
    @Override
    public int getMaxZoom() {
        return zoomRatios.size()-1;
    }

    /**
     * Answers a fixed set of string keys, and unknown keys return null. "iso-values" lists
     * CameraSettings.isoValues filtered to isoMin..isoMax after "auto"; values 100..3200 with a
     * 100..1600 range give "auto,100,200,400,800,1600". With none in range the result is "auto,".
     */
    @Override
    public String getParameter(String key) {
        if (key.equals("iso-values")) {
            int [] values = CameraSettings.isoValues;
            ArrayList<Integer> availableValues = new ArrayList<>();
            for (int i : values) {
                if (i >= isoMin && i <= isoMax) {
                    availableValues.add(i);
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append("auto,");
            for (int r=0; r<availableValues.size(); r++) {
                builder.append(String.valueOf(availableValues.get(r)));
                if (r < availableValues.size()-1) builder.append(",");
            }
            return builder.toString();
        } else if (key.equals("iso")) {
            // Sensitivity is reported only while AE mode is OFF, whether it was switched off by
            // setSensitivity or disableAutoExposure; otherwise the answer is "auto".
            if (requestBuilder.get(CaptureRequest.CONTROL_AE_MODE) == CameraCharacteristics.CONTROL_AE_MODE_OFF) {

                return String.valueOf(requestBuilder.get(CaptureRequest.SENSOR_SENSITIVITY));
            } else {
                return "auto";
            }
        } else if (key.equals("camera2-raw-capture")) {
            // RAW flags come back as "1" or "0", matching the strings set accepts.
            return this.rawCaptureEnabled ? "1" : "0";
        } else if (key.equals("camera2-raw-compression")) {
            return this.rawCompressionEnabled ? "1" : "0";
        } else if (key.equals("camera2-raw-filename")) {
            return this.rawFilename;
        } else if (key.equals("camera2-raw-supported")) {
            return this.rawSupported ? "1" : "0";
        }
        return null;
    }

    /**
     * Only strings in sceneModes are mapped; "auto" becomes SCENE_MODE_DISABLED, and unlisted
     * strings leave the request unchanged.
     */
    @Override
    public void setSceneMode(String mode) {
        if (sceneModes.contains(mode))
        {
            if (mode.equals("action"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_ACTION);
            else if (mode.equals("auto"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_DISABLED);
            else if (mode.equals("barcode"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_BARCODE);
            else if (mode.equals("beach"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_BEACH);
            else if (mode.equals("candlelight"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT);
            else if (mode.equals("fireworks"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS);
            else if (mode.equals("landscape"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE);
            else if (mode.equals("night"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_NIGHT);
            else if (mode.equals("night-portrait"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT);
            else if (mode.equals("party"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_PARTY);
            else if (mode.equals("portrait"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT);
            else if (mode.equals("snow"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_SNOW);
            else if (mode.equals("sports"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_SPORTS);
            else if (mode.equals("steadyphoto"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO);
            else if (mode.equals("sunset"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_SUNSET);
            else if (mode.equals("theatre"))  requestBuilder.setForAll(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_THEATRE);
        }
    }

    /**
     * An index outside zoomRatios returns early, with zoomIndex and the crop region unchanged.
     * previewSize must be set first, since its aspect ratio shapes the crop.
     */
    @Override
    public void setZoom(int index) {
        if (index >= zoomRatios.size() || index < 0) return;

        zoomIndex = index;

        // Crop region is centered in the active array with the preview aspect ratio.
        Rect cropRegion;
        int cw,ch;
        // The base box has the preview's aspect ratio and fills the active array in one direction.
        // A preview wider than the array uses the full width, and a narrower one uses the full
        // height.
        if (previewSize.getAspectRatio() > activeArraySize.getAspectRatio())
        {
            cw = activeArraySize.width;
            ch = (int)(cw / previewSize.getAspectRatio());
        } else
        {
            ch = activeArraySize.height;
            cw = (int)(ch * previewSize.getAspectRatio());
        }
        // Placeholder rect; its bounds are set once the zoomed box is known.
        cropRegion = new Rect(0,0, 0, 0);

        // At index 0 the ratio is 100 and zr is 1, so the crop is the base box centered; a
        // 4000x2250 box on a 4000x3000 array gives (0, 375, 4000, 2625).
        int zoom = zoomRatios.get(zoomIndex);
        float zr = zoom / 100.f;

        // The box is shrunk by the zoom factor and centered in the active array. With cw 4000, ch
        // 2250 and zoom 200 on a 4000x3000 array, zr = 2, giving 2000x1125 at offset (1000,
        // 937.5). The crop rect is then (1000, 937, 3000, 2062) after truncation.
        float cwa = (float)cw / zr;
        float cha = (float)ch / zr;
        float cxa = ((float)activeArraySize.width-cwa)/2.f;
        float cya = ((float)activeArraySize.height-cha)/2.f;
        cropRegion.set((int)cxa, (int)cya, (int)(cxa+cwa), (int)(cya+cha));
        requestBuilder.setForAll(CaptureRequest.SCALER_CROP_REGION, cropRegion);
    }

    /**
     * True only when the maximum digital zoom goes beyond 100 percent.
     */
    @Override
    public boolean isZoomSupported() {
        return this.maxZoomPercent > 100;
    }

    /**
     * Clamps the input to 0..1 and scales it by minFocusDistance; 0.25 with a minimum focus
     * distance of 10 writes 2.5, and 0 writes 0. The AF mode is not changed here, so
     * setFocusMode("fv-manual") is needed as well.
     */
    @Override
    public void setFocusDistance(float distance) {
        if (distance > 1.f) distance = 1.f;
        else if (distance < 0.f) distance = 0.f;

        float focusDistance = distance * minFocusDistance;
        requestBuilder.setForAll(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
    }

    /**
     * Writes ON or OFF to every builder without checking videoStabilizationSupported.
     */
    @Override
    public void setVideoStabilization(boolean enable) {
        requestBuilder.setForAll(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, (enable ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON : CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF));
    }

    @Override
    public void setFocusAreas(List<CameraController.FocusArea> focusAreas) {
		// The list must hold at least one area, since its first entry is read for the log line.
		// The areas are then converted against activeArraySize and written as AF regions.
		CameraController.FocusArea [] areaArray = new CameraController.FocusArea[focusAreas.size()];
        Log.e("Camera2Parameters", focusAreas.get(0).area.toShortString());
        MeteringRectangle [] meteringRectangles = CameraUtils.toMeteringRectangles(focusAreas.toArray(areaArray), activeArraySize);

        requestBuilder.setForAll(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangles);
    }

    @Override
    public void setFlashMode(String mode) {
        // Unlisted modes are ignored, and flashMode keeps its previous value. The stored value is
        // what enableAutoExposure and createCaptureRequest reapply.
        if (flashModes.contains(mode)) {
            flashMode = mode;
            // Only torch drives the flash directly; all other modes keep FLASH_MODE off, and "on",
            // "red-eye" and "auto" fire the flash through their AE mode.
            int aeMode = CaptureRequest.CONTROL_AE_MODE_ON;
            if ( mode.equals("off")) {
                requestBuilder.setForAll(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            } else if (mode.equals("on")) {
                requestBuilder.setForAll(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                aeMode = CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
            } else if (mode.equals("red-eye")) {
                requestBuilder.setForAll(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                aeMode = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
            } else if (mode.equals("torch")) {
                // Torch leaves aeMode at plain ON. Camera2 uses FLASH_MODE only when the AE mode
                // is ON or OFF, not one of the flash AE modes.
                requestBuilder.setForAll(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else if (mode.equals("auto")) {
                requestBuilder.setForAll(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                aeMode = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
            }
            // A manual exposure (AE off) stays manual; enableAutoExposure reapplies the flash mode.
            if (!Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_OFF).equals(requestBuilder.get(CaptureRequest.CONTROL_AE_MODE))) {
                requestBuilder.setForAll(CaptureRequest.CONTROL_AE_MODE, aeMode);
            }
        }
    }

    /**
     * The list built in create; "torch" appears only when both "on" and "auto" are present.
     */
    @Override
    public List<String> getSupportedFlashModes() {
        return this.flashModes;
    }

    @Override
    public Size2 getPreviewSize() {
        return previewSize;
    }

    /**
     * This returns a capture request containing current parameter/surface settings.
     */
    public CaptureRequest createCaptureRequest(List<Surface> targets) {
        // The surfaces are copied once, so the same set that is added is removed again after
        // building.
        Surface[] targetArray = targets.toArray(new Surface[targets.size()]);
        CaptureRequest request;

        /*** Handle surface configuration ***/
        synchronized (lock)
        {
            // Every surface is added to every builder under lock. They are removed after the
            // build, so targets do not pile up across calls.
            for (Surface surface : targetArray) {
                for (CaptureRequestGroup.CaptureRequestEntry e : requestBuilder.entries) {
                    e.builder.addTarget(surface);
                }
            }
            // Lens shading map output is switched on for the still-capture template on each call,
            // and it is not undone afterwards.
            requestBuilder.setForTemplate(CameraDevice.TEMPLATE_STILL_CAPTURE,
                    CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE,
                    CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE_ON);

            /* Limit a manually set exposure time longer than 0.1 s for this request; it is restored below */
            long previousExposure = -1;
            // Each saved value keeps -1 when its step does not run, and the restore steps below
            // skip those.
            int previousSensitivity = -1;
            int previousAeMode = -1;
            int previousControlMode = -1;
            // A manual exposure above 100,000,000 ns is capped only when CameraUtils.hasFlag(0, 1)
            // is false; a 500,000,000 ns exposure goes out as 100,000,000, and 500,000,000 is
            // saved for restoring.
            if (requestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME) != null
                    && !CameraUtils.hasFlag(0, 1) && requestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME) > 100000000L) {
                previousExposure = requestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME).
                        longValue();
                requestBuilder.setForAll(CaptureRequest.SENSOR_EXPOSURE_TIME, 100000000L);
            }

            // This step needs hasFlag(0, 1) to be true and the cap above needs it false, so at
            // most one of them sets previousExposure. The exposure time, sensitivity, AE mode and
            // control mode must already hold values, since they are unboxed here.
            if (exposureCompensationEmulated && pendingExposureCompensation != 0 && CameraUtils.hasFlag(0, 1)) {
                previousExposure = requestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME).
                        longValue();
                previousSensitivity = requestBuilder.get(CaptureRequest.SENSOR_SENSITIVITY).intValue();
                previousAeMode = requestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
                previousControlMode = requestBuilder.get(CaptureRequest.CONTROL_MODE);
                // The pending value becomes a power of two: 6 × 1/6 = 1 doubles lastExposureTime,
                // so 10,000,000 ns becomes 20,000,000. -12 gives -2, a quarter, or 2,500,000. The
                // result is then clamped to the exposure time range.
                float power = pendingExposureCompensation * exposureCompensationStep;
                double newExposureTime = (lastExposureTime * Math.pow(2.0, power));
                if (newExposureTime > exposureTimeMax) {
                    newExposureTime = exposureTimeMax;
                } else if (newExposureTime < exposureTimeMin) {
                    newExposureTime = exposureTimeMin;
                }
                // AE and the 3A control mode are switched off for the still-capture template so
                // the computed exposure and lastSensitivity are used as given.
                requestBuilder.setForTemplate(CameraDevice.TEMPLATE_STILL_CAPTURE, CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                requestBuilder.setForTemplate(CameraDevice.TEMPLATE_STILL_CAPTURE, CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_OFF);
                requestBuilder.setForTemplate(CameraDevice.TEMPLATE_STILL_CAPTURE, CaptureRequest.SENSOR_EXPOSURE_TIME, (long)newExposureTime);
                requestBuilder.setForTemplate(CameraDevice.TEMPLATE_STILL_CAPTURE, CaptureRequest.SENSOR_SENSITIVITY, lastSensitivity);
            }

            if (CameraUtils.hasFlag(0, 1)) {
                request = requestBuilder.getBuilder(CameraDevice.TEMPLATE_RECORD).build();
            } else {
                request = requestBuilder.getBuilder(CameraDevice.TEMPLATE_RECORD).build();
            }

            // remove targets again
            for (Surface surface : targetArray) {
                for (CaptureRequestGroup.CaptureRequestEntry e : requestBuilder.entries) {
                    e.builder.removeTarget(surface);
                }
            }

            // The AF trigger is reset after the build, so a trigger set before this call goes out
            // in this one request and is not repeated.
            requestBuilder.setForAll(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

            // restore the values that were changed for this request
            if (previousExposure != -1) {
                requestBuilder.setForAll(CaptureRequest.SENSOR_EXPOSURE_TIME, previousExposure);
            }
            if (previousSensitivity != -1) {
                requestBuilder.setForAll(CaptureRequest.SENSOR_SENSITIVITY, previousSensitivity);
            }

            if (previousAeMode != -1) {
                requestBuilder.setForAll(CaptureRequest.CONTROL_AE_MODE, previousAeMode);
            }
            if (previousControlMode != -1) {
                requestBuilder.setForAll(CaptureRequest.CONTROL_MODE, previousControlMode);
            }

            // Restore the flash mode.
            if (CameraUtils.hasFlag(0, 1)) {
                setFlashMode(this.flashMode);
            }

            // Every dirty bit is cleared on each call, including the preview size and RAW capture
            // bits.
            dirtyFlags = 0;
        }
        return request;
    }

    /**
     * The list built in create, with the strings setAntibanding accepts.
     */
    @Override
    public List<String> getSupportedAntibanding() {
        return this.antibandingModes;
    }

    @Override
    public int getMaxNumFocusAreas() {
        return this.maxRegionsAf;
    }

    /**
     * True only when every bit of flag is set: with dirtyFlags 1, isDirty(1) is true and
     * isDirty(3) is false. isDirty(0) is always true.
     */
    public boolean isDirty(int flag)
    {
        return (dirtyFlags & flag) == flag;
    }

    /**
     * Only strings in antibandingModes are mapped; others leave the request unchanged.
     */
    @Override
    public void setAntibanding(String mode) {
        if (antibandingModes.contains(mode))
        {
            if (mode.equals("off")) requestBuilder.setForAll(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_OFF);
            else if (mode.equals("50hz")) requestBuilder.setForAll(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
            else if (mode.equals("60hz")) requestBuilder.setForAll(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_60HZ);
            else if (mode.equals("auto")) requestBuilder.setForAll(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO);
        }
    }

    /**
     * Set ISO sensitivity to sensitivity, if sensitivity > 0. Otherwise, set it to auto.
     *
     * @param sensitivity
     *            - if > 0, this sets the ISO sensitivity directly.
     *            - otherwise, this will reset ISO mode to auto.
     */
    public void setSensitivity(int sensitivity) {
        // A positive value turns AE off on every builder and sets the sensitivity. Zero or below
        // goes through enableAutoExposure, which switches AE back on and reapplies the flash mode.
        if (sensitivity > 0) {
            // No check against isoMin and isoMax is made; the value goes to every builder as
            // given.
            Log.e("Camera2Parameters",  "setSensitivity(" + sensitivity + ")");
            requestBuilder.setForAll(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            requestBuilder.setForAll(CaptureRequest.SENSOR_SENSITIVITY, sensitivity);
        } else {
            enableAutoExposure();
        }
    }

    @Override
    public long getMinExposureTime() {
        return this.exposureTimeMin;
    }

    @Override
    public void setAutoWhiteBalanceLock(boolean lock) {
        requestBuilder.setForAll(CaptureRequest.CONTROL_AWB_LOCK, lock);
    }

    @Override
    public List<String> getSupportedColorEffects() {
        return effectModes;
    }

    /**
     * "iso" with "auto" passes -1 to setSensitivity, which switches auto exposure back on. Any
     * other value is parsed with Integer.valueOf, so a non-number throws NumberFormatException and
     * "0" also means auto. Unknown keys are ignored.
     */
    @Override
    public void set(String key, String value) {
        if (key.equals("iso")) {
            if (value.equals("auto")) {

                setSensitivity(-1);
            } else {
                setSensitivity(Integer.valueOf(value));
            }
        } else if (key.equals("camera2-raw-capture")) {
            this.rawCaptureEnabled = value.equals("1");
            // Only a RAW capture change marks bit 2; compression and filename changes leave
            // dirtyFlags alone.
            this.dirtyFlags |= 2;
        } else if (key.equals("camera2-raw-compression")) {
            this.rawCompressionEnabled = value.equals("1");
        } else if (key.equals("camera2-raw-filename")) {
            this.rawFilename = value;
        }
    }

    @Override
    public boolean isVideoStabilizationSupported() {
        return this.videoStabilizationSupported;
    }

    @Override
    public void setColorEffect(String mode) {
        if (effectModes.contains(mode))
        {
            if (mode.equals("none")) requestBuilder.setForAll(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_OFF);
            else if (mode.equals("aqua")) requestBuilder.setForAll(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_AQUA);
            else if (mode.equals("blackboard")) requestBuilder.setForAll(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_BLACKBOARD);
            else if (mode.equals("mono")) requestBuilder.setForAll(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_MONO);
            else if (mode.equals("negative")) requestBuilder.setForAll(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_NEGATIVE);
            else if (mode.equals("posterize")) requestBuilder.setForAll(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_POSTERIZE);
            else if (mode.equals("sepia")) requestBuilder.setForAll(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_SEPIA);
            else if (mode.equals("solarize")) requestBuilder.setForAll(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_SOLARIZE);
            else if (mode.equals("whiteboard")) requestBuilder.setForAll(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_WHITEBOARD);
        }
    }

    @Override
    public void setRecordingHint(boolean recordingHint) {
        this.recordingHint = recordingHint;
    }

    /**
     * Unknown keys, including "camera2-raw-filename", return 0.
     */
    @Override
    public int getInt(String key) {
        if (key.equals("camera2-raw-capture")) {
            return rawCaptureEnabled ? 1 : 0;
        } else if (key.equals("camera2-raw-compression")) {
            return rawCompressionEnabled ? 1 : 0;
        } else if (key.equals("camera2-raw-supported")) {
            return rawSupported ? 1 : 0;
        }
        return 0;
    }

    /**
     * The AE region limit from create.
     */
    @Override
    public int getMaxNumMeteringAreas() {
        return this.maxRegionsAe;
    }

    @Override
    public List<Size2> getSupportedPictureSizes() {
        return this.pictureSizes;
    }

    /**
     * Builds a request from the TEMPLATE_RECORD builder and writes "name=value;" for each of its
     * keys, followed by every camera characteristic. Each entry ends with a semicolon, the last
     * one included.
     */
    public String flatten() {
        StringBuilder builder = new StringBuilder();
        // Print current request settings and camera characteristics
        {
            CaptureRequest persistent = requestBuilder.getBuilder(CameraDevice.TEMPLATE_RECORD).build();
            ArrayList<CharacteristicEntry> entrySet = new ArrayList<>();
            for (CaptureRequest.Key k : persistent.getKeys()) {
                final CaptureRequest.Key key = k;
                // An anonymous subclass with an instance initializer copies the key's name and
                // value. CharacteristicEntry is an inner class, so each entry holds a reference to
                // this instance.
                CharacteristicEntry entry = new CharacteristicEntry() {
                    {
                        this.name = key.getName();
                        this.value = persistent.get(key);
                    }
                };
                entrySet.add(entry);
            }
            for (CameraCharacteristics.Key k : characteristics.getKeys()) {
                final CameraCharacteristics.Key key = k;
                CharacteristicEntry entry = new CharacteristicEntry() {
                    {
                        this.name = key.getName();
                        this.value = characteristics.get(key);
                    }
                };

                entrySet.add(entry);
            }

            for (CharacteristicEntry e : entrySet) {
                builder.append(e.name);
                builder.append('=');
                // Primitive arrays are boxed element by element so CameraUtils.arrayToString can
                // print them.
                if (e.value instanceof int[]) {
                    int[] val = (int[])e.value;
                    Integer [] t = new Integer[val.length];
                    for (int a= 0; a < val.length; a++) {
                        t[a] = new Integer(val[a]);
                    }
                    builder.append(CameraUtils.arrayToString(t));
                } else if (e.value instanceof float[]) {
                    float[] val = (float[])e.value;
                    Float [] t = new Float[val.length];
                    for (int a= 0; a < val.length; a++) {
                        t[a] = new Float(val[a]);
                    }
                    builder.append(CameraUtils.arrayToString(t));
                } else if (e.value instanceof Object[]) {
                    builder.append('[');
                    Object [] val = (Object[])e.value;
                    for (int a=0; a<val.length;a++) {
                        builder.append(val[a]);
                        if (a < val.length - 1) {
                            builder.append(',');
                        }
                    }
                    builder.append(']');
                } else if (e.value instanceof StreamConfigurationMap) {
                    builder.append('[');
                    StreamConfigurationMap m = (StreamConfigurationMap)e.value;
                    builder.append("highSpeedVideoFpsRanges=");
                    Range<Integer>[] highSpeedFpsRanges = m.getHighSpeedVideoFpsRanges();
                    builder.append('[');
                    for (int a = 0; a < highSpeedFpsRanges.length; a++) {
                        builder.append('(');
                        builder.append(highSpeedFpsRanges[a].getLower());
                        builder.append(", ");
                        builder.append(highSpeedFpsRanges[a].getUpper());
                        builder.append(')');
                        if (a < highSpeedFpsRanges.length - 1) {
                            builder.append(", ");
                        }
                    }
                    builder.append(']');
                    builder.append(", ");
                    builder.append("highSpeedVideoSizes=");
                    builder.append(CameraUtils.sizesToString(m.getHighSpeedVideoSizes()));
                    builder.append(", ");
                    builder.append("outputFormats=");
                    builder.append('[');
                    for (int a = 0; a < m.getOutputFormats().length; a++) {
                        builder.append('(');
                        Size [] sizes = m.getOutputSizes(m.getOutputFormats()[a]);
                        builder.append(m.getOutputFormats()[a]);
                        builder.append(": ");
                        builder.append(CameraUtils.sizesToString(sizes));
                        builder.append(')');
                        if (a < m.getOutputFormats().length-1) {
                            builder.append(", ");
                        }
                    }
                    builder.append(']');
                    builder.append(']');
                } else if (e.value != null) {
                    builder.append(e.value.toString());
                } else {
                    builder.append("null");
                }
                builder.append(';');
            }

        }
        return builder.toString();
    }

    /**
     * Returns the index, not the percentage; zoomRatios.get(getZoom()) gives the percent.
     */
    @Override
    public int getZoom() {
        return this.zoomIndex;
    }

    /**
     * Upper end of SENSOR_INFO_EXPOSURE_TIME_RANGE in ns, or 0 when the key is absent.
     */
    @Override
    public long getMaxExposureTime() {
        return this.exposureTimeMax;
    }

    /**
     * Only a value of exactly 1 enables an option; any other number disables it. Unknown keys are
     * ignored.
     */
    @Override
    public void setInt(String key, int value) {
        if (key.equals("camera2-raw-capture")) {
            this.rawCaptureEnabled = value==1;
            this.dirtyFlags |= 2;
        } else if (key.equals("camera2-raw-compression")) {
            this.rawCompressionEnabled = value == 1;
        }
    }

    /**
     * Includes "fixed" and, when supported, "fv-manual".
     */
    @Override
    public List<String> getSupportedFocusModes() {
        return this.afModes;
    }

    /**
     * Sizes up to 1920x1080 plus 1920x1080 itself.
     */
    @Override
    public List<Size2> getSupportedPreviewSizes() {
        return this.previewSizes;
    }

    /**
     * Undoes the ×1000 scaling of fpsRanges with integer division, so (15000, 30000) becomes
     * Range(15, 30) and 29970 becomes 29. android.util.Range throws IllegalArgumentException when
     * min exceeds max.
     */
    @Override
    public void setPreviewFpsRange(int min, int max) {
        requestBuilder.setForAll(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>
                (min/1000, max/1000));
    }

    /**
     * Camera2 takes the format from each output surface, so there is nothing to set here.
     */
    @Override
    public void setPreviewFormat(int format) {
    }

    /**
     * Same formula as the horizontal angle, but using the sensor height.
     */
    @Override
    public float getVerticalViewAngle() {
        // vertical angle of view in degrees
        return (float)(Math.atan2(this.physicalSize.getHeight(), 2.f*this.focalLength) / Math.PI * 360.0);
    }

    /**
     * Returns null only if setFlashMode never accepted a mode; create sets "off".
     */
    @Override
    public String getFlashMode() {
        return this.flashMode;
    }

    /**
     * Boolean.TRUE.equals turns a missing key into false.
     */
    @Override
    public boolean isAutoWhiteBalanceLockSupported() {
        return Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE));
    }

    @Override
    public boolean isAutoExposureLockSupported() {
        return Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE));
    }

    /**
     * With emulation, returns the pending value rather than the request key, so it matches what
     * setExposureCompensation was given.
     */
    @Override
    public int getExposureCompensation() {
        if (exposureCompensationEmulated) {
            return pendingExposureCompensation;
        }
        return requestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
    }

    /**
     * Writes ON or OFF to every builder without checking whether OIS is listed.
     */
    @Override
    public void setOpticalImageStabilization(boolean enable) {
        requestBuilder.setForAll(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, (enable ? CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON : CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF));
    }

    /**
     * The largest of the preview sizes, which are capped at 1920x1080.
     */
    @Override
    public Size2 getPreferredPreviewSize() {
        Size2 preferred = null;
        // Ties keep the earlier size. After create the list holds at least 1920x1080, so the
        // result is not null unless previewSizes is replaced.
        for (Size2 size : previewSizes) {
            if (preferred == null || size.width * size.height > preferred.width * preferred.height) {
                preferred = size;
            }
        }
        return preferred;
    }

    /**
     * Name and value pair collected by flatten for one request key or camera characteristic.
     */
    public class CharacteristicEntry {
        public String name;
        public Object value;
    }
}
