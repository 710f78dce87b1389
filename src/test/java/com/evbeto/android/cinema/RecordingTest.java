/*
 * Drives recording from Main on a shadow legacy camera in a landscape configuration, and checks
 * what reaches the MediaRecorder shadow, the storage folder, the media store and the preferences.
 * setUp registers a back camera and a high-quality profile, grants camera, audio and storage
 * permissions, prepares a recording folder through MainScreen, and installs MediaRows as the media
 * store provider so inserted rows can be read back. Every test starts Main through start(), which
 * also pauses the choreographer, and presses buttons through click(), which answers any autofocus
 * request before idling the looper. Single tests swap in custom shadows to make the recorder
 * refuse to start, relock the camera, keep a location or skip descriptor wrapping.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.os.ParcelFileDescriptor;
import android.os.Handler;
import android.os.Environment;
import android.database.MatrixCursor;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evbeto.android.cinema.pro.Main;
import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.ui.HighlightImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.camera1.LegacyCamera;

/**
 * Recording from the launcher activity on the shadow camera (as AppStart sets it up), into a
 * custom storage folder with room on it, and the gallery button that finds the recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RecordingTest {
    private Application app;
    /**
     * The custom storage folder from MainScreen.recordingFolder, where takes are written and
     * counted.
     */
    private File folder;
    /**
     * The MediaRows instance registered under MediaStore.AUTHORITY, whose rows the tests inspect
     * after a take.
     */
    private MediaRows media;
    /**
     * Kept from the latest start(), so tests can pause, resume or destroy that activity; a second
     * start() replaces it.
     */
    private ActivityController<Main> controller;

    /**
     * FileProvider keeps the roots it read in a static cache, and each Robolectric test has its
     * own folders: the cache is emptied around each test.
     */
    @Before
    @After
    public void clearFileProviderRoots() throws ReflectiveOperationException {
        // The private static field sCache is reached by reflection and only its map is cleared; if
        // the field cannot be found, getDeclaredField throws and every test fails before it runs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The recording tests below read 17000000 from this profile as the video bit rate and
        // 48000 as the audio sampling rate.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, 2, 2, 17000000, 30, 1920, 1080, 3, 128000, 48000, 2));
        app = RuntimeEnvironment.getApplication();
        // Only these four permissions are granted; the location test grants ACCESS_FINE_LOCATION
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Mode 0 is Context.MODE_PRIVATE, the same preferences file the other tests reach by name.
        app.getSharedPreferences("camera_fv5_other_preferences", 0).edit().putBoolean("first_time", false).commit();
        folder = MainScreen.recordingFolder(app);
        // Creates MediaRows and registers it under the media store authority, so the app's inserts
        // and queries on media URIs land in it.
        media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    /**
     * Callers commit the edits before start(), so Main reads them when it is created.
     */
    private android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /**
     * Replaces controller on every call, so after a restart the field always points at the newest
     * activity.
     */
    private Main start() {
        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        MainScreen.withSurface(main);
        // The timecode redraws on every frame while recording: frames come as the clock moves on
        ShadowChoreographer.setPaused(true);
        return main;
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of fake time, enough for steps a
        // press posts with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A press of the button; the shadow camera focuses when asked. */
    private static void click(Main main, int id) {
        main.findViewById(id).performClick();
        Camera camera = ((LegacyCamera) main.camera).camera;
        // Autofocus is answered with success only when the press asked for it; presses that need
        // no focus go straight to the idle.
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        idle();
    }

    /**
     * Looked up each time rather than kept, because Main can replace or release its recorder
     * between calls.
     */
    private static ShadowMediaRecorder recorder(Main main) {
        return Shadow.extract(main.getMediaRecorder());
    }

    private static String lastDialogMessage() {
        // Reads the message the shadow stored for the most recent AlertDialog, without going
        // through the dialog's views.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The media store's part (Robolectric's own refuses the _data column the app gives): keeps the
     * rows added and answers for one row or a folder's rows.
     */
    public static class MediaRows extends ContentProvider {
        /**
         * A row's id is its position plus one, so the first insert answers as id 1.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_display_name", "mime_type", "relative_path"});
            for (int id = 1; id <= rows.size(); id++) {
                ContentValues row = rows.get(id - 1);
                boolean one = uri.getLastPathSegment().equals(String.valueOf(id));
                // && binds tighter than ||, so a row matches when the URI ends in its id, or when
                // a selection argument is present and its first entry equals the row's
                // relative_path plus a slash, for example "Movies/" for "Movies"; projection,
                // selection and order are ignored.
                if (one || a != null && a[0].equals(row.getAsString("relative_path") + "/")) {
                    c.addRow(new Object[]{id, row.get("_display_name"), row.get("mime_type"), row.get("relative_path")});
                }
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file in the provider's cache folder named after the URI's last segment, so
            // .../1 opens cacheDir/1.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    /** ParcelFileDescriptor.wrap needs the device's descriptors; here the descriptor is handed on as it is. */
    @Implements(ParcelFileDescriptor.class)
    public static class WrappedDescriptor extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor wrap(ParcelFileDescriptor pfd, Handler handler, ParcelFileDescriptor.OnCloseListener listener) {
            // The handler and close listener are dropped, so nothing is called when the descriptor
            // is closed.
            return pfd;
        }
    }

    @Test
    public void recordsIntoTheStorageFolderAndSavesTheLastUri() {
        Main main = start();
        // The first press starts a take.
        click(main, R.id.cCapture);
        assertTrue(main.getRecording());
        ShadowMediaRecorder recorder = recorder(main);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // From the camcorder profile
        assertEquals(17000000, recorder.getVideoEncodingBitRate());
        assertEquals(48000, recorder.getAudioSamplingRate());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutAudioMeter).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iRecordingAnimation).getVisibility());
        // Only a few fake milliseconds have passed, so the buffer status still shows zeros except
        // in its last three digits.
        assertTrue(((TextView) main.findViewById(R.id.tBufferStatus)).getText().toString().matches("00:00:0\\d:\\d\\d"));

        // The second press stops the take, releases the recorder and hides the meter and the
        // recording animation.
        click(main, R.id.cCapture);
        assertFalse(main.getRecording());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.GONE, main.findViewById(R.id.layoutAudioMeter).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iRecordingAnimation).getVisibility());
        // Exactly one file lands in the folder, and its absolute path is the one inserted as
        // _data, handed to the media scanner and saved as a file URI under last_uri.
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertEquals(files[0].getAbsolutePath(), media.rows.get(0).getAsString("_data"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        assertEquals(Uri.fromFile(files[0]).toString(),
                PreferenceManager.getDefaultSharedPreferences(app).getString("last_uri", null));
    }

    @Test
    public void customVideoAndAudioSettingsReachTheRecorder() {
        // As the asserts show, video_codec "2" reaches the recorder as MPEG_4_SP and
        // audio_encoding_format "3" as AAC, and the custom bit rates and sampling rate replace the
        // profile's 17000000 and 48000.
        prefs().putBoolean("custom_video_settings", true).putInt("video_bitrate", 20000000).putString("video_codec", "2")
                .putBoolean("custom_audio_settings", true).putInt("audio_bitrate", 96000).putString("audio_channels", "1")
                .putInt("audio_sampling_rate", 44100).putString("audio_encoding_format", "3").commit();
        Main main = start();
        click(main, R.id.cCapture);
        ShadowMediaRecorder recorder = recorder(main);
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(20000000, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.VideoEncoder.MPEG_4_SP, recorder.getVideoEncoder());
        assertEquals(96000, recorder.getAudioEncodingBitRate());
        assertEquals(1, recorder.getAudioChannels());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
    }

    @Test
    public void pauseAndResumeMoveTheTimer() throws InterruptedException {
        Main main = start();
        click(main, R.id.cCapture);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cPause).getVisibility());
        // Pausing moves the timer's start forward by the time spent paused, so the elapsed time
        // leaves the pause out; a real 300 ms sleep must shift startTime by at least 300.
        long started = main.getRecordingTimer().startTime;
        click(main, R.id.cPause);
        assertTrue(main.getPaused());
        Thread.sleep(300);
        click(main, R.id.cPause);
        assertFalse(main.getPaused());
        assertTrue(main.getRecordingTimer().startTime - started >= 300);
    }

    @Test
    public void theMaximumDurationStopsTheRecordingAndRestartsItWhereSet() {
        // A limit of 10 reaches the recorder as a maximum duration of 10 * 1000 ms.
        prefs().putBoolean("limit_recording_length", true).putInt("recording_length_limit", 10).commit();
        Main main = start();
        click(main, R.id.cCapture);
        assertEquals(10 * 1000, recorder(main).getMaxDuration());
        // The shadow never reaches the limit itself, so the max-duration event is fired by hand
        // through the listener Main registered.
        recorder(main).getInfoListener().onInfo(main.getMediaRecorder(), MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idle();
        assertFalse(main.getRecording());
        assertEquals(app.getString(R.string.the_video_has_been_stopped_because_the_maximum_duration_set_was_reached),
                lastDialogMessage());

        // With restart_recording set, the same event should start a new take instead of stopping.
        prefs().putBoolean("restart_recording", true).commit();
        // Every take is written under the same name, so the previous file is moved out before each
        // new take starts.
        moveTakeAway(1);
        click(main, R.id.cCapture);
        moveTakeAway(2);
        recorder(main).getInfoListener().onInfo(main.getMediaRecorder(), MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idle();
        assertTrue(main.getRecording());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(main).getState());
        // One event led to one restart, so the count is 1 and a fresh recorder is recording.
        assertEquals(1, main.getRestartCount());
    }

    /** Every take gets the same name here (the counter's format is hidden): the last one is moved away. */
    private void moveTakeAway(int take) {
        // renameTo returns false when the file is missing, so the assert also proves the take was
        // written as ".mp4" in the folder; the take number keeps moved files apart.
        assertTrue(new File(folder, ".mp4").renameTo(new File(app.getFilesDir(), take + ".mp4")));
    }

    /** A recorder the device refuses to start, as on a configuration it does not support. */
    @Implements(MediaRecorder.class)
    public static class RefusingRecorder extends ShadowMediaRecorder {
        /**
         * Static so the test can reach the shadow after Main has dropped its recorder reference.
         */
        static RefusingRecorder last;

        @Implementation
        protected void start() {
            last = this;
            // Throwing from start stands for a device that refuses the configuration; Main must
            // then release the recorder and take the camera back.
            throw new RuntimeException("start failed");
        }
    }

    /** The shadow camera keeps its lock only as reconnect() sets it: lock() takes it back the same way. */
    @Implements(Camera.class)
    public static class LockingCamera extends ShadowCamera {
        @Implementation
        protected void lock() {
            // Delegating to reconnect() makes the shadow record the camera as locked again.
            reconnect();
        }
    }

    @Test
    @Config(shadows = {RefusingRecorder.class, LockingCamera.class})
    public void aRecorderThatFailsToStartIsReleased() {
        Main main = start();
        click(main, R.id.cCapture);
        assertFalse(main.getRecording());
        // After the failed start the recorder is released, Main holds no recorder and the camera
        // is locked again.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, RefusingRecorder.last.getState());
        assertNull(main.getMediaRecorder());
        assertTrue(shadowOf(((LegacyCamera) main.camera).camera).isLocked());
        assertEquals(app.getString(R.string.the_recording_could_not_start_the_current_configuration_audio_video_combination_is_not_supported_on_the_current_camera),
                lastDialogMessage());
        // A start that failed is no take: the gallery keeps the last one, here with names by date
        prefs().putString("last_uri", "file:///last.mp4").putString("photo_numbering", "-3").commit();
        // A second failed start inserts no media row and leaves the saved last_uri untouched.
        click(main, R.id.cCapture);
        assertFalse(main.getRecording());
        assertTrue(media.rows.isEmpty());
        assertEquals("file:///last.mp4", PreferenceManager.getDefaultSharedPreferences(app).getString("last_uri", null));
    }

    @Test
    public void onTheOldCameraApiAResumePreparesNoRecorder() {
        Main main = start();
        // After pause and resume on the legacy camera, no recorder exists yet and nothing was
        // written to the folder.
        controller.pause().resume();
        assertNull(main.getMediaRecorder());
        assertEquals(0, folder.listFiles().length);
    }

    @Test
    public void aRecorderErrorStopsTheRecording() {
        Main main = start();
        click(main, R.id.cCapture);
        ShadowMediaRecorder recorder = recorder(main);
        // The error is fired by hand through the listener Main registered; Main stops, releases
        // the recorder and shows a toast.
        recorder.getErrorListener().onError(main.getMediaRecorder(), MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        idle();
        assertFalse(main.getRecording());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(app.getString(R.string.an_unkwnown_error_happened_the_recording_has_been_stopped),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooLittleSpaceRefuses() {
        // The arguments are total, free and available block counts; 1000 available out of 100000
        // falls below what Main requires before it will start.
        ShadowStatFs.registerStats(folder, 100000, 1000, 1000);
        Main main = start();
        click(main, R.id.cCapture);
        assertFalse(main.getRecording());
        assertEquals(app.getString(R.string.there_is_not_enough_storage_space_on_the_current_selected_storage_medium),
                lastDialogMessage());
    }

    @Test
    public void audioMonitoringNeedsHeadphonesAndTheIconsFollowTheAudioDevices() throws Exception {
        prefs().putString("audio_source", "2").commit();
        Main main = start();
        HighlightImageButton monitoring = main.findViewById(R.id.cAudioMonitoring);
        // Without headphones, the first press starts no monitor and shows the
        // connect-the-headphones dialog.
        click(main, R.id.cAudioMonitoring);
        assertNull(main.getAudioMonitor());
        assertEquals(app.getString(R.string.connect_the_headphones_to_the_device_to_start_audio_monitoring),
                lastDialogMessage());

        // A plugged headset with a microphone, then a connected SCO link, are announced through
        // the broadcasts Main listens to.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        idle();
        // A marker task queued on Main's background executor is awaited for up to five seconds, so
        // work the broadcasts queued ahead of it has had its turn; the idle afterwards runs what
        // that work posted back to the main thread.
        CountDownLatch background = new CountDownLatch(1);
        main.getBackgroundExecutor().execute(background::countDown);
        assertTrue(background.await(5, TimeUnit.SECONDS));
        idle();
        assertEquals(R.drawable.microphone_plugged, shadowOf(((ImageView) main.findViewById(R.id.iHeadsetStatus)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bluetooth_connected, shadowOf(((ImageView) main.findViewById(R.id.iBluetoothStatus)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iBluetoothStatus).getVisibility());

        // With headphones present, the same press starts the monitor, highlights the button and
        // shows the meter.
        click(main, R.id.cAudioMonitoring);
        assertNotNull(main.getAudioMonitor().record);
        assertTrue(monitoring.isHighlighted());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutAudioMeter).getVisibility());

        // Unplugged: the monitor stops
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertNull(main.getAudioMonitor());
        assertFalse(monitoring.isHighlighted());
        assertEquals(View.GONE, main.findViewById(R.id.iHeadsetStatus).getVisibility());
    }

    /** MediaRecorder.setLocation goes to a native call that the stock shadow does not keep. */
    @Implements(MediaRecorder.class)
    public static class LocatedRecorder extends ShadowMediaRecorder {
        /**
         * Hold the last values Main passed to setLocation, for the test to read back.
         */
        float latitude;
        float longitude;

        @Implementation
        protected void setLocation(float latitude, float longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    @Test
    @Config(shadows = LocatedRecorder.class)
    public void theLocationReachesTheRecorderWhereAFixExists() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Fine location is granted and the GPS provider enabled, so Main can receive the fix
        // simulated below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        prefs().putString("geotagging", "1").commit();
        Main main = start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        // The fix is delivered to the listeners registered on the manager, and the idle lets it
        // arrive before the take starts.
        shadowOf(manager).simulateLocation(fix);
        idle();
        click(main, R.id.cCapture);
        LocatedRecorder recorder = Shadow.extract(main.getMediaRecorder());
        // setLocation takes floats, so the values are compared with a tolerance of 1e-4.
        assertEquals(48.1f, recorder.latitude, 1e-4);
        assertEquals(11.5f, recorder.longitude, 1e-4);
    }

    @Test
    public void systemSoundsAreMutedWhileRecordingAndRestoredAfter() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Notification policy access is granted, which Android requires before an app may switch
        // the ringer to silent.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        Main main = start();
        click(main, R.id.cCapture);
        // While the take runs, the ringer is silent; the stop puts back the mode it found.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(main, R.id.cCapture);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void afterARestartTheGalleryButtonOpensTheLastRecording() {
        Main first = start();
        click(first, R.id.cCapture);
        click(first, R.id.cCapture);
        // The first activity records one take and is fully destroyed, so the second start only has
        // what persisted, such as last_uri.
        controller.pause().stop().destroy();

        Main main = start();
        // The gallery button turns the saved file URI into a content URI from the app's file
        // provider, under the files root, for the take in the folder.
        click(main, R.id.cGallery);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://com.evbeto.android.cinema.pro.fileprovider/files/Movies/.mp4", viewer.getData().toString());
    }

    @Test
    @Config(shadows = WrappedDescriptor.class)
    public void inTheMediaStoreTheGalleryButtonOpensTheFirstRecording() {
        // The default storage
        prefs().remove("storage_location").commit();
        // The default storage is external storage, given room here so the take can start.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Main main = start();
        click(main, R.id.cCapture);
        click(main, R.id.cCapture);
        click(main, R.id.cGallery);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The take was the first row inserted into MediaRows, so the viewer gets id 1 with the
        // row's video/mp4 type.
        assertEquals("content://media/external/video/media/1", viewer.getData().toString());
        assertEquals("video/mp4", viewer.getType());
    }
}
