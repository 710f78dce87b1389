/*
 * Checks that RecordingSettings reads the video and audio preferences, first at their defaults and
 * then after new values are committed. The second test checks that, with no chosen size, it picks
 * the largest camcorder profile of the rear camera. That test registers 720p and 1080p profiles
 * for camera 0 and posts a sticky CurrentCameraTypeEvent that marks the rear camera as current.
 */
package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import com.evbeto.android.corecamera.events.CurrentCameraTypeEvent;

import de.greenrobot.event.EventBus;

import app.video.VideoSize;

@RunWith(RobolectricTestRunner.class)
public class RecordingSettingsTest {

    @Test
    public void readsTheVideoAndAudioPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingSettings settings = new RecordingSettings(app);
        // With empty preferences: audio on, camcorder source, MPEG-4, 30 fps and no duration
        // limit.
        assertTrue(settings.hasAudio());
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, settings.audioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, settings.outputFormat());
        assertEquals(30, settings.frameRate());
        assertFalse(settings.hasDurationLimit());

        // The same settings object is reused after the commit, so each getter must read the
        // preferences when it is called.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("video_resolution_sz", "1280x720").putString("audio_source", "2")
                .putString("video_output_format", "1").putString("video_frame_rate", "24")
                .putBoolean("limit_recording_length", true).putBoolean("record_audio", false).commit();
        // The size string 1280x720 is expected back as a width of 1280 and a height of 720.
        assertEquals(new VideoSize(1280, 720), settings.resolution(app, false));
        assertEquals(MediaRecorder.AudioSource.MIC, settings.audioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, settings.outputFormat());
        assertEquals(24, settings.frameRate());
        assertTrue(settings.hasDurationLimit());
        assertFalse(settings.hasAudio());
    }

    @Test
    public void withoutAChosenSizeTheLargestSupportedOneIsUsed() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        // The two profiles differ only in frame size, so size alone decides which one is picked.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P, 2, 2, 10000000, 30, 1280, 720, 3, 96000, 48000, 2));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_1080P, 2, 2, 10000000, 30, 1920, 1080, 3, 96000, 48000, 2));
        CurrentCameraTypeEvent rear = new CurrentCameraTypeEvent();
        rear.cameraType = CurrentCameraTypeEvent.CAMERA_REAR;
        // The event is posted before RecordingSettings is created; being sticky, it stays on the
        // default bus for later readers.
        EventBus.getDefault().postSticky(rear);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(new VideoSize(1920, 1080), new RecordingSettings(app).resolution(app, false));
    }
}
