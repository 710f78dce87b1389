/*
 * Compares two video sizes by area in descending order, for use with Collections.sort.
 */
package app.video;

import java.util.Comparator;

/**
 * Orders the sizes of a VideoSizeList by area, largest first.
 */
public class VideoSizeComparator implements Comparator<VideoSize> {
    private final VideoSizeList sizes;

    public VideoSizeComparator(VideoSizeList sizes) {
        this.sizes = sizes;
    }

    @Override
    public int compare(VideoSize first, VideoSize second) {
        // Swapping the arguments gives the descending order; Integer.compare cannot overflow as a
        // subtraction could.
        return Integer.compare(second.area(), first.area());
    }
}
