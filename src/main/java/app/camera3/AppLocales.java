/*
 * Turns each code in LANGUAGES into a Locale through LocaleParser and orders the result with
 * LocaleNameComparator; with one entry the sort changes nothing.
 */
package app.camera3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ui.LocaleParser;

/**
 * The languages the app's resources are written in.
 */
public class AppLocales {
    public static final String[] LANGUAGES = {"en"};

    /** The app's languages as locales, sorted by their names in their own language. */
    public static List<Locale> getAvailable() {
        // Each call builds a new list, so a caller may reorder or change it without affecting
        // later calls.
        List<Locale> locales = new ArrayList<>();
        for (String language : LANGUAGES) {
            locales.add(LocaleParser.parse(language));
        }
        Collections.sort(locales, new LocaleNameComparator());
        return locales;
    }
}
