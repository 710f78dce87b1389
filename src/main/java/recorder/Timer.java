/*
 * Records the wall-clock time in milliseconds at construction, in a public field that other code
 * can shift forward.
 */
package recorder;

import android.content.Context;

/**
 * The clock of the current recording: the time it started, moved on by the length of each pause.
 */
public class Timer {

    /**
     * In System.currentTimeMillis units.
     */
    public long startTime;

    public Timer(Context context) {
        startTime = System.currentTimeMillis();
    }
}
