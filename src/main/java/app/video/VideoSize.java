/*
 * Holds a mutable width and height for a video resolution, parsed from or printed as
 * "WIDTHxHEIGHT", with equals and hashCode both based on the two fields.
 */
package app.video;

public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Parses "WIDTHxHEIGHT"; "1920x1080" gives 1920 by 1080. Any other shape or a non-numeric part
     * yields 0x0, which isNull reports.
     */
    public VideoSize(String size) {
        // Splits on lowercase x only, so "1920X1080" is one token and gives 0x0.
        String[] tokens = size.split("x");
        // split drops trailing empty strings, so "1920x" gives one token and 0x0; "x1080" gives an
        // empty first token, which parseInt rejects, so it is also 0x0.
        if (tokens.length == 2) {
            try {
                this.width = Integer.parseInt(tokens[0]);
                this.height = Integer.parseInt(tokens[1]);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                this.width = 0;
                this.height = 0;
            }
        } else {
            this.width = 0;
            this.height = 0;
        }
    }

    /**
     * True only for 0x0; 0x720 is not null even though its area is zero.
     */
    public boolean isNull() {
        return (width == 0 && height == 0);
    }

    /**
     * Plain int product; 1920x1088 gives 2088960.
     */
    public int area() {
        // Past the int range the product wraps; for example 50000x50000 comes out negative.
        return width * height;
    }

    @Override
    public String toString() {
        // The output parses back through the String constructor; for example 1920x1080 prints as
        // "1920x1080".
        return String.format("%dx%d", this.width, this.height);
    }

    /**
     * Built from the same two fields that equals compares, so equal sizes hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For 1920x1080: 31 * 1 + 1080 = 1111, then 31 * 1111 + 1920 = 36361.
        result = prime * result + height;
        result = prime * result + width;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VideoSize other = (VideoSize) obj;
        if (height != other.height)
            return false;
        if (width != other.width)
            return false;
        return true;
    }


}
