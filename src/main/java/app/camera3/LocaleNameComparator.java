package app.camera3;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class LocaleNameComparator implements Comparator
{
    public Collator m_collator = Collator.getInstance();

    @Override
    public int compare(Object obj1, Object obj2)
    {
        Locale locale1 = (Locale)obj1;
        Locale locale2 = (Locale)obj2;
        return m_collator.compare(locale1.getDisplayLanguage(locale1), locale2.getDisplayLanguage(locale2));
    }
}
