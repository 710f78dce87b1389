/*
 * Wraps the array of exposure times as given, without copying or sorting it.
 */
package com.evbeto.android.corecamera.structures;

/**
 * The shutter speeds a camera offers, in the order given.
 */
public class ExposureTimeTable {
    public ExposureTime[] exposureTimes;

    public ExposureTimeTable(ExposureTime[] exposureTimes) {
        this.exposureTimes = exposureTimes;
    }
}
