/*
 * Checks that AudioLevel polls its AudioMonitor's amplitude on the main looper. A monitor is read
 * as soon as it is set, later values appear as looper time passes, and clearing the monitor stops
 * the updates. The second test counts polls to show that clearing and setting a monitor in quick
 * succession leaves only one polling chain.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recorder.AudioMonitor;

@RunWith(RobolectricTestRunner.class)
public class AudioLevelTest {

    @Test
    public void followsTheMonitorsLevelUntilItIsCleared() {
        AudioLevel level = new AudioLevel(RuntimeEnvironment.getApplication(), null);
        AudioMonitor monitor = new AudioMonitor(MediaRecorder.AudioSource.MIC);
        monitor.amplitude = 1000;
        level.setAudioMonitor(monitor);
        // The amplitude is read at once when the monitor is set, before any looper time passes.
        assertEquals(1000, level.getCurrentAmplitude());

        monitor.amplitude = 2000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(2000, level.getCurrentAmplitude());

        level.setAudioMonitor(null);
        monitor.amplitude = 3000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // The monitor is cleared, so after 60 ms the value still stays at the last one read.
        assertEquals(2000, level.getCurrentAmplitude());
    }

    @Test
    public void aSourceSetAgainIsPolledByOneChain() {
        int[] polls = {0};
        AudioLevel level = new AudioLevel(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void setCurrentAmplitude(int currentAmplitude) {
                polls[0]++;
                super.setCurrentAmplitude(currentAmplitude);
            }
        };
        level.setAudioMonitor(new AudioMonitor(MediaRecorder.AudioSource.MIC));
        // Stopped and started again at once, as a recording restarted at its limit
        level.setAudioMonitor(null);
        level.setAudioMonitor(new AudioMonitor(MediaRecorder.AudioSource.MIC));
        // The counter is reset so only polls during the 90 ms are counted; a second polling chain
        // would push the count above 3.
        polls[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90));
        assertEquals(3, polls[0]);
    }
}
