/*
 * Builds an application-details settings intent for this package, with a package: uri made from
 * getPackageName, and starts it from the stored activity.
 */
package recorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * "Open app manager" on the "never ask again" dialog: the app's system settings page, where the
 * permissions can be granted.
 */
public class AppManagerListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public AppManagerListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button index are ignored, and this does not finish the activity,
        // unlike NeverAskAgainListener.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
