/*
 * Wraps a PermissionRequest and calls its proceed on click, whichever button or dialog fired.
 */
package recorder;

import android.content.DialogInterface;

import permissions.dispatcher.PermissionRequest;

/**
 * The rationale dialog's OK: asks for the permissions.
 */
public class ProceedListener implements DialogInterface.OnClickListener {

    public final PermissionRequest request;

    public ProceedListener(PermissionRequest request) {
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        request.proceed();
    }
}
