/*
 * Finishes the stored activity on click, whichever dialog button triggered it, without asking for
 * the permissions again.
 */
package recorder;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on the "never ask again" dialog: without the permissions the activity closes.
 */
public class NeverAskAgainListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public NeverAskAgainListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
