/*
 * Dialog button handler that closes the current dialog and opens an album editor; once an album is
 * chosen, it adds the stored path to that album and reloads folder data.
 */
package ui.album;

import android.content.Context;
import android.content.DialogInterface;

import app.folders.BaseLoader;

public class AddPathClickListener implements DialogInterface.OnClickListener {

    public final Context context;

    public final String path;

    public AddPathClickListener(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        Album.AlbumEditor.createDialog(context, new Album.AlbumEditor.AlbumEditCallback() {
            @Override
            public void apply(Album album) {
                String path = AddPathClickListener.this.path;
                // The contains check keeps the path list free of duplicates, while the reload
                // below still runs even when the path was already present.
                if (!album.paths.contains(path)) {
                    album.paths.add(path);
                }
                BaseLoader.reload(AddPathClickListener.this.context);
            }
        }).show();
    }
}
