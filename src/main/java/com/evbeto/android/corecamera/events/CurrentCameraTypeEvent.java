/*
 * Carries which camera is in use, as one of three int codes.
 */
package com.evbeto.android.corecamera.events;

public class CurrentCameraTypeEvent
{
    public static final int CAMERA_UNKNOWN = 7;
    public static final int CAMERA_REAR = 8;
    public static final int CAMERA_FRONT = 9;
    public int cameraType;

}
