/*
 * Keeps the bottom navigation in step with the ViewPager. When a page is selected, it selects the
 * menu item whose id sits at that page's index in itemIds.
 */
package app.settings;

import androidx.viewpager.widget.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final SettingsFragment fragment;

    public PageChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.fragment.navigationView.setSelectedItemId(this.fragment.itemIds.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
