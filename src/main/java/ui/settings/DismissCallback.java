/*
 * Pairs one BaseSettingsPanel with the step that ends its close. popupListener is optional and is
 * skipped when null.
 */
package ui.settings;

/**
 * Runs when a panel's closing reveal ends: tells its popup listener, then closes the window (the
 * panel's open flag is already false, so the popup closes at once).
 */
public class DismissCallback implements Runnable {

    public final BaseSettingsPanel panel;

    public DismissCallback(BaseSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.popupListener != null)
            panel.popupListener.onPopupDismissed(panel);
        // The listener is told before the window goes, while panel.popup still shows the panel.
        panel.popup.dismiss();
    }
}
