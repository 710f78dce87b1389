/*
 * Settings.get builds a fresh snapshot on each call, so later preference changes do not reach an
 * instance that already exists.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import utils.AlbumSorter;

/**
 * The gallery's settings, read from the default shared preferences.
 */
public class Settings {

    public boolean useSAF;

    /** Scan through the MediaStore; otherwise walk the storage folders. */
    public boolean useMediaStore;

    public boolean virtualDirectories;

    /** AlbumSorter.BY_DATE or AlbumSorter.BY_NAME. */
    public int sortOrder;

    public static Settings get(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Settings settings = new Settings();
        // The defaults are: storage access framework off, MediaStore scan on, virtual directories
        // on, and sorting by date.
        settings.useSAF = prefs.getBoolean("gallery_use_saf", false);
        settings.useMediaStore = prefs.getBoolean("gallery_use_media_store", true);
        settings.virtualDirectories = prefs.getBoolean("gallery_virtual_directories", true);
        // sortOrder is stored as an int preference, so getInt throws ClassCastException if the key
        // holds a value of another type.
        settings.sortOrder = prefs.getInt("gallery_sort_order", AlbumSorter.BY_DATE);
        return settings;
    }
}
