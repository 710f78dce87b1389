/*
 * Runnable that acts according to mode: 0 calls execute(false) on a DeferredTask, 1 calls c() on a
 * k_2.b_2 target, and any other value dismisses an AlertDialog if it is showing.
 */
package actionbar;

import android.app.AlertDialog;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object target;

    /**
     * target must have the type that mode selects, or run throws ClassCastException.
     */
    public ActionRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((DeferredTask) target).execute(false);
                break;
            case 1:
                ((androidx.emoji2.text.k_2.b_2) target).c();
                break;
            default:
                AlertDialog dialog = (AlertDialog) target;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }
}
