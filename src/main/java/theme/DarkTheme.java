/*
 * Dark theme that differs from DarkThemeBase only in its black_bg background.
 */
package theme;

import com.evbeto.android.cinema.pro.R;

public class DarkTheme extends DarkThemeBase {

    @Override
    public int getBackgroundColor() {
        return R.color.black_bg;
    }

}
