/*
 * Each GridSpec is always enabled. minSize and maxSize stay -1 unless the builder sets them.
 * ZOOM_STEPS holds six scale factors, running from 2 down to 0.67.
 */
package app.layout;

/** Immutable layout values copied from a {@link Builder}. */
public class GridSpec {

    public static final float[] ZOOM_STEPS = { 2f, 1.5f, 1.17f, 1f, 0.83f, 0.67f };

    public final int width, height, spacing, padding, minSize, maxSize;
    public final boolean enabled;

    public static class Builder {
        public int width, height, spacing, padding;
        public int minSize = -1, maxSize = -1;
    }

    public GridSpec(Builder b) {
        enabled = true;
        width = b.width;
        height = b.height;
        spacing = b.spacing;
        padding = b.padding;
        minSize = b.minSize;
        maxSize = b.maxSize;
    }
}
