/*
 * Starts HelpActivity, checks that its pager holds seven pages, and reads the text of the first
 * and the last page to confirm that paging works.
 */
package com.evbeto.android.cinema.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evbeto.android.cinema.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void pagesThroughTheHelpPages() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.helpPager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("Welcome", shownText(pager));

        // Index 6 is the last of the seven pages, and false skips the scroll animation so the
        // switch happens at once.
        pager.setCurrentItem(6, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ready to record", shownText(pager));
    }

    /**
     * instantiateItem at the current position returns the adapter's fragment for that page. Its
     * root view is expected to be the TextView that holds the page text.
     */
    private static String shownText(ViewPager pager) {
        HelpFragment page = (HelpFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((TextView) page.getView()).getText().toString();
    }
}
