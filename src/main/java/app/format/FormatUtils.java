/*
 * Shared display helper that treats a device with fewer than two available processors as slow.
 */
package app.format;

/**
 * Helpers the displays share.
 */
public class FormatUtils {

    /**
     * A single-core device, where the histogram redraws at most once a second.
     */
    public static boolean isSlowDevice() {
        return Runtime.getRuntime().availableProcessors() < 2;
    }
}
