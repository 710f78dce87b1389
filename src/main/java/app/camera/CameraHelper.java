/*
 * Chooses and opens the implementation behind CameraController. openCamera is the entry point. An
 * intent extra asks for a file-backed fake camera; otherwise shouldUseLegacyApi decides between an
 * android.hardware.Camera wrapper and Camera2Controller. The side of the camera in use is not
 * stored here. It is read each time from the sticky CurrentCameraTypeEvent on the EventBus, so
 * isFrontCamera, isRearCamera, isSensorReversed and shouldUseLegacyApi all follow the last event
 * posted. The remaining methods are device-model tests and a front camera lookup under whichever
 * API applies.
 */
package app.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.camera2.Camera2Controller;
import com.evbeto.android.corecamera.CameraSettings;
import app.fakecamera.FakeCameraParameters;
import app.fakecamera.FakeVideoCamera;
import app.fakecamera.ParameterParser;
import app.camera1.LegacyCamera;
import app.util.AndroidVersion;
import modern.ModernCamera;
import modern.ModernParams;
import com.evbeto.android.corecamera.events.CurrentCameraTypeEvent;

import de.greenrobot.event.EventBus;

public class CameraHelper {

    /**
     * The camera type comes from the sticky CurrentCameraTypeEvent on the EventBus. With none
     * posted it is CAMERA_UNKNOWN, so isFrontCamera and isRearCamera both return false.
     */
    public static int getCameraType() {
        CurrentCameraTypeEvent cameraTypeEvent = EventBus.getDefault().getStickyEvent(CurrentCameraTypeEvent.class);
        if (cameraTypeEvent != null) {
            return cameraTypeEvent.cameraType;
        } else {
            return CurrentCameraTypeEvent.CAMERA_UNKNOWN;
        }
    }

