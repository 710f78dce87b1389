/*
 * Abstract base that only passes the context and settings to BaseSettingsPanel and adds no members
 * beyond the constructor.
 */
package panels;

import android.content.Context;

import com.evbeto.android.corecamera.CameraSettings;

import ui.settings.BaseSettingsPanel;

/**
 * A panel that opens the main screen's extra panel state (4) instead of the panel state (1).
 */
public abstract class SettingsPanelExtra extends BaseSettingsPanel {

    public SettingsPanelExtra(Context context, CameraSettings settings) {
        super(context, settings);
    }
}
