/*
 * Callback pair fired when a slide starts and when it stops.
 */
package com.evbeto.android.corecamera.ui.interfaces;

public interface OnSlideEvent {
    void onSlideStart();
    void onSlideStop();
}
