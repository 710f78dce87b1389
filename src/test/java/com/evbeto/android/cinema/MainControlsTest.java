/*
 * Exercises the main screen's controls as a user would: panel buttons and their popups, long-press
 * resets, tap to focus and touch-and-hold metering, pinch and volume-key zoom, overlay toggles,
 * the histogram, and switching cameras. setUp registers a back and a front camera and fills the
 * back camera's shadow parameters with the modes the panels offer. Each test then starts Main,
 * gives it a preview surface through MainScreen, and drives it with clicks, touch events or keys.
 * Assertions read the same Camera.Parameters that the activity writes to, and tearDown puts them
 * back.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.CameraOverlay;
import com.evbeto.android.corecamera.HistogramDisplay;
import com.evbeto.android.corecamera.StopsDisplay;
import com.evbeto.android.corecamera.ui.CameraSwitchEffectOverlay;
import com.evbeto.android.corecamera.ui.FocusRect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.camera1.LegacyCamera;

/** The controls of the main screen, used as the user does, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainControlsTest {

    private Application app;
    /**
     * The back camera's parameter set, taken from the shadow. The activity's camera writes to the
     * same set, so the tests read the activity's changes from it.
     */
    private Camera.Parameters params;
    /**
     * The shadow's own defaults, flattened before setUp changes anything.
     */
    private String shadowDefaults;

    /**
     * Runs everything due on the main looper, such as popups and posted updates, without moving
     * the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // The back camera is id 0 and the front camera is id 1; the switch test expects the front
        // camera to open as id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, 2, 2, 17000000, 30, 1920, 1080, 3, 128000, 48000, 2));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With first_time false, the help screen does not start on top of the main screen.
        app.getSharedPreferences("camera_fv5_other_preferences", 0).edit().putBoolean("first_time", false).commit();

        // What the back camera's driver offers; the shadow keeps one set of parameters per camera id
        Camera device = Camera.open(0);
        // Every value set below is what Main finds when it opens camera 0 itself.
        params = device.getParameters();
        shadowDefaults = params.flatten();
        shadowOf(params).setSupportedFlashModes("auto", "on", "off", "torch");
        shadowOf(params).setSupportedFocusModes("auto", "macro", "infinity");
        shadowOf(params).setMaxNumFocusAreas(1);
        params.set("whitebalance-values", "auto,daylight,cloudy-daylight");
        params.set("iso", "auto");
        params.set("iso-values", "auto,100,200,400,800");
        params.set("auto-exposure", "frame-average");
        // Exposure compensation runs from -6 to 6 in steps of about a third of a stop, so one step
        // up from 0 is index 1, the value the EV checks expect.
        params.set("min-exposure-compensation", -6);
        params.set("max-exposure-compensation", 6);
        params.set("exposure-compensation-step", "0.333333");
        params.set("zoom-supported", "true");
        // With max-zoom 2 and ratios 100,150,200, zoom index 1 means 1.5x and index 2 means 2.0x;
        // the pinch and volume-key test reads these back.
        params.set("max-zoom", 2);
        params.set("zoom-ratios", "100,150,200");
        params.set("auto-exposure-lock-supported", "true");
        params.set("auto-whitebalance-lock-supported", "true");
        params.set("video-stabilization-supported", "true");
        shadowOf(params).setMaxNumMeteringAreas(1);
        // Releases the device so the activity can open camera 0 itself; the parameters stay with
        // the shadow.
        device.release();
    }

    /** The shadow keeps its cameras and their parameters between tests: they go back as they were. */
    @After
    public void tearDown() {
        // The shadow keeps this object for the next test, so both setUp's values and the
        // activity's changes are undone here.
        params.unflatten(shadowDefaults);
        // Removes both cameras, so the next setUp starts from none, and so does a test that
        // registers only a back camera.
        ShadowCamera.clearCameraInfo();
    }

    /** Starts the activity and lets the device create its preview surface. */
    private Main start(Intent intent) {
        // setup() runs create, start, resume and visible before any surface exists, the same order
        // a device follows.
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        MainScreen.withSurface(main);
        return main;
    }

    private Main start() {
        return start(new Intent(app, Main.class));
    }

    /**
     * Reads the resource id the button's current drawable was created from, so icons are compared
     * by id and not by pixels.
     */
    private static int iconOf(Main main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void clickInPanel(int id) {
        // Popups are not in the activity's view tree, so the choice is found in the latest popup
        // window the shadow application recorded. The idle lets the work the click posted run.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void eachPanelChangesItsParameterAndIconAndLongPressResetsIt() {
        Main main = start();
        // The restored modes show from the start
        assertEquals(R.drawable.flash_off_2, iconOf(main, R.id.cFlash));
        assertEquals(R.drawable.wb_auto, iconOf(main, R.id.cWhiteBalance));
        // button, choice in its panel, camera parameter, value chosen, icon, value and icon after a long press
        Object[][] table = {
                {R.id.cISO, R.id.cIso400, "iso", "400", R.drawable.iso_400, "auto", R.drawable.iso_auto},
                {R.id.cFocusMode, R.id.cFocusModeMacro, "focus-mode", "macro", R.drawable.focus_macro_composite, "auto", R.drawable.focus_auto_composite},
                {R.id.cWhiteBalance, R.id.cWhiteBalanceSunny, "whitebalance", "daylight", R.drawable.wb_sunny, "auto", R.drawable.wb_auto},
                {R.id.cFlash, R.id.cFlashContinuous, "flash-mode", "torch", R.drawable.flash_continuous_2, "off", R.drawable.flash_off_2},
                {R.id.cMeteringMode, R.id.cMeteringModeSpot, "auto-exposure", "spot-metering", R.drawable.metering_mode_spot, "frame-average", R.drawable.metering_mode_matrix},
        };
        // Each row opens its panel, picks a value other than the default, and then long-presses
        // the same button. The long press must restore both the parameter and the icon.
        for (Object[] row : table) {
            int button = (Integer) row[0];
            String key = (String) row[2];
            main.findViewById(button).performClick();
            idle();
            clickInPanel((Integer) row[1]);
            // The parameter key is the assertion message, so a failure names the parameter that
            // went wrong.
            assertEquals(key, row[3], params.get(key));
            assertEquals(key, row[4], iconOf(main, button));
            // There is no idle after the long press, so the reset and the icon change must already
            // be done when performLongClick returns.
            main.findViewById(button).performLongClick();
            assertEquals(key, row[5], params.get(key));
            assertEquals(key, row[6], iconOf(main, button));
        }

        // The EV panel stays open; the stops display under the preview follows it
        StopsDisplay stops = main.findViewById(R.id.sdStopsDisplay);
        main.findViewById(R.id.cEv).performClick();
        idle();
        // One press of the increase button moves exposure-compensation from 0 to 1, one step of
        // the size set in setUp.
        clickInPanel(R.id.cIncrease);
        assertEquals("1", params.get("exposure-compensation"));
        assertEquals(1, stops.getExposureCompensationIndex());
        main.findViewById(R.id.cEv).performLongClick();
        assertEquals("0", params.get("exposure-compensation"));
        assertEquals(0, stops.getExposureCompensationIndex());

        // The locks, and their indicators
        main.findViewById(R.id.cMeteringMode).performClick();
        idle();
        clickInPanel(R.id.cAutoExposureLock);
        main.findViewById(R.id.cWhiteBalance).performClick();
        idle();
        clickInPanel(R.id.cAutoWhiteBalanceLock);
        // Camera.Parameters holds the locks as strings. Their indicators over the preview become
        // visible with them.
        assertEquals("true", params.get("auto-exposure-lock"));
        assertEquals("true", params.get("auto-whitebalance-lock"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lAutoExposureLock).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lAutoWhiteBalanceLock).getVisibility());
    }

    /** On a denser screen, so that the preview view is larger than the camera's preview size. */
    @Test
    @Config(qualifiers = "+hdpi")
    public void tapOnThePreviewFocusesThereAndTouchAndHoldMeters() {
        // The focus mode is given as an intent extra at start, not through the focus panel.
        Main main = start(new Intent(app, Main.class).putExtra("com.evbeto.android.corecamera.focusMode", 3));
        List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer reports a 100 ms duration, so the focus sound finishes within the
        // second idled later. The create listener collects each player made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        SurfaceView preview = main.findViewById(R.id.sPreview);
        FocusRect frame = main.findViewById(R.id.iFocusRect);
        // A down and an up 50 ms apart at the same point make a tap, not a hold.
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        // The frame is centred on the touch inside the preview, shifted by half the gap between
        // the window and the narrower preview. For example, a 100 px frame, an 800 px window and a
        // 600 px preview give 100 - 50 + 100 = 150.
        assertEquals(100 - frame.getWidth() / 2 + (main.getWindow().getDecorView().getWidth() - preview.getWidth()) / 2, lp.leftMargin);
        assertEquals(3, frame.focusState);
        Camera device = ((LegacyCamera) main.camera).camera;
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        // Only the shadow's callback finishes the focus. With success true, the frame leaves the
        // state it took on the tap and one focus area is set.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        assertEquals(1, frame.focusState);
        assertEquals(1, params.getFocusAreas().size());
        // touchFocusX keeps the tap's x in preview coordinates, not window coordinates.
        assertEquals(100, main.cameraSettings.touchFocusX);
        // The focus sound played, and its player is released when it ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(0)).getState());

        // Touch and hold: the meter frame comes up there and the metering area follows
        View meter = main.findViewById(R.id.iMeterRect);
        // A fresh down time keeps this gesture apart from the tap.
        now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        // The finger stays down for one second of looper time before lifting, which turns the
        // touch into a hold; the up event is stamped 1000 ms after the down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 300, 200, 0));
        idle();
        assertEquals(View.VISIBLE, meter.getVisibility());
        assertEquals(3, main.cameraSettings.meteringMode);
        assertEquals(1, params.getMeteringAreas().size());
        // The area is placed by where the finger is on the preview view, whatever the camera's size
        Rect area = params.getMeteringAreas().get(0).rect;
        // Camera areas run from -1000 to 1000 on each axis, so x = 300 / width * 2000 - 1000; on a
        // 600 px preview, 300 px maps to 0. The delta of 2 allows for rounding of the area's
        // edges.
        assertEquals(300f / preview.getWidth() * 2000 - 1000, area.centerX(), 2);
        assertEquals(200f / preview.getHeight() * 2000 - 1000, area.centerY(), 2);
        assertEquals(300 - meter.getWidth() / 2 + (main.getWindow().getDecorView().getWidth() - preview.getWidth()) / 2,
                ((RelativeLayout.LayoutParams) meter.getLayoutParams()).leftMargin);
    }

    @Test
    public void pinchAndVolumeKeysZoomOrStepTheirValue() {
        // Volume keys set to "7", which the first key step shows to be zoom.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("volume_keys_function", "7").commit();
        Main main = start();
        SurfaceView preview = main.findViewById(R.id.sPreview);

        // Two fingers 100 px apart spread to 200 px: twice the zoom
        long t = SystemClock.uptimeMillis();
        // The second pointer needs id 1, so the events describe two distinct fingers.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // Pointer index 1 is packed into the action's upper bits, the form MotionEvent uses for a
        // second finger going down.
        preview.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 100));
        preview.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, ids, 200));
        assertEquals(View.VISIBLE, main.findViewById(R.id.zdZoomDisplay).getVisibility());
        // The spacing doubles from 100 to 200 px, a scale of 2, which lands on index 2 of ratios
        // 100,150,200: ratio 2.0, the maximum zoom.
        assertEquals(2, params.getZoom());
        assertEquals(2.0f, main.cameraSettings.zoomRatio, 0f);
        preview.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 200));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 200, 0));
        // Lifting the fingers hides the zoom display with no idle, so this happens inside the
        // touch handling.
        assertEquals(View.GONE, main.findViewById(R.id.zdZoomDisplay).getVisibility());

        // Volume keys set to zoom
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Returning true consumes the key. Volume down takes the zoom from index 2 to index 1.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertEquals(1, params.getZoom());
        assertEquals(View.VISIBLE, main.findViewById(R.id.zdZoomDisplay).getVisibility());

        // Set to exposure compensation, they step it and the stops display follows
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("volume_keys_function", "2").commit();
        // The key function is read when the key arrives, so the changed preference applies without
        // restarting the activity.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("1", params.get("exposure-compensation"));
        assertEquals(1, ((StopsDisplay) main.findViewById(R.id.sdStopsDisplay)).getExposureCompensationIndex());
        // Zoom stays at 1: in this mode the key changes only exposure compensation.
        assertEquals(1, params.getZoom());
    }

    /**
     * Builds a two-finger event with both pointers at y=200, the first at x=200 and the second
     * spacing px to its right. Its down time is t and its event time is t+10.
     */
    private static MotionEvent pinch(long t, int action, MotionEvent.PointerProperties[] ids, float spacing) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        a.x = 200;
        a.y = 200;
        b.x = 200 + spacing;
        b.y = 200;
        // Pointer count 2, no meta or button state, precision 1 on x and y, and device, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(t, t + 10, action, 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static Bitmap draw(View view) {
        // Renders the view at its laid-out size into an ARGB bitmap, so overlays can be compared
        // pixel by pixel. An unlaid view has width 0, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void shootingModeTogglesChangeTheOverlayTheCameraAndTheHistogram() {
        Main main = start();
        CameraOverlay overlay = main.findViewById(R.id.coCameraOverlay);
        // A snapshot before any toggle shows that the grid changes what is drawn, not only a
        // field.
        Bitmap plain = draw(overlay);

        main.findViewById(R.id.cShootingMode).performClick();
        idle();
        clickInPanel(R.id.cShowGrid);
        Bitmap grid = draw(overlay);
        assertEquals(2, overlay.getGrid());
        assertTrue(!plain.sameAs(grid));

        main.findViewById(R.id.cShootingMode).performClick();
        idle();
        clickInPanel(R.id.cShowCropGuides);
        assertEquals(11, overlay.getCropGuides());
        // Crop guides on top of the grid change the drawing again.
        assertTrue(!grid.sameAs(draw(overlay)));

        main.findViewById(R.id.cShootingMode).performClick();
        idle();
        // The same toggle a second time turns the grid back off.
        clickInPanel(R.id.cShowGrid);
        assertEquals(0, overlay.getGrid());

        // Stabilization goes to the camera
        main.findViewById(R.id.cShootingMode).performClick();
        idle();
        clickInPanel(R.id.cImageStabilization);
        assertEquals("true", params.get("video-stabilization"));

        // The histogram comes up with the next preview frame
        main.findViewById(R.id.cShootingMode).performClick();
        idle();
        clickInPanel(R.id.cShowHistogram);
        HistogramDisplay histogram = main.findViewById(R.id.hdHistogramDisplay);
        Camera.Size size = params.getPreviewSize();
        // The preview buffer is sized for 4:2:0 YUV: width*height bytes of luma plus half as many
        // for chroma. A 640x480 preview, for example, gives 460800 bytes.
        shadowOf(((LegacyCamera) main.camera).camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertEquals(View.VISIBLE, histogram.getVisibility());
        assertTrue(histogram.running);
        main.findViewById(R.id.cShootingMode).performClick();
        idle();
        clickInPanel(R.id.cShowHistogram);
        assertEquals(View.INVISIBLE, histogram.getVisibility());
        histogram.dataAvailable.release();
    }

    @Test
    public void switchButtonAndEdgeSwipeReopenOnTheOtherCamera() {
        Main main = start();
        main.findViewById(R.id.cSwitchCamera).performClick();
        // One second of looper time covers whatever the switch posts with a delay before it
        // finishes and starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(9, next.getIntExtra("camera", 0));

        // On the front camera a swipe from the left edge goes back, but not while recording
        Main front = start(next);
        // Starting Main from the returned intent opens camera id 1, the front camera registered in
        // setUp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        View layout = front.findViewById(R.id.layoutRelative);
        // setRecording(true) only sets the flag; the swipe must then start nothing.
        front.setRecording(true);
        swipe(layout, MotionEvent.ACTION_UP);
        assertEquals(null, shadowOf(front).getNextStartedActivity());
        front.setRecording(false);
        // A swipe that is cancelled (a parent takes the gesture) switches nothing and the box goes
        swipe(layout, MotionEvent.ACTION_CANCEL);
        assertEquals(null, shadowOf(front).getNextStartedActivity());
        // swiping is false, so the swipe view has dropped its state after the cancel, and the next
        // swipe starts fresh.
        assertFalse(front.cameraSwipeView.swiping);
        // The preview behind sees the swipe to its end
        List<Integer> seen = new ArrayList<>();
        // Wraps the preview's listener to log each action. ArrayList.add always returns true, so
        // the && still passes every event on to the activity's own touch listener.
        front.preview.setOnTouchListener((v, e) -> seen.add(e.getAction()) && front.touchListener.onTouch(v, e));
        swipe(layout, MotionEvent.ACTION_UP);
        assertEquals(8, shadowOf(front).getNextStartedActivity().getIntExtra("camera", 0));
        // The preview's last action is the UP, so the layout handling the swipe did not keep back
        // the end of the gesture.
        assertEquals(MotionEvent.ACTION_UP, (int) seen.get(seen.size() - 1));
    }

    @Test
    public void withoutAFrontCameraTheSwipeOnlySaysSo() {
        // Only a back camera is registered for this test; tearDown clears it again.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Main main = start();
        swipe(main.findViewById(R.id.layoutRelative), MotionEvent.ACTION_UP);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // The swipe ends in a toast, with no new activity.
        assertEquals(main.getString(R.string.this_device_does_not_have_a_front_facing_camera), ShadowToast.getTextOfLatestToast());
    }

    /** The older switch overlay: the view behind sees each edge gesture to its end, and the panel goes once done. */
    @Test
    public void switchOverlayPassesWholeGesturesOnAndClearsItsPanel() {
        // The overlay sits on top of a plain view in an 800x480 frame, measured and laid out by
        // hand because it is not in an activity.
        FrameLayout layout = new FrameLayout(app);
        List<Integer> behind = new ArrayList<>();
        View view = new View(app);
        // add always returns true, so the view consumes each event and keeps getting the rest of
        // the gesture.
        view.setOnTouchListener((v, e) -> behind.add(e.getAction()));
        CameraSwitchEffectOverlay overlay = new CameraSwitchEffectOverlay(app);
        // A one-element array, so the anonymous listener can count expansions.
        int[] expanded = {0};
        overlay.setSwitchEventListener(new CameraSwitchEffectOverlay.SwitchEvent() {
            public void switcherExpanded() { expanded[0]++; }
            public void switcherClosed() { }
            public void switcherExpandedWhenDisabled() { }
        });
        layout.addView(view);
        layout.addView(overlay);
        layout.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 800, 480);

        swipe(layout, MotionEvent.ACTION_UP);
        assertEquals(MotionEvent.ACTION_UP, (int) behind.get(behind.size() - 1));
        assertEquals(1, expanded[0]);
        // A pixel value of 0 (fully transparent) in the middle shows that the panel drawn during
        // the swipe is gone.
        assertEquals(0, draw(overlay).getPixel(400, 240));

        // A later tap on the edge expands nothing, and a cancelled swipe leaves no panel
        long t = SystemClock.uptimeMillis();
        // A tap at x=2 starts on the edge but never moves, so it must not expand the panel again.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, expanded[0]);
        swipe(layout, MotionEvent.ACTION_CANCEL);
        assertEquals(MotionEvent.ACTION_CANCEL, (int) behind.get(behind.size() - 1));
        assertEquals(0, draw(overlay).getPixel(400, 240));
    }

    /**
     * Sends a one-finger gesture at y=200 from x=2 near the left edge, through x=100, to the
     * middle of the view, 10 ms between events, ending with the given lift action. On an 800 px
     * wide layout the end is x=400. The one second idled afterwards lets posted animations and
     * starts complete.
     */
    private static void swipe(View layout, int lift) {
        long t = SystemClock.uptimeMillis();
        float end = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, end, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, lift, end, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
