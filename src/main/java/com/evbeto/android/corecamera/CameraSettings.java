/*
 * Tracks one camera's user-facing settings. It works out at construction what the device's
 * parameters support and writes each choice into the camera by reading CameraParameters, changing
 * them and setting them back. The constructor has a fixed order: it builds a shutter speed table
 * from a reported exposure range or else loads a matching model data asset, registers for
 * preference changes, probes the ISO, metering and stabilization keys, and then restores stored
 * values from cameraPrefs. Most setters check support, write the parameters and only then update
 * their fields, and savePreferences writes those fields back. The camera, context, preview fps
 * bounds and size caches are static, so every static helper uses whatever the most recent
 * constructor stored.
 */
package com.evbeto.android.corecamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.DocumentResolver;

import app.camera.CameraController;
import app.camera.CameraHelper;
import app.camera.CameraParameters;
import app.camera.ManualFocus;
import app.camera.ParameterAccess;
import app.camera.ManualExposure;
import app.camera.Size2;
import app.camera.VersionChecker;

import app.saf.DocumentFile;
import app.saf.MediaStoreFile;
import app.saf.NativeFile;

import com.evbeto.android.corecamera.internal.CommandSequence;
import com.evbeto.android.corecamera.structures.Aperture;
import com.evbeto.android.corecamera.structures.ApertureTable;
import com.evbeto.android.corecamera.structures.ExposureTime;
import com.evbeto.android.corecamera.structures.ExposureTimeTable;
import com.evbeto.android.corecamera.structures.Range;

import device.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Registered with the default preferences in the constructor, so onSharedPreferenceChanged applies
 * image_resolution and antibanding edits to the camera as soon as they are stored.
 */
public class CameraSettings implements SharedPreferences.OnSharedPreferenceChangeListener
{

	/**
	 * Indexed by the contrast value when contrastMode is 1. contrastMin and contrastMax are fixed
	 * at 0 and 4 in that mode, so they match this array's five entries.
	 */
	public static final String[] nvContrastValues=new String[]{"lowest","low","normal","high","highest"};
	
	/**
	 * Indexed by the contrast value when contrastMode is 2, with the same 0 to 4 bounds as the
	 * other named table.
	 */
	public static final String[] motContrastValues=new String[]{"lowest","low","normal","high","highest"};

	/**
	 * Stabilization keys probed by the constructor, each mapped to a stabilizationType;
	 * setImageStabilization writes back to the key its type selects.
	 */
	private static final String PARAM_OIS_MODE_K = "ois-mode";
	private static final String PARAM_PAS_K = "pantech-antishake";
	private static final String PARAM_AS_KA = "anti-shaking";
	private static final String PARAM_AS_K = "anti-shake";
	private static final String PARAM_NIS_K = "nv-image-stabilization";
	private static final String PARAM_MIS_MODE_K = "mot-image-stabilization-mode";
	private static final String PARAM_MIS_K = "mot-image-stabilization";
	private static final String PARAM_IS_K = "image-stabilization";

    /**
     * Set by setAwbLock and setAeLock only when the lock is supported and written; focusLocked is
     * set on every setFocusLock call.
     */
    public boolean awbLocked;
    public boolean aeLocked;
    public boolean focusLocked;

	/**
	 * -1 means there is no focus mode to restore. setFocusLock stores the previous mode here only
	 * after fixed focus was written without an exception in video mode.
	 */
	public int focusModeBeforeFixed = -1;

    /**
     * The only explicit ISO values setIso writes; any other positive value is stored in iso but
     * writes no ISO key.
     */
    public static final int[] isoValues = {50,100,200,400,800,1600,3200,6400,10000};

    /**
     * Shared by all instances, restored from and saved under the camera-prefixed default_aperture
     * key.
     */
    public static double defaultAperture = 0;
	
	/**
	 * Overwritten on each isAwbLockSupported call, so it only reflects the last check.
	 */
	public static boolean awbLockSupported = false;
	
	/**
	 * Overwritten on each isAeLockSupported call, like the white balance flag above.
	 */
	public static boolean aeLockSupported = false;

	public boolean imageStabilizationEnabled;

	/**
	 * Sorted ascending by the constructor and null when no ISO list key was found, so getMinIso,
	 * getMaxIso and setIso check for null first.
	 */
	public List<Integer> supportedIsos;

	/**
	 * Holds the last value setExposureTime wrote; savePreferences stores its seconds and parameter
	 * value when it is not null.
	 */
	public ExposureTime exposureTime;

	/**
	 * Static bounds that setPreviewFps checks against. The constructor replaces the 30 and 15
	 * defaults with values taken from the camera's fps ranges.
	 */
	public static float maxPreviewFps = 30;

	public static float minPreviewFps = 15;

    /**
     * Read through getEvStep, which returns 0.5 when this is 0.
     */
    public float evStep;

	public SharedPreferences cameraPrefs;

	/**
	 * 0 matrix, 1 center, 2 spot, 3 stored only; see setMeteringMode.
	 */
	public int meteringMode;

	/**
	 * -1 means auto. Holds the requested value even when setIso wrote a nearer supported one.
	 */
	public int iso;

	/**
	 * An EV index that must stay within getEvLowerBound to getEvUpperBound once the burst spread
	 * is added; see applyExposureCompensation.
	 */
	public int ev;

	/**
	 * zoomRatios entry at zoomIndex divided by 100, for example 150 gives 1.5.
	 */
	public float zoomRatio = 1.0f;

	/**
	 * Mode code listed above setExposureMode; it changes only when the requested mode is
	 * supported.
	 */
	public int exposureMode;

	/**
	 * Flash code listed above isFlashModeSupported.
	 */
	public int flashMode;

	public String whiteBalance = "auto";

	/**
	 * 1, 3, 5 or 7. Restored with burstStopIndex still 0, which is then checked against this
	 * count.
	 */
	public int burstShots;

	/**
	 * EV steps between burst shots. The outer shots reach ev plus or minus (burstShots - 1) / 2
	 * times this value.
	 */
	public int burstStopIndex;

	/**
	 * Set when the camera reports an exposure range or model data enables mode-s, and checked by
	 * setExposureMode for mode 5.
	 */
	public boolean shutterModeEnabled;

	public boolean apertureModeEnabled;

	public boolean manualModeEnabled;

	/**
	 * Read from the exposure_time preference, default 1000, only when the restored exposure mode
	 * is neither 5 nor 7.
	 */
	public int exposureTimeValue;

	/**
	 * The sharpness, saturation and contrast bounds come from the camera's min and max keys,
	 * falling back to 0 and 4; the defaults come from the current value, falling back to 2.
	 */
	public int sharpnessMin;
	
	public int sharpnessMax;

	public int currentSharpness;

	public int defaultSharpness;
	
	public int saturationMin;
	
	public int saturationMax;

	public int currentSaturation;

	public int defaultSaturation;
	
	public int contrastMin;
	
	public int contrastMax;

	public int currentContrast;

	public int defaultContrast;
	
	/**
	 * Chooses where setMeteringMode writes: 0 auto-exposure, 1 metering, 2 meter-mode, 3 metering
	 * areas through faceDetectionController. 0 is also chosen when no key and no metering areas
	 * exist.
	 */
	public int meteringType;

	/**
	 * The -4 and 4 initial values are replaced by the camera's range early in the constructor,
	 * before isSamsungN900Ev reads them.
	 */
	public int minExposureCompensation = -4;

	public int maxExposureCompensation = 4;

	/**
	 * The getters return -4 and 4 in place of a 0 bound, so a camera range ending at 0 is widened.
	 */
	public int evLowerBound;

	public int evUpperBound;

	/**
	 * 0 numeric contrast key, 1 nv-contrast, 2 mot-contrast, in that probe order.
	 */
	public int contrastMode;

	/**
	 * Key choice for setIso from detectIsoType; -1 falls to the plain iso key.
	 */
	public int isoType;

	/**
	 * 0 plain numbers, 1 entries prefixed ISO, 2 entries prefixed iso-. Set by the last prefixed
	 * entry parsed, and setIso writes prefixed values to the iso key.
	 */
	public int isoFormat;

	public SharedPreferences defaultPrefs;

	public int focusMode;

	/**
	 * Set by the model data zoom element; isZoomLensMoving only polls the lens status when it is
	 * true.
	 */
	public boolean opticalZoom;

	/**
	 * Command sequences from the model data zoom element, null when the file has no such
	 * attribute.
	 */
	public CommandSequence zoomInCommands;
	
	public CommandSequence zoomOutCommands;
	
	public CommandSequence zoomStopCommands;

	/**
	 * Detected stabilization style: 0 to 6 and 8 are parameter keys, 7 is video and optical
	 * stabilization through faceDetectionController, 9 is a model match, -1 is none.
	 */
	public int stabilizationType;

	public boolean burstMode;

	/**
	 * Receives faces forwarded by faceDetectionController.listener, so reassigning this field
	 * takes effect at once; setFocusMode passes null when leaving face mode.
	 */
	public FaceDetectionController.FaceListener facesListener;

	public FaceDetectionController faceDetectionController = null;
	
	/**
	 * Copied from the parameters once in the constructor; setZoomRatio refuses to act without it.
	 */
	public boolean zoomSupported;
	
	/**
	 * Ratios in hundredths, for example 100 for 1x and 200 for 2x. Empty when the camera gives no
	 * list.
	 */
	public List<Integer> zoomRatios;
	
	public int zoomIndex = 0;
	
	/**
	 * Largest usable zoom ratio as a plain factor, for example 400 in the list gives 4.0; stays 0
	 * without a ratio list.
	 */
	public float maxZoomRatio = 0f;
	
	/**
	 * Applied to the parameters when the exposure mode returns to 0.
	 */
	public CommandSequence programModeCommands;
	
	/**
	 * Used by setExposureTime on cameras without ManualExposure, with the shutter speed passed as
	 * the ss argument.
	 */
	public CommandSequence shutterModeCommands;
	
	/**
	 * Maps a zoom value from the model data to its maximum aperture. A later element with the same
	 * zoom replaces an earlier one.
	 */
	public Map<Integer, Double> zoomApertures;
	
	/**
	 * Manual focus from the model data: setManualFocusPosition scales its fraction into
	 * manualFocusRange and passes it to these commands as fp.
	 */
	public CommandSequence manualFocusCommands;
	
	public Range<Float> manualFocusRange;
	
	public boolean manualFocusEnabled;
	
	public float manualFocusValue;

	/**
	 * Changes which flash modes isFlashModeSupported accepts, which continuous focus setFocusMode
	 * prefers and whether setFocusLock changes the focus mode.
	 */
	public boolean videoMode = false;

    /**
     * 0 no effect, 1 mono; see setColorChannels.
     */
    public int colorChannels;

	/**
	 * Static, so the newest constructor's context and camera serve every instance and every static
	 * method.
	 */
	public static Context appContext;

	public static CameraController camera;

	public boolean tapToShootEnabled = false;

	/**
	 * -1 when no touch position was ever saved; savePreferences writes both without a camera
	 * prefix.
	 */
	public int touchFocusX;

	public int touchFocusY;

	/**
	 * Which ISO list key the constructor found: 0 iso-values, 1 mot-picture-iso-values, 2
	 * nv-picture-iso-values, 3 iso-mode-values, 4 iso-speed-values, -1 none.
	 */
	public int isoKeyIndex;

    /**
     * Shared caches cleared by the constructor and by finalize, so the next getter call reads the
     * camera again.
     */
    public static List<Size2> pictureSizesCache = null;
    public static List<Size2> liveViewSizesCache = null;

    /**
     * The listeners start as no-ops so setters can call them without null checks; callers replace
     * them by assignment.
     */
    public PreviewSizeListener previewSizeListener = new PreviewSizeListener() {
        @Override
        public void onPreviewSizeChanged(int width, int height) {

        }
    };
    public WhiteBalanceLockListener awbLockListener = new WhiteBalanceLockListener() {
        @Override
        public void onWhiteBalanceLockChanged(boolean locked) {

        }
    };
    public ExposureLockListener aeLockListener = new ExposureLockListener() {
        @Override
        public void onExposureLockChanged(boolean locked) {

        }
    };
    public FocusLockListener focusLockListener = new FocusLockListener() {
        @Override
        public void onFocusLockChanged(boolean locked) {

        }
    };
    /**
     * The interface has no methods; this field is only checked for null.
     */
    public StabilizationListener stabilizationListener = new StabilizationListener() {};

    /**
     * Returns 0 when reading the parameters throws.
     */
    public float getHorizontalViewAngle() {
		try {
			return camera.getParameters().getHorizontalViewAngle();
		}
		catch(Exception e) {
			return 0;
		}
	}

