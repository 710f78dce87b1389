/*
 * Runs the fragment's backAction when the toolbar's navigation icon is clicked. The field is read
 * at click time and skipped while it is null.
 */
package app.settings;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public NavigationClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Runnable backAction = this.fragment.backAction;
        if (backAction != null) {
            backAction.run();
        }
    }
}
