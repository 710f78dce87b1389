/*
 * Wraps an AlertDialog.Builder so a caller sets a message and button, optionally marks the content
 * scrollable, and calls show(). show() reads the preference under key first and builds nothing
 * when it is true. Otherwise it attaches contentView and a dismiss listener that saves the check
 * box state. isSuppressed lets callers make the same check without building a dialog.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evbeto.android.cinema.pro.R;

/**
 * An alert dialog with a "do not show again" check box. When the dialog closes with the box
 * checked, its key is stored as true in the default preferences, and from then on show() does
 * nothing.
 */
public class CheckableDialog {

    public final Context context;
    public final String key;
    public final AlertDialog.Builder builder;
    /**
     * Holds the scrolling R.id.layout_scroll, where callers add their own views, and the check box.
     */
    public final View contentView;
    public final CheckBox dontShowAgainCheckBox;
    /**
     * For long content: the scrolling part shrinks to fit the dialog so the check box stays shown.
     */
    public boolean scrollable = false;

    public CheckableDialog(Context context, String key) {
        this.context = context;
        this.key = key;
        builder = new AlertDialog.Builder(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_checkable, null);
        dontShowAgainCheckBox = contentView.findViewById(R.id.cDontShowAgain);
    }

    public static boolean isSuppressed(Context context, String key) {
        // A key never written reads as false, so the dialog keeps appearing until its box has been
        // checked once.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public CheckableDialog setMessage(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    public CheckableDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public void show() {
        if (isSuppressed(context, key)) {
            return;
        }
        if (scrollable) {
            // The cast requires R.id.sScroll to sit directly in a LinearLayout. Height 0 with
            // weight 1 gives it only the height left over after the check box is measured.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.findViewById(R.id.sScroll).getLayoutParams();
            params.height = 0;
            params.weight = 1;
        }
        builder.setView(contentView);
        // An OnDismissListener runs however the dialog closes (button, back or outside touch), so
        // the box state is saved in every case.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dontShowAgainCheckBox.isChecked()) {
                    // apply writes in the background, but the in-memory value changes at once, so
                    // a later show() in the same process already sees it.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
                }
            }
        });
        builder.show();
    }
}
