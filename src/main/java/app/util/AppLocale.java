/*
 * Wraps an Android LocaleList as a value type, so two instances with equal lists compare and hash
 * alike, and builds one from a comma-separated tag string. The nested LegacyMatcher compares one
 * supported locale with one desired locale by language, then script, then country, for systems
 * that lack the platform matcher.
 */
package app.util;

import android.os.LocaleList;

import java.util.Locale;

/**
 * The list of locales the app runs in.
 */
public class AppLocale {

    public final LocaleList locales;

    public AppLocale(LocaleList locales) {
        this.locales = locales;
    }

    /**
     * Comma-separated BCP 47 tags, e.g. "en-US,fr".
     */
    public static AppLocale forLanguageTags(String tags) {
        return new AppLocale(LocaleList.forLanguageTags(tags));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppLocale && locales.equals(((AppLocale) other).locales);
    }

    @Override
    public int hashCode() {
        return locales.hashCode();
    }

    /**
     * LocaleList.matchesLanguageAndScript for systems before it existed (API 33).
     */
    public static class LegacyMatcher {

        /**
         * The same language and script; where the supported locale names no script, its country
         * (if any) must match instead.
         */
        public static boolean matchesLanguageAndScript(Locale supported, Locale desired) {
            // Examples: supported "en" with desired "en-GB" matches, since the supported locale
            // names neither a script nor a country; supported "pt-BR" with desired "pt-PT" does
            // not.
            if (supported.equals(desired)) {
                return true;
            }
            if (!supported.getLanguage().equals(desired.getLanguage())) {
                return false;
            }
            String script = supported.getScript();
            if (script.isEmpty()) {
                String country = supported.getCountry();
                return country.isEmpty() || country.equals(desired.getCountry());
            }
            return script.equals(desired.getScript());
        }
    }
}
