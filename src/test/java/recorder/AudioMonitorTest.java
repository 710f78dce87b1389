/*
 * Checks that AudioMonitorLoop runs over an AudioMonitor's record and track until stopped is set,
 * then releases the recorder as it exits.
 */
package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioMonitorTest {

    @Test
    public void loopsTheSourceUntilStoppedThenReleasesIt() throws Exception {
        AudioMonitor monitor = new AudioMonitor(MediaRecorder.AudioSource.MIC);
        assertNotNull(monitor.record);
        assertNotNull(monitor.track);
        // The test starts recording and playback itself before the loop thread begins.
        monitor.record.startRecording();
        monitor.track.play();
        Thread loop = new Thread(new AudioMonitorLoop(monitor));
        loop.start();
        // 50 ms lets the loop run a few passes before stopped is set; the join is capped at two
        // seconds.
        Thread.sleep(50);
        monitor.stopped = true;
        loop.join(2000);
        // A released AudioRecord reports STATE_UNINITIALIZED.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, monitor.record.getState());
    }
}
