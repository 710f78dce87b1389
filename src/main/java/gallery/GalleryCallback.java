/*
 * Searches a loaded album for the media entry whose source is the same file as the one given. For
 * that entry it starts a view intent for the file through ActivityStartRunnable, animating from
 * the gallery view. The album comes in through the MediaFolderLoader callback, and a null album or
 * no match does nothing.
 */
package gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import activitytransition.ActivityStartRunnable;
import app.folders.MediaFolderLoader;
import app.saf.DocumentFile;
import ui.album.Album;
import ui.album.BaseMediaType;

/**
 * Once the storage folder's album is loaded, opens the last recording in the device's viewer,
 * with a transition from the gallery button. Nothing opens when the album does not hold it.
 */
public class GalleryCallback implements MediaFolderLoader.AlbumCallback {

    private final Activity main;

    private final DocumentFile file;

    private final View galleryView;

    public GalleryCallback(Activity main, DocumentFile file, DocumentFile folder, View galleryView) {
        this.main = main;
        this.file = file;
        this.galleryView = galleryView;
    }

    @Override
    public void onAlbum(Album album) {
        if (album == null) {
            return;
        }
        for (BaseMediaType media : album.media) {
            // The first match wins and the method returns, so a second entry for the same file
            // never starts another activity.
            if (media.source != null && media.source.isSameFile(file)) {
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(file.getShareableUri(main.getPackageName() + ".fileprovider"), file.mimeType())
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Runs at once on the calling thread rather than being posted.
                new ActivityStartRunnable(galleryView, main, media, intent).run();
                return;
            }
        }
    }
}
