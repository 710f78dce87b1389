/*
 * Holds the main activity and an action number; the dialog and the button index are not read.
 */
package recorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evbeto.android.cinema.Main;

/**
 * A main-activity dialog button: 0 restarts the activity (after a recording could not start),
 * 1 opens the photo app's store page.
 */
public class MainDialogListener implements DialogInterface.OnClickListener {

    public final Main main;
    public final int action;

    public MainDialogListener(Main main, int action) {
        this.main = main;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any action other than 0 opens the store page, and if no app handles the market: uri,
        // startActivity throws ActivityNotFoundException.
        if (action == 0) {
            Main.restartActivity(main);
        } else {
            main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evbeto.android.camera.pro")));
        }
    }
}
