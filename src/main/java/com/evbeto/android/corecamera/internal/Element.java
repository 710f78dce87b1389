/*
 * Implementers expose a display name and a numeric value for one scale step.
 */
package com.evbeto.android.corecamera.internal;

/**
 * An entry of a camera value scale: its display name and its numeric value.
 */
public interface Element {
    String getName();

    double getValue();
}
