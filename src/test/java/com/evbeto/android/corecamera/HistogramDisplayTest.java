/*
 * Runs HistogramDisplay's background draw task on one NV21 frame and checks the colour and luma
 * histograms it builds. The frame is handed over under dataLock and announced by releasing the
 * dataAvailable semaphore. The test then polls until displayBitmap appears. It stops the thread by
 * clearing running and releasing the semaphore once more.
 */
package com.evbeto.android.corecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistogramDisplayTest {

    @Test
    public void drawThreadBuildsHistogramFromYuvFrame() throws Exception {
        HistogramDisplay display = new HistogramDisplay(RuntimeEnvironment.getApplication(), null);
        // The view needs a nonzero size before it can draw, and the image size set next must match
        // the 16x16 frame.
        display.layout(0, 0, 64, 32);
        display.setImageWidth(16);
        display.setImageHeight(16);
        // A 16x16 NV21 frame of pure red: Y 81, then V 240 and U 90 pairs
        byte[] frame = new byte[16 * 16 * 3 / 2];
        Arrays.fill(frame, 0, 256, (byte) 81);
        // In NV21 the 256 luma bytes come first, then 128 interleaved V,U bytes, one pair for each
        // 2x2 block.
        for (int i = 256; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }

        // The way BaseCamera feeds it: start the draw thread, hand over a frame, signal it
        display.running = true;
        display.drawThread = new Thread(display.drawTask);
        display.drawThread.start();
        synchronized (display.dataLock) {
            display.pendingData = frame;
            display.dataAvailable.release();
        }
        // The bitmap is produced on the draw thread, so this polls for up to 500 x 10 ms, about
        // five seconds.
        for (int i = 0; i < 500 && display.displayBitmap == null; i++) {
            Thread.sleep(10);
        }
        // The extra release wakes the thread if it is blocked waiting for data, so it sees running
        // is false and exits; the bounded join keeps a stuck thread from hanging the suite.
        display.running = false;
        display.dataAvailable.release();
        display.drawThread.join(5000);

        assertNotNull(display.displayBitmap);
        // 4x4 quarter-size pixels, every 4th one counted: all red, no green or blue
        assertEquals(4, display.redHistogram[63]);
        assertEquals(4, display.greenHistogram[0]);
        assertEquals(4, display.blueHistogram[0]);
        assertEquals(4.0, display.maxRed, 0);

        // The luma type counts every 4th Y sample in both directions: 16 samples of 81
        display.setHistogramType(1);
        display.updateHistogram();
        // 81 / 4 is bin 20.
        assertEquals(16, display.lumaHistogram[81 / 4]);
    }
}
