package com.evbeto.android.cinema.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameSizeTest {

    @Test
    public void parsesWidthByHeight() {
        FrameSize size = new FrameSize("1920x1080");
        assertEquals(1920, size.width);
        assertEquals(1080, size.height);
        assertEquals("1920x1080", size.toString());
    }

    @Test
    public void malformedSizeIsNull() {
        assertTrue(new FrameSize("1920X1080").isNull());
        assertTrue(new FrameSize("axb").isNull());
    }
}
