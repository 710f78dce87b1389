/*
 * Checks LegacyMatcher.matchesLanguageAndScript: a bare language matches a regional variant of it,
 * different countries or languages do not match, and a script tag matches a locale with that
 * script plus a region.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

public class AppLocaleTest {

    @Test
    public void legacyMatcherComparesLanguageThenScriptOrCountry() {
        assertTrue(AppLocale.LegacyMatcher.matchesLanguageAndScript(new Locale("pt"), new Locale("pt", "BR")));
        assertFalse(AppLocale.LegacyMatcher.matchesLanguageAndScript(new Locale("zh", "TW"), new Locale("zh", "CN")));
        assertFalse(AppLocale.LegacyMatcher.matchesLanguageAndScript(new Locale("en"), new Locale("fr")));
        assertTrue(AppLocale.LegacyMatcher.matchesLanguageAndScript(Locale.forLanguageTag("zh-Hant"), Locale.forLanguageTag("zh-Hant-HK")));
    }
}
