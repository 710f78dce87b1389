/*
 * Fixed values for a dark appearance: isDark and hasLightText true, status bar shown but not
 * light, white text, dark background and the dark dialog style, with each getter returning a
 * constant resource id.
 */
package theme;

import com.evbeto.android.cinema.pro.R;

public class DarkThemeBase extends style.Theme {

    public DarkThemeBase() {
        // Passes 2 to style.Theme, the same argument LightTheme passes.
        super(2);
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public boolean showsStatusBar() {
        return true;
    }

    @Override
    public boolean hasLightText() {
        return true;
    }

    @Override
    public int getAccentLightColor() {
        return R.color.colorAccentLight;
    }

    @Override
    public int getAccentColor() {
        return R.color.colorAccent;
    }

    @Override
    public int getAccentTextColor() {
        return R.color.colorAccent_text;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.dark_bg;
    }

    @Override
    public int getWindowFlags() {
        // No window flags here, whereas LightTheme returns 1.
        return 0;
    }

    @Override
    public int getDialogStyle() {
        return R.style.CameraRoll_Theme_Dialog;
    }

    @Override
    public int getTextColor() {
        return R.color.white;
    }

    @Override
    public int getTranslucentWhiteColor() {
        return R.color.white_translucent1;
    }

    @Override
    public int getPrimaryColor() {
        // The primary color is a translucent black resource rather than an opaque one.
        return R.color.black_translucent2;
    }

    @Override
    public boolean usesLightStatusBar() {
        return false;
    }
}
