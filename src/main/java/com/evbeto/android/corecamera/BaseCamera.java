/*
 * An abstract camera activity that opens a camera controller once the preview surface exists,
 * wraps it in a CameraSettings object, and connects the on-screen controls, hardware keys, touch
 * gestures, histogram and preference listeners to that object. Control runs surfaceCreated →
 * startCamera → setupCameraCallbacks → onCameraOpened, while surfaceChanged attaches the surface
 * and starts the preview, and releaseCamera undoes the start when the surface is destroyed or the
 * activity exits. The touch listener, key handlers and focus code share state through public
 * fields such as camera, cameraSettings, previewRunning, cameraStarted and surfaceReady.
 * Subclasses must supply onPreviewResized and onStorageReady, and may override the empty or
 * always-true hooks such as enableVideoMode, canStartPreview, reloadPreview and onAutoFocus.
 */
package com.evbeto.android.corecamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LocaleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.ui.FocusRect;
import com.evbeto.android.corecamera.ui.StopsDisplayTouch;

import com.evbeto.android.corecamera.events.CurrentCameraTypeEvent;
import com.evbeto.android.corecamera.dialogs.SettingsImageParameters;
import events.ErrorEvent;
import events.VolumeDownEvent;
import events.VolumeUpEvent;

import app.util.AppLocale;
import app.util.VersionCheck;

import app.ui.CameraSwipeView;

import app.util.LocaleDelegate;

import com.evbeto.android.corecamera.ui.interfaces.OnSlideEvent;

import ui.LocaleParser;
import com.evbeto.android.corecamera.utils.ToastEx;

import app.camera.AutoFocusCallback;
import app.camera.CameraController;
import app.camera.CameraHelper;
import app.camera.CameraParameters;
import app.camera.PreviewCallback;
import app.camera.Size2;

import app.camera2.Camera2Controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.AndroidVersion;

import de.greenrobot.event.EventBus;

import menu.SettingsMenu;

import ui.settings.BaseSettingsPanel;
import ui.settings.ExposureSettings;
import ui.settings.FlashSettings;
import ui.settings.FocusSettings;
import ui.settings.IsoSettings;
import ui.settings.MeteringSettings;
import ui.settings.WhiteBalanceSettings;

/**
 * Implements common camera activity methods
 */
@SuppressWarnings("deprecation")
public abstract class BaseCamera extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnLongClickListener, StopsDisplayTouch.OnSlideChangeListener, OnSlideEvent, BaseSettingsPanel.PopupListener {

    private static final String TAG = "BaseCamera";

    // Touch modes
    private static final int MODE_NONE = 0;
    /**
     * touchMode values: MODE_SLIDE is set while a manual-focus drag moves, and onPopupShown uses 3
     * while a settings panel is open.
     */
    private static final int MODE_SLIDE = 1;

    /**
     * The open controller. It is null before startCamera succeeds and after releaseCamera. Methods
     * such as updateButtonVisibility, triggerAutoFocus and the key handlers use it, or
     * cameraSettings, without a null check, so they must run only while the camera is open.
     */
    public CameraController camera;
    public SurfaceView preview;
    /**
     * The holder that surfaceChanged hands back to surfaceCreated when it retries after no camera
     * was open.
     */
    public SurfaceHolder previewHolder;

    // Common classes used throughout the camera modules

    public CameraSettings cameraSettings;
    /**
     * Created in onCreate. setFocusIndicatorState still checks it for null before it plays the
     * focus sounds.
     */
    public CameraSound soundPlayer;

    // Touch functionality (see touchListener)

    public float pinchStartSpacing;
    /**
     * The ratio a pinch scales from. When a manual-focus drag was active, it is the ratio saved at
     * touch-down, not the focus-assist maximum, so the pinch does not start from the magnified
     * view.
     */
    public float zoomAtPinchStart;
    /**
     * Assigned in setupControls from the stops display view. It stays null if the layout has none.
     */
    public StopsDisplayTouch stopsDisplay;

    // Event processing

    public VolumeKeyHandler volumeKeyController;

    /**
     * The Y or X coordinate where the manual-focus drag began, chosen by usesVerticalAxis. Later
     * moves measure their distance from it.
     */
    public float sliderStartCoord;
    /**
     * The manual focus value, in 0..1, at touch-down. The drag adds its offset to this value.
     */
    public float sliderStartPosition;
    /**
     * The zoom ratio before the manual-focus assist zoomed in. triggerTouchUp restores it, and a
     * pinch that starts during the drag uses it.
     */
    public float zoomRatioAtTouch;
    /**
     * Created in onCreate. The touch listener and the back key read sharedPreferences from it
     * without checking.
     */
    public CoreGlobalSettings preferences;
    public CameraSwipeView cameraSwipeView;
    /**
     * Receives every touch event before the touch listener's own switch runs.
     */
    public GestureDetector gestureDetector;
    public Context context = this;
    public boolean initialSurfaceChange = true;
    /**
     * True between startPreview and stopPreview. onResume, onPause, surfaceChanged and
     * triggerAutoFocus read it, and autofocus is refused while it is false.
     */
    public boolean previewRunning = false;
    /**
     * Guards unregisterReceiver in exitCamera and onPause, so the battery receiver is unregistered
     * at most once per registration.
     */
    public boolean receiverRegistered = false;
    public LockHelper lockHelper = new LockHelper();
    /**
     * True from the second finger's down event while the pinch is active, until any pointer or the
     * last finger lifts. While true, move events zoom instead of dragging.
     */
    public boolean pinching = false;
    /**
     * Makes showZoomDisplay post only one hide task at a time.
     */
    public boolean zoomDisplayScheduled = false;
    /**
     * Looked up and faded in when a pinch starts, and set back to null when a pointer lifts. The
     * next pinch therefore looks it up and animates it again.
     */
    public TextView focalLengthDisplay = null;
    public ZoomDisplay zoomDisplay = null;
    /**
     * The touch listener and the grid, slider and face code use it without a null check, so it
     * must be assigned before touches or those updates arrive.
     */
    public CameraOverlay overlay = null;

    // State variables

    public boolean focusKeyHeld = false;
    /**
     * Set by setFocusIndicatorState and by triggerAutoFocus in focus modes 2 and 6. The touch-up
     * handler reads cameraSettings.focusLocked instead, which is a separate flag.
     */
    public boolean focusLocked = false;
    /**
     * Blocks a new autofocus request until the callback clears it, or until starting the request
     * throws.
     */
    public boolean autoFocusPending = false;
    /**
     * System.nanoTime of the last triggerAutoFocus call that got past its guards. 0 means none
     * yet, and the three-second override then never applies.
     */
    public long lastFocusTime = 0L;
    /**
     * Makes a held zoom key send its zoom commands once. onKeyUp clears it 100 ms after release.
     */
    public boolean zoomKeyHeld = false;

    /**
     * Null whenever the "geotagging" preference is "0". Otherwise updateGeotagging creates it once
     * and reuses it.
     */
    public LocationTracker geoTagger = null;

    /**
     * Cleared on touch-up. Nothing in this class sets it to true.
     */
    public boolean focusTouchActive = false;
    /**
     * True when the current touch began inside the meter frame in metering mode 3, so move events
     * drag the metering area instead of the focus slider.
     */
    public boolean meterTouchActive = false;
    /**
     * True while a manual-focus drag is in progress, from ACTION_DOWN in focus mode 6 until
     * triggerTouchUp.
     */
    public boolean manualFocusDragging = false;

    /**
     * Set only at the end of a successful startCamera and cleared by releaseCamera. startCamera
     * returns early while it is true, so the camera opens only once.
     */
    public boolean cameraStarted = false;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. startCamera refuses to open a camera
     * while it is false.
     */
    public boolean surfaceReady = false;
    /** Settings asked for the image parameters popup, which shows once the camera is open. */
    public boolean imageParametersRequested = false;

    /**
     * The fixed surface size that applyViewfinderWidescreen last set, clamped to 1920x1080.
     * Without the legacy API, surfaceChanged attaches the preview only when the reported size
     * equals these values.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;

    /**
     * True only until the first updateParameterDisplay call. That call shows
     * CameraSettings.defaultAperture, and later calls leave the aperture text as it is.
     */
    public boolean firstParameterUpdate = true;

    // Histogram
    public PreviewCallback histogramListener = new HistogramFrameListener();

    /**
     * In milliseconds, from System.currentTimeMillis. It is updated on every back press while the
     * double-back preference is on.
     */
    public long lastBackPressTime = 0L;
    public ToastEx backToast = null;

    /**
     * The rear camera by default. onCreate accepts only the rear and front types.
     */
    public int cameraType = CurrentCameraTypeEvent.CAMERA_REAR;
    /**
     * MODE_NONE, MODE_SLIDE, or 3 while a settings panel is shown.
     */
    public int touchMode = MODE_NONE;
    /**
     * -1, 0 and 3 make the manual-focus slider follow the Y axis. Any other value makes it follow
     * X.
     */
    public int sliderMode = -1;
    /**
     * The byte length of the last preview frame that the histogram display was configured for. A
     * different length reconfigures the display.
     */
    public int histogramDataLength = 0;

