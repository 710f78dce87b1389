/*
 * Sorts media items within an album, and albums against each other. Each sort goes either by name,
 * ignoring case, or newest first by the documents' last-modified times. Collections.sort is
 * stable, so items with equal keys keep their scan order.
 */
package utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import prefs.Settings;
import ui.album.Album;
import ui.album.BaseMediaType;

public class AlbumSorter {

    /** Newest first. */
    public static final int BY_DATE = 0;

    public static final int BY_NAME = 1;

    public static void sortMedia(Context context, ArrayList<BaseMediaType> media, int sortOrder) {
        // Any order other than BY_NAME, not just BY_DATE, sorts by date. context is not read here.
        if (sortOrder == BY_NAME) {
            Collections.sort(media, (a, b) -> a.name.compareToIgnoreCase(b.name));
        } else {
            // Comparing b before a gives descending order, newest first.
            Collections.sort(media, (a, b) -> Long.compare(b.source.lastModified(), a.source.lastModified()));
        }
    }

    /**
     * Sorts the albums in the configured order: by path, or by their newest item.
     */
    public static void sortAlbums(Context context, ArrayList<Album> albums) {
        if (Settings.get(context).sortOrder == BY_NAME) {
            // Albums are compared by their whole path, so /DCIM/Camera comes before /Movies.
            Collections.sort(albums, (a, b) -> a.getPath().compareToIgnoreCase(b.getPath()));
        } else {
            Collections.sort(albums, (a, b) -> Long.compare(newest(b), newest(a)));
        }
    }

    private static long newest(Album album) {
        // Starting from 0 gives an empty album the value 0, so newest-first puts it after every
        // album whose items have a positive time.
        long newest = 0;
        for (BaseMediaType media : album.media) {
            newest = Math.max(newest, media.source.lastModified());
        }
        return newest;
    }
}
