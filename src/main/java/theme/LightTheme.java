/*
 * Light counterpart to DarkThemeBase, overriding the same thirteen getters with constants: isDark
 * and hasLightText false, a light status bar that is shown, grey text on a light background, and
 * the light dialog style.
 */
package theme;

import com.evbeto.android.cinema.pro.R;

public class LightTheme extends style.Theme {

    public LightTheme() {
        // Same constructor argument, 2, as DarkThemeBase.
        super(2);
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public boolean showsStatusBar() {
        return true;
    }

    @Override
    public boolean hasLightText() {
        return false;
    }
    @Override
    public int getPrimaryColor() {
        return R.color.colorPrimary_light;
    }
    @Override
    public int getAccentLightColor() {
        return R.color.colorAccentLight_light;
    }
    @Override
    public int getAccentColor() {
        return R.color.colorAccent_light;
    }

    @Override
    public int getAccentTextColor() {
        // Accent text uses a translucent grey resource rather than an accent color.
        return R.color.grey_900_translucent1;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.light_bg;
    }

    @Override
    public int getWindowFlags() {
        // Returns 1, where DarkThemeBase returns 0.
        return 1;
    }

    @Override
    public int getDialogStyle() {
        return R.style.CameraRoll_Theme_Light_Dialog;
    }

    @Override
    public int getTextColor() {
        return R.color.grey_900;
    }

    @Override
    public int getTranslucentWhiteColor() {
        return R.color.grey_900_translucent;
    }

    @Override
    public boolean usesLightStatusBar() {
        return true;
    }
}