    /**
     * Handles three gestures on the preview: a two-finger pinch that zooms, a one-finger drag
     * inside the meter frame that moves the metering area, and a one-finger drag in focus mode 6
     * that sets manual focus on a slider.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Ends a manual-focus drag. It returns touchMode to MODE_NONE, restores the zoom that the
        // mf_assist preference enlarged, and hides the slider. It also runs when no drag was
        // active, which only hides the slider again.
        public final void triggerTouchUp() {
            if (manualFocusDragging) {
                switchScreen(MODE_NONE, true);
                if (preferences.sharedPreferences.getBoolean("mf_assist", false)) {
                    cameraSettings.setZoomRatio(zoomRatioAtTouch);
                }
            }
            manualFocusDragging = false;
            overlay.setVerticalSliderVisible(false);
            overlay.invalidate();
        }

        // Chooses the drag axis for the focus slider from sliderMode. The default of -1 gives the
        // vertical axis.
        public boolean usesVerticalAxis() {
            return sliderMode == 0 || sliderMode == 3 || sliderMode == -1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // The method returns true for every event, so the view keeps receiving the rest of
            // each gesture after the detector has seen it.
            gestureDetector.onTouchEvent(motionEvent);
            // ACTION_MASK removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match for
            // any finger.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pinch starts only when the two fingers are more than 10 px apart and zoom
                    // is supported. Otherwise pinching stays false, and later move events fall
                    // through to the metering or focus branches.
                    pinchStartSpacing = Util.getPinchDistance(motionEvent);
                    if (pinchStartSpacing <= 10f || cameraSettings == null || !cameraSettings.zoomSupported) {
                        break;
                    }
                    // zoomAtPinchStart is read before triggerTouchUp runs, because that call may
                    // put the zoom back to zoomRatioAtTouch.
                    zoomAtPinchStart = manualFocusDragging ? zoomRatioAtTouch : cameraSettings.zoomRatio;
                    // The manual-focus drag ends here, so a pinch and a focus drag never run at
                    // the same time.
                    triggerTouchUp();
                    pinching = true;
                    if (focalLengthDisplay == null) {
                        focalLengthDisplay = (TextView) findViewById(R.id.tDisplayCurrentValue);
                        if (focalLengthDisplay != null) {
                            focalLengthDisplay.setVisibility(View.VISIBLE);
                            focalLengthDisplay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                        }
                    }
                    if (zoomDisplay == null) {
                        zoomDisplay = (ZoomDisplay) findViewById(R.id.zdZoomDisplay);
                        if (zoomDisplay != null) {
                            zoomDisplay.setHorizontalViewAngle(cameraSettings.getHorizontalViewAngle());
                            zoomDisplay.setFocalLength(cameraSettings.getFocalLength());
                            zoomDisplay.setMaxRatio(cameraSettings.maxZoomRatio);
                            zoomDisplay.setRatio(cameraSettings.zoomRatio);
                            zoomDisplay.setVisibility(View.VISIBLE);
                            zoomDisplay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                        }
                    }
                    break;
                // Touch-down first decides whether the finger is on the meter frame, which only
                // matters in metering mode 3. The frame's bounds are in parent coordinates, so the
                // view's offset is subtracted: with a frame left of 300 and a view left of 100, x
                // must exceed 200.
                case MotionEvent.ACTION_DOWN:
                    meterTouchActive = false;
                    if (cameraSettings != null && cameraSettings.meteringMode == 3) {
                        // The meter frame view must exist in metering mode 3, because its bounds
                        // are read without a null check.
                        ImageView meterFrame = (ImageView) findViewById(R.id.iMeterRect);
                        if ((int) motionEvent.getX() > meterFrame.getLeft() - v.getLeft()
                                && (int) motionEvent.getX() < meterFrame.getRight() - v.getLeft()
                                && (int) motionEvent.getY() > meterFrame.getTop() - v.getTop()
                                && (int) motionEvent.getY() < meterFrame.getBottom() - v.getTop()) {
                            meterTouchActive = true;
                        }
                    }
                    manualFocusDragging = false;
                    // A manual-focus drag starts only in focus mode 6 and only when the touch did
                    // not land on the meter frame.
                    if (cameraSettings != null && cameraSettings.focusMode == 6 && !meterTouchActive) {
                        manualFocusDragging = true;
                        sliderStartPosition = cameraSettings.getManualFocusValue();
                        sliderStartCoord = usesVerticalAxis() ? motionEvent.getY() : motionEvent.getX();
                        if (supportsZoomRatio()) {
                            zoomRatioAtTouch = cameraSettings.zoomRatio;
                            // With mf_assist on, the preview zooms to the maximum ratio while the
                            // user drags. triggerTouchUp restores zoomRatioAtTouch.
                            if (preferences.sharedPreferences.getBoolean("mf_assist", false)) {
                                cameraSettings.setZoomRatio(cameraSettings.maxZoomRatio);
                            }
                        }
                        overlay.setVerticalSliderVisible(true);
                        overlay.setVerticalSliderPositionX((int) motionEvent.getX());
                        overlay.setVerticalSliderPositionY((int) motionEvent.getY());
                        // The slider spans half the preview height. This is the same span the move
                        // branch uses to turn pixels into focus values.
                        overlay.setVerticalSliderLength((int) (preview.getHeight() * 0.5f));
                        overlay.setVerticalSliderImageTop(R.drawable.ic_far);
                        overlay.setVerticalSliderImageBottom(R.drawable.ic_macro);
                        overlay.setVerticalSliderPosition(cameraSettings.getManualFocusValue());
                        overlay.invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Move events take the first branch that applies: pinch zoom, then a metering
                    // drag, then a focus drag.
                    if (pinching) {
                        float spacing = Util.getPinchDistance(motionEvent);
                        if (spacing > 10f) {
                            // The zoom scales with the finger spacing. A pinch that starts 200 px
                            // apart at ratio 1.0 and spreads to 300 px requests ratio 1.5, and
                            // setZoomRatio decides the ratio actually applied.
                            float scale = spacing / pinchStartSpacing;
                            cameraSettings.setZoomRatio(zoomAtPinchStart * scale);
                            if (focalLengthDisplay != null) {
                                // 35mm equivalent focal length at the current zoom ratio
                                float equivalentFocalLength = 0.0f;
                                // The focal length cancels out, leaving 36 / (2·tan(angle/2)) ·
                                // zoom. A 65° horizontal angle gives 36 / 1.274 ≈ 28 mm at ratio 1
                                // and 57 mm at ratio 2. When the angle or the focal length is
                                // zero, the display shows 0mm.
                                float zoomRatio = cameraSettings.zoomRatio;
                                float viewAngle = cameraSettings.getHorizontalViewAngle();
                                if (viewAngle != 0.0f) {
                                    float focalLength = cameraSettings.getFocalLength();
                                    if (focalLength != 0.0f) {
                                        equivalentFocalLength = focalLength * 36.0f
                                                / (float) (Math.tan(viewAngle / 360.0f * Math.PI) * 2.0 * focalLength)
                                                * zoomRatio;
                                    }
                                }
                                String text = String.format("%dmm", Math.round(equivalentFocalLength));
                                focalLengthDisplay.setText(text);
                            }
                            if (zoomDisplay != null) {
                                zoomDisplay.setRatio(cameraSettings.zoomRatio);
                            }
                        }
                    } else if (meterTouchActive) {
                        // Each move places the metering frame under the finger. lock is false, so
                        // the lock animation does not play while dragging.
                        updateMeteringArea((int) motionEvent.getX(), (int) motionEvent.getY(), false);
                    } else if (manualFocusDragging) {
                        if (touchMode != MODE_SLIDE) {
                            switchScreen(MODE_SLIDE, true);
                        }
                        // Moving up, toward smaller Y, gives a positive delta. With a preview
                        // height of 1000, a start position of 0.2 and the finger moving from Y 800
                        // to Y 550, the delta is 250 and the new value is 250 / 500 + 0.2 = 0.7.
                        float delta = sliderStartCoord - (usesVerticalAxis() ? motionEvent.getY() : motionEvent.getX());
                        float newValue = delta / (preview.getHeight() * 0.5f) + sliderStartPosition;
                        // The value is clamped to 0..1, so dragging past either end of the slider
                        // pins it at that end.
                        if (newValue > 1) {
                            newValue = 1;
                        } else if (newValue < 0) {
                            newValue = 0;
                        }
                        // The position is written only while focus mode 6 still holds. The slider
                        // then shows the value that the settings report back.
                        if (cameraSettings.focusMode == 6) {
                            cameraSettings.setManualFocusPosition(newValue);
                        }
                        // The slider is drawn from getManualFocusValue, not from newValue, so it
                        // shows the value the settings actually stored.
                        overlay.setVerticalSliderPosition(cameraSettings.getManualFocusValue());
                        overlay.invalidate();
                    }
                    break;
                // When cameraSettings.focusLocked is set, lifting the finger only plays the lock
                // indicator animation and returns. triggerTouchUp does not run, and the drag and
                // touch flags keep their values.
                case MotionEvent.ACTION_UP:
                    pinching = false;
                    if (cameraSettings != null && cameraSettings.focusLocked) {
                        View lockView = findViewById(R.id.lFocusLock);
                        if (lockView != null) {
                            lockView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.aware));
                        }
                        return true;
                    }
                    triggerTouchUp();
                    focusTouchActive = false;
                    meterTouchActive = false;
                    break;
                // Lifting any one finger ends the pinch and fades out both zoom displays. Setting
                // them to null makes the next pinch look them up and fade them in again.
                case MotionEvent.ACTION_POINTER_UP:
                    pinching = false;
                    if (focalLengthDisplay != null) {
                        focalLengthDisplay.setVisibility(View.GONE);
                        focalLengthDisplay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        focalLengthDisplay = null;
                    }
                    if (zoomDisplay != null) {
                        zoomDisplay.setVisibility(View.GONE);
                        zoomDisplay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        zoomDisplay = null;
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Turns an autofocus result into focus indicator state 1 or 2, which also plays the matching
     * sound, then forwards the possibly forced result to the activity's onAutoFocus hook.
     */
    public AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean focused, CameraController controller) {
            // These devices are treated as always focused
            if (CameraSettings.isManufacturer("htc") && CameraSettings.isModel("one v")
                    || CameraSettings.isLgeNexus5()
                    || CameraHelper.isHuaweiNexus6p()
                    || CameraHelper.isSonyXperia()
                    || CameraHelper.isFrontCamera()) {
                focused = true;
            }
            if (focused) {
                setFocusIndicatorState(1);
            } else {
                setFocusIndicatorState(2);
            }
            // The pending flag is cleared before onAutoFocus so that a subclass can start
            // another autofocus from that hook.
            autoFocusPending = false;
            BaseCamera.this.onAutoFocus(focused);
        }
    };

    /**
     * Updates the battery icon from a battery broadcast. percent is level·100/scale, or -1 when
     * either extra is missing. With level 45 and scale 50 it is 90, which is not above 90 but is
     * above 80, so the 90 icon is shown.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            ImageView batteryIndicator = (ImageView) findViewById(R.id.tBattery);
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            int percent = level >= 0 && scale > 0 ? level * 100 / scale : -1;
            if (batteryIndicator != null) {
                // The "plugged" extra defaults to 1, so a broadcast without it picks the charging
                // icons. Only 0 selects the discharging set.
                if (intent.getIntExtra("plugged", 1) == 0) {
                    int batteryImage =
                            percent > 90 ? R.drawable.ic_battery_full_white_36dp :
                                    percent > 80 ? R.drawable.ic_battery_90_white_36dp :
                                            percent > 60 ? R.drawable.ic_battery_80_white_36dp :
                                                    percent > 50 ? R.drawable.ic_battery_60_white_36dp :
                                                            percent > 30 ? R.drawable.ic_battery_50_white_36dp :
                                                                    percent > 20 ? R.drawable.ic_battery_30_white_36dp :
                                                                            percent > 10 ? R.drawable.ic_battery_20_white_36dp :
                                                                                    percent > 0 ? R.drawable.ic_battery_alert_white_36dp :
                                                                                            R.drawable.ic_battery_unknown_white_36dp;
                    batteryIndicator.setImageResource(batteryImage);
                } else {
                    // The charging set has no 10% step: any positive percent up to 20 shows the 20
                    // icon. 0 or -1 shows the unknown icon in both sets.
                    int batteryImage =
                            percent > 90 ? R.drawable.ic_battery_charging_full_white_36dp :
                                    percent > 80 ? R.drawable.ic_battery_charging_90_white_36dp :
                                            percent > 60 ? R.drawable.ic_battery_charging_80_white_36dp :
                                                    percent > 50 ? R.drawable.ic_battery_charging_60_white_36dp :
                                                            percent > 30 ? R.drawable.ic_battery_charging_50_white_36dp :
                                                                    percent > 20 ? R.drawable.ic_battery_charging_30_white_36dp :
                                                                            percent > 0 ? R.drawable.ic_battery_charging_20_white_36dp :
                                                                                    R.drawable.ic_battery_unknown_white_36dp;
                    batteryIndicator.setImageResource(batteryImage);
                }
            }
        }
    };

    /**
     * Handles a focus tap. In focus mode 3 it moves the focus frame to the tap and stores the
     * point in cameraSettings, so surfaceChanged and the focus popup can restore the frame later.
     * In other modes it recenters the frame. Both paths then request autofocus.
     */
    public static void handleFocusTouchEvent(BaseCamera activity, MotionEvent event) {
        Log.d(TAG, "handleFocusTouchEvent()");
        if (activity.cameraSettings.focusMode == 3) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            activity.updateTouchFocus(x, y);
            activity.cameraSettings.touchFocusX = x;
            activity.cameraSettings.touchFocusY = y;
        } else {
            // Move the focus frame back to the center
            View focusRect = activity.findViewById(R.id.iFocusRect);
            int width = focusRect.getWidth();
            int height = focusRect.getHeight();
            // Zero margins with CENTER_IN_PARENT replace the margins that updateTouchFocus placed,
            // which returns the frame to the middle. The iFocusRect view must exist here.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            focusRect.setLayoutParams(layoutParams);
        }
        activity.triggerAutoFocus();
    }

    /**
     * The window feature and flags are set before super.onCreate, because requestWindowFeature has
     * to precede setting the content view. FLAG_SHOW_WHEN_LOCKED lets the camera appear over the
     * lock screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fade_in, 0);
        // initLanguage runs first, so the resources already carry the chosen locale when strings
        // and layouts are read later.
        initLanguage();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The "camera" extra selects the lens. It defaults to the rear camera when the extra
            // is absent.
            int requestedCamera = getIntent().getExtras().getInt("camera", CurrentCameraTypeEvent.CAMERA_REAR);
            // Only the rear and front types are accepted. Any other value keeps the rear default.
            if (requestedCamera == CurrentCameraTypeEvent.CAMERA_REAR || requestedCamera == CurrentCameraTypeEvent.CAMERA_FRONT) {
                cameraType = requestedCamera;
            }
        }
        CurrentCameraTypeEvent cameraEvent = new CurrentCameraTypeEvent();
        cameraEvent.cameraType = cameraType;
        // Sticky, so subscribers that register after this point still receive the current camera
        // type.
        EventBus.getDefault().postSticky(cameraEvent);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        super.onCreate(savedInstanceState);
        // These objects are created only after super.onCreate, because they need a fully created
        // activity context.
        soundPlayer = new CameraSound(context);
        preferences = new CoreGlobalSettings(context);
        gestureDetector = new GestureDetector(context, new GestureListener(this));
    }

    /**
     * Picks the UI language and applies it. An intent "language" extra wins. Otherwise, on API 33
     * and up, a system per-app locale that does not match the stored preference in language and
     * script is saved as the new preference. For example, preference "en" with app locale "de-DE"
     * saves "de-DE". The preference is then read back.
     */
    public void initLanguage() {
        String language;
        if (getIntent().getStringExtra("language") != null) {
            language = getIntent().getStringExtra("language");
        } else {
            if (AndroidVersion.isAtLeast(Build.VERSION_CODES.TIRAMISU)) {
                LocaleList androidLocales = getSystemService(LocaleManager.class).getApplicationLocales();
                if (!androidLocales.isEmpty()) {
                    Locale androidLocale = androidLocales.get(0);
                    Locale preferenceLocale = LocaleParser.parse(getLanguagePreference());
                    boolean matches = VersionCheck.isAtLeastT()
                            ? LocaleList.matchesLanguageAndScript(preferenceLocale, androidLocale)
                            : AppLocale.LegacyMatcher.matchesLanguageAndScript(preferenceLocale, androidLocale);
                    if (!matches) {
                        // saveLanguage commits synchronously, so getLanguagePreference just below
                        // already returns the new tag.
                        saveLanguage(androidLocale.toLanguageTag());
                    }
                }
            }
            language = getLanguagePreference();
        }
        // An empty preference, which is the default, leaves both the app locales and the resources
        // untouched.
        if (language.length() > 0) {
            AppLocale currentLocales = LocaleDelegate.getLocales();
            AppLocale newLocales = AppLocale.forLanguageTags(language);
            // LocaleDelegate is updated only when the locales differ. The resource configuration
            // is updated on every call.
            if (!newLocales.equals(currentLocales)) {
                LocaleDelegate.setLocales(newLocales);
            }
            // The activity's resources take the app's locales too
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocales(newLocales.locales);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
    }

    /**
     * surfaceReady is set before the checks, because startCamera requires it. A surface that
     * arrives while canStartPreview is false can therefore still start the camera on a later call.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (!canStartPreview())
            return;
        // startCamera returns true without reopening when the camera is already started, so a
        // repeated call runs onCameraOpened again.
        if (!startCamera())
            return;
        onCameraOpened();
    }

    /**
     * This runs only after a successful start. Button visibility reads the camera parameters, so
     * it needs the open camera. reloadPreview sets up the opened camera's preview.
     */
    public void onCameraOpened() {
        updateButtonVisibility();
        updateHistogram();
        onStorageReady();
        reloadPreview();
        if (imageParametersRequested) {
            showImageParameters();
        }
    }

    /**
     * Pairs with onPopupShown: closing a settings panel returns touchMode from 3 to MODE_NONE.
     */
    @Override
    public void onPopupDismissed(BaseSettingsPanel panel) {
        switchScreen(MODE_NONE, true);
    }

    /**
     * Shows or hides the flash button by the supported flash modes. It hides the white-balance
     * button when the camera lists no white balances, and nothing here shows that button again.
     */
    public void updateButtonVisibility() {
        if (camera.getParameters().getSupportedWhiteBalance() == null) {
            View whiteBalanceButton = findViewById(R.id.cWhiteBalance);
            if (whiteBalanceButton != null) {
                whiteBalanceButton.setVisibility(View.GONE);
            }
        }
        View flashButton = findViewById(R.id.cFlash);
        if (flashButton != null) {
            // Flash modes: on, auto, continuous, red eye, red eye fix
            boolean flashSupported = cameraSettings.isFlashModeSupported(2) ||
                    cameraSettings.isFlashModeSupported(0) ||
                    cameraSettings.isFlashModeSupported(4) ||
                    cameraSettings.isFlashModeSupported(5) ||
                    cameraSettings.isFlashModeSupported(6);
            // The button stays visible if any one of the five listed flash modes is supported.
            if (!flashSupported) {
                flashButton.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds layout parameters for a corner display: the size is converted from dp to px with 10
     * dp margins, and the display is anchored above the bottom bar and to the left of the capture
     * button.
     */
    public final RelativeLayout.LayoutParams createDisplayLayoutParams(float width, float height) {
        int widthPx = Util.getPixelsFromDp(width, getResources());
        int heightPx = Util.getPixelsFromDp(height, getResources());
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(widthPx, heightPx);
        int margin = Util.getPixelsFromDp(10, getResources());
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.tBottomBar);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.cCapture);
        layoutParams.width = widthPx;
        layoutParams.height = heightPx;
        return layoutParams;
    }

    /**
     * Sizes and styles the histogram view from three string preferences. Size "0" gives 150 dp and
     * "2" gives 75 dp. Type 0 is square and any other type is a strip one third as tall, so size 2
     * with type 1 gives 75×25 dp. Other sizes keep the current layout. A non-numeric preference
     * makes Integer.valueOf throw.
     */
    public void updateHistogram() {

        HistogramDisplay display = ((HistogramDisplay) findViewById(R.id.hdHistogramDisplay));

        if (display == null) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final int size = Integer.valueOf(sharedPreferences.getString("histogram_size", "0"));
        int type = Integer.valueOf(sharedPreferences.getString("histogram_type", "0"));
        final int style = Integer.valueOf(sharedPreferences.getString("histogram_style", "0"));
        // When any color channel setting is active, the histogram type is forced to 1 whatever the
        // preference says.
        if (cameraSettings.colorChannels != 0) {
            type = 1;
        }

        display.setHistogramType(type);
        display.setHistogramStyle(style);

        switch (size) {
            case 0:
                if (type == 0) {
                    display.setLayoutParams(createDisplayLayoutParams(150f, 150f));
                } else {
                    display.setLayoutParams(createDisplayLayoutParams(150f, 50f));
                }
                break;
            case 2:
                if (type == 0) {
                    display.setLayoutParams(createDisplayLayoutParams(75f, 75f));
                } else {
                    display.setLayoutParams(createDisplayLayoutParams(75f, 25f));
                }
                break;
            default:
        }

        display.requestLayout();
    }

    /**
     * Refreshes the ISO button and the parameter strip, which shows the ISO, exposure and aperture
     * values. It also clears firstParameterUpdate, so the stored default aperture is used on the
     * first call only.
     */
    public void updateParameterDisplay() {

        // ISO indicator
        ImageButton isoBtn = (ImageButton) findViewById(R.id.cISO);
        if (isoBtn != null) {
            int iso = cameraSettings.iso;
            isoBtn.setImageResource(
                    iso == 50 ? R.drawable.iso_50 :
                            iso == 100 ? R.drawable.iso_100 :
                                    iso == 200 ? R.drawable.iso_200 :
                                            iso == 400 ? R.drawable.iso_400 :
                                                    iso == 800 ? R.drawable.iso_800 :
                                                            iso == 1600 ? R.drawable.iso_1600 :
                                                                    iso == 3200 ? R.drawable.iso_3200 :
                                                                            iso == 6400 ? R.drawable.iso_6400 :
                                                                                    iso == 10000 ? R.drawable.iso_10000 :
                                                                                            R.drawable.iso_auto
            );
            int exposureMode = cameraSettings.exposureMode;
            final boolean isoEnabled;
            // Exposure modes 1, 2 and 4 always grey out the ISO button.
            if (exposureMode != 2 && exposureMode != 4 && exposureMode != 1) {
                Context appContext = CameraSettings.appContext;
                // && binds tighter than ||. ISO is enabled either when the launching activity
                // carries a "forceEnableIso" extra, or when the device check and legacy-API
                // condition pass and an ISO type is detected or the manufacturer check matches.
                isoEnabled = appContext instanceof Activity && ((Activity) appContext).getIntent() != null
                        && ((Activity) CameraSettings.appContext).getIntent().hasExtra("forceEnableIso")
                        || (!CameraSettings.isLgeNexus5() || !CameraHelper.shouldUseLegacyApi(CameraSettings.appContext))
                        && (cameraSettings.detectIsoType() != -1 || CameraSettings.isManufacturer("samsung"));
            } else {
                isoEnabled = false;
            }
            Util.setImageButtonState(isoBtn, isoEnabled);
        }

        // Zero or negative ISO values, such as the -1 that the long-press reset stores, become -1,
        // which hides the ISO text and its label.
        int isoReal = cameraSettings.iso;
        if (isoReal <= 0) {
            isoReal = -1;
        }
        // -1 on the first call, which shows the default aperture when it is non-zero and otherwise
        // hides the field. -2 afterwards, which matches neither the hide case (-1) nor the show
        // case (> 0), so the aperture field keeps its current state.
        double aperture = this.firstParameterUpdate ? -1 : -2;

        SharedPreferences sharedPreferences = cameraSettings.defaultPrefs;
        boolean showDisplay = sharedPreferences.getBoolean("show_parameters", true);

        if (showDisplay) {
            if (aperture == -1) {
                double lastAperture = CameraSettings.defaultAperture;
                if (lastAperture != 0.0) {
                    aperture = lastAperture;
                }
            }
            View parameterDisplay = findViewById(R.id.layoutParameterDisplay);
            if (parameterDisplay != null) {
                parameterDisplay.setVisibility(View.VISIBLE);

                TextView isoDisplay = (TextView) findViewById(R.id.tISO);
                TextView exposureDisplay = (TextView) findViewById(R.id.tExposureTime);
                TextView apertureDisplay = (TextView) findViewById(R.id.tAperture);
                TextView isoLabel = (TextView) findViewById(R.id.lISO);
                // These views are used without null checks once the parameter layout exists, so
                // the layout must contain them.
                if (isoReal == -1) {
                    isoDisplay.setVisibility(View.INVISIBLE);
                    isoLabel.setVisibility(View.INVISIBLE);
                } else if (isoReal > 0) {
                    isoDisplay.setText(String.valueOf(isoReal));
                    isoDisplay.setVisibility(View.VISIBLE);
                    isoLabel.setVisibility(View.VISIBLE);
                }
                if (exposureDisplay != null) {
                    int exposureMode = cameraSettings.exposureMode;
                    // Exposure mode 3 shows exposureTimeValue in milliseconds as seconds, so 2500
                    // displays as 2.5''.
                    if (exposureMode == 3) {
                        String text = String.format(Locale.US, "%.1f''", cameraSettings.exposureTimeValue / 1000f);
                        exposureDisplay.setText(text);
                        exposureDisplay.setVisibility(View.VISIBLE);

                    } else if (exposureMode != 5 && exposureMode != 7) {
                        // No measured shutter speed is available, so the value stays hidden
                        double shutterSpeedReal = -1.0;
                        if (shutterSpeedReal == -1) {
                            exposureDisplay.setVisibility(View.INVISIBLE);
                        } else {
                            double shutterSpeedInverse = 1.0 / shutterSpeedReal;
                            if (shutterSpeedInverse >= 0.4) {
                                exposureDisplay.setText(String.format(Locale.ENGLISH, "%.1f''", shutterSpeedInverse));
                            } else {
                                exposureDisplay.setText(String.format(Locale.ENGLISH, "1/%.0f", 1 / shutterSpeedInverse));
                            }
                            exposureDisplay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Exposure modes 5 and 7 show the name of the selected exposure time.
                        exposureDisplay.setText(cameraSettings.exposureTime.getName());
                        exposureDisplay.setVisibility(View.VISIBLE);
                    }
                }
                if (apertureDisplay != null) {
                    if (aperture == -1) {
                        apertureDisplay.setVisibility(View.INVISIBLE);
                    } else if (aperture > 0) {
                        apertureDisplay.setText(Html.fromHtml(String.format(Locale.ENGLISH, "<small><i>\u0192</i>/</small>%.1f", aperture)));
                        apertureDisplay.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Hide the parameter display if it was previously shown
            if (findViewById(R.id.layoutParameterDisplay) != null) {
                findViewById(R.id.layoutParameterDisplay).setVisibility(View.INVISIBLE);
            }
        }
        // Cleared whether or not the display is shown, so the default aperture applies only to the
        // very first call.
        firstParameterUpdate = false;
    }

    /**
     * The "screen_brightness" preference defaults to on, which forces full window brightness. Off
     * returns the window to the system brightness.
     */
    public void applyScreenBrightness() {
        boolean bright = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("screen_brightness", true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (bright) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } else {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        getWindow().setAttributes(lp);
    }

    /**
     * Starts or reconfigures location tracking from the "geotagging" preference. "0" drops the
     * tracker. Any other value is parsed as the provider mode, and a non-numeric value makes
     * Integer.valueOf throw. The tracker is created once and reused on later preference changes.
     */
    public void updateGeotagging() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String providerMode = sharedPreferences.getString("geotagging", "0");

        if (providerMode.equals("0")) {
            geoTagger = null;
            return;
        }
        if (geoTagger == null) {
            geoTagger = new LocationTracker(context);
            geoTagger.listener = new LocationTracker.LocationStateListener() {
                @Override
                public void onStateChanged(int state) {
                    // Tracker state 2 shows the location-fix icon and state 1 hides it. Other
                    // states leave the icon as it is.
                    switch (state) {
                        case 2:
                            setLocationFixVisible(true);
                            break;
                        case 1:
                            setLocationFixVisible(false);
                            break;
                    }
                }
            };
        }

        geoTagger.providerMode = Integer.valueOf(providerMode);
        geoTagger.selectProvider();
        // Updates are requested only when the tracker is not already requesting, so a provider
        // change does not stack a second request.
        if (!geoTagger.requesting) {
            geoTagger.requestUpdates();
        }
    }

    public void setLocationFixVisible(boolean visible) {
        ImageView geotaggingIcon = (ImageView) findViewById(R.id.iLocationFix);
        if (geotaggingIcon != null) {
            geotaggingIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the show and hide preferences. The stops display and buffer status use GONE, which
     * frees their space. The parameters and battery views use INVISIBLE, which keeps the layout in
     * place. A transparent parameters bar hides the bottom bar.
     */
    public void applyDisplayVisibilityPrefs() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showStops = sharedPreferences.getBoolean("show_stops_display", true);
        boolean showParameters = sharedPreferences.getBoolean("show_parameters", true);
        boolean showBuffer = sharedPreferences.getBoolean("show_photo_buffer", true);
        boolean showBattery = sharedPreferences.getBoolean("show_battery_indicator", true);
        boolean transparentParameters = sharedPreferences.getBoolean("transparent_parameters_bar", false);
        View viewStops = findViewById(R.id.sdStopsDisplay);
        View viewParameter = findViewById(R.id.layoutParameterDisplay);
        View viewBuffer = findViewById(R.id.tBufferStatus);
        View viewBattery = findViewById(R.id.tBattery);
        View viewBottomBar = findViewById(R.id.tBottomBar);
        if (viewStops != null) {
            viewStops.setVisibility(showStops ? View.VISIBLE : View.GONE);
        }
        if (viewParameter != null) {
            viewParameter.setVisibility(showParameters ? View.VISIBLE : View.INVISIBLE);
        }
        if (viewBuffer != null) {
            viewBuffer.setVisibility(showBuffer ? View.VISIBLE : View.GONE);
        }
        if (viewBattery != null) {
            viewBattery.setVisibility(showBattery ? View.VISIBLE : View.INVISIBLE);
        }
        if (viewBottomBar != null) {
            viewBottomBar.setVisibility(transparentParameters ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void beforeExit() {
    }

    /**
     * Shuts down in order: the subclass hook, unregistering the battery receiver, saving the
     * settings, releasing the camera, then finishing. The back key calls it and ignores the
     * result.
     */
    public boolean exitCamera() {
        beforeExit();
        if (receiverRegistered) {
            unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }
        if (cameraSettings != null) {
            cameraSettings.savePreferences();
            cameraSettings.finalize();
        }
        releaseCamera();
        finish();
        return true;
    }

    /**
     * Copies the EV range, step, current compensation and bracketing values from the settings into
     * the stops display, then redraws it.
     */
    public void updateStopsDisplay() {
        StopsDisplay stopsDisplay = (StopsDisplay) findViewById(R.id.sdStopsDisplay);
        if (stopsDisplay != null) {
            stopsDisplay.setMinStopIndex(cameraSettings.getEvLowerBound());
            stopsDisplay.setMaxStopIndex(cameraSettings.getEvUpperBound());
            stopsDisplay.setStep(cameraSettings.getEvStep());
            stopsDisplay.setExposureCompensationIndex(cameraSettings.ev);
            stopsDisplay.setBracketingNumShots(cameraSettings.burstShots);
            stopsDisplay.setBracketingStopIndex(cameraSettings.burstStopIndex);
            stopsDisplay.invalidate();
        }
    }

    /**
     * Focus modes 2 and 6 hide the focus frame. Every other mode shows it, and any unlisted mode
     * uses the auto icon.
     */
    public void updateFocusModeIcon() {

        // Update the focus button icon
        ImageButton focusButton = (ImageButton) findViewById(R.id.cFocusMode);
        if (focusButton != null) {
            focusButton.setImageResource(
                    (cameraSettings.focusMode == 1) ? R.drawable.focus_macro_composite :
                            (cameraSettings.focusMode == 2) ? R.drawable.focus_faces_composite :
                                    (cameraSettings.focusMode == 3) ? R.drawable.focus_tap_composite :
                                            (cameraSettings.focusMode == 4) ? R.drawable.focus_infinity_composite :
                                                    (cameraSettings.focusMode == 5) ? R.drawable.focus_continuous_composite :
                                                            (cameraSettings.focusMode == 6) ? R.drawable.focus_manual_composite :
                                                                    R.drawable.focus_auto_composite
            );
        }

        View focusRect = findViewById(R.id.iFocusRect);
        if (focusRect != null) {
            if (cameraSettings.focusMode == 2 ||
                    cameraSettings.focusMode == 6) {
                focusRect.setVisibility(View.GONE);
            } else {
                focusRect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any flash mode not listed, including 3 which the long-press reset sets, shows the flash-off
     * icon. The button may be an ImageView or an ImageSwitcher.
     */
    public void updateFlashIcon() {
        View flashButton = findViewById(R.id.cFlash);
        if (flashButton != null) {
            int flashResource = R.drawable.flash_off_2;
            switch (cameraSettings.flashMode) {
                case 0:
                    flashResource = R.drawable.flash_auto_2;
                    break;
                case 5:
                    flashResource = R.drawable.flash_red_eye_2;
                    break;
                case 2:
                    flashResource = R.drawable.flash_base_2;
                    break;
                case 6:
                    flashResource = R.drawable.flash_red_eye_fix_2;
                    break;
                case 4:
                    flashResource = R.drawable.flash_continuous_2;
                    break;
                case 1:
                    flashResource = R.drawable.flash_slow_sync_2;
                    break;
            }
            if (flashButton instanceof ImageView) {
                ((ImageView) flashButton).setImageResource(flashResource);
            } else if (flashButton instanceof ImageSwitcher) {
                ((ImageSwitcher) flashButton).setImageResource(flashResource);
            }
        }
    }

    /**
     * Each line overrides the previous choice only on an exact match, so an unknown value keeps
     * the auto icon. cameraSettings.whiteBalance must not be null.
     */
    public void updateWhiteBalanceIcon() {

        // Set the white balance mode icon

        ImageButton whiteBalanceButton = (ImageButton) findViewById(R.id.cWhiteBalance);
        if (whiteBalanceButton != null) {
            String whiteBalance = cameraSettings.whiteBalance;
            int resourceId;
            resourceId = whiteBalance.equals("auto") ? R.drawable.wb_auto : R.drawable.wb_auto;
            resourceId = whiteBalance.equals("daylight") ? R.drawable.wb_sunny : resourceId;
            resourceId = whiteBalance.equals("cloudy-daylight") ? R.drawable.wb_cloudy : resourceId;
            resourceId = whiteBalance.equals("fluorescent") ? R.drawable.wb_fluorescent : resourceId;
            resourceId = whiteBalance.equals("warm-fluorescent") ? R.drawable.wb_warm_fluorescent : resourceId;
            resourceId = whiteBalance.equals("incandescent") ? R.drawable.wb_incandescent : resourceId;
            whiteBalanceButton.setImageResource(resourceId);
        }
    }

    /**
     * Channel "0" enables the white-balance button and "1" disables it. Other values leave it as
     * it is. The histogram is refreshed afterwards because color channels can force its type.
     */
    public void updateColorChannelButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int colorChannel = Integer.parseInt(sharedPreferences.getString("color_channels", "0"));
        ImageButton whiteBalanceButton = (ImageButton) findViewById(R.id.cWhiteBalance);
        if (whiteBalanceButton != null) {
            switch (colorChannel) {
                case 0:
                    Util.setImageButtonState(whiteBalanceButton, true);
                    break;
                case 1:
                    Util.setImageButtonState(whiteBalanceButton, false);
                    break;
            }
        }
        updateHistogram();
    }

    public void updateMeteringIcon() {
        ImageButton meteringButton = (ImageButton) findViewById(R.id.cMeteringMode);
        if (meteringButton != null) {
            int resourceId;
            switch (cameraSettings.meteringMode) {
                case 0:
                    resourceId = R.drawable.metering_mode_matrix;
                    break;
                case 1:
                    resourceId = R.drawable.metering_mode_center;
                    break;
                case 2:
                    resourceId = R.drawable.metering_mode_spot;
                    break;
                case 3:
                    resourceId = R.drawable.metering_mode_touch;
                    break;
                default:
                    resourceId = R.drawable.metering_mode_matrix;
                    break;
            }
            meteringButton.setImageResource(resourceId);
        }
    }

    /**
     * Volume key releases are always consumed here, whether or not onKeyDown handled the press.
     */
    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {
        switch (keycode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                focusKeyHeld = false;
                return true;
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                // zoomKeyHeld is cleared 100 ms after the key is released, so key repeats that
                // arrive just after release do not send another zoom command.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zoomKeyHeld = false;
                    }
                }, 100);

                // For optical zoom, the stop commands are applied first. If the driver reports
                // curr_zoom_level, the zoom index and ratio are synced to it. zoomRatios holds
                // percentages, so 250 becomes a ratio of 2.5.
                if (cameraSettings.opticalZoom && cameraSettings.zoomStopCommands != null) {
                    CameraParameters params = CameraSettings.camera.getParameters();
                    cameraSettings.zoomStopCommands.apply(params, null);
                    if (params.getParameter("curr_zoom_level") != null) {
                        params.setZoom(params.getInt("curr_zoom_level"));
                        cameraSettings.zoomIndex = params.getZoom();
                        cameraSettings.zoomRatio = cameraSettings.zoomRatios.get(cameraSettings.zoomIndex).intValue() / 100f;
                    }
                    CameraSettings.camera.setParameters(params);
                }
                showZoomDisplay();
                return true;
        }
        return super.onKeyUp(keycode, event);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        switch (keycode) {
            case KeyEvent.KEYCODE_FOCUS:
                // The focus key starts autofocus once per press. onKeyUp clears the latch.
                if (!focusKeyHeld) {
                    focusKeyHeld = true;
                    triggerAutoFocus();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys are consumed only while the controller is enabled. Otherwise they
                // fall through to the default handling.
                if (volumeKeyController != null && volumeKeyController.isEnabled()) {
                    volumeKeyController.handleKey(false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeKeyController != null && volumeKeyController.isEnabled()) {
                    volumeKeyController.handleKey(true);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_ZOOM_IN:
                if (!zoomKeyHeld) {
                    zoomKeyHeld = true;
                    if (cameraSettings.opticalZoom && cameraSettings.zoomInCommands != null) {
                        CameraParameters params = CameraSettings.camera.getParameters();
                        cameraSettings.zoomInCommands.apply(params, null);
                        CameraSettings.camera.setParameters(params);
                    }
                    Log.d("Key controller", ">> Zoom in");
                    showZoomDisplay();
                }
                return true;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                if (!zoomKeyHeld) {
                    zoomKeyHeld = true;
                    if (cameraSettings.opticalZoom && cameraSettings.zoomOutCommands != null) {
                        CameraParameters params = CameraSettings.camera.getParameters();
                        cameraSettings.zoomOutCommands.apply(params, null);
                        CameraSettings.camera.setParameters(params);
                    }
                    Log.d("Key controller", "<< Zoom out");
                    showZoomDisplay();
                }
                return true;
            // With the double-back preference on, a second press within 1500 ms of the previous
            // press exits. A press at 0 ms shows the toast, a press at 1200 ms exits, and a press
            // at 2000 ms shows the toast again and starts a new window.
            case KeyEvent.KEYCODE_BACK:
                boolean shouldFinish = false;
                if (!preferences.sharedPreferences.getBoolean("use_double_back_mechanism", false)) {
                    shouldFinish = true;
                } else {
                    if (lastBackPressTime + 1500 > System.currentTimeMillis()) {
                        if (backToast != null) {
                            // The hint toast is cancelled, so it does not stay on screen after the
                            // activity finishes.
                            backToast.toast.cancel();
                        }
                        shouldFinish = true;
                    } else {
                        if (backToast == null) {
                            backToast = ToastEx.makeText(this,
                                    R.string.double_back_key_message, Toast.LENGTH_SHORT);
                        }
                        backToast.show();
                    }
                    // Updated on every press, so the window is always measured from the press
                    // before.
                    lastBackPressTime = System.currentTimeMillis();
                }
                if (shouldFinish) {
                    exitCamera();
                }
                return true;
        }

        return super.onKeyDown(keycode, event);
    }

    /**
     * Here it only stores the mode. The touch listener and the popup callbacks call it with
     * MODE_NONE, MODE_SLIDE or 3.
     */
    public void switchScreen(int mode, boolean cancelAutoFocus) {
        touchMode = mode;
    }

    /**
     * Stops the preview, attaches the new surface and restarts the preview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        Log.d(TAG, "surfaceChanged(" + width + ", " + height + ")");

        // Without a camera, a surface change retries surfaceCreated 10 ms later, but only when
        // hasRequiredPermissions allows it.
        if (camera == null) {
            // With no camera open, surfaceCreated is retried once, 10 ms later, when
            // hasRequiredPermissions allows it. Each later surface change schedules its own retry.
            if (hasRequiredPermissions()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        surfaceCreated(previewHolder);
                    }
                }, 10);
            }
            return;
        }

        // Stop the current preview

        if (previewRunning) {
            // The running preview is stopped before the surface is attached again.
            camera.stopPreview();
        }

        // Attach the preview surface

        if (camera != null &&
                (CameraHelper.shouldUseLegacyApi(this) || (width == previewWidth && height == previewHeight))) {
            // The surface is attached only on the legacy API, or when the size matches the one
            // applyViewfinderWidescreen set. Otherwise the method ends without calling
            // startPreview.
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Start the preview

            updateHistogramListener(null);
            // The histogram callback is installed or cleared from the preference just before the
            // preview starts.
            camera.startPreview();
            previewRunning = true;

            // In tap-focus mode, the frame goes back to the stored tap point. updateTouchFocus
            // ignores -1 coordinates.
            if (cameraSettings.focusMode == 3) {
                updateTouchFocus(cameraSettings.touchFocusX, cameraSettings.touchFocusY);
            }
        }

        if (initialSurfaceChange) {
            initialSurfaceChange = false;
        }
    }

    /**
     * Gives the six setting buttons this activity as their click and long-click handler, and makes
     * the activity the listener for the stops display's slides.
     */
    public void setupControls() {
        View evButton = findViewById(R.id.cEv);
        if (evButton != null) {
            evButton.setOnClickListener(this);
            evButton.setOnLongClickListener(this);
        }
        View isoButton = findViewById(R.id.cISO);
        if (isoButton != null) {
            isoButton.setOnClickListener(this);
            isoButton.setOnLongClickListener(this);
        }

        View meteringButton = findViewById(R.id.cMeteringMode);
        if (meteringButton != null) {
            meteringButton.setOnClickListener(this);
            meteringButton.setOnLongClickListener(this);
        }

        View whiteBalanceButton = findViewById(R.id.cWhiteBalance);
        if (whiteBalanceButton != null) {
            whiteBalanceButton.setOnClickListener(this);
            whiteBalanceButton.setOnLongClickListener(this);
        }

        View focusButton = findViewById(R.id.cFocusMode);
        if (focusButton != null) {
            focusButton.setOnClickListener(this);
            focusButton.setOnLongClickListener(this);
        }

        View flashButton = findViewById(R.id.cFlash);
        if (flashButton != null) {
            flashButton.setOnClickListener(this);
            flashButton.setOnLongClickListener(this);
        }

        stopsDisplay = (StopsDisplayTouch) findViewById(R.id.sdStopsDisplay);
        if (stopsDisplay != null) {
            stopsDisplay.setCompactDisplay(true);
            stopsDisplay.setOnSlideChangeListener(this);
            stopsDisplay.setOnSlideListener(this);
        }
    }

    /**
     * Each button opens its settings popup anchored on the button. The popup's listener refreshes
     * the matching indicator, and popupListener lets onPopupShown and onPopupDismissed switch the
     * touch mode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cEv) {
            ExposureSettings evSettings = new ExposureSettings(this, cameraSettings);
            evSettings.listener = new SettingsMenu() {
                @Override
                public void onChanged() {
                    updateStopsDisplay();
                }
            };
            evSettings.popupListener = this;
            evSettings.anchor = v;
            evSettings.animate = true;
            evSettings.show();
        } else if (id == R.id.cISO) {
            IsoSettings iso = new IsoSettings(this, cameraSettings);
            iso.listener = new SettingsMenu() {
                @Override
                public void onChanged() {
                    updateParameterDisplay();
                }
            };
            iso.popupListener = this;
            iso.anchor = v;
            iso.animate = true;
            iso.show();
        } else if (id == R.id.cMeteringMode) {
            MeteringSettings meteringSettings = new MeteringSettings(this, cameraSettings);
            meteringSettings.listener = new SettingsMenu() {
                @Override
                public void onChanged() {
                    // After a metering change the meter frame is hidden until a new touch places
                    // it again.
                    View meterFrame = findViewById(R.id.iMeterRect);
                    meterFrame.setVisibility(View.INVISIBLE);
                    updateMeteringIcon();
                }
            };
            meteringSettings.popupListener = this;
            meteringSettings.anchor = v;
            meteringSettings.animate = true;
            meteringSettings.show();
        } else if (id == R.id.cWhiteBalance) {
            WhiteBalanceSettings wb = new WhiteBalanceSettings(this, cameraSettings);
            wb.listener = new SettingsMenu() {
                @Override
                public void onChanged() {
                    updateWhiteBalanceIcon();
                }
            };
            wb.popupListener = this;
            wb.anchor = v;
            wb.animate = true;
            wb.show();
        } else if (id == R.id.cFocusMode) {
            FocusSettings focusSettings = new FocusSettings(this, cameraSettings);
            focusSettings.listener = new SettingsMenu() {
                @Override
                public void onChanged() {
                    updateFocusModeIcon();
                    if (cameraSettings.focusMode == 3) {
                        updateTouchFocus(cameraSettings.touchFocusX, cameraSettings.touchFocusY);
                    }
                }
            };
            focusSettings.popupListener = this;
            focusSettings.anchor = v;
            focusSettings.animate = true;
            focusSettings.show();
        } else if (id == R.id.cFlash) {
            FlashSettings flash = new FlashSettings(this, cameraSettings);
            flash.listener = new SettingsMenu() {
                @Override
                public void onChanged() {
                    updateFlashIcon();
                }
            };
            flash.popupListener = this;
            flash.anchor = v;
            flash.animate = true;
            flash.show();
        }
    }

    /**
     * A long press resets one setting: EV 0, ISO -1, metering 0, white balance "auto", focus 0 or
     * flash 3. It then refreshes that setting's indicator. Other views return false, which leaves
     * the long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.cEv) {
            cameraSettings.setExposureCompensation(0);
            updateStopsDisplay();
            return true;
        }
        if (id == R.id.cISO) {
            cameraSettings.setIso(-1);
            updateParameterDisplay();
            return true;
        }
        if (id == R.id.cMeteringMode) {
            cameraSettings.setMeteringMode(0);
            View meterFrame = findViewById(R.id.iMeterRect);
            meterFrame.setVisibility(View.INVISIBLE);
            updateMeteringIcon();
            return true;
        }
        if (id == R.id.cWhiteBalance) {
            cameraSettings.setWhiteBalance("auto");
            updateWhiteBalanceIcon();
            return true;
        }
        if (id == R.id.cFocusMode) {
            cameraSettings.setFocusMode(0);
            updateFocusModeIcon();
            return true;
        }
        if (id == R.id.cFlash) {
            cameraSettings.setFlashMode(3);
            updateFlashIcon();
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean startCamera() {

        Log.d(TAG, "startCamera()");

        // Opening requires a ready surface. With cameraStarted already set, it reports success
        // without reopening.
        if (!surfaceReady)
            return false;

        if (cameraStarted) {
            return true;
        }

        try {
            // The front type opens the front camera, or else in order: a fake camera if requested,
            // Camera2 when the legacy API is not required, the modern opener on a OnePlus One, and
            // the legacy camera 0 for the rest. A null result falls back to openCamera with id 0.
            if (cameraType == CurrentCameraTypeEvent.CAMERA_FRONT) {
                camera = CameraHelper.openCamera(this, CameraHelper.findFrontCameraId(this));
            } else {
                if (CameraHelper.isFakeCameraRequested(this)) {
                    this.camera = CameraHelper.openFakeCamera(this);
                } else {
                    camera = !CameraHelper.shouldUseLegacyApi(this) ?
                            Camera2Controller.open(this, 0) :
                            CameraHelper.isOnePlusOne() ?
                                    CameraHelper.openModernCamera(this, 0) :
                                    CameraHelper.openLegacyCamera(0);
                }
            }
            if (camera == null) {
                camera = CameraHelper.openCamera(this, 0);
            }
        } catch (Exception e) {
            // Both an exception and a null camera show the same toast and return false.
            // cameraStarted stays false, so a later surfaceCreated can try again.
            e.printStackTrace();
            new ToastEx(
                    Toast.makeText(context,
                            getString(R.string.error_opening_camera_driver_a_device_restart_might_me_required),
                            Toast.LENGTH_LONG))
                    .show();
            return false;
        }
        if (camera == null) {
            new ToastEx(
                    Toast.makeText(context,
                            getString(R.string.error_opening_camera_driver_a_device_restart_might_me_required),
                            Toast.LENGTH_LONG))
                    .show();
            return false;
        }

        // Settings exist only after the camera opens. The enableVideoMode hook runs before the
        // intent extras, so the extras override whatever the hook sets.
        cameraSettings = new CameraSettings(context, camera);
        enableVideoMode();
        if (getIntent() != null) {
            // Apply the initial settings passed with the intent
            Intent intent = getIntent();
            // Each intent extra is applied only when it is present, so absent keys keep the values
            // that CameraSettings and enableVideoMode chose.
            if (intent.hasExtra("com.evbeto.android.corecamera.exposureCompensation")) {
                cameraSettings.setExposureCompensation(intent.getIntExtra("com.evbeto.android.corecamera.exposureCompensation", 0));
            }
            if (intent.hasExtra("com.evbeto.android.corecamera.iso")) {
                cameraSettings.setIso(intent.getIntExtra("com.evbeto.android.corecamera.iso", -1));
            }
            if (intent.hasExtra("com.evbeto.android.corecamera.meteringMode")) {
                cameraSettings.setMeteringMode(intent.getIntExtra("com.evbeto.android.corecamera.meteringMode", 0));
            }
            if (intent.hasExtra("com.evbeto.android.corecamera.focusMode")) {
                cameraSettings.setFocusMode(intent.getIntExtra("com.evbeto.android.corecamera.focusMode", 0));
            }
            if (intent.hasExtra("com.evbeto.android.corecamera.whiteBalance")
                    && intent.getStringExtra("com.evbeto.android.corecamera.whiteBalance") != null) {
                cameraSettings.setWhiteBalance(intent.getStringExtra("com.evbeto.android.corecamera.whiteBalance"));
            }
            if (intent.hasExtra("com.evbeto.android.corecamera.flashMode")) {
                cameraSettings.setFlashMode(intent.getIntExtra("com.evbeto.android.corecamera.flashMode", 3));
            }
        }
        // Listeners are attached before cameraStarted is set. onPreviewResized therefore runs
        // while the start is still in progress.
        setupCameraCallbacks();

        // Only a fully set-up camera is marked started. releaseCamera and onResume depend on this
        // flag.
        cameraStarted = true;
        return true;
    }

    /**
     * Subclass hook that runs right after CameraSettings is created and before the intent extras
     * are applied.
     */
    public void enableVideoMode() {
    }

    /**
     * Subclass hook that gates surfaceChanged's retry of surfaceCreated.
     */
    public boolean hasRequiredPermissions() {
        return true;
    }

    /**
     * Connects cameraSettings to the UI: preview size changes go to onPreviewResized, the three
     * lock listeners toggle their indicators, and detected faces go to the overlay. It also builds
     * a new volume key controller and subscribes this activity to preference changes.
     */
    public void setupCameraCallbacks() {

        // Set up the on-camera UI elements

        cameraSettings.previewSizeListener = new CameraSettings.PreviewSizeListener() {
            @Override
            public void onPreviewSizeChanged(int width, int height) {
                onPreviewResized(width, height);
            }
        };
        // The preview size is pushed once right away, so onPreviewResized runs during setup.
        // Each lock listener below is also called once with the current state so its indicator
        // starts out right.
        cameraSettings.notifyPreviewSize();

        cameraSettings.aeLockListener = new CameraSettings.ExposureLockListener() {
            @Override
            public void onExposureLockChanged(boolean locked) {
                View lockView = findViewById(R.id.lAutoExposureLock);
                if (lockView != null) {
                    Util.setVisibility(lockView, locked);
                }
            }
        };
        // Called once with the current state, so the indicator matches before any change arrives.
        cameraSettings.aeLockListener.onExposureLockChanged(cameraSettings.aeLocked);

        cameraSettings.awbLockListener = new CameraSettings.WhiteBalanceLockListener() {
            @Override
            public void onWhiteBalanceLockChanged(boolean locked) {
                View lockView = findViewById(R.id.lAutoWhiteBalanceLock);
                if (lockView != null) {
                    Util.setVisibility(lockView, locked);
                }
            }
        };
        cameraSettings.awbLockListener.onWhiteBalanceLockChanged(cameraSettings.awbLocked);

        cameraSettings.focusLockListener = new CameraSettings.FocusLockListener() {
            @Override
            public void onFocusLockChanged(boolean locked) {
                View lockView = findViewById(R.id.lFocusLock);
                if (lockView != null) {
                    Util.setVisibility(lockView, locked);
                }
            }
        };
        cameraSettings.focusLockListener.onFocusLockChanged(cameraSettings.focusLocked);

        // The overlay draws the faces, so it must exist before face detection reports any.
        cameraSettings.facesListener = new FaceDetectionController.FaceListener() {
            @Override
            public void onFacesDetected(List<FaceDetectionController.DetectedFace> faces) {
                overlay.setDetectedFaces(faces);
            }
        };

        // Create the volume key controller
        volumeKeyController = new VolumeKeyHandler(context, cameraSettings);
        // Volume functions 2, 5 and 6 refresh the stops display, 3 the parameter strip, 4 the
        // white-balance icon and 7 the zoom display. Other functions need no UI refresh here.
        volumeKeyController.pressListener = new VolumeKeyHandler.KeyPressListener() {

            @Override
            public void onKeyPress(int function) {
                switch (function) {
                    case 2:
                    case 5:
                    case 6:
                        updateStopsDisplay();
                        break;
                    case 3:
                        updateParameterDisplay();
                        break;
                    case 4:
                        updateWhiteBalanceIcon();
                        break;
                    case 7:
                        showZoomDisplay();
                        break;
                    default:
                        break;
                }
            }
        };
        // This activity then receives onSharedPreferenceChanged for every preference key,
        // including those the settings screen writes while the camera screen is covered.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Does nothing unless a camera was started and is still held. The preview callback is cleared
     * before release so histogram frames stop. Clearing camera and cameraStarted lets startCamera
     * open a camera again.
     */
    public void releaseCamera() {
        if (!cameraStarted)
            return;
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.setPreviewCallback(null);
        previewRunning = false;
        camera.release();
        camera = null;
        cameraStarted = false;
    }

    public void saveLanguage(String language) {
        // commit writes synchronously, so initLanguage can read the new value back straight away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", language).commit();
    }

    /**
     * Empty when no language was ever stored, which makes initLanguage skip applying a locale.
     */
    public String getLanguagePreference() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restart the preview in case of a resume
        if (!previewRunning && cameraStarted) {
            // The preview restarts only for a camera that stayed open while paused. The first
            // start happens in surfaceChanged.
            camera.startPreview();
            previewRunning = true;
        }

        // Registration is guarded because registering the same subscriber twice is an error in
        // EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPause() {

        // Stop receiving events

        EventBus.getDefault().unregister(this);

        // Audio taps such as the monitor end with the screen
        onReleaseAudio();

        // Stop the preview while paused

        if (previewRunning) {
            // The preview stops but the camera stays open. Releasing the camera is left to
            // surfaceDestroyed or exitCamera.
            camera.stopPreview();
            previewRunning = false;
        }

        // Unregisters the battery receiver with the same guard as exitCamera.
        if (receiverRegistered) {
            unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // Settings are saved with the instance state, as long as a camera was opened.
        if (cameraSettings != null) {
            cameraSettings.savePreferences();
        }
    }

    public void onEvent(VolumeUpEvent event) {
        // Volume events posted on the bus take the same path as the hardware keys.
        if (volumeKeyController != null && volumeKeyController.isEnabled()) {
            volumeKeyController.handleKey(true);
        }
    }

    public void onEvent(VolumeDownEvent event) {
        if (volumeKeyController != null && volumeKeyController.isEnabled()) {
            volumeKeyController.handleKey(false);
        }
    }

    public void onEvent(ErrorEvent event) {
        throw null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Applies each preference change directly, by key. Many branches read cameraSettings or
        // overlay, so they assume the camera and views are set up.
        if ("show_stops_display".equals(key) ||
                "show_parameters".equals(key) ||
                "show_photo_buffer".equals(key) ||
                "show_battery_indicator".equals(key) ||
                "transparent_parameters_bar".equals(key)) {
            applyDisplayVisibilityPrefs();
        } else if ("show_histogram".equals(key)) {
            // Both branches call updateHistogramListener, which reads the preference itself.
            // Turning the histogram off also stops and hides the display.
            if (cameraSettings.defaultPrefs.getBoolean("show_histogram", false)) {
                updateHistogramListener(null);
            } else {
                updateHistogramListener(null);
                HistogramDisplay hdDisplay = ((HistogramDisplay) findViewById(R.id.hdHistogramDisplay));
                if (hdDisplay != null) {
                    hdDisplay.running = false;
                    hdDisplay.setVisibility(View.INVISIBLE);
                }
            }
        } else if ("histogram_type".equals(key) ||
                "histogram_size".equals(key) ||
                "histogram_style".equals(key)) {
            updateHistogram();
        } else if ("widescreen_viewfinder".equals(key)) {
            // Widescreen stays off on the device family that CameraSettings flags, whatever the
            // preference says.
            setWidescreen(!CameraSettings.isSamsungI9500Family() && cameraSettings.defaultPrefs.getBoolean("widescreen_viewfinder", false));
        } else if ("screen_brightness".equals(key)) {
            applyScreenBrightness();
        } else if ("camera_sound".equals(key) || "camera_sound_volume".equals(key) || "camera_shutter_sound_set".equals(key)) {
            soundPlayer.updateSoundPreferences(sharedPreferences);
        } else if ("volume_keys_function".equals(key) || "volume_keys_reverse".equals(key)) {
            if (volumeKeyController != null) {
                volumeKeyController.loadSettings();
            }
        } else if ("geotagging".equals(key)) {
            updateGeotagging();
        } else if ("grid".equals(key) || "crop_guides".equals(key) || "grid_thickness".equals(key)) {
            updateGridSettings();
        } else if ("color_channels".equals(key)) {
            cameraSettings.setColorChannels(Integer.parseInt(sharedPreferences.getString("color_channels", "0")));
            updateColorChannelButton();
        } else if ("language".equals(key)) {
            // On API 33 and up, the stored tag is pushed to the system per-app locales first, so
            // initLanguage finds them matching and keeps the preference.
            if (AndroidVersion.isAtLeast(Build.VERSION_CODES.TIRAMISU)) {
                LocaleList androidLocales = LocaleList.forLanguageTags(getLanguagePreference());
                getSystemService(LocaleManager.class).setApplicationLocales(androidLocales);
            }
            initLanguage();
        } else if ("set_image_parameters".equals(key)) {
            // The settings screen covers this one, which releases the camera: the popup waits for
            // the camera to open again, so that it sets that camera's parameters.
            imageParametersRequested = true;
            if (camera != null) {
                showImageParameters();
            }
        }
    }

    public void showImageParameters() {
        // The request flag is cleared first, so the popup opens once per request. The popup is
        // anchored to the whole window.
        imageParametersRequested = false;
        SettingsImageParameters imageParameters = new SettingsImageParameters(this, cameraSettings);
        imageParameters.anchor = getWindow().getDecorView();
        imageParameters.animate = true;
        imageParameters.show();
    }

    @Override
    public void onSlideChanged(int exposureCompensationIndex) {
        // A slide on the stops display sets the exposure compensation index directly, then redraws
        // the display.
        cameraSettings.setExposureCompensation(exposureCompensationIndex);
        updateStopsDisplay();
    }

    @Override
    public void onSlideStart() {
    }

    @Override
    public void onSlideStop() {
    }

    public void updateGridSettings() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads three string preferences as integers and passes them to the overlay. A non-numeric
        // value makes Integer.valueOf throw.
        int gridThickness = Integer.valueOf(sharedPreferences.getString("grid_thickness", "-1"));
        overlay.setGridThickness(gridThickness);

        int gridType = Integer.valueOf(sharedPreferences.getString("grid", "0"));
        overlay.setGrid(gridType);

        int cropGuides = Integer.valueOf(sharedPreferences.getString("crop_guides", "0"));
        overlay.setCropGuides(cropGuides);
    }

    public void setWidescreen(boolean widescreen) {
        applyViewfinderWidescreen(widescreen, true);
    }

    /**
     * Sizes the preview and the overlay. Widescreen uses the live view size closest to the
     * container. Otherwise the image aspect is fitted inside the container. With setCameraSize, it
     * also sets the surface and camera preview sizes. Without it, only the layout changes, using
     * the current live view size.
     */
    public void applyViewfinderWidescreen(boolean widescreen, boolean setCameraSize) {
        Log.d(TAG, "setViewfinderWidescreen()");
        SurfaceView sPreview = (SurfaceView) findViewById(R.id.sPreview);
        RelativeLayout layoutRelative = (RelativeLayout) findViewById(R.id.layoutRelative);
        List<Size2> sizes = CameraSettings.getLiveViewSizes();
        ViewGroup.LayoutParams layoutparams = sPreview.getLayoutParams();

        Size2 targetSize;
        if (widescreen) {
            targetSize = setCameraSize ? CameraSettings.findClosestSize(sizes,
                    layoutRelative.getWidth(), layoutRelative.getHeight()) : cameraSettings.getLiveViewSize();
            layoutparams.width = targetSize.width;
            layoutparams.height = targetSize.height;
            sPreview.setLayoutParams(layoutparams);
            overlay.setLayoutParams(layoutparams);
        } else {
            Size2 imageSize = cameraSettings.getImageSize();
            int vh = layoutRelative.getHeight();
            int vw = layoutRelative.getWidth();
            int pw = imageSize.width;
            int ph = imageSize.height;
            // Letterboxing example: a 2000×1000 container (ratio 2.0) showing 4000×3000 images
            // (ratio 1.33) takes the first branch, giving 1000·4000/3000 = 1333 × 1000. A
            // container narrower than the image aspect fills the width instead.
            float displayCoef = (float) pw / ph;
            float viewfinderCoef = (float) vw / vh;
            int finalWidth;
            int finalHeight;
            if (displayCoef < viewfinderCoef) {
                finalWidth = (int) ((float) vh * pw / ph);
                finalHeight = vh;
            } else {
                finalWidth = vw;
                finalHeight = (int) ((float) vw / pw * ph);
            }
            // In the letterbox case the camera size is matched by aspect ratio rather than by
            // closeness.
            targetSize = setCameraSize ?
                    CameraSettings.findClosestAspect(sizes, finalWidth, finalHeight) :
                    cameraSettings.getLiveViewSize();
            layoutparams.width = finalWidth;
            layoutparams.height = finalHeight;
            sPreview.setLayoutParams(layoutparams);
            overlay.setLayoutParams(layoutparams);
        }
        Log.d(TAG, "setViewfinderWidescreen(" + targetSize.width + ", " + targetSize.height + ")");
        // Each dimension is clamped on its own, so 2560×1440 becomes 1920×1080 while 1440×1080 is
        // unchanged. The camera still receives the unclamped target as its preview size.
        // previewWidth and previewHeight keep the clamped values that surfaceChanged compares
        // against.
        if (setCameraSize && camera != null) {
            // The preview surface is limited to 1920x1080
            int surfaceWidth = Math.min(targetSize.width, 1920);
            int surfaceHeight = Math.min(targetSize.height, 1080);
            try {
                sPreview.getHolder().setFixedSize(surfaceWidth, surfaceHeight);
                CameraParameters parameters = camera.getParameters();
                parameters.setPreviewSize(targetSize.width, targetSize.height);
                camera.setParameters(parameters);
                previewWidth = surfaceWidth;
                previewHeight = surfaceHeight;
                Log.d(TAG, "Current preview size: " + previewWidth + "x" + previewHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null)
            return;
        camera.setPreviewCallback(null);
        releaseCamera();
        // surfaceReady is cleared so startCamera refuses to open until surfaceCreated runs again.
        surfaceReady = false;
    }

    /**
     * Subclass hook. Returning false stops surfaceCreated before it opens the camera.
     */
    public boolean canStartPreview() {
        return true;
    }

    public boolean isWidescreenEnabled() {
        return true;
    }

    /**
     * Starts what the screen reads besides the camera: the location, when geotagging is on.
     */
    public void initSensors() {
        updateGeotagging();
    }

    /**
     * Applies the preferences that onSharedPreferenceChanged follows from then on.
     */
    public void initListeners() {
        applyDisplayVisibilityPrefs();
        applyScreenBrightness();
    }

    /**
     * The parameter display waits for the camera's values; updateParameterDisplay shows it again.
     */
    public void setPanelsVisible(boolean visible) {
        Util.setVisibility(findViewById(R.id.layoutParameterDisplay), visible);
    }

    /**
     * The grid and crop guides on the overlay, as the preferences set them.
     */
    public void initPanels() {
        updateGridSettings();
    }

    /**
     * Hooks for the subclass: audio to release on pause, whether the mode, the swipe or the
     * preview may change, and a changed focus mode.
     */
    public void onReleaseAudio() {
    }

    public boolean canChangeMode() {
        return true;
    }

    public boolean canSwipe() {
        return true;
    }

    public void reloadPreview() {
    }

    public void onFocusChanged() {
    }

    /**
     * Places the focus frame at a preview point and, when supported, sends the matching focus area
     * to the camera. -1 means no point is stored, and a frame that has no size yet is skipped.
     */
    public void updateTouchFocus(int x, int y) {
        if (x == -1 || y == -1)
            return;
        View focusFrame = findViewById(R.id.iFocusRect);
        int width = focusFrame.getWidth();
        int height = focusFrame.getHeight();
        if (width == 0 || height == 0)
            return;
        // The center is clamped so the frame stays inside the preview. With a 1080 px wide preview
        // and a 200 px frame, x = 1050 becomes 980 and x = 30 becomes 100.
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        // Make sure we won't draw the frame out of the preview
        if (x + halfWidth > preview.getWidth())
            x = preview.getWidth() - halfWidth;
        if (y + halfHeight > preview.getHeight())
            y = preview.getHeight() - halfHeight;
        if (x < halfWidth) {
            x = halfWidth;
        }
        if (y < halfHeight) {
            y = halfHeight;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // The preview is centered in the window, so half the size difference is added. With a 1200
        // px window, a 1080 px preview and x = 980, the left margin is 60 + 880 = 940.
        layoutParams.leftMargin = ((getWindow().getDecorView().getWidth() - preview.getWidth()) / 2) + (x - halfWidth);
        layoutParams.topMargin = ((getWindow().getDecorView().getHeight() - preview.getHeight()) / 2) + (y - halfHeight);
        focusFrame.setLayoutParams(layoutParams);
        focusFrame.bringToFront();
        // The frame moves whether or not touch focus is supported. Only the camera area depends on
        // support.
        if (cameraSettings.isTouchFocusSupported()) {
            int previewW = preview.getWidth();
            int previewH = preview.getHeight();
            Log.d("CameraSettingsClass", "updateTouchFocus x=" + x + " y=" + y);
            // On the listed model, when the sensor is reported reversed, the point is mirrored
            // through the preview's center before the area is built.
            if (CameraSettings.isModel("nexus 5x") && CameraHelper.isSensorReversed()) {
                x = previewW - x;
                y = previewH - y;
            }
            // After the shift, the rectangle lies inside the preview. Before the shift, it can
            // only stick out after the mirroring above.
            Rect limits = new Rect(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
            int deltaX;
            int deltaY = 0;
            if (limits.left < 0) {
                deltaX = -limits.left;
            } else {
                deltaX = limits.right > previewW ? previewW - limits.right : 0;
            }
            if (limits.top < 0) {
                deltaY = -limits.top;
            } else if (limits.bottom > previewH) {
                deltaY = previewH - limits.bottom;
            }
            limits.offset(deltaX, deltaY);
            Log.d("CameraSettingsClass", "determined focus rect as " + limits);
            if (cameraSettings.faceDetectionController != null) {
                // Map the preview coordinates to the -1000..1000 camera area space
                Rect focusRect = new Rect();
                // With a 1080 px preview, a left edge of 880 maps to 880 / 1080 · 2000 − 1000 =
                // 629 and a right edge of 1080 maps to 1000.
                focusRect.right = (int) ((float) limits.right / previewW * 2.0f * 1000f);
                focusRect.left = (int) ((float) limits.left / previewW * 2.0f * 1000f);
                focusRect.top = (int) ((float) limits.top / previewH * 2.0f * 1000f);
                focusRect.bottom = (int) ((float) limits.bottom / previewH * 2.0f * 1000f);
                focusRect.offset(-1000, -1000);
                Log.d("CameraSettingsClass", "determined a4 focus rect as " + focusRect);
                FaceDetectionController controller = cameraSettings.faceDetectionController;
                CameraParameters params = controller.camera.getParameters();
                ArrayList<CameraController.FocusArea> focusAreas = new ArrayList<>();
                // A single focus area with weight 1000 replaces any earlier areas.
                focusAreas.add(new CameraController.FocusArea(focusRect, 1000));
                params.setFocusAreas(focusAreas);
                controller.camera.setParameters(params);
            }
        }
    }

    /**
     * Places the meter frame like updateTouchFocus places the focus frame. When metering areas are
     * supported, it sends the area to the camera, sets metering mode 3 and calls
     * onMeteringAreaSet. lock plays the frame animation.
     */
    public void updateMeteringArea(int x, int y, boolean lock) {
        if (x == -1 || y == -1)
            return;
        ImageView meterFrame = (ImageView) findViewById(R.id.iMeterRect);
        // The frame is made visible before the size check, so a frame that has no size yet returns
        // already visible but unplaced.
        meterFrame.setVisibility(View.VISIBLE);
        int width = meterFrame.getWidth();
        int height = meterFrame.getHeight();
        if (width == 0 || height == 0)
            return;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        // Make sure we won't draw the frame out of the preview
        if (x + halfWidth > preview.getWidth())
            x = preview.getWidth() - halfWidth;
        if (y + halfHeight > preview.getHeight())
            y = preview.getHeight() - halfHeight;
        if (x < halfWidth) {
            x = halfWidth;
        }
        if (y < halfHeight) {
            y = halfHeight;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // left and top are computed after clamping, and both the frame margins and the camera
        // rectangle use them.
        int left = x - halfWidth;
        layoutParams.leftMargin = ((getWindow().getDecorView().getWidth() - preview.getWidth()) / 2) + left;
        int top = y - halfHeight;
        layoutParams.topMargin = ((getWindow().getDecorView().getHeight() - preview.getHeight()) / 2) + top;
        meterFrame.setLayoutParams(layoutParams);
        meterFrame.bringToFront();
        if (lock) {
            meterFrame.startAnimation(AnimationUtils.loadAnimation(context, R.anim.meter_area));
        }

        if (cameraSettings.isMeteringAreasSupported()) {
            FaceDetectionController controller = cameraSettings.faceDetectionController;
            // The area is sent only when a controller exists and reports at least one metering
            // area. Mode 3 is set even when no area is sent.
            if (controller != null && controller.getMaxMeteringAreas() > 0) {
                Size2 previewSize = new Size2(preview.getWidth(), preview.getHeight());
                Rect limits = new Rect(left, top, x + halfWidth, y + halfHeight);
                int deltaX;
                int deltaY = 0;
                if (limits.left < 0) {
                    deltaX = -limits.left;
                } else {
                    deltaX = limits.right > previewSize.width ? previewSize.width - limits.right : 0;
                }
                if (limits.top < 0) {
                    deltaY = -limits.top;
                } else if (limits.bottom > previewSize.height) {
                    deltaY = previewSize.height - limits.bottom;
                }
                limits.offset(deltaX, deltaY);

                // Map the preview coordinates to the -1000..1000 camera area space
                Rect meteringRect = new Rect();
                // This is the same -1000..1000 mapping as for touch focus, against the preview view
                // size.
                meteringRect.right = (int) ((float) limits.right / previewSize.width * 2.0f * 1000f);
                meteringRect.left = (int) ((float) limits.left / previewSize.width * 2.0f * 1000f);
                meteringRect.top = (int) ((float) limits.top / previewSize.height * 2.0f * 1000f);
                meteringRect.bottom = (int) ((float) limits.bottom / previewSize.height * 2.0f * 1000f);
                meteringRect.offset(-1000, -1000);

                cameraSettings.faceDetectionController.setMeteringArea(meteringRect);
            }

            cameraSettings.setMeteringMode(3);
            onMeteringAreaSet();
        }
    }

    public void setFocusIndicatorState(int state) {
        // The iFocusRect view must be a FocusRect and must exist, because it is used without a
        // check. The focusLocked field mirrors the shown state.
        FocusRect rect = (FocusRect) findViewById(R.id.iFocusRect);
        // State 1 plays the focus success sound and state 2 the focus error sound. Others are ignored.
        switch (state) {
            case 0: // invisible
                rect.setFocusState(0);
                focusLocked = false;
                break;
            case 1: // focus locked
                rect.setFocusState(1);
                focusLocked = true;
                if (soundPlayer != null)
                    soundPlayer.play(CameraSound.SOUND_FOCUS_SUCCESS);
                break;
            case 2: // focus failed
                rect.setFocusState(2);
                focusLocked = false;
                if (soundPlayer != null)
                    soundPlayer.play(CameraSound.SOUND_FOCUS_ERROR);
                break;
        }
    }

    /**
     * Called when focus mode 4 reports success without running an autofocus.
     */
    public void onAutoFocusSkipped() {

    }

    public void onAutoFocus(boolean focused) {

    }

    /**
     * When false, a manual-focus drag neither saves the zoom nor applies the mf_assist zoom.
     */
    public boolean supportsZoomRatio() {
        return true;
    }

    /**
     * Installs histogramListener or clears the preview callback, according to the show_histogram
     * preference at call time. It does nothing when no camera is open.
     */
    public void updateHistogramListener(PreviewCallback listener) {
        if (camera != null) {
            final boolean showHistogram = cameraSettings.defaultPrefs.getBoolean("show_histogram", false);
            if (showHistogram) {
                camera.setPreviewCallback(histogramListener);
            } else {
                camera.setPreviewCallback(null);
            }
        }
    }

    /**
     * Runs on each preview frame while the histogram is on, and passes a copy of the frame to the
     * display's drawing thread.
     */
    public class HistogramFrameListener implements PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, CameraController camera) {
            HistogramDisplay hdDisplay = ((HistogramDisplay) findViewById(R.id.hdHistogramDisplay));

            if (hdDisplay == null) {
                return;
            }

            // See if we need to restart the display (if the data resolution changed)
            if (!hdDisplay.running || data.length != histogramDataLength) {
                // A stopped display or a new frame length, as after a preview size change, makes
                // the display visible and reconfigures it for the camera's current preview size.
                hdDisplay.setVisibility(View.VISIBLE);

                // Reset the image resolution
                CameraParameters params = camera.getParameters();
                hdDisplay.setImageWidth(params.getPreviewSize().width);
                hdDisplay.setImageHeight(params.getPreviewSize().height);

                // Start the histogram display if needed

                if (!hdDisplay.running) {
                    hdDisplay.running = true;
                    Thread drawThread = hdDisplay.drawThread;
                    // A new thread is created only when none exists or the old one has finished.
                    // start runs only for a thread still in the NEW state, because starting a
                    // Thread twice throws.
                    if (drawThread == null || drawThread.getState() == Thread.State.TERMINATED) {
                        hdDisplay.drawThread = new Thread(hdDisplay.drawTask);
                    }
                    if (hdDisplay.drawThread.getState() == Thread.State.NEW) {
                        hdDisplay.drawThread.start();
                    }
                }

                // Save the data length for new streams

                histogramDataLength = data.length;
            }

            // Send the histogram to the display
            // - synchronize on the pending data object to make sure the draw
            //   thread is not reading while we write
            // - only send new histogram data if the display thread is ready
            //   with the last data, otherwise the frame is skipped

            synchronized (hdDisplay.dataLock) {
                // Zero permits means the draw thread has consumed the previous frame. Otherwise
                // this frame is dropped, so at most one frame waits at a time.
                if (hdDisplay.dataAvailable.availablePermits() == 0) {
                    byte[] pendingData = hdDisplay.pendingData;
                    if (pendingData == null || pendingData.length != data.length)
                        hdDisplay.pendingData = new byte[data.length];
                    // The buffer is reused while frame sizes match and is reallocated only when
                    // the frame length changes.
                    System.arraycopy(data, 0, hdDisplay.pendingData, 0, data.length);
                    // Releasing one permit signals the draw thread that pendingData holds a new
                    // frame.
                    hdDisplay.dataAvailable.release();
                }
            }
        }
    }

    /**
     * Refreshes the zoom display and shows it. It hides one second after the first call in a
     * burst, because later calls while a hide is pending do not push it back: calls at 0 s and 0.8
     * s hide it at 1.0 s.
     */
    public void showZoomDisplay() {
        zoomDisplay = (ZoomDisplay) findViewById(R.id.zdZoomDisplay);
        if (zoomDisplay != null) {
            zoomDisplay.setHorizontalViewAngle(cameraSettings.getHorizontalViewAngle());
            zoomDisplay.setFocalLength(cameraSettings.getFocalLength());
            zoomDisplay.setMaxRatio(cameraSettings.maxZoomRatio);
            zoomDisplay.setRatio(cameraSettings.zoomRatio);
            zoomDisplay.setVisibility(View.VISIBLE);
            if (!zoomDisplayScheduled) {
                zoomDisplayScheduled = true;
                final Handler hideZoomDisplay = new Handler();
                hideZoomDisplay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (zoomDisplay != null) {
                            zoomDisplay.setVisibility(View.GONE);
                            zoomDisplay = null;
                        }
                        zoomDisplayScheduled = false;
                    }
                }, 1000);
            }
        }
    }

    /**
     * Called through the preview size listener, including once during setupCameraCallbacks.
     */
    public abstract void onPreviewResized(int previewWidth, int previewHeight);

    /**
     * Called after updateMeteringArea sets metering mode 3.
     */
    public void onMeteringAreaSet() {

    }

    /**
     * Starts focusing for the current focus mode, but only while the preview runs and no autofocus
     * is pending.
     */
    public void triggerAutoFocus() {
        if (!previewRunning) {
            return;
        }
        // Allow a new autofocus if the pending one has not finished after 3 seconds
        boolean fixSamsungI9500LockBug = CameraSettings.isSamsungI9500Family() &&
                lastFocusTime > 0 && Math.abs(System.nanoTime() - lastFocusTime) > 3000000000L;
        // A pending autofocus blocks new requests, except that on the flagged device family a
        // request more than 3 000 000 000 ns (3 s) after the last one gets through.
        if (autoFocusPending && !fixSamsungI9500LockBug) {
            return;
        }
        // By the icon mapping, modes 0, 1 and 3 are auto, macro and tap. These run a real
        // autofocus whose result arrives in autoFocusCallback.
        switch (cameraSettings.focusMode) {
            case 0:
            case 1:
            case 3:
                // Set before the call, so a key or tap that arrives before the callback is
                // refused.
                autoFocusPending = true;
                try {
                    if (CameraSettings.isSamsungI9500Family()) {
                        camera.cancelAutoFocus();
                    }
                    camera.autoFocus(autoFocusCallback);
                    ((FocusRect) findViewById(R.id.iFocusRect)).setFocusState(3);
                } catch (RuntimeException e) {
                    // When starting autofocus throws, the pending flag is cleared so the next
                    // request is not blocked.
                    e.printStackTrace();
                    autoFocusPending = false;
                }
                break;
            // Modes 2 and 6 set the focus as locked without asking the camera.
            case 2:
            case 6:
                focusLocked = true;
                break;
            // Mode 4 shows success, which plays the success sound, then calls onAutoFocusSkipped.
            case 4:
                setFocusIndicatorState(1);
                onAutoFocusSkipped();
                break;
            // Mode 5 cancels any running focus and reports success through the same callback, so
            // the indicator, sound and onAutoFocus hook all run.
            case 5:
                autoFocusPending = false;
                camera.cancelAutoFocus();
                if (autoFocusCallback != null) {
                    autoFocusCallback.onAutoFocus(true, camera);
                }
                break;
            default:
                break;
        }
        // Recorded for every request that got past the guards, including the modes that do not
        // focus. The next request's three-second check uses it.
        lastFocusTime = System.nanoTime();
    }

    @Override
    public void onPopupShown(BaseSettingsPanel panel) {
        // Opening a panel sets touch mode 3, while dismissing it sets MODE_NONE.
        switchScreen(3, true);
    }

    /**
     * Called from onCameraOpened after the controls and histogram are set up, and before
     * reloadPreview.
     */
    public abstract void onStorageReady();
}
