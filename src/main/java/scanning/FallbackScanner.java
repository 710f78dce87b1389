/*
 * Builds albums by walking the external storage directory tree on a background thread, then hands
 * the whole list to the callback once the walk ends. addAlbums recurses depth-first, so a folder's
 * subfolders reach the list before the folder itself. Each folder with at least one video becomes
 * one Album. The useSAF flag is not read.
 */
package scanning;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import app.saf.NativeFile;
import ui.album.Album;
import ui.album.BaseMediaType;

/**
 * Albums from a walk through the external storage's folders, one per folder holding videos;
 * hidden folders (a leading dot) are skipped.
 */
public class FallbackScanner extends AlbumScanner {

    @Override
    public void scan(Context context, boolean useSAF) {
        new Thread(() -> {
            ArrayList<Album> albums = new ArrayList<>();
            addAlbums(context, Environment.getExternalStorageDirectory(), albums);
            // onAlbums is called on this worker thread, not the main thread, so a listener that
            // touches views has to switch threads itself.
            callback.onAlbums(albums);
        }).start();
    }

    private static void addAlbums(Context context, File folder, ArrayList<Album> albums) {
        // listFiles returns null for an unreadable folder or a non-folder, so such a folder adds
        // nothing and is not descended into.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Album album = new Album();
        album.setPath(folder.getPath());
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                // Dot-named entries are never descended into or scanned. A .nomedia file only sets
                // the hidden flag, and the album is still added below if it has videos.
                album.hidden |= file.getName().equals(".nomedia");
            } else if (file.isDirectory()) {
                addAlbums(context, file, albums);
            } else {
                BaseMediaType media = BaseMediaType.fromDocument(new NativeFile(context, file));
                if (media != null) {
                    album.media.add(media);
                }
            }
        }
        if (!album.media.isEmpty()) {
            albums.add(album);
        }
    }
}
