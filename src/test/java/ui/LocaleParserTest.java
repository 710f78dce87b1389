/*
 * Checks that LocaleParser.parse turns a tag into a Locale, accepting a bare language, or a
 * language and country joined by an underscore or a hyphen.
 */
package ui;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LocaleParserTest {

    @Test
    public void readsLanguageAndCountryWithEitherSeparator() {
        assertEquals(new Locale("en"), LocaleParser.parse("en"));
        assertEquals(new Locale("pt", "BR"), LocaleParser.parse("pt_BR"));
        assertEquals(new Locale("zh", "TW"), LocaleParser.parse("zh-TW"));
    }
}
