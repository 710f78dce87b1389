/*
 * Event object carrying a single integer UI orientation in a public field.
 */
package com.evbeto.android.corecamera.events;

public class UiOrientationEvent {

    public int orientation;
}