    /**
     * Returns 0 when the camera cannot report the focal length.
     */
    public float getFocalLength() {
		try {
			return camera.getParameters().getFocalLength();
		}
		catch(Exception e) {
			return 0;
		}
	}

	public static boolean isLgeNexus5() {
		return CameraSettings.isManufacturer("lge") && CameraSettings.isModel("nexus 5");
	}
	
	/**
	 * Substring match on the lower-cased manufacturer, so the argument must be lower case;
	 * Locale.ENGLISH keeps the lower-casing the same on every device locale.
	 */
	public static boolean isManufacturer(String string) {
		return android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).indexOf(string) != -1;
	}

	/**
	 * Matches against manufacturer and model joined by one space, so a single pattern can span
	 * both.
	 */
	public static boolean isDeviceMatch(String string) {
		return (android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL).toLowerCase(Locale.ENGLISH).indexOf(string) != -1;
	}

	/**
	 * Substring match, so for example isModel("n7100") also accepts a model string that merely
	 * contains n7100.
	 */
	public static boolean isModel(String string) {
		return android.os.Build.MODEL.toLowerCase(Locale.ENGLISH).indexOf(string) != -1;
	}

	/**
	 * Instantiate the CameraSettings class and every setting's default value
	 * according to phone status (could not have ISO support, wont have AE lock,
	 * etc...
	 */
    public CameraSettings(Context appContext, CameraController camera) {
		// From here on the static helpers use this camera and context.
		CameraSettings.appContext = appContext;
		CameraSettings.camera = camera;
		// The size caches hold the previous camera's sizes
		pictureSizesCache = null;
		liveViewSizesCache = null;
		
		// Stays true unless an exposure range is found; only then are the model data assets
		// searched.
		boolean defaultSettings = true;
		
		// Cameras reporting an exposure time range get a shutter speed table
		// limited to that range

		CameraParameters initialParameters = camera.getParameters();
		if(initialParameters instanceof ManualExposure)
		{
			ManualExposure rangeParameters = (ManualExposure) initialParameters;
			// A zero at either end means the range is unknown, and the model data path is used
			// instead.
			if(rangeParameters.getMinExposureTime() != 0 && rangeParameters.getMaxExposureTime() != 0)
			{
				long minExposureTime = rangeParameters.getMinExposureTime();
				long maxExposureTime = rangeParameters.getMaxExposureTime();
				// The standard shutter speeds in third stops, from 1/8000 s to 30 s
				String[] shutterSpeeds = {"1/8000", "1/6400", "1/5000", "1/4000", "1/3200", "1/2500", "1/2000",
						"1/1600", "1/1250", "1/1000", "1/800", "1/640", "1/500", "1/400", "1/320", "1/250",
						"1/200", "1/160", "1/125", "1/100", "1/80", "1/60", "1/50", "1/40", "1/30", "1/25",
						"1/20", "1/15", "1/13", "1/10", "1/8", "1/6", "1/5", "1/4", "0.3", "0.4", "0.5",
						"0.6", "0.8", "1", "1.3", "1.6", "2", "2.5", "3.2", "4", "5", "6", "8", "10", "13",
						"15", "20", "25", "30"};
				List<ExposureTime> exposureTimeList = new ArrayList<ExposureTime>();
				for(int i=0;i<shutterSpeeds.length;i++) {
					ExposureTime exposureTime = new ExposureTime(shutterSpeeds[i], "");
					// The parameter value is the duration in nanoseconds: a seconds value of 0.5
					// gives 500000000. The same conversion decides whether the speed lies inside
					// the reported range.
					exposureTime.parameterValue = String.valueOf((long)(exposureTime.seconds * 1e9));
					if(((long)(exposureTime.seconds * 1e9) >= minExposureTime && (long)(exposureTime.seconds * 1e9) <= maxExposureTime)) {
						exposureTimeList.add(exposureTime);
					}
				}
				// Built from the in-range speeds in the order of the array above, shortest first.
				new ExposureTimeTable(exposureTimeList.toArray(new ExposureTime[exposureTimeList.size()]));
				
				this.shutterModeEnabled = true;
				// Skips the model data search below, since the camera's own range already defines
				// shutter mode.
				defaultSettings = false;
			}
		}
	
		if(defaultSettings)
		{
			// These fields are reset before the asset search, so a model file only turns on what
			// it declares.
			this.opticalZoom = false;
			this.programModeCommands = null;
			// First assume no mode-s
			this.shutterModeEnabled = false;
			this.shutterModeCommands = null;
			// First assume no mode-a
			this.apertureModeEnabled = false;
			// First assume no mode-m
			this.manualModeEnabled = false;
			// First assume no manual focus
			this.manualFocusEnabled = false;
			this.manualFocusCommands = null;
			try {
				// Asset names take the form manufacturer_model.ext, optionally with _front before
				// the extension. For example maker_model_a_front.xml gives manufacturer maker and
				// model model a, and applies only when CameraHelper.isFrontCamera() is true; the
				// first matching file wins.
				for(String fileName : appContext.getResources().getAssets().list("model_data")) {
					int pos1 = fileName.indexOf('_');
					int pos2 = fileName.lastIndexOf('.');
					// pos1 > 0 needs a non-empty manufacturer and pos2 > pos1 needs an extension
					// after the first underscore; other names are skipped.
					if(pos1>0 && pos2>pos1) {
						String manufacturer = fileName.substring(0, pos1).toLowerCase();
						String model = fileName.substring(pos1+1, pos2).toLowerCase();
						boolean frontFile;
						// The 6 characters removed are "_front". Such a file only applies when
						// CameraHelper.isFrontCamera() returns true, and a file without the suffix
						// only applies when it returns false.
						if(model.endsWith("_front")) {
							frontFile = true;
							model = model.substring(0, model.length()-6);
						}
						else {
							frontFile = false;
						}
						if(isManufacturer(manufacturer) && isModel(model.replace('_', ' ')) && CameraHelper.isFrontCamera() == frontFile) {
							loadFromAsset(String.format("%s/%s", "model_data", fileName));
							break;
						}
					}
				}
			} catch (IOException e) { e.printStackTrace(); }
		}

		// Listener the face detection controller passes detected faces to
		this.facesListener = new FaceDetectionController.FaceListener() {
			@Override
			public void onFacesDetected(List<FaceDetectionController.DetectedFace> faces) {
			}
		};
		// The controller's own listener forwards to facesListener, so later reassignments of that
		// field need no rewiring.
		faceDetectionController = new FaceDetectionController(camera);
		faceDetectionController.listener = new FaceDetectionController.FaceListener() {
			@Override
			public void onFacesDetected(List<FaceDetectionController.DetectedFace> faces) {
				facesListener.onFacesDetected(faces);
			}
		};
		
		// Initialize shared preferences
		cameraPrefs = appContext.getSharedPreferences("CameraSettings", Context.MODE_PRIVATE);		
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// cameraPrefs is a separate private file; only the default preferences trigger
		// onSharedPreferenceChanged.
		defaultPrefs.registerOnSharedPreferenceChangeListener(this);

		// Checking for supported ISO modes and formats
		isoType = detectIsoType();
		CameraParameters isoParameters = camera.getParameters();
		// Probe order decides the key when several lists exist; the nv list wins over the mot
		// list, which wins over the plain iso-values list.
		if(isoParameters.getParameter("nv-picture-iso-values") != null) {
			isoKeyIndex = 2;
		}
		else if(isoParameters.getParameter("mot-picture-iso-values") != null) {
			isoKeyIndex = 1;
		}
		else if(isoParameters.getParameter("iso-values") != null) {
			isoKeyIndex = 0;
		}
		else if(isoParameters.getParameter("iso-mode-values") != null) {
			isoKeyIndex = 3;
		}
		else if(isoParameters.getParameter("iso-speed-values") != null) {
			isoKeyIndex = 4;
		}
		else {
			isoKeyIndex = -1;
		}
		if(isoKeyIndex != -1) {
			CameraParameters isoValuesParameters = camera.getParameters();
			isoFormat = 0;
			String isoValuesString;
			switch(isoKeyIndex) {
				case 1:
					isoValuesString = isoValuesParameters.getParameter("mot-picture-iso-values");
					break;
				case 2:
					isoValuesString = isoValuesParameters.getParameter("nv-picture-iso-values");
					break;
				case 3:
					isoValuesString = isoValuesParameters.getParameter("iso-mode-values");
					break;
				case 4:
					isoValuesString = isoValuesParameters.getParameter("iso-speed-values");
					break;
				default:
					isoValuesString = isoValuesParameters.getParameter("iso-values");
			}
			// For example "auto,ISO100,ISO200" skips auto because it does not parse, reads 100 and
			// 200 and sets isoFormat to 1. ISO_HJR bypasses the prefix branch, fails to parse and
			// is skipped.
			String[] isoEntries = isoValuesString.split(",");
			List<Integer> isos = new ArrayList<Integer>();
			for(int i=0;i<isoEntries.length;i++)
			{
				int iso;
				try
				{
					if(isoEntries[i].startsWith("ISO") && !isoEntries[i].equals("ISO_HJR"))
					{
						isoFormat = 1;
						iso = Integer.parseInt(isoEntries[i].substring(3));
					}
					else if(isoEntries[i].startsWith("iso-"))
					{
						isoFormat = 2;
						iso = Integer.parseInt(isoEntries[i].substring(4));
					}
					else
					{
						iso = Integer.parseInt(isoEntries[i]);
					}
					isos.add(iso);
				}
				catch(NumberFormatException e) { /* Just skip ISO but continue */}
			}
			// Sorted so that setIso's nearest-value search starts at the lowest ISO and keeps the
			// lower value on a tie.
			Collections.sort(isos);
			supportedIsos = isos;
		}
		else {
			isoFormat = 0;
		}
		CameraParameters meteringParameters = camera.getParameters();
		// The first key present decides meteringType. Metering areas are only used when none of
		// the three keys exists.
		if(meteringParameters.getParameter("auto-exposure") != null) {
			meteringType = 0;
		}
		else if(meteringParameters.getParameter("meter-mode") != null) {
			meteringType = 2;
		}
		else if(meteringParameters.getParameter("metering") != null) {
			meteringType = 1;
		}
		else if(faceDetectionController != null && faceDetectionController.getMaxMeteringAreas() > 0) {
			meteringType = 3;
		}
		else {
			meteringType = 0;
		}
		
		// Checking for supported image stabilization modes
		CameraParameters stabilizationParameters = camera.getParameters();
		// The first key present wins. The model match (9) is tried before the video stabilization
		// fallback (7), and -1 means setImageStabilization always returns false.
		if (stabilizationParameters.getParameter(PARAM_IS_K) != null) {
			stabilizationType = 0;
		}
		else if (stabilizationParameters.getParameter(PARAM_MIS_K) != null) {
			stabilizationType = 1;
		}
		else if (stabilizationParameters.getParameter(PARAM_MIS_MODE_K) != null) {
			stabilizationType = 2;
		}
		else if (stabilizationParameters.getParameter(PARAM_NIS_K) != null) {
			stabilizationType = 3;
		}
		else if (stabilizationParameters.getParameter(PARAM_AS_K) != null) {
			stabilizationType = 4;
		}
		else if (stabilizationParameters.getParameter(PARAM_AS_KA) != null) {
			stabilizationType = 5;
		}
		else if (stabilizationParameters.getParameter(PARAM_PAS_K) != null) {
			stabilizationType = 6;
		}
		else if (stabilizationParameters.getParameter(PARAM_OIS_MODE_K) != null) {
			stabilizationType = 8;
		}
		else if (isManufacturer("samsung") && (isModel("ek-gc100") || isModel("ek-gc120"))) {
			stabilizationType = 9;
		}
		else if (faceDetectionController != null && faceDetectionController.camera.getParameters().isVideoStabilizationSupported()) {
			stabilizationType = 7;
		}
		else {
			stabilizationType = -1;
		}
		// Stays off until the stored preference is applied through setImageStabilization further
		// down.
		this.imageStabilizationEnabled = false;

		int lastTouchFocusX = cameraPrefs.getInt("touch_focus_ui_x", -1);
		int lastTouchFocusY = cameraPrefs.getInt("touch_focus_ui_y", -1);
		touchFocusX = lastTouchFocusX;
		touchFocusY = lastTouchFocusY;

		// Try to disable shutter sound
		if(!camera.enableShutterSound(false)) {
			CameraParameters noShutterParameters = camera.getParameters();
			if(noShutterParameters.getParameter("shutter-sound") != null)
				noShutterParameters.set("shutter-sound", "0");
			else if(noShutterParameters.getParameter("shutter-sound-enable") != null)
				noShutterParameters.set("shutter-sound-enable", "0");
			else if(noShutterParameters.getParameter("AppShutterSound") != null)
				noShutterParameters.set("AppShutterSound", "0");
			else if (noShutterParameters.getParameter("shutter-mute") != null)
				noShutterParameters.set("shutter-mute", "true");
			try {
				camera.setParameters(noShutterParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Check supported FPS ranges
		CameraParameters fpsParameters = camera.getParameters();
		// Each range is {min, max} in thousandths of a frame per second. For example {15000,
		// 30000} and {30000, 30000} give a maximum of 30 and a minimum of 15.
		List<int[]> fpsRanges = fpsParameters.getSupportedPreviewFpsRange();
		float maxFpsThousandths = 0;
		float minFpsThousandths = 30 * 1000;
		if (fpsRanges != null)
		{
			for (int i = 0; i < fpsRanges.size(); i++)
			{
				if (fpsRanges.get(i)[1] > maxFpsThousandths)
				{
					maxFpsThousandths = fpsRanges.get(i)[1];
				}
				if (fpsRanges.get(i)[0] < minFpsThousandths) {
					minFpsThousandths = fpsRanges.get(i)[0];
				}
			}
		}

		// With no range list the maximum stays 0 and the minimum 30, so setPreviewFps then rejects
		// every positive rate.
		maxPreviewFps = maxFpsThousandths / 1000;
		minPreviewFps = minFpsThousandths / 1000;

		CameraParameters evParameters = camera.getParameters();
		this.minExposureCompensation = evParameters.getMinExposureCompensation();
		this.maxExposureCompensation = evParameters.getMaxExposureCompensation();
		
        // The listed models get fixed bounds of -4 to 4 with half steps instead of the camera's
        // reported range.
        if(isManufacturer("samsung") && (isModel("sgh-i747") || isModel("sgh-t999") || isModel("sch-i535") || isModel("gt-i8730")))
        {
            evLowerBound = -4;
            evUpperBound = 4;
            evStep = 0.5f;
        }
        else if(isSamsungN900Ev())
        {
            evLowerBound = -4;
            evUpperBound = 4;
            evStep = 0.5f;
        }
        else
        {
            evLowerBound = minExposureCompensation;
            evUpperBound = maxExposureCompensation;
            try
            {
                // If reading the step throws, 0.5 is used.
                evStep = evParameters.getExposureCompensationStep();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                evStep = 0.5f;
            }
        }
		// On the models matched by isSamsungI9500Family a reported step of 1 is replaced by half
		// steps.
		if(isSamsungI9500Family() && evStep == 1) {
			evStep = 0.5f;
		}

		// Applies the stored or largest picture size before the modes are restored; setPictureSize
		// also notifies previewSizeListener, still the no-op default here.
		Size2 imageSize = getImageSize();
		setPictureSize(imageSize.width, imageSize.height);

		// The restore order matters. setExposureMode can reset the ISO (to auto in mode 0 or to
		// the minimum in mode 5 with ManualExposure), so the stored ISO is applied after it.
		setExposureMode(cameraPrefs.getInt(prefixKey("exposure_mode"), 0));
		setIso(cameraPrefs.getInt(prefixKey("ISO"), -1));
		// burstShots is still 0 at this point and (0 - 1) / 2 is 0 in integer division, so the
		// stored EV is only checked against the bare bounds.
		setExposureCompensation(cameraPrefs.getInt(prefixKey("EV"), 0));
		setMeteringMode(cameraPrefs.getInt(prefixKey("metering_mode"), 0));
		// Shots are restored while burstStopIndex is still 0, and the stop index is then checked
		// against them. For example with ev 0, 5 shots and bounds -4 to 4, a stored index of 2
		// spans -4 to 4 and is kept, while 3 would span -6 to 6 and is dropped, leaving 0.
		setBurstShots(cameraPrefs.getInt(prefixKey("brk_num_shots"), 1));
		setBurstStopIndex(cameraPrefs.getInt(prefixKey("brk_stop_index"), 0));
		setWhiteBalance(cameraPrefs.getString(prefixKey("white_balance"), android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO));
		setFocusMode(cameraPrefs.getInt(prefixKey("focus_mode"), 0));
		// Flash defaults to 3, off, and focus above defaults to 0, auto.
		setFlashMode(cameraPrefs.getInt(prefixKey("flash_mode"), 3));
		
		if(camera.getParameters() instanceof ManualExposure)
		{
			// Starting exposure time of 1/30 s with its nanosecond value, replaced below when mode
			// 5 or 7 is active.
			this.exposureTime = new ExposureTime(1.0/30, "33333333");
		}
		if(this.exposureMode == 5 || this.exposureMode == 7)
		{
			// Missing preferences give 0 seconds and the value "0".
			setExposureTime(new ExposureTime(cameraPrefs.getFloat("current_exposure_time_seconds", 0), 
											 cameraPrefs.getString("current_exposure_time_value", "0")));
		}
		else
		{
			this.exposureTimeValue = cameraPrefs.getInt("exposure_time", 1 * 1000);
		}

		// The antibanding index is stored as a string in the default preferences; setAntibanding
		// ignores values outside 0 to 3.
		setAntibanding(Integer.valueOf(defaultPrefs.getString("antibanding", "0")));
		// Locks are cleared on each construction; the white balance and exposure locks only change
		// where the camera supports them.
		setFocusLock(false);
		setAwbLock(false);
		setAeLock(false);
		CameraSettings.defaultAperture = cameraPrefs.getFloat(prefixKey("default_aperture"), 0);
		setImageStabilization(cameraPrefs.getBoolean(prefixKey("image_stabilization"), false));
		burstMode = cameraPrefs.getBoolean("burst_mode", false);
		Objects.requireNonNull(stabilizationListener);
		this.tapToShootEnabled = cameraPrefs.getBoolean("tap_to_shoot_enabled", false);
		Objects.requireNonNull(stabilizationListener);

		// Checking sharpness, saturation and contrast and set max and min values
		CameraParameters imageProcessingParameters = camera.getParameters();
		// Probing happens before the bounds are read, because the named contrast modes skip the
		// camera's min and max keys.
		CameraParameters contrastParameters = camera.getParameters();
		if (contrastParameters.getParameter("nv-contrast") != null)
			contrastMode = 1;
		else if (contrastParameters.getParameter("mot-contrast") != null)
			contrastMode = 2;
		else
			contrastMode = 0;

		// Each bound tries the name-first key, then the max- or min-prefixed key, then a constant.
		try {
			saturationMax = imageProcessingParameters.getInt("saturation-max");
		}
		catch (Exception ex1) {
			try {
				saturationMax = imageProcessingParameters.getInt("max-saturation");
			}
			catch (Exception ex2) {
				saturationMax = 4;
			}
		}
		try {
			saturationMin = imageProcessingParameters.getInt("saturation-min");
		}
		catch (Exception ex1) {
			try {
				saturationMin = imageProcessingParameters.getInt("min-saturation");
			}
			catch (Exception ex2) {
				saturationMin = 0;
			}
		}
		try {
			sharpnessMax = imageProcessingParameters.getInt("sharpness-max");
		}
		catch (Exception ex1) {
			try {
				sharpnessMax = imageProcessingParameters.getInt("max-sharpness");
			}
			catch (Exception ex2) {
				sharpnessMax = 4;
			}
		}
		try {
			sharpnessMin = imageProcessingParameters.getInt("sharpness-min");
		}
		catch (Exception ex1) {
			try {
				sharpnessMin = imageProcessingParameters.getInt("min-sharpness");
			}
			catch (Exception ex2) {
				sharpnessMin = 0;
			}
		}
		// The named contrast tables have five entries, so the bounds are fixed to their indexes.
		if (contrastMode == 1 || contrastMode == 2) {
			// Mode 0 is Lowest, Mode 4 is Highest
			contrastMax = 4;
			contrastMin = 0;
		}
		else {
			try {
				contrastMax = imageProcessingParameters.getInt("contrast-max");
			} 
			catch (Exception ex1) {
				try {
					contrastMax = imageProcessingParameters.getInt("max-contrast");
				}
				catch (Exception ex2) {
					contrastMax = 4;
				}
			}
			try {
				contrastMin = imageProcessingParameters.getInt("contrast-min");
			}
			catch (Exception ex1) {
				try {
					contrastMin = imageProcessingParameters.getInt("min-contrast");
				}
				catch (Exception ex2) {
					contrastMin = 0;
				}
			}
		}

		// Get default values.

		// Saturation
		try {
			// Each default is the camera's current value, or 2 when the key is missing or not
			// numeric.
			defaultSaturation = imageProcessingParameters.getInt("saturation");
		} catch (Exception e2) {
			defaultSaturation = 2;
		}
		// Sharpness
		try {
			defaultSharpness = imageProcessingParameters.getInt("sharpness");
		} catch (Exception e2) {
			defaultSharpness = 2;
		}
		// Contrast
		try {
			defaultContrast = imageProcessingParameters.getInt("contrast");
		} catch (Exception e2) {
			defaultContrast = 2;
		}

		// A stored value is written only when it differs from the default and lies within min and
		// max. For example with bounds 0 to 4 and default 2, a stored 6 is ignored and current
		// stays 2. savePreferences removes the key when the value equals the default, so usually
		// nothing is written here.
		currentSharpness = defaultSharpness;
		int sharpness = cameraPrefs.getInt(prefixKey("sharpness"), defaultSharpness);
		if (sharpness != defaultSharpness && sharpness <= sharpnessMax && sharpness >= sharpnessMin) {
			CameraParameters sharpnessParameters = camera.getParameters();
			// If the write throws, currentSharpness keeps the default.
			try {
				sharpnessParameters.setInt("sharpness", sharpness);
				camera.setParameters(sharpnessParameters);
				currentSharpness = sharpness;
			}
			catch (Exception e) { 
				e.printStackTrace(); 
			}
		}

		currentSaturation = defaultSaturation;
		int saturation = cameraPrefs.getInt(prefixKey("saturation"), defaultSaturation);
		if (saturation != defaultSaturation && saturation <= saturationMax && saturation >= saturationMin) {	
			CameraParameters saturationParameters = camera.getParameters();
			try {
				saturationParameters.setInt("saturation", saturation);
				camera.setParameters(saturationParameters);
				currentSaturation = saturation;
			}
			catch (Exception e) { 
				e.printStackTrace(); 
			}
		}

		currentContrast = defaultContrast;
		int contrast = cameraPrefs.getInt(prefixKey("contrast"), defaultContrast);
		// For the named modes the stored value is an index into the tables above; for mode 0 it is
		// written as a number.
		if (contrast != defaultContrast && contrast <= contrastMax && contrast >= contrastMin) {
			CameraParameters storedContrastParameters = camera.getParameters();
			try {
				if (contrastMode == 1) {
					storedContrastParameters.set("nv-contrast", nvContrastValues[contrast]);
					camera.setParameters(storedContrastParameters);
				}
				else if (contrastMode == 2) {
					storedContrastParameters.set("mot-contrast", motContrastValues[contrast]);
					camera.setParameters(storedContrastParameters);
				}
				else {
					storedContrastParameters.setInt("contrast", contrast);
					camera.setParameters(storedContrastParameters);
				}
				currentContrast = contrast;
			}
			catch (Exception e) { 
				e.printStackTrace(); 
			}
		}

        setColorChannels(Integer.parseInt(defaultPrefs.getString("color_channels", "0")));

		// JPEG quality
		int jpegQuality = Integer.parseInt(defaultPrefs.getString("jpeg_quality", "100"));
		// Only qualities from 1 to 100 are written; other values leave the camera's quality as it
		// is.
		if(jpegQuality <= 100 && jpegQuality > 0)
		{
			CameraParameters jpegCameraQuality = camera.getParameters();
			jpegCameraQuality.setJpegQuality(jpegQuality);
			camera.setParameters(jpegCameraQuality);
		}

		// Zoom ratios
		
		zoomSupported = imageProcessingParameters.isZoomSupported();
		if (zoomSupported && camera != null)
		{
			CameraParameters zoomParameters = camera.getParameters();
			// A null ratio list gives an empty list, which setZoomRatio treats as no zoom.
			if (zoomParameters.getZoomRatios() == null)
			{
				this.zoomRatios = new ArrayList<Integer>();
			}
			else
			{
				this.zoomRatios = zoomParameters.getZoomRatios();
				// On this one model the last ratio is dropped and the maximum is taken from the
				// new last entry; elsewhere it is the entry at getMaxZoom, for example 400 gives
				// 4.0.
				if (isManufacturer("motorola") && isModel("mb525")) {
					zoomRatios.remove(zoomRatios.size()-1);
					maxZoomRatio = (float)zoomRatios.get(zoomRatios.size()-1)/100;
				}
				else {
					maxZoomRatio = (float)zoomRatios.get(zoomParameters.getMaxZoom())/100;
				}
			}
		}

		boolean hasParameterAccess = camera.getParameters() instanceof ParameterAccess;

		if (CameraHelper.isOnePlus2())
		{
			VersionChecker.isOxygenOsAtLeast("2.1.2");
		}

		this.isFocusModeSupported(6);
	}

	/**
	 * The constructor uses this model list to replace an EV step of 1 with 0.5.
	 */
	public static boolean isSamsungI9500Family() {
		return (CameraSettings.isManufacturer("samsung") &&
			(CameraSettings.isModel("i9500")
			|| CameraSettings.isModel("i9505")
			|| CameraSettings.isModel("i9295")
			|| CameraSettings.isModel("i9502")
			|| CameraSettings.isModel("sgh-i545")
			|| CameraSettings.isModel("sgh-i337")
			|| CameraSettings.isModel("shv-e330")
			|| CameraSettings.isModel("sgh-m919")));
	}

	public static boolean isSamsungG900Family() {
		return CameraSettings.isManufacturer("samsung") &&
			(CameraSettings.isModel("sm-g900")
			|| CameraSettings.isModel("sm-g901"));
	}

    /**
     * The first call returns the camera's own list and later calls return the cached copy, until
     * the next instance clears it.
     */
    public static List<Size2> getLiveViewSizes() {
        if(liveViewSizesCache != null) {
            return liveViewSizesCache;
        }
		// Filled through a local reference: finalize may clear the static field meanwhile
		List<Size2> cache = liveViewSizesCache = new ArrayList<>();
		List<Size2> sizes = camera.getParameters().getSupportedPreviewSizes();
		cache.addAll(sizes);
		return sizes;
	}

    /**
     * Tries three passes: an exact match, then the nearest width among sizes of the same height,
     * then the nearest pixel count. For 1920x1080, 1280x720 and 640x480, a target of 1600x1080
     * gives 1920x1080, and 800x600 gives 640x480 (area difference 172800 against 441600). sizes
     * must not be empty.
     */
    public static Size2 findClosestSize(List<Size2> sizes, int width, int height) {
        for (Size2 size: sizes) {
            if (size.width == width && size.height == height) {
                return size;
            }
        }
        // Only a size from the same-height pass can replace this start value before the check
        // below.
        Size2 bestSize = sizes.get(0);
        int mostEqualWidth = Integer.MAX_VALUE;
        int mostEqualHeight = Integer.MAX_VALUE;
        for (Size2 size : sizes) {
            if (size.height == height) {
                if ((Math.abs(width - size.width)) < mostEqualWidth) {
                    mostEqualWidth = Math.abs(width - size.width);
                    bestSize = size;
                }
            }
        }
        // The check passes only when some size had the target height.
        if (mostEqualWidth < Integer.MAX_VALUE) {
            return bestSize;
        }

        int minimumDiff = Integer.MAX_VALUE;
        int targetArea = width * height;
        for (Size2 size : sizes) {
            int areaDiff = size.width * size.height - targetArea;
            if (Math.abs(areaDiff) < minimumDiff) {
                minimumDiff = Math.abs(areaDiff);
                bestSize = size;
            }
        }
        return bestSize;
    }

	/**
	 * Picks the smallest aspect ratio difference, and on an exact tie the larger pixel count. For
	 * a 16:9 target with 1920x1080 and 1280x720, both match and 1920x1080 wins. sizes must not be
	 * empty.
	 */
	public static Size2 findClosestAspect(List<Size2> sizes, int width, int height) {
		float ratio = ((float)width) / height;
		float minimumDiff = Float.MAX_VALUE;
		Size2 bestSize = sizes.get(0);
		int mostEqualWidth = bestSize.width;
		for(Size2 size : sizes) {
			float aspectDiff = Math.abs((((float)size.width) / size.height) - ratio);
			if (aspectDiff < minimumDiff || ((aspectDiff == minimumDiff) && (size.width * size.height) > (bestSize.width * bestSize.height))) {
				minimumDiff = aspectDiff;
				bestSize = size;
			}			
		}

		return bestSize;
	}

	/**
	 * Settings are kept apart for the two CameraHelper.isFrontCamera() states. For example, "ISO"
	 * becomes "ffcamera_ISO" when it returns true.
	 */
	public static String prefixKey(String key) {
		if(CameraHelper.isFrontCamera()) {
			return "ffcamera_".concat(key);
		}
		else {
			return key;
		}
	}

	/** 
	 * Get the supported picture sizes, limited to 3 megapixels on low-end devices.
	 */
	public static List<Size2> getPictureSizes() {
        // The result is cached until the next instance or finalize clears it, so later changes to
        // the camera's sizes are not seen.
        if(pictureSizesCache != null) {
            return pictureSizesCache;
        }
        // Filled through a local reference: finalize may clear the static field meanwhile
        List<Size2> cache = pictureSizesCache = new ArrayList<>();
		// Without a camera, and also without a size list, a one-element 0x0 list is returned.
		if(camera == null)
		{
			List<Size2> sizes = new ArrayList<Size2>();
			sizes.add(new Size2(0,0));
			return sizes;
		}
		CameraParameters camera1Parameters = camera.getParameters();
		if(camera1Parameters.getSupportedPictureSizes() == null)
		{
			List<Size2> sizes = new ArrayList<Size2>();
			sizes.add(new Size2(0,0));
			return sizes;
		}
		List<Size2> sizes = camera1Parameters.getSupportedPictureSizes();

		// Low-end devices keep only sizes up to 3145728 pixels. If none qualifies, the size
		// nearest 1x1 is kept, which is the smallest area unless a size of height 1 exists.
		if(DeviceUtils.isLowEnd(CameraSettings.appContext)) {
			List<Size2> validSizes = new ArrayList<Size2>();
			for(Size2 size : sizes) {
				if (size.width * size.height <= 3145728 /* 1536 * 2048 */) {
					validSizes.add(size);
				}
			}
			if(validSizes.size() == 0) {
				validSizes.add(findClosestSize(sizes, 1, 1));
			}
            cache.addAll(validSizes);
			return validSizes;
		}
		else {
            cache.addAll(sizes);
		}

		return sizes;
	}

	public boolean useLowercaseExtension() {
		return this.defaultPrefs.getBoolean("custom_filename_patterns_lowercase_extension", false);
	}

    /**
     * Callbacks the settings call after a change; the instance fields above hold no-op defaults.
     */
    public static interface PreviewSizeListener {
        void onPreviewSizeChanged(int width, int height);
    }

    public static interface WhiteBalanceLockListener {
        void onWhiteBalanceLockChanged(boolean locked);
    }

    public static interface ExposureLockListener {
        void onExposureLockChanged(boolean locked);
    }

    public static interface FocusLockListener {
        void onFocusLockChanged(boolean locked);
    }

    public static interface StabilizationListener {
    }

    /**
     * Depends on the instance's compensation range, so it is only meaningful after the constructor
     * has read it. When true, the constructor fixes the bounds to -4 and 4 and
     * applyExposureCompensation maps the EV through its table.
     */
    public final boolean isSamsungN900Ev() {
        return CameraSettings.isManufacturer("samsung") &&
                CameraSettings.isModel("sm-n900") &&
                this.minExposureCompensation == -12 &&
                this.maxExposureCompensation == 12;
    }

    /**
     * With the I9300 family check, makes getMinIso and getMaxIso return fixed 100 and 800.
     */
    public static boolean isSamsungN7100() {
        return CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("n7100");
    }

    public static boolean isSamsungI9300Family() {
        return CameraSettings.isManufacturer("samsung") && (CameraSettings.isModel("gt-i9300")
                || CameraSettings.isModel("gt-i9305")
                || CameraSettings.isModel("sgh-i747"));
    }

    // Photo numbering

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void setPhotoNumber(int value) {
        // apply() writes asynchronously; the number is also logged at error level.
        SharedPreferences.Editor editor = this.cameraPrefs.edit();
        editor.putInt("DSCNum", value);
        Log.e("CameraSettingsClass", "New still number: " + value);
        editor.apply();
    }

    public int fileCounter() {
        // Starts at 1 when nothing is stored.
        return this.cameraPrefs.getInt("DSCNum", 1);
    }

    public void incrementFileCounter() {
        // Reads and then stores the counter plus one, so the first call stores 2.
        setPhotoNumber(fileCounter() + 1);
    }

    /**
     * Parses the model data XML with entity reference expansion off. Each data element's type
     * picks the section, and an absent type attribute throws out of this method. An unreadable
     * asset is ignored silently and parse errors are printed; fields set before a failure stay
     * set.
     */
    public final void loadFromAsset(String assetPath)
    {
        try
        {
            InputStream stream = appContext.getResources().getAssets().open(assetPath);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(stream);
            doc.getDocumentElement().normalize();
            NodeList data = doc.getDocumentElement().getElementsByTagName("data");
            for(int i = 0; i < data.getLength(); i++)
            {
                Node node = data.item(i);
                String type = node.getAttributes().getNamedItem("type").getNodeValue();
                if(type.equals("mode-a"))
                {
                    if(node.getAttributes().getNamedItem("enabled") != null)
                    {
                        // Compared exactly with "true"; only the manual-focus section lower-cases
                        // its flag first.
                        this.apertureModeEnabled = node.getAttributes().getNamedItem("enabled").getNodeValue().equals("true");
                    }
                    if(node.getAttributes().getNamedItem("commands") != null)
                    {
                        new CommandSequence(node.getAttributes().getNamedItem("commands").getNodeValue());
                    }
                }
                else if(type.equals("mode-s"))
                {
                    if(node.getAttributes().getNamedItem("enabled") != null)
                    {
                        this.shutterModeEnabled = node.getAttributes().getNamedItem("enabled").getNodeValue().equals("true");
                    }
                    if(node.getAttributes().getNamedItem("commands") != null)
                    {
                        this.shutterModeCommands = new CommandSequence(node.getAttributes().getNamedItem("commands").getNodeValue());
                    }
                }
                else if(type.equals("mode-m"))
                {
                    if(node.getAttributes().getNamedItem("enabled") != null)
                    {
                        this.manualModeEnabled = node.getAttributes().getNamedItem("enabled").getNodeValue().equals("true");
                    }
                    if(node.getAttributes().getNamedItem("commands") != null)
                    {
                        new CommandSequence(node.getAttributes().getNamedItem("commands").getNodeValue());
                    }
                }
                else if(type.equals("mode-p"))
                {

                    if(node.getAttributes().getNamedItem("commands") != null)
                    {
                        this.programModeCommands = new CommandSequence(node.getAttributes().getNamedItem("commands").getNodeValue());
                    }
                }
                else if(type.equals("zoom"))
                {
                    if(node.getAttributes().getNamedItem("optical") != null)
                    {
                        this.opticalZoom = node.getAttributes().getNamedItem("optical").getNodeValue().equals("true");
                    }
                    if(node.getAttributes().getNamedItem("in-commands") != null)
                    {
                        this.zoomInCommands = new CommandSequence(node.getAttributes().getNamedItem("in-commands").getNodeValue());
                    }
                    if(node.getAttributes().getNamedItem("out-commands") != null)
                    {
                        this.zoomOutCommands = new CommandSequence(node.getAttributes().getNamedItem("out-commands").getNodeValue());
                    }
                    if(node.getAttributes().getNamedItem("stop-commands") != null)
                    {
                        this.zoomStopCommands = new CommandSequence(node.getAttributes().getNamedItem("stop-commands").getNodeValue());
                    }
                }
                else if(type.equals("manual-focus"))
                {
                    // An enabled attribute also requires range-low, range-high and commands, which
                    // are read together.
                    if(node.getAttributes().getNamedItem("enabled") != null)
                    {
                        this.manualFocusEnabled = node.getAttributes().getNamedItem("enabled").getNodeValue().toLowerCase(Locale.ENGLISH).equals("true");
                        this.manualFocusRange = new Range<Float>(Float.parseFloat(node.getAttributes().getNamedItem("range-low").getNodeValue()), Float.parseFloat(node.getAttributes().getNamedItem("range-high").getNodeValue()));
                        this.manualFocusCommands = new CommandSequence(node.getAttributes().getNamedItem("commands").getNodeValue());
                    }
                }
                else if(type.equals("shutter-speeds"))
                {
                    NodeList shutterSpeeds = node.getChildNodes();

                    List<ExposureTime> shutterSpeedList = new ArrayList<>();

                    // Only element children count, so whitespace text nodes between them are
                    // skipped.
                    for(int c=0;c<shutterSpeeds.getLength();c++) {
                        if(shutterSpeeds.item(c) instanceof Element) {
                            Element e = (Element)shutterSpeeds.item(c);
                            if(e.hasAttribute("value") && e.hasAttribute("time")) {
                                shutterSpeedList.add(new ExposureTime(e.getAttribute("time"), e.getAttribute("value")));
                            }
                            else {
                                // invalid setting...
                                shutterSpeedList.add(new ExposureTime(1.0, "0"));
                            }
                        }
                    }
                    // Reversed, so the table receives the speeds in the opposite order from the
                    // document.
                    Collections.reverse(shutterSpeedList);

                    new ExposureTimeTable(shutterSpeedList.toArray(new ExposureTime[shutterSpeedList.size()]));
                }
                else if(type.equals("apertures"))
                {
                    NodeList apertures = node.getChildNodes();

                    List<Aperture> aperturesList = new ArrayList<>();

                    for(int c=0;c<apertures.getLength();c++) {
                        if(apertures.item(c) instanceof Element) {
                            Element e = (Element)apertures.item(c);
                            if(e.hasAttribute("value") && e.hasAttribute("aperture")) {
                                aperturesList.add(new Aperture(e.getAttribute("aperture"), e.getAttribute("value")));
                            }
                            else {
                                // As with the shutter speeds, an incomplete entry keeps its place
                                // as a placeholder.
                                aperturesList.add(new Aperture(1.0, "0"));
                            }
                        }
                    }

                    new ApertureTable(aperturesList.toArray(new Aperture[aperturesList.size()]));
                }
                else if(type.equals("zoom-to-max-aperture")) {
                    NodeList aperturesFocalsList = node.getChildNodes();

                    this.zoomApertures = new HashMap<Integer, Double>();

                    for(int c=0;c<aperturesFocalsList.getLength();c++) {
                        if(aperturesFocalsList.item(c) instanceof Element) {
                            Element e = (Element)aperturesFocalsList.item(c);
                            // Entries missing either attribute are skipped; non-numeric values
                            // throw out of the method.
                            if(e.hasAttribute("zoom") && e.hasAttribute("max-aperture")) {
                                this.zoomApertures.put(Integer.parseInt(e.getAttribute("zoom")), Double.parseDouble(e.getAttribute("max-aperture")));
                            }
                        }
                    }
                }
            }
        }
        catch (IOException e) { }
        catch (SAXException e) { e.printStackTrace(); } catch (ParserConfigurationException e) { e.printStackTrace(); }
    }

    public boolean isAwbLockSupported()
    {
        // Asks the camera held by faceDetectionController on each call and caches the answer in
        // the static flag.
        if(faceDetectionController != null)
            awbLockSupported = faceDetectionController.camera.getParameters().isAutoWhiteBalanceLockSupported();
		else
			awbLockSupported = false;
        return awbLockSupported;
    }

    public boolean isAeLockSupported()
    {
        if(faceDetectionController != null)
            aeLockSupported = faceDetectionController.camera.getParameters().isAutoExposureLockSupported();
		else
			aeLockSupported = false;
        return aeLockSupported;
    }

    // 0 = auto, 1 = on (not in video mode), 2 = on, 3 = off, 4 = torch, 5 = red eye, 6 = red eye fix
    public boolean isFlashModeSupported(int mode)
    {
        CameraParameters cameraParameters = camera.getParameters();
        List<String> supportedFlash = new ArrayList<String>();
        if(cameraParameters.getSupportedFlashModes() != null)
        {
            supportedFlash.addAll(cameraParameters.getSupportedFlashModes());
        }
        // For these models on and off and auto are always added to what the camera reports.
        if (CameraSettings.isManufacturer("samsung") && (CameraSettings.isModel("gt-s5839") || CameraSettings.isModel("s5830") || CameraSettings.isModel("s6802") || CameraSettings.isModel("i8160") || CameraSettings.isModel("s7500") || CameraSettings.isModel("s5830i") || CameraSettings.isModel("i589") || CameraSettings.isModel("s6800") || CameraSettings.isModel("s7560m")))
        {
            supportedFlash.add(android.hardware.Camera.Parameters.FLASH_MODE_ON);
            supportedFlash.add(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            supportedFlash.add(android.hardware.Camera.Parameters.FLASH_MODE_AUTO);
        }

        // Adds off and on when CameraHelper.isFrontCamera() returns true outside video mode.
        // setFlashMode then only records those modes without writing parameters.
        if (CameraHelper.isFrontCamera() && !this.videoMode)
        {
            if (!supportedFlash.contains(android.hardware.Camera.Parameters.FLASH_MODE_OFF)) {
                supportedFlash.add(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            }
            if (!supportedFlash.contains(android.hardware.Camera.Parameters.FLASH_MODE_ON)) {
                supportedFlash.add(android.hardware.Camera.Parameters.FLASH_MODE_ON);
            }
        }


        if (this.videoMode)
        {
            // Video mode (set by Main.enableVideoMode) only keeps on, off and torch
            for (Iterator<String> iter = supportedFlash.iterator(); iter.hasNext(); )
            {
                String flashmode = iter.next();
                if (!flashmode.equals(android.hardware.Camera.Parameters.FLASH_MODE_ON) &&
                        !flashmode.equals(android.hardware.Camera.Parameters.FLASH_MODE_OFF) &&
                        !flashmode.equals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH))
                {
                    iter.remove();
                }
            }
        }

        // An empty list means no flash at all, and every code returns false.
        if(supportedFlash.size() == 0)
        {
            return false;
        }
        String flashMode = android.hardware.Camera.Parameters.FLASH_MODE_AUTO;
        switch(mode)
        {
            case 0:
            break;
            case 1:
                if (this.videoMode) {
                    // An empty mode is never in the list, so mode 1 is always unsupported in video
                    // mode.
                    flashMode = "";
                    break;
                }
                // falls through to "on"
            case 2:
            {
                flashMode = android.hardware.Camera.Parameters.FLASH_MODE_ON;
            }
            break;
            case 3:
            {
                flashMode = android.hardware.Camera.Parameters.FLASH_MODE_OFF;
            }
            break;
            case 4:
            {
                flashMode = android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
            }
            break;
            case 5:
            {
                flashMode = android.hardware.Camera.Parameters.FLASH_MODE_RED_EYE;
            }
            break;
            case 6:
            {
                flashMode = "red-eye-fix";
            }
            break;
            default:
            {
                return false;
            }
        }
        return supportedFlash.contains(flashMode);
    }

    // 0 = auto, 1 = macro, 2 = face, 3 = touch, 4 = infinity, 5 = continuous, 6 = manual
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean isFocusModeSupported(int mode)
    {
        if((camera.getParameters().getSupportedFocusModes() != null) == false)
        {
            return false;
        }
        switch(mode)
        {
            case 0:
            {
                return true;
            }
            case 5:
            {
                if(camera.getParameters().getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    return true;
                }
                if(camera.getParameters().getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    return true;
                }
                return false;
            }
            case 2:
            {
                if(faceDetectionController == null) {
                    return false;
                }
                // Face focus only needs detection support: a positive maximum face count.
                int maxFaces = faceDetectionController.camera.getParameters().getMaxNumDetectedFaces();
                if(maxFaces <= 0) {
                    return false;
                }
                return true;
            }
            case 4:
            {
                return camera.getParameters().getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY);
            }
            case 1:
            {
                return camera.getParameters().getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);
            }
            case 3:
            {
                return this.isTouchFocusSupported();
            }
            case 6:
            {
                // Either the camera lists the fv-manual mode or the model data enables manual
                // focus commands.
                return camera.getParameters().getSupportedFocusModes().contains("fv-manual") || this.manualFocusEnabled;
            }
        }
        return false;
    }

    public boolean isSceneModeSupported(String mode)
    {
        if((camera.getParameters().getSupportedSceneModes() != null) == false)
        {
            return false;
        }
        // Membership test on the camera's scene mode strings.
        return camera.getParameters().getSupportedSceneModes().contains(mode);
    }

    public boolean isTouchFocusSupported()
    {
        // True when any touch focus key exists, when Build.MODEL equals one of two exact strings
        // (compared case-sensitively, unlike isModel), or when the camera offers focus areas.
        CameraParameters testParameters = camera.getParameters();
        boolean canTouchFocus = false;
        if (testParameters.getParameter("touch-focus") != null
                || testParameters.getParameter("nv-areas-to-focus") != null
                || testParameters.getParameter("mot-areas-to-focus") != null)
        {
            canTouchFocus = true;
        }
        else
        {
            if (Arrays.asList("GT-I9000", "YP-G70").contains(Build.MODEL))
            {
                canTouchFocus = true;
            }
        }

        if(faceDetectionController != null)
        {
            if(faceDetectionController.camera.getParameters().getMaxNumFocusAreas() > 0)
            {
                canTouchFocus = true;
            }
        }

        return canTouchFocus;
    }

    public boolean isMeteringAreasSupported()
    {
        if(faceDetectionController != null)
        {
            // Metering areas need faceDetectionController and at least one area.
            return (faceDetectionController.getMaxMeteringAreas() > 0);
        }
        return false;
    }

    public boolean isZoomLensMoving()
    {
        boolean isLensMoving = false;
        // Only optical zoom lenses report status; a zoom-lens-status of "1" means the lens is
        // still moving.
        if(opticalZoom)
        {
            CameraParameters cameraParameters = camera.getParameters();
            if(cameraParameters.getParameter("zoom-lens-status") != null)
            {
                if("1".equals(cameraParameters.getParameter("zoom-lens-status")))
                {
                    Log.d("CameraSettingsClass", "lens still moving!!!");
                }
                isLensMoving = "1".equals(cameraParameters.getParameter("zoom-lens-status"));
            }
        }
        return isLensMoving;
    }
	
	@Override
	public void finalize() {
		// Clears the shared caches so the next getPictureSizes or getLiveViewSizes call reads from
		// the camera again.
		pictureSizesCache = null;
        liveViewSizesCache = null;
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    public void savePreferences()
    {
        try {
            // Changes are only written by the commit at the end, so an exception before it stores
            // nothing.
            SharedPreferences.Editor editor = cameraPrefs.edit();
            // Camera-dependent values go under prefixKey names; burst, tap to shoot, touch
            // position and exposure time use plain keys shared by both cameras.
            editor.putInt(prefixKey("ISO"), this.iso);
            editor.putInt(prefixKey("EV"), this.ev);
            editor.putInt(prefixKey("metering_mode"), this.meteringMode);
            editor.putInt(prefixKey("brk_num_shots"), this.burstShots);
            editor.putInt(prefixKey("brk_stop_index"), this.burstStopIndex);
            editor.putString(prefixKey("white_balance"), this.whiteBalance);
            editor.putInt(prefixKey("focus_mode"), this.focusMode);
            editor.putInt(prefixKey("flash_mode"), this.flashMode);
            editor.putInt(prefixKey("exposure_mode"), this.exposureMode);

            // Removing the key when the value is the default makes the constructor skip writing it
            // next time.
            if (this.currentSharpness == this.defaultSharpness) {
                editor.remove(prefixKey("sharpness"));
            }
            else {
                editor.putInt(prefixKey("sharpness"), this.currentSharpness);
            }

            if (this.currentSaturation == this.defaultSaturation) {
                editor.remove(prefixKey("saturation"));
            }
            else {
                editor.putInt(prefixKey("saturation"), this.currentSaturation);
            }

            if (this.currentContrast == this.defaultContrast) {
                editor.remove(prefixKey("contrast"));
            }
            else {
                editor.putInt(prefixKey("contrast"), this.currentContrast);
            }

            editor.putFloat(prefixKey("default_aperture"), (float)CameraSettings.defaultAperture);

            editor.putBoolean(prefixKey("image_stabilization"), imageStabilizationEnabled);
            editor.putBoolean("burst_mode", burstMode);
            editor.putBoolean("tap_to_shoot_enabled", tapToShootEnabled);

            editor.putInt("touch_focus_ui_x", touchFocusX);
            editor.putInt("touch_focus_ui_y", touchFocusY);

            if (this.exposureTime != null) {
				float exposureTimeSeconds = (float)this.exposureTime.seconds;
                editor.putFloat("current_exposure_time_seconds", exposureTimeSeconds);
                editor.putString("current_exposure_time_value", this.exposureTime.parameterValue);
            }

            // commit() writes synchronously, unlike setPhotoNumber's apply().
            editor.commit();
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    public void setAntibanding(int antibandingMode) {
        // Use index 1 for 50Hz and 2 for 60Hz
        String[] antibandingValues = {"auto",
                "50hz",
                "60hz",
                "off"};
        try {
            // Valid indexes are 0 to 3; values outside that range or not in the camera's
            // antibanding list are ignored.
            if (antibandingMode < 0 || antibandingMode > 3)
                return;

            CameraParameters p = camera.getParameters();
            if (p.getSupportedAntibanding() == null || !p.getSupportedAntibanding().contains(antibandingValues[antibandingMode]))
                return;

            p.setAntibanding(antibandingValues[antibandingMode]);
            try {
                camera.setParameters(p);
            }
            catch (Exception ex) { 
                ex.printStackTrace();
            }
        }
        catch (RuntimeException ex) { ex.printStackTrace(); }
    }

    public void setAwbLock(boolean on) {
        // Writes through faceDetectionController's camera, and notifies the listener only when the
        // lock is supported.
        if (this.isAwbLockSupported()) {
            CameraParameters parameters = faceDetectionController.camera.getParameters();
            parameters.setAutoWhiteBalanceLock(on);
            faceDetectionController.camera.setParameters(parameters);
            this.awbLocked = on;
            awbLockListener.onWhiteBalanceLockChanged(on);
        }
    }

    public void setAeLock(boolean on) {
        // Same flow as setAwbLock, for the exposure lock.
        if (this.isAeLockSupported()) {
            CameraParameters parameters = faceDetectionController.camera.getParameters();
            parameters.setAutoExposureLock(on);
            faceDetectionController.camera.setParameters(parameters);
            this.aeLocked = on;
            aeLockListener.onExposureLockChanged(on);
        }
    }

    public boolean setBurstShots(int shotNum) {
        // Only odd counts of 1, 3, 5 or 7 are accepted. The spread must fit the bounds: with ev 2,
        // stop 1 and bounds -4 to 4, 7 shots reach 5 and are refused, while 5 shots span 0 to 4
        // and are accepted.
        if (!(shotNum == 1 || shotNum == 3 || shotNum == 5 || shotNum == 7))
            return false;

        if ((this.ev - ((shotNum - 1) / 2) * this.burstStopIndex >= this.getEvLowerBound()) && (this.ev + ((shotNum - 1) / 2) * this.burstStopIndex <= this.getEvUpperBound())) {
            burstShots = shotNum;
            return true;
        }

        return false;
    }

    public boolean setBurstStopIndex(int stopIndex) {
        // Negative indexes are refused; 0 is always accepted because it adds no spread.
        if (stopIndex < 0)
            return false;
        if (stopIndex != 0) {
            if (this.ev - ((this.burstShots - 1) / 2) * stopIndex < this.getEvLowerBound())
                return false;

            if (this.ev + ((this.burstShots - 1) / 2) * stopIndex > this.getEvUpperBound())
                return false;
        }

        burstStopIndex = stopIndex;
        return true;
    }

	public final boolean stepWhiteBalance(boolean up)
	{
		CameraParameters params = camera.getParameters();
		if (params.getSupportedWhiteBalance() == null)
			return false;

		// Presets in a fixed order. Up moves toward the start of the list and down toward the end,
		// using only the modes the camera supports.
		String[] values = {"cloudy-daylight", "daylight", "warm-fluorescent", "fluorescent", "incandescent" };
		Map<String, String> neighbours = new HashMap<String, String>();		
		List<String> presets = new LinkedList<String>();
		for (int i = 0; i < values.length; i++)
		{
			if (params.getSupportedWhiteBalance().contains(values[i]))
				presets.add(values[i]);
		}
		if (presets.isEmpty())
			return false;
		// An empty string marks the neighbour past either end of the list.
		for (int i = 0; i < presets.size(); i++)
		{
			if (up)
				neighbours.put(presets.get(i), (i == 0 ? "" : presets.get(i - 1)));
			else
				neighbours.put(presets.get(i), (i == presets.size() - 1 ? "" : presets.get(i + 1)));
		}

		// From auto, up picks the first supported preset and down the last. For example with
		// daylight, fluorescent and incandescent supported, up gives daylight and down gives
		// incandescent.
		if (this.whiteBalance.equals(android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO))
		{
			if (up)
				setWhiteBalance(presets.get(0));
			else
				setWhiteBalance(presets.get(presets.size() - 1));
			return true;
		}

		// An empty neighbour marks the end of the list, where no further step is possible, as does
		// a mode outside the list.
		if (!neighbours.containsKey(this.whiteBalance) || neighbours.get(this.whiteBalance).length() == 0)
			return false;

		setWhiteBalance(neighbours.get(this.whiteBalance));
		return true;
	}

    public void setColorChannels(int mode) {
        try {
            boolean supported = false;

            // 0 is always accepted. 1 needs mono in the camera's effect list, and any other code
            // returns without changes.
            if (mode == 0) { // None
                supported = true;
            }
            else if (mode == 1) { // Mono
                CameraParameters p = camera.getParameters();
                supported = p.getSupportedColorEffects() != null && p.getSupportedColorEffects().contains("mono");
            }

            if (!supported)
                return;

            CameraParameters p = camera.getParameters();
            if (mode == 0) {
                this.colorChannels = mode;
                p.setColorEffect("none");
            }
            else if (mode == 1) {
                this.colorChannels = mode;
                p.setColorEffect("mono");
            }
            // colorChannels is already set, so it holds the new mode even if this write throws.
            camera.setParameters(p);
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    public void notifyPreviewSize() {
        int width, height;
        // Mode 3 previews at the live view size; the other modes use the picture size.
        if (exposureMode == 3) {
            Size2 size = this.getLiveViewSize();
            width = size.width;
            height = size.height;
        }
        else {
            Size2 size = this.getImageSize();
            width = size.width;
            height = size.height;
        }
        previewSizeListener.onPreviewSizeChanged(width, height);
    }

    public boolean setExposureCompensation(int ev) {
        return applyExposureCompensation(ev, true);
    }

    public boolean applyExposureCompensation(int ev, boolean checkRange) {
        // With checkRange false any EV is written. Otherwise the burst spread around ev must stay
        // in bounds, as in setBurstShots.
        if (!checkRange
                || ((ev - ((this.burstShots - 1) / 2) * this.burstStopIndex >= this.getEvLowerBound())
                && (ev + ((this.burstShots - 1) / 2) * this.burstStopIndex <= this.getEvUpperBound()))) {
            // Stored before the write, so the field changes even when the write fails.
            this.ev = ev;

            CameraParameters p = camera.getParameters();
            if (isSamsungN900Ev()) {
                // The EV index is mapped to the device's own bias values
                final int evBiasValues[] = {9, -3, -1, 1, -12, 4, 6, 12, 8};

                // The bounds here are -4 to 4, so ev - getEvLowerBound runs from 0 to 8 and covers
                // the table's nine entries.
                p.setExposureCompensation(evBiasValues[ev - this.getEvLowerBound()]);
            }
            else
                p.setExposureCompensation(ev);
            try {
                camera.setParameters(p);
                return true;
            }
            catch (Exception ex) { 
                ex.printStackTrace();
                return false;
            }
        }

        return false;
    }

    // 0 = auto, 1 = sports, 2 = night, 3 = HDR, 4 = fireworks, 5 = shutter, 6 = aperture, 7 = manual
    public void setExposureMode(int mode) {
        // notifyPreviewSize at the end fires only when the mode actually changes.
        int previousMode = this.exposureMode;

        boolean supported = false;
        // Modes 0 and 3 are always accepted, scene modes need the scene listed, and 5 to 7 depend
        // on the flags set by the exposure range or the model data. An unsupported or unknown code
        // leaves everything unchanged.
        switch(mode)
        {
            case 0:
            case 3: {
                supported = true;
            }
            break;
            case 4: {
                supported = this.isSceneModeSupported(android.hardware.Camera.Parameters.SCENE_MODE_FIREWORKS);
            }
            break;
            case 2: {
                supported = this.isSceneModeSupported(android.hardware.Camera.Parameters.SCENE_MODE_NIGHT);
            }
            break;
            case 1: {
                supported = this.isSceneModeSupported(android.hardware.Camera.Parameters.SCENE_MODE_SPORTS);
            }
            break;
            case 5: {
                supported = this.shutterModeEnabled;
            }
            break;
            case 6: {
                supported = this.apertureModeEnabled;
            }
            break;
            case 7: {
                supported = this.manualModeEnabled;
            }
            break;
        }
        if(supported)
        {
            this.exposureMode = mode;
            switch(mode) {
                case 0: {
                    this.setSceneMode(android.hardware.Camera.Parameters.SCENE_MODE_AUTO);
                    CameraParameters p = camera.getParameters();
                    // With ManualExposure, returning to auto re-enables automatic exposure and
                    // resets the ISO to auto.
                    if(p instanceof ManualExposure) {
                        ((ManualExposure)p).enableAutoExposure();
                        camera.setParameters(p);
                        setIso(-1);
                    }
					if(this.programModeCommands != null)
					{
						// Program mode commands run with no arguments on the parameters read
						// above.
						this.programModeCommands.apply(p, new HashMap<String, String>());
						camera.setParameters(p);
					}
                }
                break;
                case 4: {
                    this.setSceneMode(android.hardware.Camera.Parameters.SCENE_MODE_FIREWORKS);
                }
                break;
                case 3: {
                    this.setSceneMode(android.hardware.Camera.Parameters.SCENE_MODE_AUTO);
                }
                break;
                case 2: {
                    this.setSceneMode(android.hardware.Camera.Parameters.SCENE_MODE_NIGHT);
                }
                break;
                case 1: {
                    this.setSceneMode(android.hardware.Camera.Parameters.SCENE_MODE_SPORTS);
                }
                break;
                case 5: {
                    // Entering mode 5 turns off automatic exposure, drops the ISO to the lowest
                    // supported value and restores the saved exposure time, defaulting to 1 s and
                    // "1". Staying in mode 5 changes nothing.
                    if(previousMode != 5) {
                        CameraParameters p = camera.getParameters();
                        if(p instanceof ManualExposure) {
                            ((ManualExposure)p).disableAutoExposure();
                            camera.setParameters(p);
                            setIso(getMinIso());
                        }
                        setExposureTime(new ExposureTime(cameraPrefs.getFloat("current_exposure_time_seconds", 1), cameraPrefs.getString("current_exposure_time_value", "1")));
                    }
                }
                break;
                // Modes 6 and 7 only reset the scene mode to auto here.
                default: {
                    this.setSceneMode(android.hardware.Camera.Parameters.SCENE_MODE_AUTO);
                }
                break;
            }
        }
        if(this.exposureMode != previousMode) {
            this.notifyPreviewSize();
        }
    }

    public void setExposureTime(ExposureTime exposureTime) {
        // With ManualExposure, parameterValue must parse as a long, since it is used as the time
        // value. Without it, the shutter mode commands get the value as ss. With neither, the call
        // does nothing.
        if(CameraSettings.camera.getParameters() instanceof ManualExposure) {
            CameraParameters p = camera.getParameters();
            if(p instanceof ManualExposure) {
                ((ManualExposure)p).setExposureTime(Long.valueOf(exposureTime.parameterValue));
                this.exposureTime = exposureTime;
                camera.setParameters(p);
            }
        }
        else if(this.shutterModeCommands != null) {
            CameraParameters p = camera.getParameters();
            HashMap<String, String> args = new HashMap<>();
            args.put("ss", exposureTime.parameterValue);
            this.shutterModeCommands.apply(p, args);
            try {
                camera.setParameters(p);
            }
            catch (Exception ex) { ex.printStackTrace(); }
            // Stored even if the write above threw, unlike the ManualExposure path.
            this.exposureTime = exposureTime;
        }
    }

    public void setFlashMode(int flashMode) {
        if(isFlashModeSupported(flashMode) == false) {
            return;
        }
        // On the front camera, on and off are only recorded; no parameter is written.
        if (CameraHelper.isFrontCamera() && (flashMode == 2 || flashMode == 3 || flashMode == 1)) {
            this.flashMode = flashMode;
            return;
        }

        CameraParameters parameters = camera.getParameters();
        switch(flashMode) {
            case 0: {
                parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_AUTO);
            }
            break;
            case 3: {
                parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            }
            break;
            // Codes 1 and 2 both write on; they differ only in isFlashModeSupported.
            case 1:
            case 2: {
                parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_ON);
            }
            break;
            case 5: {
                parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_RED_EYE);
            }
            break;
            case 6: {
                parameters.setFlashMode("red-eye-fix");
            }
            break;
            case 4: {
                parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
            }
            break;
        }
        try {
            camera.setParameters(parameters);
            // The field changes only after the write succeeds, so a failing write keeps the
            // previous flash code.
            this.flashMode = flashMode;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // 1 = public DCIM folder, 2 = custom folder
    public DocumentFile storage() {
        // 1 gives the DCIM folder, 2 the custom folder when it is writable and otherwise DCIM, and
        // any other value the fallback storage.
        int mode = Integer.parseInt(defaultPrefs.getString("storage_location", String.valueOf(1)));
        switch(mode) {
            case 1: {
                return this.getDcimStorage();
            }
            case 2: {
                if(this.getCustomStorage().canWrite()) {
                    return this.getCustomStorage();
                }
                return this.getDcimStorage();
            }
        }
        return this.getFallbackStorage();
    }

    public DocumentFile getCustomStorage() {
        String customLocation = defaultPrefs.getString("storage_custom_folder", "");
        // An empty setting gives a NativeFile wrapping new File(""), a path relative to the
        // process's working directory.
        if(customLocation.length() > 0)
            return DocumentResolver.resolve(appContext, customLocation);
        return new NativeFile(appContext, new File(""));
    }

    public DocumentFile getDcimStorage() {
		// From Android Q on, the media store collection under DCIM with the subfolder named by the
		// string resource is used; earlier versions create that subfolder directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new MediaStoreFile(appContext, Environment.DIRECTORY_DCIM, appContext.getString(com.evbeto.android.cinema.pro.R.string.STORAGE_LOCATION_DCIM_CAMERA_STRING));
		}
        File dcimPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appContext.getString(com.evbeto.android.cinema.pro.R.string.STORAGE_LOCATION_DCIM_CAMERA_STRING));
        // mkdir creates one level only, so when DCIM itself is missing this fails and the fallback
        // storage is used.
        if (!dcimPath.isDirectory() && !dcimPath.mkdir()) {
            return this.getFallbackStorage();
        }
        return new NativeFile(appContext, dcimPath);
    }

    public final DocumentFile getFallbackStorage() {
		// Tries public DCIM, then the external storage root, then the app's private files
		// directory.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new MediaStoreFile(appContext, Environment.DIRECTORY_DCIM);
		}
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!pictures.isDirectory() && !pictures.mkdir()) {
            pictures = Environment.getExternalStorageDirectory();
            if (!pictures.isDirectory()) {
                return new NativeFile(appContext, appContext.getFilesDir());
            }
            return new NativeFile(appContext, pictures);
        }
        return new NativeFile(appContext, pictures);
    }

    public void setManualFocusPosition(final float fp) {
        CameraParameters p = camera.getParameters();
        // The ManualFocus interface takes precedence over the model-data commands.
        if(p instanceof ManualFocus) {
            ManualFocus manualFocus = (ManualFocus)p;

            manualFocus.setFocusDistance(fp);

            camera.setParameters(p);
        }
        else if(this.manualFocusCommands != null && this.manualFocusEnabled) {
            final CommandSequence commands = this.manualFocusCommands;
            final Range<Float> range = this.manualFocusRange;

            // fp is a fraction of the range given by the model data
            commands.apply(p, new HashMap<String, String>() {{
                float rangeMin = range.getLow();
                float rangeMax = range.getHigh();
                put("fp", String.valueOf((int)((rangeMax - rangeMin) * fp + rangeMin)));
            }});

            manualFocusValue = fp;
            camera.setParameters(p);
        }
    }

    public void setFocusLock(boolean locked) {
        if(videoMode) {
            // Only video mode changes the focus mode. Otherwise this just records the flag and
            // notifies the listener.
            if(locked) {
				// Reset first, so a camera without fixed focus leaves nothing to restore on
				// unlock.
				this.focusModeBeforeFixed = -1;
                CameraParameters p = camera.getParameters();
                if(p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)) {
					p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED);
					try {
						camera.setParameters(p);
						this.focusModeBeforeFixed = this.focusMode;
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            }
            else {
				// Restores the mode that was active before the lock, and only if fixed focus was
				// written earlier.
				if(this.focusModeBeforeFixed != -1)
					setFocusMode(this.focusModeBeforeFixed);
            }
        }
        focusLocked = locked;
        focusLockListener.onFocusLockChanged(locked);
    }

    public float getEvStep() {
		// Falls back to half steps when the step was never set.
		return this.evStep == 0 ? 0.5f : this.evStep;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean setFocusMode(int mode) {
        // isFocusModeSupported fails for a null focus list, so the contains calls below always see
        // a list.
        if(isFocusModeSupported(mode) == false) {
            return false;
        }

        // focusMode is updated before the write, so it holds the new mode even when this method
        // returns false.
        this.focusMode = mode;
        CameraParameters p = camera.getParameters();
        // Leaving face mode turns face detection off and sends null so the listener clears its
        // faces.
        if(mode != 2 && faceDetectionController != null) {
            faceDetectionController.setFaceDetectionEnabled(false);
            facesListener.onFacesDetected(null);
        }
        switch(mode) {
            case 0:
                // fall-through
            case 3:
            {
                if(p.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                    p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            break;
            case 5:
            {
                // Video mode prefers continuous video focus and photo mode continuous picture
                // focus. Both fall back to auto.
                if(videoMode) {
                    if(p.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                    else if(p.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    else {
                        p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }
                else {
                    if(p.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    else if(p.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                    else {
                        p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }
            }
            break;
            case 2:
            {
                // Face mode only enables detection; the camera's focus mode string stays as it
                // was.
                if(faceDetectionController != null) {
                    faceDetectionController.setFaceDetectionEnabled(true);
                }
            }
            break;
            case 4:
            {
                if(p.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY);
                }
            }
            break;
            case 1:
            {
                if(p.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
                    p.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);
                }
            }
            break;
            case 6:
            {
                if(this.manualFocusEnabled) {
                    setManualFocusPosition(0);
                    // The position was written with its own parameters, which p must not undo
                    p = camera.getParameters();
                }
                else {
                    p.setFocusMode("fv-manual");
                }
            }
            break;
        }
        // Returns false only when this final write throws.
        try {
            camera.setParameters(p);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public void setIso(int iso) {
        // Stored before any check, so it keeps the requested value even when nothing or a nearer
        // value is written.
        this.iso = iso;
        CameraParameters p = camera.getParameters();
        // -1 writes auto to the key chosen by isoType.
        if (iso == -1) {
            switch(isoType) {
                case 1: {
                    p.set("mot-picture-iso", "auto");
                }
                break;
                case 2:
                {
                    p.set("nv-picture-iso", "auto");
                }
                break;
				case 3:
				{
					p.set("current-iso", "auto");
				}
				break;
				case 4:
				{
					p.set("iso-speed", "auto");
				}
				break;
				case 5:
				{
					p.set("sony-iso", "auto");
				}
				break;
                default: {
                    p.set("iso", "auto");
                }
                break;
            }
        }
        else {
            boolean supported = false;
            // Explicit values must appear in isoValues. Otherwise the parameters are written back
            // unchanged.
            for(int i=0;i<isoValues.length;i++) {
                if(isoValues[i] == iso) {
                    supported = true;
                    break;
                }
            }
            if(supported) {
                if(isoFormat == 1) {
                    p.set("iso", String.format("ISO%d", iso));
                }
                else if(isoFormat == 2) {
                    p.set("iso", String.format("iso-%d", iso));
                }
                else {
					// Snaps to the nearest supported ISO, the lower one on ties. For supported
					// 100, 200, 400 and 800, a request of 1600 gives 800 and 300 gives 200.
					if(isoKeyIndex != -1 && supportedIsos != null && supportedIsos.size()>0 && !supportedIsos.contains(iso)) {
						int bestIso = supportedIsos.get(0);
						int bestDiff = 99999;
						for(int isoCandidate : supportedIsos) {
							int diff = Math.abs(isoCandidate - iso);
							if(diff < bestDiff) {
								bestIso = isoCandidate;
								bestDiff = diff;
							}
						}
						iso = bestIso;
					}
					switch(isoType) {
						case 1: {
							p.set("mot-picture-iso", String.format("%d", iso));
						}
						break;
						case 2:
						{
							p.set("nv-picture-iso", String.format("%d", iso));
						}
						break;
						case 3:
						{
							p.set("current-iso", String.format("%d", iso));
						}
						break;
						case 4:
						{
							p.set("iso-speed", String.format("%d", iso));
						}
						break;
						case 5:
						{
							 p.set("sony-iso", String.format("%d", iso));
						}
						break;
						default: {
							p.set("iso", String.format("%d", iso));
						}
						break;
					}
                }
            }
        }
        try {
            camera.setParameters(p);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public float getManualFocusValue() {
        CameraParameters p = camera.getParameters();
        // Mirrors setManualFocusPosition: the camera's distance with ManualFocus, the last
        // fraction with the model data commands, and 0 otherwise.
        if(p instanceof ManualFocus) {
            return ((ManualFocus)p).getFocusDistance();
        }
        else if(this.manualFocusCommands != null && this.manualFocusEnabled) {
            return manualFocusValue;
        }
        return 0;
    }

	public boolean setImageStabilization(boolean on)
    {
        // No stabilization detected means nothing is written and false is returned.
        if (this.stabilizationType == -1)
            return false;

		// Type 7 sets video and optical stabilization together through faceDetectionController's
		// camera, and returns false when that controller is missing.
		if(this.stabilizationType == 7 && faceDetectionController != null) {
			CameraParameters params = faceDetectionController.camera.getParameters();
			params.setVideoStabilization(on);
			params.setOpticalImageStabilization(on);
			faceDetectionController.camera.setParameters(params);
			this.imageStabilizationEnabled = on;
			prefixKey("image_stabilization");
			Objects.requireNonNull(stabilizationListener);
			return true;
		}
		else if(this.stabilizationType == 7) {
            prefixKey("image_stabilization");
            Objects.requireNonNull(stabilizationListener);
            return false;
        }
		
        // Most keys take on and off. Types 4 and 5 take 0 for on and 1 for off, and type 9 takes
        // ois and off.
        String strValue = (on ? "on" : "off");
        String strKey;

        switch (this.stabilizationType)
        {
            case 1:
                strKey = CameraSettings.PARAM_MIS_K;
                break;

            case 2:
                strKey = CameraSettings.PARAM_MIS_MODE_K;
                break;

            case 3:
                strKey = CameraSettings.PARAM_NIS_K;
                break;

            case 4:
                strKey = CameraSettings.PARAM_AS_K;
                strValue = (on ? "0" : "1");
                break;

            case 5:
                strKey = CameraSettings.PARAM_AS_KA;
                strValue = (on ? "0" : "1");
                break;

            case 6:
                strKey = CameraSettings.PARAM_PAS_K;
                break;

            case 8:
                strKey = CameraSettings.PARAM_OIS_MODE_K;
                break;

            case 9:
                strKey = "image-stabilizer";
                strValue = (on ? "ois" : "off");
                break;

            // Type 0, the image-stabilization key, uses the on and off values.
            default:
                strKey = CameraSettings.PARAM_IS_K;
                break;
        }


        try {
            CameraParameters p = camera.getParameters();
            p.set(strKey, strValue);

            camera.setParameters(p);

            this.imageStabilizationEnabled = on;
			prefixKey("image_stabilization");
			Objects.requireNonNull(stabilizationListener);
            return true;
        }
        catch (Exception ex)
        {
            // A failed write records stabilization as off.
            this.imageStabilizationEnabled = false;
			prefixKey("image_stabilization");
			Objects.requireNonNull(stabilizationListener);
            return false;
        }
    }

    public final String formatDate(String pattern) {
        // Uses the English locale, so month and day names do not follow the device language.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    // 0 = matrix, 1 = center, 2 = spot, 3 = stored without applying it
    public void setMeteringMode(int meteringMode) {
        // Codes 0 to 2 are written to the key meteringType selects; 3 is only recorded; other
        // codes are ignored.
        switch(meteringMode) {
            case 1:
            case 2:
            case 0: {
                this.meteringMode = meteringMode;

                CameraParameters p = camera.getParameters();

                if (this.meteringType == 2) {
                    String mode = "meter-average";
                    if (meteringMode == 1)
                        mode = "meter-center";
                    else if (meteringMode == 2)
                        mode = "meter-spot";
                    p.set("meter-mode", mode);
                    try {
                        camera.setParameters(p);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else if (this.meteringType == 0) {
                    String mode = "frame-average";
                    if (meteringMode == 1)
                        mode = "center-weighted";
                    else if (meteringMode == 2)
                        mode = "spot-metering";
                    p.set("auto-exposure", mode);
                    try {
                        camera.setParameters(p);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
				else if(this.meteringType == 3) {
					if (meteringMode == 1)
					{
						// In the metering area space, center passes half the numbers of the matrix
						// call and spot a quarter.
						faceDetectionController.setMeteringArea(-500, -500, 1000, 1000);
					}
					else if (meteringMode == 2)
					{
						faceDetectionController.setMeteringArea(-250, -250, 500, 500);
					}
					else
					{
                        faceDetectionController.setMeteringArea(-1000, -1000, 2000, 2000);
                    }
				}
                else {
                    String mode = "matrix";
                    if (meteringMode == 1)
                        mode = "center";
                    else if (meteringMode == 2)
                        mode = "spot";
                    p.set("metering", mode);
                    try {
                        camera.setParameters(p);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            break;
            case 3: {
                this.meteringMode = 3;
            }
            break;
        }
    }

    public float getVerticalViewAngle() {
		try
		{
			return camera.getParameters().getVerticalViewAngle();
		}	
		catch(Exception ex) 
		{
			return 0;
		}
    }

    /**
     * Any runtime failure while reading or writing is printed and the listener is not notified.
     */
    public void setPictureSize(int width, int height) {
        try {
            CameraParameters p = camera.getParameters();
            // A size the camera does not list is ignored, and the preview size listener is
            // notified only after a successful update.
            if(p.getSupportedPictureSizes() == null) {
                return;
            }
            if(p.getSupportedPictureSizes().contains(new Size2(width, height)) == false) {
                return;
            }

            p.setPictureSize(width, height);
            camera.setParameters(p);
            previewSizeListener.onPreviewSizeChanged(width, height);
        }
        catch(RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    public final int detectIsoType() {
        CameraParameters p = camera.getParameters();
        // Probe order differs from the ISO list probe in the constructor: the plain iso key wins
        // here. Type 5 is chosen by the manufacturer match alone, without any key.
        if (p.getParameter("iso") != null)
            return 0;
        else if (p.getParameter("nv-picture-iso") != null)
            return 2;
        else if (p.getParameter("mot-picture-iso") != null)
            return 1;
        else if (p.getParameter("current-iso") != null)
            return 3;
        else if (p.getParameter("iso-speed") != null)
            return 4;
        else if(CameraSettings.isManufacturer("sony"))
            return 5;
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void setPreviewFps(float value) {
        // Rates outside the bounds found by the constructor are ignored.
        if (value > maxPreviewFps)
            return;
        if (value < minPreviewFps)
            return;

        // The fps range is given in thousandths of a frame per second
        int parameterValue = (int) (value * 1000);

        try {
            CameraParameters p = camera.getParameters();
            // Min and max are equal, so the preview runs at a fixed rate: 24.5 gives 24500 for
            // both.
            p.setPreviewFpsRange(parameterValue, parameterValue);
            camera.setParameters(p);
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    public Size2 getLiveViewSize() {
        // The stored index, default -1, selects from getLiveViewSizes. An index out of range falls
        // back to the largest preview size and stores its index for later calls.
        int selectedLiveViewSizeIndex = Integer.parseInt(defaultPrefs.getString(prefixKey("liveview_resolution"), "-1"));

        List<Size2> allSizes = getLiveViewSizes();
        if (selectedLiveViewSizeIndex >= 0 && selectedLiveViewSizeIndex < allSizes.size()) {
            return allSizes.get(selectedLiveViewSizeIndex);
        }
        else {
            Size2 maxSize = new Size2(0,0);
            int maxIndex = 0;
            List<Size2> sizes = camera.getParameters().getSupportedPreviewSizes();
            for (int i = 0; i < sizes.size(); i++) {
                // Strict comparison keeps the first of several sizes with the same area.
                if (sizes.get(i).width * sizes.get(i).height > maxSize.width * maxSize.height) {
                    maxSize = sizes.get(i);
                    maxIndex = i;
                }
            }

            Size2 actualSize = new Size2(0,0);
            sizes = camera.getParameters().getSupportedPreviewSizes();
            for (int i = 0; i < sizes.size(); i++) {
                if (sizes.get(i).width * sizes.get(i).height > actualSize.width * actualSize.height) {
                    actualSize = sizes.get(i);
                }
            }

            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putString(prefixKey("liveview_resolution"), String.valueOf(maxIndex));
            editor.commit();
            return actualSize;
        }
	}

    public void setSceneMode(String mode) {
        // Written only when the camera lists scene modes at all; the mode itself is not checked
        // against the list.
        if(camera.getParameters().getSupportedSceneModes() != null) {
            CameraParameters p = camera.getParameters();
            p.setSceneMode(mode);
            camera.setParameters(p);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the image_resolution key of the current camera applies a size. -1 and indexes
        // beyond the picture size list are ignored.
        if(prefixKey("image_resolution").equals(key)) {
            int sizeSelection = Integer.valueOf(sharedPreferences.getString(prefixKey("image_resolution"), "-1"));
            if (sizeSelection != -1) {
                List<Size2> pictureSizes = getPictureSizes();
                if (sizeSelection >= 0 && sizeSelection < pictureSizes.size()) {
                    Size2 size = pictureSizes.get(sizeSelection);
                    this.setPictureSize(size.width, size.height);
                }
            }
        }
        // Antibanding uses a plain key shared by both cameras.
        if ("antibanding".equals(key)) {
            setAntibanding(Integer.valueOf(sharedPreferences.getString("antibanding", "0")));
        }
	}

    public int getEvUpperBound() {
		// Returns 4 when the bound is 0, which also covers a camera whose maximum compensation is
		// 0.
		return this.evUpperBound == 0 ? 4 : this.evUpperBound;
    }

    public int getMaxIso() {
        // The listed models report a fixed 800; otherwise the largest supported ISO, or 0 without
        // a list.
        if(isSamsungI9300Family() || isSamsungN7100()) {
			return 800;
		}
		int max = 0;
		if(supportedIsos != null && supportedIsos.size()>0) {
			for(int val : supportedIsos) {
				if(val>max) {
					max = val;
				}
			}
		}
		return max;
    }

    public void setWhiteBalance(String whiteBalance) {
        CameraParameters p = camera.getParameters();
        // Unsupported or unlisted modes are ignored, and the field changes only after a write that
        // does not throw.
        if(p.getSupportedWhiteBalance() == null) {
            return;
        }
        if(p.getSupportedWhiteBalance().contains(whiteBalance) == false) {
            return;
        }

        p.setWhiteBalance(whiteBalance);
        camera.setParameters(p);
        this.whiteBalance = whiteBalance;
    }

    public int getMinSharpness() {
        return sharpnessMin;
    }

    public int getMaxSharpness() {
        return sharpnessMax;
    }

    public int getSharpness() {
        return currentSharpness;
    }

    /** Applied as the constructor applies a stored value; savePreferences stores it. */
    public void setSharpness(int sharpness) {
        // No range check here; callers keep the value within getMinSharpness and getMaxSharpness.
        CameraParameters p = camera.getParameters();
        try {
            p.setInt("sharpness", sharpness);
            camera.setParameters(p);
            currentSharpness = sharpness;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getMinSaturation() {
        return saturationMin;
    }

    public int getMaxSaturation() {
        return saturationMax;
    }

    public int getSaturation() {
        return currentSaturation;
    }

    public void setSaturation(int saturation) {
        // Like setSharpness, without a range check; the field changes only after the write
        // succeeds.
        CameraParameters p = camera.getParameters();
        try {
            p.setInt("saturation", saturation);
            camera.setParameters(p);
            currentSaturation = saturation;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getMinContrast() {
        return contrastMin;
    }

    public int getMaxContrast() {
        return contrastMax;
    }

    public int getContrast() {
        return currentContrast;
    }

    /** contrastMode picks the key: nv-contrast and mot-contrast take the named values. */
    public void setContrast(int contrast) {
        // In the named modes a value outside 0 to 4 throws on the table lookup. The catch below
        // prints it and currentContrast stays as it was.
        CameraParameters p = camera.getParameters();
        try {
            if (contrastMode == 1) {
                p.set("nv-contrast", nvContrastValues[contrast]);
            }
            else if (contrastMode == 2) {
                p.set("mot-contrast", motContrastValues[contrast]);
            }
            else {
                p.setInt("contrast", contrast);
            }
            camera.setParameters(p);
            currentContrast = contrast;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getEvLowerBound() {
		// Returns -4 when the bound is 0, matching getEvUpperBound's default.
		return this.evLowerBound == 0 ? -4 : this.evLowerBound;
    }

    public boolean setZoomRatio(float ratio) {
		if(zoomRatios == null || zoomRatios.size() == 0) {
			return false;
		}
        if (!this.zoomSupported)
            return false;

		// Picks the first ratio at or above the request. For ratios 100, 150, 200 and 300, 1.8
		// gives 180, lands between 150 and 200 and picks index 2, so zoomRatio becomes 2.0.
		int ratioHundredths = Math.round(ratio * 100);
		int zoom = 0;
		if(ratio <= 1) {
			zoom = 0;
		}
		else 
		{
			zoom = -1;
			for (int i = 1; i < zoomRatios.size(); i++) {
				if (zoomRatios.get(i - 1) < ratioHundredths && ratioHundredths <= zoomRatios.get(i)) {
					zoom = i;
					break;
				}
			}
			// A request above every ratio, for example 5.0 with the list above, takes the last
			// index.
			if (zoom == -1) {
				zoom = zoomRatios.size() - 1;
			}
		}

        try {
            CameraParameters p = camera.getParameters();
            p.setZoom(zoom);
            camera.setParameters(p);
            zoomIndex = zoom;
            // The stored ratio is the list's value, not the request.
            zoomRatio = ((float)zoomRatios.get(zoomIndex))/100;
            return true;
        }
        catch (Exception ex) { 
            ex.printStackTrace();
            return false;
        }
    }

    public int getMinIso() {
		// The listed models report a fixed 100. Without a list the result is 0 rather than
		// Integer.MAX_VALUE.
		if(isSamsungI9300Family() || isSamsungN7100()) {
			return 100;
		}
		int min = Integer.MAX_VALUE;
		if(supportedIsos != null && supportedIsos.size()>0) {
			for(int val : supportedIsos) {
				if(val<min) {
					min = val;
				}
			}
		}
		return min == Integer.MAX_VALUE ? 0 : min;
    }

    public int numberingMode() {
        // Stored as a string; -3 is used when nothing is set.
        return Integer.parseInt(defaultPrefs.getString("photo_numbering", "-3"));
    }

    // Still resolution

    /** 
	 * Get the picture size (i.e. still resolution) selected in the settings,
	 * or the largest one if none is selected.
	 * 
	 * @return the chosen picture size as a dimension (width and height) 
	 */
    public Size2 getImageSize() {
        // Mode 3 shares the live view size, so the picture and preview match.
        if(exposureMode == 3) {
            return getLiveViewSize();
        }
        int selectedImageSizeIndex = Integer.parseInt(defaultPrefs.getString(prefixKey("image_resolution"), "-1"));

        List<Size2> allSizes = getPictureSizes();
        if (selectedImageSizeIndex >= 0 && selectedImageSizeIndex < allSizes.size()) {
            return allSizes.get(selectedImageSizeIndex);
        }
        else {
            Size2 maxSize = new Size2(0, 0);
            int maxIndex = 0;
            List<Size2> sizes = getPictureSizes();
            for (int i = 0; i < sizes.size(); i++) {
                if (sizes.get(i).width * sizes.get(i).height > maxSize.width * maxSize.height) {
                    maxSize = sizes.get(i);
                    maxIndex = i;
                }
            }

            Size2 actualSize = new Size2(0,0);
            sizes = getPictureSizes();
            for (int i = 0; i < sizes.size(); i++) {
                if (sizes.get(i).width * sizes.get(i).height > actualSize.width * actualSize.height) {
                    actualSize = sizes.get(i);
                }
            }

            // Storing the largest size's index makes later calls take the indexed path. Equal
            // areas keep the first size.
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putString(prefixKey("image_resolution"), String.valueOf(maxIndex));
            editor.commit();
            return actualSize;
        }
    }

    public Size2 getDefaultPreviewSize() {
        return camera.getParameters().getPreferredPreviewSize();
    }
}
