/*
 * Checks that CheckableDialog remembers a ticked do-not-show-again box under its key and then
 * stops showing. showAndClose builds and shows a dialog, sets the box, presses OK, idles the
 * looper, and returns the AlertDialog that was on screen. Comparing those instances with the
 * latest dialog tells whether a later show created a new one.
 */
package ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.evbeto.android.cinema.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckableDialogTest {

    private AlertDialog showAndClose(Activity activity, boolean checked) {
        CheckableDialog dialog = new CheckableDialog(activity, "dnsa-test");
        dialog.setMessage(R.string.do_not_show_again);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The box is set while the dialog is open, as a user would tick it before pressing OK.
        dialog.dontShowAgainCheckBox.setChecked(checked);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the click finish before isSuppressed is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void aCheckedBoxSuppressesTheDialogUnderItsKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog first = showAndClose(activity, false);
        assertFalse(CheckableDialog.isSuppressed(activity, "dnsa-test"));

        AlertDialog second = showAndClose(activity, true);
        assertNotSame(first, second);
        assertTrue(CheckableDialog.isSuppressed(activity, "dnsa-test"));
        // Suppression is per key, so another key is not affected.
        assertFalse(CheckableDialog.isSuppressed(activity, "dnsa-other"));

        new CheckableDialog(activity, "dnsa-test").show();
        // The latest dialog is still the second one, so the suppressed show created none.
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }
}
