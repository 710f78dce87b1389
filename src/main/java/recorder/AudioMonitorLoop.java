/*
 * Runs on a worker thread and reads samples until stopped; the finally block releases both
 * objects, even after an exception.
 */
package recorder;

/**
 * Copies the monitor's recorded samples to its track until the monitor is stopped, then stops
 * and releases both.
 */
public class AudioMonitorLoop implements Runnable {

    public final AudioMonitor monitor;

    public AudioMonitorLoop(AudioMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // bufferSize is in bytes and each 16-bit sample takes two, so a size of 3528 bytes gives
        // 1764 shorts.
        short[] buffer = new short[monitor.bufferSize / 2];
        try {
            while (!monitor.stopped) {
                int read = monitor.record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                int peak = 0;
                for (int i = 0; i < read; i++) {
                    peak = Math.max(peak, Math.abs(buffer[i]));
                }
                // A sample of -32768 gives an abs of 32768, one above the short range, so the peak
                // is clamped to 32767.
                monitor.amplitude = Math.min(peak, Short.MAX_VALUE);
                monitor.track.write(buffer, 0, read);
            }
        } finally {
            monitor.record.stop();
            monitor.record.release();
            monitor.track.stop();
            monitor.track.release();
        }
    }
}
