/*
 * Static helpers for the camera2 classes: conversions between pixel sizes and the -1000..1000
 * metering space, copying request keys out of Camera2Parameters, debug string formatting, and
 * posting work to the main thread. postDelayedUnique and pendingTokens together keep at most one
 * task per token waiting on the main thread.
 */
package app.camera2;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import app.camera.CameraController;
import app.camera.Size2;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraUtils {
    /**
     * Tokens of tasks posted by postDelayedUnique that have not finished; each is removed on the
     * main thread after its task runs.
     */
    public static List<Integer> pendingTokens = new ArrayList<>();


    /**
     * Formats sizes as [(640x480), (320x240)]; an empty array gives [].
     */
    public static String sizesToString(Size[] sizes) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');

        for (int i = 0; i < sizes.length; i++) {
            builder.append('(');
            builder.append(sizes[i].getWidth());
            builder.append("x");
            builder.append(sizes[i].getHeight());
            builder.append(')');

            if (i < sizes.length - 1) {
                builder.append(", ");
            }
        }

        builder.append(']');
        return builder.toString();
    }

    /**
     * Maps areas from the -1000..1000 space to pixels of size. With a width of 4000, left -500
     * gives x = 500/2000*4000 = 1000, and an area 1000 wide becomes 2000 px. The output has the
     * same length as the input.
     */
    public static MeteringRectangle[] toMeteringRectangles(CameraController.FocusArea[] areas, Size2 size) {
        // Coordinates are -1000 to 1000, so they need to be transformed.
        MeteringRectangle[] output = new MeteringRectangle[areas.length];

        for (int i = 0; i < areas.length; i++) {
            CameraController.FocusArea source = areas[i];
            int width = (int) (source.area.width() / 2000f * (float) size.width);
            int height = (int) (source.area.height() / 2000f * (float) size.height);
            int x = (int) ((source.area.left + 1000) / 2000f * (float) size.width);
            int y = (int) ((source.area.top + 1000) / 2000f * (float) size.height);

            output[i] = new MeteringRectangle(x, y, width, height, source.weight);
        }

        return output;
    }

    /**
     * True only when every bit of flag is set in mask: mask 6 with flag 2 gives true, with flag 10
     * false. A flag of 0 is always true.
     */
    public static boolean hasFlag(int mask, int flag) {
        return (mask & flag) == flag;
    }

    @SuppressWarnings("unchecked")
    public static void applyKeys(Camera2Parameters from, CaptureRequest.Builder to, CaptureRequest.Key<?>... keys) {
        for (CaptureRequest.Key<?> key : keys) {
            if (from.requestBuilder.get(key) != null) {
                to.set((CaptureRequest.Key<Object>) key, from.requestBuilder.get(key));
            }
        }
    }

    public static Size2 toSize2(Size size) {
        return new Size2(size.getWidth(), size.getHeight());
    }

    public static <T> String arrayToString(T[] array) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');

        for (int i = 0; i < array.length; i++) {
            builder.append(array[i]);
            if (i < array.length - 1) {
                builder.append(',');
            }
        }

        builder.append(']');
        return builder.toString();
    }

    /**
     * Run a runnable on the main thread
     */
    public static void runOnMainThread(Runnable runnable) {
        // Posts with no delay, so the runnable runs later on the main thread even when called from
        // it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Post a delayed task on the main thread unless a task with the same token is still pending
     */
    public static void postDelayedUnique(final Integer token, final Runnable newTask, long delay) {
        // A duplicate posted while the first task is queued or running is dropped, not queued; the
        // token leaves the list only after newTask returns.
        if (!pendingTokens.contains(token)) {
            pendingTokens.add(token);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    newTask.run();
                    pendingTokens.remove(token);
                }
            };

            new Handler(Looper.getMainLooper()).postDelayed(task, delay);
        }
    }

    public static Point scalePoint(Point input, Size2 size) {
        return new Point(
                toMeteringCoordinate(input.x, size.width),
                toMeteringCoordinate(input.y, size.height));
    }

    /**
     * Maps a pixel coordinate to -1000..1000: 1000 of a 4000 width gives 0.25 * 2000 = 500, then
     * 500 - 1000 = -500; 0 maps to -1000 and maxValue to 1000. The float is truncated before the
     * subtraction.
     */
    public static int toMeteringCoordinate(int source, int maxValue) {
        float fsource = ((float) source) / (float) maxValue;
        float fdest = fsource * 2000;
        return (int) fdest - 1000;
    }
}
