/*
 * Subclasses must implement onChanged; onPanelDismissed does nothing unless it is overridden.
 */
package menu;

import ui.settings.BaseSettingsPanel;

/**
 * Hears of the changes a settings panel makes.
 */
public abstract class SettingsMenu {

    public abstract void onChanged();

    public void onPanelDismissed(BaseSettingsPanel panel) {
    }
}
