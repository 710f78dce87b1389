/*
 * Immutable holder of the path being added, its context and the open dialog, read by
 * AddPathConfirmListener when the confirm view is clicked.
 */
package ui.album;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class AddPathDialogStateImpl implements Album.AlbumEditor.AddPathDialog.AddPathDialogState {

    public final String path;

    public final Context context;

    public final AlertDialog dialog;

    public AddPathDialogStateImpl(String path, Context context, AlertDialog dialog) {
        this.path = path;
        this.context = context;
        this.dialog = dialog;
    }
}
