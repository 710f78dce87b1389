/*
 * An integer width and height pair used for camera sizes, compared by value.
 */
package app.camera;

public class Size2 {
    public int width;
    public int height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Divides as floats: 1920x1080 gives about 1.778. A zero height gives infinity or NaN rather
     * than an exception.
     */
    public float getAspectRatio() {
        return (float) width / (float) height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Size2)) {
            return false;
        }
        Size2 size = (Size2) o;
        return size.width == width && size.height == height;
    }

    @Override
    public int hashCode() {
        // Equal sizes always produce equal hashes, which keeps hashCode consistent with equals.
        return width * 32713 + height;
    }


    @Override
    public String toString() {
        return width + "x" + height;
    }
}
