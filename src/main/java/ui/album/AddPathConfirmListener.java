package ui.album;

import android.view.View;
import android.widget.Toast;

import app.folders.BaseLoader;

import com.evbeto.android.cinema.pro.R;

public class AddPathConfirmListener implements View.OnClickListener {

    public final Album.AlbumEditor.AddPathDialog.AddPathDialogListener dialogListener;

    public final Album album;

    public AddPathConfirmListener(Album.AlbumEditor.AddPathDialog.AddPathDialogListener addPathDialogListener, Album album) {
        this.dialogListener = addPathDialogListener;
        this.album = album;
    }

    @Override
    public void onClick(View view) {
        Album.AlbumEditor.AddPathDialog.AddPathDialogState addPathDialogState = this.dialogListener.state;
        Album album = this.album;
        // The cast requires the listener's state to be an AddPathDialogStateImpl; any other state
        // throws ClassCastException.
        AddPathDialogStateImpl addPathDialogStateImpl = (AddPathDialogStateImpl) addPathDialogState;
        String path = addPathDialogStateImpl.path;
        if (!album.paths.contains(path)) {
            album.paths.add(path);
        }
        // The reload runs even when the path was already in the album.
        BaseLoader.reload(addPathDialogStateImpl.context);
        addPathDialogStateImpl.dialog.dismiss();
        String str = album.name;
        // 0 is Toast.LENGTH_SHORT. The message names the album the path went into.
        Toast.makeText(addPathDialogStateImpl.context, addPathDialogStateImpl.context.getString(R.string.added_path_to_virtual_album, new Object[]{str}), 0).show();
    }
}
