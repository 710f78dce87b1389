/*
 * Wraps the array of apertures as given, without copying or sorting it.
 */
package com.evbeto.android.corecamera.structures;

/**
 * The apertures a camera offers, in the order given.
 */
public class ApertureTable {
    public Aperture[] apertures;

    public ApertureTable(Aperture[] apertures) {
        this.apertures = apertures;
    }
}
