/*
 * Feeds a pager with one HelpFragment per help layout. The page order is the order of ids, and
 * getCount returns its length, so every position the pager asks for indexes into the array.
 */
package com.evbeto.android.cinema.help;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evbeto.android.cinema.R;

public class HelpPages extends FragmentPagerAdapter {

    /**
     * The array order is the page order shown to the user; inserting a layout here adds a page at
     * that position.
     */
    private static final int[] ids = new int[] {
            R.layout.help_welcome,
            R.layout.help_recording,
            R.layout.help_during,
            R.layout.help_parameters,
            R.layout.help_focusing,
            R.layout.help_advanced,
            R.layout.help_ready
    };

    public HelpPages(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a new fragment each time it is called, with the layout id for position i.
        return HelpFragment.newInstance(ids[i]);
    }

    @Override
    public int getCount() {
        return ids.length;
    }

}
