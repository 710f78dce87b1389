/*
 * Album callback that finds the cached album whose path equals the item's URI string and adds the
 * media built from the target to it. The media goes at the stored index, or at the end when the
 * index is -1.
 */
package activitytransition;

import android.content.Context;

import ui.album.Album;
import ui.album.BaseMediaType;
import app.folders.MediaFolderLoader;
import app.saf.DocumentFile;

public final class ItemAddListener implements MediaFolderLoader.AlbumCallback {

    public final DocumentFile item;
    public final DocumentFile target;
    public final int index;

    public ItemAddListener(Context context, DocumentFile item, DocumentFile target, int index) {
        this.item = item;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onAlbum(Album album) {
        // Only the first cached album with a matching path is changed; nothing happens when the
        // cache is null or no path matches.
        if (MediaFolderLoader.cachedAlbums != null) {
            for (int i = 0; i < MediaFolderLoader.cachedAlbums.size(); i++) {
                if (MediaFolderLoader.cachedAlbums.get(i).getPath().equals(item.getUri().toString())) {
                    Album cachedAlbum = MediaFolderLoader.cachedAlbums.get(i);
                    BaseMediaType mt = BaseMediaType.fromDocument(target);
                    // Nothing is added when no media type can be built from the target, or when
                    // contains finds it already present, which avoids duplicates.
                    if (mt == null) return;
                    if (cachedAlbum.media.contains(mt)) return;
                    if (index == -1) {
                        cachedAlbum.media.add(mt);
                        return;
                    }
                    cachedAlbum.media.add(index, mt);
                    return;
                } else continue;
            }
        }
    }
}
