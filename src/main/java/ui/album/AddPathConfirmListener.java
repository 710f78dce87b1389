/*
 * Click handler for the add-path dialog's confirm view. It reads the path, context and dialog from
 * the listener's shared state, adds the path to the target album unless it is already there,
 * reloads folder data, closes the dialog and shows a toast.
 */
package ui.album;

import android.view.View;
import android.widget.Toast;

import app.folders.BaseLoader;

import com.evbeto.android.cinema.pro.R;

public class AddPathConfirmListener implements View.OnClickListener {

    public final Album.AlbumEditor.AddPathDialog.AddPathDialogListener dialogListener;

    public final Album album;

    public AddPathConfirmListener(Album.AlbumEditor.AddPathDialog.AddPathDialogListener dialogListener, Album album) {
        this.dialogListener = dialogListener;
        this.album = album;
    }

    @Override
    public void onClick(View view) {
        // The cast requires the listener's state to be an AddPathDialogStateImpl by the time of
        // the click; any other type throws ClassCastException.
        AddPathDialogStateImpl state = (AddPathDialogStateImpl) this.dialogListener.state;
        String path = state.path;
        if (!album.paths.contains(path)) {
            album.paths.add(path);
        }
        BaseLoader.reload(state.context);
        state.dialog.dismiss();
        // The message names the album the path went into.
        Toast.makeText(state.context, state.context.getString(R.string.added_path_to_virtual_album, album.name), Toast.LENGTH_SHORT).show();
    }
}
