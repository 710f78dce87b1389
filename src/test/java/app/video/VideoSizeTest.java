/*
 * Checks that VideoSize parses "WIDTHxHEIGHT" with a lowercase x and prints it back the same way,
 * while an uppercase X or non-numeric parts give a null size.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VideoSizeTest {

    @Test
    public void parsesWidthByHeight() {
        VideoSize size = new VideoSize("1920x1080");
        assertEquals(1920, size.width);
        assertEquals(1080, size.height);
        assertEquals("1920x1080", size.toString());
    }

    @Test
    public void malformedSizeIsNull() {
        assertTrue(new VideoSize("1920X1080").isNull());
        assertTrue(new VideoSize("axb").isNull());
    }
}
