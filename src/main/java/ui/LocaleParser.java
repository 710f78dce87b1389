/*
 * Splits a language tag on underscores or hyphens into at most three parts and builds the matching
 * Locale.
 */
package ui;

import java.util.Locale;

/**
 * Reads a stored language setting such as "en", "pt_BR" or "pt-BR" into a Locale.
 */
public class LocaleParser {

    public static Locale parse(String language) {
        // The limit of 3 keeps everything after the second separator in the variant: "a_b_c_d"
        // gives language a, country b, variant c_d.
        String[] parts = language.split("[_-]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
