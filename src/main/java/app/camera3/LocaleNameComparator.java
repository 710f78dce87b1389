/*
 * Orders locales by each one's language name, written in that locale's own language, using a
 * collator for the default locale.
 */
package app.camera3;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class LocaleNameComparator implements Comparator<Locale>
{
    public Collator collator = Collator.getInstance();

    @Override
    public int compare(Locale locale1, Locale locale2)
    {
        return collator.compare(locale1.getDisplayLanguage(locale1), locale2.getDisplayLanguage(locale2));
    }
}
