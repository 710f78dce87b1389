/*
 * One listener class serves two buttons, choosing by action and casting target to the type that
 * action needs.
 */
package recorder;

import android.content.DialogInterface;

import com.evbeto.android.cinema.Main;

import permissions.dispatcher.PermissionRequest;

/**
 * A dialog button's action on its target: 0 cancels a permission request (the rationale dialog's
 * cancel), 1 has the main activity use another camera app for photos.
 */
public class DialogActionListener implements DialogInterface.OnClickListener {

    public final Object target;
    public final int action;

    public DialogActionListener(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any action other than 0 is treated as 1, and a target of the wrong type throws
        // ClassCastException.
        if (action == 0) {
            ((PermissionRequest) target).cancel();
        } else {
            ((Main) target).launchImageCapture();
        }
    }
}
