/*
 * Subclasses implement scan and report through the public callback field, which is set by direct
 * assignment.
 */
package scanning;

import android.content.Context;

import app.folders.MediaFolderLoader;

/**
 * Finds the albums of the device's storage and hands them to the callback, from a background
 * thread.
 */
public abstract class AlbumScanner {

    public MediaFolderLoader.ScanCallback callback;

    public abstract void scan(Context context, boolean useSAF);
}
