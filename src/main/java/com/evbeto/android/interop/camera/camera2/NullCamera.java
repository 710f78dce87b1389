/*
 * Empty class with no fields, methods or state of its own.
 */
package com.evbeto.android.interop.camera.camera2;

public class NullCamera {
}
