/*
 * An ArrayList of video sizes with queries for the largest entry, the smallest entry and the
 * largest entry within a limit, all by pixel area, plus in-place sorts by area in either
 * direction. Every query scans the whole list and compares only area, never width or height
 * separately.
 */
package app.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoSizeList extends ArrayList<VideoSize> {

    private Context mContext;

    public VideoSizeList(Context context) {
        mContext = context;
    }

    /**
     * Largest by area; on ties the first one found is kept. An empty list returns a new 0x0 size,
     * not an element.
     */
    public VideoSize getMax() {
        VideoSize largest = new VideoSize(0, 0);
        for (VideoSize size : this) {
            // Because the starting size has area 0, a list holding only zero-area sizes such as
            // 0x720 still returns the fresh 0x0.
            if (size.area() > largest.area()) largest = size;
        }
        return largest;
    }

    /**
     * Caps at 1920*1088 = 2088960 pixels, so 1920x1080 qualifies, and so does 2560x800 (2048000),
     * since only the area is compared.
     */
    public VideoSize getRecommendedMax() {
        return getMaxUnder(1920, 1088);
    }

    /**
     * Example: a 1280x720 limit allows 921600 pixels, so from 1920x1080 and 1280x720 the latter is
     * chosen.
     */
    public VideoSize getMaxUnder(int width, int height) {
        VideoSize largest = new VideoSize(0, 0);
        for (VideoSize size : this) {
            // The limit is inclusive. If nothing fits, the 0x0 starting size is returned.
            if (size.area() > largest.area() && size.area() <= width*height) largest = size;
        }
        return largest;
    }

    public VideoSize getMin() {
        VideoSize smallest = new VideoSize(99999, 99999);
        for (VideoSize size : this) {
            if (size.area() < smallest.area()) smallest = size;
        }
        // An empty list returns the 99999x99999 starting size.
        return smallest;
    }

    /**
     * Orders by area, smallest first.
     */
    public void sortResolutions() {
        // Collections.sort is stable, so sizes of equal area keep their current relative order.
        Collections.sort(this, new Comparator<VideoSize>() {
            @Override
            public int compare(VideoSize first, VideoSize second) {
                return Integer.compare(first.area(), second.area());
            }
        });
    }

    /**
     * Orders by area, largest first.
     */
    public void sortResolutionsDescending() {
        Collections.sort(this, new VideoSizeComparator(this));
    }
}
