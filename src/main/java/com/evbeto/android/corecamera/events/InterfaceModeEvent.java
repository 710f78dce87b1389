/*
 * Event object holding one of the four interface mode constants in its public interfaceMode field.
 */
package com.evbeto.android.corecamera.events;

public class InterfaceModeEvent {

    public static final int INTERFACE_MODE_NORMAL = 0;
    public static final int INTERFACE_MODE_PREVIEW_ONLY = 1;
    public static final int INTERFACE_MODE_EV = 2;
    public static final int INTERFACE_MODE_DIM = 3;

    public int interfaceMode;
}
