/*
 * Checks that the video sizes offered for camera 0 come from its camcorder profiles, largest
 * first, and that still-picture sizes can join that list without repeats. setUp registers one
 * back-facing camera with three profiles and posts a sticky rear-camera event on the default bus.
 * tearDown removes sticky events so they do not carry into other tests. The second test also opens
 * the camera through CameraHelper and checks that attachCamera gives the recorder the underlying
 * Camera object.
 */
package app.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.events.CurrentCameraTypeEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import app.camera.CameraHelper;
import app.camera1.LegacyCamera;
import app.video.VideoSizeList;

@RunWith(RobolectricTestRunner.class)
public class VideoProfilesTest {
    private Application app;

    /**
     * Only quality and frame size vary; every other profile field is the same, so the profiles
     * differ by width and height alone.
     */
    private static CamcorderProfile profile(int quality, int width, int height) {
        return ShadowCamcorderProfile.createProfile(0, quality, 2, 2, 10000000, 30, width, height, 3, 96000, 48000, 2);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The profiles are added as 720p, 480p, 1080p, out of size order, so the sorted list
        // asserted below comes from the ordering and not from insertion order.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, profile(CamcorderProfile.QUALITY_720P, 1280, 720));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, profile(CamcorderProfile.QUALITY_480P, 720, 480));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, profile(CamcorderProfile.QUALITY_1080P, 1920, 1080));
        CurrentCameraTypeEvent rear = new CurrentCameraTypeEvent();
        rear.cameraType = CurrentCameraTypeEvent.CAMERA_REAR;
        EventBus.getDefault().postSticky(rear);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void listsSupportedSizesLargestFirstAndPicksTheBestProfile() {
        VideoSizeList sizes = VideoProfiles.getSupportedSizes(app, false);
        // Ordered by pixel count: 2,073,600, then 921,600, then 345,600.
        assertEquals("[1920x1080, 1280x720, 720x480]", sizes.toString());
        assertEquals(1920, VideoProfiles.getBestProfile(app).videoFrameWidth);
    }

    @Test
    public void stillSizesJoinTheListWithoutDuplicates() {
        LegacyCamera camera = (LegacyCamera) CameraHelper.openCamera(app, 0);
        new CameraSettings(app, camera);
        VideoSizeList sizes = VideoProfiles.getSupportedSizes(app, true);
        assertEquals("1920x1080", sizes.get(0).toString());
        // A HashSet drops equal entries, so equal sizes mean no still size repeats a profile size.
        assertEquals(sizes.size(), new java.util.HashSet<>(sizes).size());
        // 1920 × 1080 = 2,073,600 pixels, shown rounded as 2.1 MP.
        assertEquals("1920x1080 (2.1 MP 16:9 Full HD)", VideoProfiles.getResolutionLabels(app, false)[0]);

        MediaRecorder recorder = new MediaRecorder();
        VideoProfiles.attachCamera(recorder, camera);
        // assertSame compares identity, so the shadow recorder must hold the very Camera that the
        // LegacyCamera wraps.
        assertSame(camera.camera, shadowOf(recorder).getCamera());
    }
}
