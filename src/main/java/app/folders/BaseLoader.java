/*
 * Base for loaders that hold an AlbumScanner and report permission and other failures through a
 * LoaderCallback, with a static reader that rebuilds the virtual albums stored in the
 * gallery_virtual_albums preference.
 */
package app.folders;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import scanning.AlbumScanner;
import ui.album.VirtualAlbum;

public abstract class BaseLoader {

    public interface LoaderCallback {
        void onPermissionDenied();

        void onError();
    }

    public AlbumScanner scanner;

    public LoaderCallback callback;

    public BaseLoader(Context context) {
    }

    /** The callback that receives the results, or null for none. */
    public LoaderCallback cb() {
        return callback;
    }

    /**
     * The virtual albums set up in the gallery settings: each entry of the string set
     * "gallery_virtual_albums" holds an album's name and then its folders, one a line.
     */
    public static ArrayList<VirtualAlbum> getVirtualAlbums(Context context) {
        ArrayList<VirtualAlbum> albums = new ArrayList<>();
        // A missing preference yields an empty set and so an empty list; the stored set has no
        // defined order, so the album order can change between calls.
        for (String entry : PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("gallery_virtual_albums", Collections.emptySet())) {
            String[] lines = entry.split("\n");
            // "Trips\n/sdcard/A\n/sdcard/B" gives album Trips with folders /sdcard/A and
            // /sdcard/B, while an entry with no newline gives an album with no folders; the
            // sublist is copied into its own ArrayList.
            albums.add(new VirtualAlbum(lines[0], new ArrayList<>(Arrays.asList(lines).subList(1, lines.length))));
        }
        return albums;
    }
}
