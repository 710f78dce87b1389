/*
 * Declares a single callback, updatePreference, with no arguments or result.
 */
package com.evbeto.android.corecamera.preferences;

public interface IUpdatePreference
{
    void updatePreference();
}