    /**
     * Returns -1 when no camera faces front or the id list cannot be read. It makes the same API
     * choice as openCamera. The legacy branch returns a Camera index, while the camera2 branch
     * returns the matching position i in getCameraIdList rather than the id string.
     */
    public static int findFrontCameraId(Context context) {
        if (shouldUseLegacyApi(context)) {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return i;
                }
            }
        } else {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = new String[0];
            try {
                cameraIdList = cameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                // A failure to list cameras ends the search at once with -1 instead of scanning an
                // empty list.
                return -1;
            }
            for (int i = 0; i < cameraIdList.length; i++) {
                String cameraId = cameraIdList[i];
                try {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                    int facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        return i;
                    }
                } catch (CameraAccessException e) {
                    // A camera whose characteristics cannot be read is skipped, and the scan goes
                    // on with the next id.
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Checks run in order and the first match decides: preferences and intent extras, then the
     * configured camera type, then device lists, and only then hardware features. A listed device gets
     * the legacy API even if its hardware reports full camera2 support.
     */
    public static boolean shouldUseLegacyApi(Context context) {
        // Both preference keys default to false when absent, so a device with neither set falls
        // through to the later checks.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("force_v1", false)) {
            return true;
        }

        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("compatibility_recording_hint", false)) {
            return true;
        }

        // Only an Activity carries an intent here, so other contexts never match this rule. The
        // presence of the compat extra is enough; its value is never read.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.getIntent() != null) {
                if (activity.getIntent().hasExtra("compat")) {
                    return true;
                }
            }
        }

        // check for the front camera
        if (isFrontCamera()) {
            // always return legacy for those
            return true;
        }

        // A match on any listed model or device string forces the legacy API. The lge entries need
        // both the manufacturer and one of the model strings to match.
        if (CameraSettings.isModel("nexus 4") ||
                CameraSettings.isModel("nexus 9") ||
                isHuaweiNexus6p() ||
                CameraSettings.isManufacturer("lge") && (CameraSettings.isModel("h815") || CameraSettings.isModel("h812") || CameraSettings.isModel("h811") || CameraSettings.isModel("h810") || CameraSettings.isModel("ls991") || CameraSettings.isModel("vs986") || CameraSettings.isModel("us991")) ||
                CameraSettings.isDeviceMatch("tcl 6039") ||
                CameraSettings.isDeviceMatch("tcl 6045") ||
                CameraSettings.isDeviceMatch("thl t100")) {
            return true;
        }

        if (isOnePlus2()) {

            // On isOnePlus2 devices the legacy API is kept unless the version found by
            // VersionChecker is 2.1.0 or later. When that version cannot be read,
            // isOxygenOsAtLeast returns false, so legacy is chosen.
            if (!VersionChecker.isOxygenOsAtLeast("2.1.0")) {
                return true;
            }

        }

        // Matches the sm-n920 device strings except those also matching sm-n920x or sm-n920p,
        // which go on to the later checks.
        if (CameraSettings.isDeviceMatch("sm-n920") && !CameraSettings.isDeviceMatch("sm-n920x") && !CameraSettings.isDeviceMatch("sm-n920p")) {
            return true;
        }

        if (isSonyXperia()) {
            return true;
        }

        // only the first group of models depends on the API level
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1) && (CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("n920")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("g920")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("g925")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("g928")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("g890"))
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("g930")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("g935")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("g950")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("g955")) {
            return true;
        }

        // Checking the fake request here makes shouldUseLegacyApi report true for it even when
        // called outside openCamera, which tests for it first.
        if (isFakeCameraRequested(context)) {
            return true;
        }

        if (CameraSettings.isDeviceMatch("sm-g928") && !CameraSettings.isDeviceMatch("sm-g928x") && !CameraSettings.isDeviceMatch("sm-g928p")) {
            return true;
        }

        // Hardware features are consulted only after every device rule has passed. Either the full
        // hardware level, or both the manual sensor and manual post-processing capabilities,
        // selects camera2.
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_LEVEL_FULL)) {
            return false;
        }

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_CAPABILITY_MANUAL_SENSOR) && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_CAPABILITY_MANUAL_POST_PROCESSING)) {
            return false;
        }

        // This one model string selects camera2 even without those features; every other device
        // that reaches the end gets the legacy API.
        if (CameraSettings.isModel("nexus 6")) {
            return false;
        }

        return true;
    }

    public static boolean isFrontCamera() {
        return getCameraType() == CurrentCameraTypeEvent.CAMERA_FRONT;
    }

    public static boolean isRearCamera() {
        return getCameraType() == CurrentCameraTypeEvent.CAMERA_REAR;
    }

    /**
     * True when the sensor of the camera on the configured side is mounted at 270 degrees, as
     * the Nexus 5X back camera is.
     */
    public static boolean isSensorReversed() {
        // When the camera type is unknown, isFrontCamera is false, so the back-facing camera is
        // examined. Only the first camera on the chosen side is checked, and false is returned
        // when no camera faces that way.
        int facing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return cameraInfo.orientation == 270;
            }
        }
        return false;
    }

    public static boolean isFakeCameraRequested(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.getIntent() != null) {
                if (activity.getIntent().hasExtra("fake")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On isSonyXperia devices it first looks up a static openLegacy method on Camera by reflection
     * and calls it with cameraId and a second int argument. If the lookup or the call throws, the
     * stack trace is printed and it falls back to Camera.open. Either way the Camera is wrapped in
     * a new LegacyCamera. A failure in Camera.open itself is not caught here.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static CameraController openLegacyCamera(int cameraId) {
        if (isSonyXperia()) {
            Camera camera = null;
            try {
                Method method = Camera.class.getMethod("openLegacy", int.class, int.class);
                camera = (Camera) method.invoke(null, cameraId, 0x100);
                LegacyCamera legacyCamera = new LegacyCamera();
                legacyCamera.camera = camera;
                return legacyCamera;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        Camera camera = Camera.open(cameraId);
        LegacyCamera legacyCamera = new LegacyCamera();
        legacyCamera.camera = camera;
        return legacyCamera;
    }

    public static boolean isHuaweiNexus6p() {
        return CameraSettings.isDeviceMatch("huawei nexus 6p");
    }

    public static boolean isOnePlusOne() {
        return CameraSettings.isManufacturer("oneplus") && CameraSettings.isModel("a0001");
    }

    public static boolean isOnePlus2() {
        return CameraSettings.isDeviceMatch("a2001") || CameraSettings.isDeviceMatch("a2003") || CameraSettings.isDeviceMatch("a2005");
    }

    /**
     * Needs the first device string to match and at least one of the listed model codes to match
     * as well.
     */
    public static boolean isSonyXperia() {
        return CameraSettings.isDeviceMatch("sony") && (
                CameraSettings.isDeviceMatch("e6603")
                        || CameraSettings.isDeviceMatch("e6633")
                        || CameraSettings.isDeviceMatch("e6653")
                        || CameraSettings.isDeviceMatch("e6683")
                        || CameraSettings.isDeviceMatch("so-01h")
                        || CameraSettings.isDeviceMatch("sov32")
                        || CameraSettings.isDeviceMatch("501so")
                        || CameraSettings.isDeviceMatch("e5803")
                        || CameraSettings.isDeviceMatch("e5823")
                        || CameraSettings.isDeviceMatch("so-02h")
                        || CameraSettings.isDeviceMatch("e6833")
                        || CameraSettings.isDeviceMatch("e6853")
                        || CameraSettings.isDeviceMatch("e6883")
                        || CameraSettings.isDeviceMatch("so-03h")
        );

    }

    /**
     * Builds a FakeVideoCamera from files in the external storage root: fake_media.mp4, or
     * fake_media.mov when the mp4 is absent, plus fake_params.txt. Returns null when either the
     * video or the params file is missing, so openCamera can return null for a fake request. The
     * params text goes to FakeCameraParameters.unflatten. If reading it throws IOException, the
     * camera is still returned with its newly created parameters untouched.
     */
    public static CameraController openFakeCamera(Context context) {
        FakeVideoCamera fakeCamera = new FakeVideoCamera();
        fakeCamera.parameters = new FakeCameraParameters();

        fakeCamera.videoFile = new File(Environment.getExternalStorageDirectory(), "fake_media.mp4");
        if (!fakeCamera.videoFile.exists()) {
            fakeCamera.videoFile = new File(Environment.getExternalStorageDirectory(), "fake_media.mov");
        }
        if (fakeCamera.videoFile.exists()) {
            fakeCamera.paramsFile = new File(Environment.getExternalStorageDirectory(), "fake_params.txt");
            if (fakeCamera.paramsFile.exists()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(fakeCamera.videoFile.getAbsolutePath());
                // read parameters
                try {
                    retriever.release();
                    String parameters = ParameterParser.readFile(fakeCamera.paramsFile);
                    fakeCamera.parameters.unflatten(parameters);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                fakeCamera = null;
            }
        } else {
            fakeCamera = null;
        }

        return fakeCamera;
    }

    public static CameraController openCamera(Context context, int cameraId) {
        // A fake request beats every other rule. Camera2Controller.open is used only when
        // shouldUseLegacyApi says no.
        if (isFakeCameraRequested(context)) {
            return openFakeCamera(context);
        } else if (shouldUseLegacyApi(context)) {
            // On isOnePlusOne devices any camera other than the front one goes through
            // openModernCamera, and every other legacy case uses openLegacyCamera. If no front
            // camera is found, frontCameraId is -1, so any requested id takes the modern path.
            int frontCameraId = findFrontCameraId(context);

            if (isOnePlusOne() && cameraId != frontCameraId) {
                return openModernCamera(context, cameraId);
            } else {
                return openLegacyCamera(cameraId);
            }
        } else {
            // use modern camera
            return Camera2Controller.open(context, cameraId);
        }
    }

    /**
     * Opens the camera with android.hardware.Camera, as the legacy path does, but wraps it in
     * ModernCamera with a new ModernParams instead of LegacyCamera.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static CameraController openModernCamera(Context context, int cameraId) {
        Camera camera = Camera.open(cameraId);
        ModernCamera modernCamera = new ModernCamera();
        modernCamera.camera = camera;
        modernCamera.params = new ModernParams();
        return modernCamera;
    }

}
