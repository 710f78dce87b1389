/*
 * Mutable holder whose public data field carries a byte array reference.
 */
package com.evbeto.android.interop.camera.camera2;

public class ByteArrayData {
    public byte[] data;
}
