/*
 * Checks each camera settings panel end to end against a Robolectric camera. Each test opens a
 * panel as a popup from an anchor view, clicks one button, and then reads the camera parameter and
 * the order of listener events. setUp gives the shadow camera its flash, focus, white balance,
 * ISO, metering and exposure compensation values and wraps it in CameraSettings, through which
 * every panel writes. Most panels apply the choice and close, giving opened, changed, closed; the
 * exposure panel steps the value and stays open.
 */
package ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.CameraSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import app.camera.CameraHelper;
import app.camera1.LegacyCamera;
import menu.SettingsMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelsTest {

    private Activity activity;
    private View anchor;
    private Camera device;
    private CameraSettings settings;
    /**
     * JUnit makes a new instance for each test, so this log starts empty every time and holds the
     * event order for one test.
     */
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new View(activity);
        activity.setContentView(anchor);

        LegacyCamera camera = (LegacyCamera) CameraHelper.openCamera(activity, 0);
        device = camera.camera;
        Camera.Parameters p = device.getParameters();
        // Torch is included so the flash panel's continuous button has a supported mode to select.
        shadowOf(p).setSupportedFlashModes("auto", "on", "off", "torch");
        shadowOf(p).setSupportedFocusModes("auto", "macro", "infinity");
        p.set("whitebalance-values", "auto,daylight,cloudy-daylight");
        p.set("iso", "auto");
        // ISO values run from 100 to 800, which decides which ISO buttons the panel shows.
        p.set("iso-values", "auto,100,200,400,800");
        p.set("auto-exposure", "frame-average");
        p.set("min-exposure-compensation", -6);
        p.set("max-exposure-compensation", 6);
        // -6..6 at a third of a stop gives -2 to +2 EV; one increase moves the index by 1.
        p.set("exposure-compensation-step", "0.333333");
        device.setParameters(p);
        // The settings are created only after setParameters, so the camera already holds these
        // values.
        settings = new CameraSettings(activity, camera);
    }

    /** Opens the panel from its anchor the way BaseCamera does, then clicks one of its buttons. */
    private void openAndClick(BaseSettingsPanel panel, int buttonId) {
        // Each listener appends a word, so the events string records the order of the calls.
        panel.listener = new SettingsMenu() {
            @Override
            public void onChanged() {
                events.append("changed ");
            }
        };
        panel.popupListener = new BaseSettingsPanel.PopupListener() {
            public void onPopupDismissed(BaseSettingsPanel p) { events.append("closed "); }
            public void onPopupShown(BaseSettingsPanel p) { events.append("opened "); }
        };
        panel.anchor = anchor;
        panel.animate = true;
        panel.show();
        // Idling lets posted work from show finish before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.popup.isShowing());
        // The button is looked up in the panel's own content view, because the popup holds it
        // rather than the activity.
        panel.contentView.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flashPanelSetsTorch() {
        FlashSettings panel = new FlashSettings(activity, settings);
        openAndClick(panel, R.id.cFlashContinuous);
        assertEquals("torch", device.getParameters().getFlashMode());
        assertEquals("opened changed closed ", events.toString());
        // Closing happens as part of the click, so after idling the popup is gone.
        assertFalse(panel.popup.isShowing());
    }

    @Test
    public void focusPanelSetsMacro() {
        openAndClick(new FocusSettings(activity, settings), R.id.cFocusModeMacro);
        assertEquals("macro", device.getParameters().getFocusMode());
        assertEquals("opened changed closed ", events.toString());
    }

    @Test
    public void isoPanelSetsIso() {
        IsoSettings panel = new IsoSettings(activity, settings);
        openAndClick(panel, R.id.cIso400);
        assertEquals("400", device.getParameters().get("iso"));
        assertEquals("opened changed closed ", events.toString());
        // Outside the camera's 100..800 the buttons are hidden
        assertEquals(View.GONE, panel.contentView.findViewById(R.id.cIso1600).getVisibility());
    }

    @Test
    public void meteringPanelSetsSpot() {
        openAndClick(new MeteringSettings(activity, settings), R.id.cMeteringModeSpot);
        assertEquals("spot-metering", device.getParameters().get("auto-exposure"));
        assertEquals(2, settings.meteringMode);
        assertEquals("opened changed closed ", events.toString());
    }

    @Test
    public void whiteBalancePanelSetsDaylight() {
        openAndClick(new WhiteBalanceSettings(activity, settings), R.id.cWhiteBalanceSunny);
        assertEquals("daylight", device.getParameters().getWhiteBalance());
        assertEquals("opened changed closed ", events.toString());
    }

    @Test
    public void exposurePanelStepsCompensationAndStaysOpen() {
        ExposureSettings panel = new ExposureSettings(activity, settings);
        openAndClick(panel, R.id.cIncrease);
        // From 0, one increase gives 1, which is a third of a stop.
        assertEquals(1, device.getParameters().getExposureCompensation());
        assertEquals("opened changed ", events.toString());
        assertTrue(panel.popup.isShowing());
        // The stops display inside the panel must show the same index that the camera now holds.
        assertEquals(1, panel.stopsDisplay.getExposureCompensationIndex());
    }
}
