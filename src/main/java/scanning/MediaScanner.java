/*
 * Queries the MediaStore for every external video on a background thread and groups the rows by
 * parent folder, one Album per folder. Each row's id becomes a content URI wrapped in a
 * MediaStoreFile, which BaseMediaType.fromDocument turns into a media item. A null cursor is
 * reported through onError. Otherwise the albums go to onAlbums from the worker thread.
 */
package scanning;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.saf.MediaStoreFile;
import ui.album.Album;
import ui.album.BaseMediaType;

/**
 * Albums from the MediaStore's videos, one per folder.
 */
public class MediaScanner extends AlbumScanner {

    @Override
    public void scan(Context context, boolean useSAF) {
        new Thread(() -> {
            Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Only the id and file path columns are read, at indexes 0 and 1, and no sort order is
            // asked for.
            Cursor cursor = context.getContentResolver().query(videos,
                    new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor == null) {
                callback.onError();
                return;
            }
            // A LinkedHashMap keeps albums in first-seen order, so the list handed on follows the
            // order in which folders first appear in the cursor.
            Map<String, Album> albums = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                String folder = new File(cursor.getString(1)).getParent();
                Album album = albums.get(folder);
                if (album == null) {
                    album = new Album();
                    album.setPath(folder);
                    // The .nomedia check runs once per folder, when its album is made, not once
                    // for every row.
                    album.hidden = new File(folder, ".nomedia").exists();
                    albums.put(folder, album);
                }
                BaseMediaType media = BaseMediaType.fromDocument(
                        new MediaStoreFile(context, ContentUris.withAppendedId(videos, cursor.getLong(0))));
                if (media != null) {
                    album.media.add(media);
                }
            }
            cursor.close();
            callback.onAlbums(new ArrayList<>(albums.values()));
        }).start();
    }
}
