/*
 * Holds a single public flag, false until setLocked is called, that other classes read and set.
 */
package com.evbeto.android.corecamera;

/**
 * Whether focus is locked for the next capture. The main activity also synchronizes on it.
 */
public class LockHelper {

    public boolean locked = false;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
