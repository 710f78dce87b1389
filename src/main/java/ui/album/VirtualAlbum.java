/*
 * Defines a named album over a list of folder paths. collect rebuilds its media from the scanned
 * albums whose paths lie in or below those folders, then sorts them by the stored sort order.
 */
package ui.album;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import prefs.Settings;
import utils.AlbumSorter;

/**
 * An album that gathers the media of several folders.
 */
public class VirtualAlbum extends Album {

    public final List<String> folders;

    public VirtualAlbum(String name, List<String> folders) {
        setPath("virtual_directory:" + name);
        this.folders = folders;
    }

    /** True for one of the folders or a folder below one. */
    public boolean includesPath(String path) {
        for (String folder : folders) {
            // The added slash stops a match on a partial folder name: folder /a/b matches /a/b and
            // /a/b/c but not /a/bc.
            if (path.equals(folder) || path.startsWith(folder + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills this album with the media of the given albums that lie in its folders.
     */
    public void collect(Context context, ArrayList<Album> albums) {
        // Clearing first makes repeated calls rebuild the list instead of adding duplicates. Each
        // matching album's items are added once, because includesPath returns on the first folder
        // that matches.
        media.clear();
        for (Album album : albums) {
            if (includesPath(album.getPath())) {
                media.addAll(album.media);
            }
        }
        AlbumSorter.sortMedia(context, media, Settings.get(context).sortOrder);
    }
}
