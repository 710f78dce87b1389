/*
 * Holds the app's chosen locales in one static field. When they change, it pushes the new list
 * into LocaleList's process-wide default so later locale lookups see it.
 */
package app.util;

import android.os.LocaleList;

/**
 * The locales chosen for the app. Setting them makes them the process's default locales.
 */
public class LocaleDelegate {

    /**
     * Empty until the app sets its locales.
     */
    public static AppLocale locales = new AppLocale(LocaleList.getEmptyLocaleList());

    public static AppLocale getLocales() {
        return locales;
    }

    public static void setLocales(AppLocale newLocales) {
        locales = newLocales;
        LocaleList.setDefault(newLocales.locales);
    }
}
