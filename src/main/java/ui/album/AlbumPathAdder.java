/*
 * Album edit callback that appends its path to the chosen album if absent, then reloads folder
 * data through BaseLoader using the stored context.
 */
package ui.album;

import android.content.Context;

import app.folders.BaseLoader;

public class AlbumPathAdder implements Album.AlbumEditor.AlbumEditCallback {

    public final String path;

    public final Context context;

    public AlbumPathAdder(String path, Context context) {
        this.path = path;
        this.context = context;
    }

    @Override
    public void apply(Album album) {
        if (!album.paths.contains(path)) {
            album.paths.add(path);
        }
        BaseLoader.reload(context);
    }
}
