/*
 * Builds a settings screen from a bottom navigation menu, a ViewPager of preference pages and a
 * toolbar whose title follows the selected page. Pages registered with addPreferencePage are
 * paired with the menu items named by menuResId by index: page i gets the title of menu item i,
 * and itemIds maps each page index to its menu item id. Selection flows both ways, through
 * PageChangeListener for swipes and through selectPage for menu taps, and the first page is
 * selected when the view is created. Each page fragment receives this fragment's arguments plus
 * its own preferenceId.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evbeto.android.cinema.pro.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one preference page per navigation item in a ViewPager. Callers must set menuResId and add
 * pages with addPreferencePage before the view is created.
 */
public class SettingsFragment extends Fragment {
    /**
     * The page index selected when the view is created.
     */
    public static final int DEFAULT_PAGE_INDEX = 0;
    public CollapsingToolbarLayout collapsingToolbar;
    /**
     * Resource id of the navigation menu; 0 means unset and makes onCreateView throw.
     */
    public int menuResId;
    public BottomNavigationView navigationView;
    /**
     * Registered pages, in the order their menu items appear; null until the first
     * addPreferencePage call.
     */
    public List<PageInfo> pages;
    public Toolbar toolbar;
    public ImageView toolbarBackground;
    /**
     * Menu item ids in menu order, rebuilt on each onCreateView, so a list position equals a page
     * index.
     */
    public List<Integer> itemIds;
    public ViewPager viewPager;
    /**
     * Run by NavigationClickListener when the toolbar's back icon is clicked; while it is null the
     * icon does nothing.
     */
    public Runnable backAction;

    /**
     * The constructor is private, so PageInfo objects are created only through addPreferencePage.
     */
    public class PageInfo {
        public int drawableId;
        public Class<? extends SettingsPageFragment> fragmentClass;
        public int xmlResId;

        private PageInfo() {
            this.xmlResId = 0;
            this.drawableId = 0;
        }
    }

    /**
     * Serves prebuilt fragments in insertion order, and titles collects the menu titles alongside
     * them.
     */
    public static class SettingsPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreate(savedInstanceState);

        // Without arguments, the hosting activity's intent extras become the arguments. Each
        // missing link in that chain throws with its own message.
        if (getArguments() == null) {
            if (getActivity() == null) {
                throw new RuntimeException("SettingsFragment instantiated outside an activity. Arguments were empty, and there's no activity to get arguments from.");
            } else if (getActivity().getIntent() == null) {
                throw new RuntimeException("SettingsFragment called without arguments, and parent Activity does not have an Intent to get arguments from");
            } else if (getActivity().getIntent().getExtras() == null) {
                throw new RuntimeException("SettingsFragment called without arguments, and parent Activity does not have Intent extras to get arguments from");
            } else {
                // The extras bundle becomes this fragment's arguments and is later copied into
                // each page's arguments.
                setArguments(getActivity().getIntent().getExtras());
            }
        }
        View root = inflater.inflate(R.layout.fragment_settings, null);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.collapsingToolbar = root.findViewById(R.id.toolbar_layout);
        this.viewPager = root.findViewById(R.id.view_pager);
        this.navigationView = root.findViewById(R.id.settings_navigation);
        this.toolbarBackground = root.findViewById(R.id.toolbarBackground);
        // The collapsing toolbar is optional in the layout. When present it gets the title text
        // styles here and the title in selectPage.
        if (this.collapsingToolbar != null) {
            this.collapsingToolbar.setCollapsedTitleTextAppearance(R.style.SettingsToolbarTextAppearance);
            this.collapsingToolbar.setExpandedTitleTextAppearance(R.style.SettingsToolbarTextAppearance);
        }
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        this.toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        // Checked before inflateMenu, because the item id loop below reads the menu's items.
        if (this.menuResId == 0) {
            throw new RuntimeException("The menu resource ID must be set with setMenuResource() before onCreate()");
        }
        this.navigationView.inflateMenu(this.menuResId);
        // The list is cleared rather than appended to, so recreating the view does not add the
        // menu's ids twice.
        if (this.itemIds != null) {
            this.itemIds.clear();
        } else {
            this.itemIds = new ArrayList<>();
        }
        for (int i = 0; i < this.navigationView.getMenu().size(); i++) {
            this.itemIds.add(this.navigationView.getMenu().getItem(i).getItemId());
        }
        SettingsPagerAdapter adapter = new SettingsPagerAdapter(getChildFragmentManager());
        // With no pages, the method skips straight to the final throw.
        if (this.pages != null && this.pages.size() != 0) {
            for (int i = 0; i < this.pages.size(); i++) {
                Fragment fragment = null;

                    try {
                        // newInstance needs an accessible no-argument constructor. Either
                        // reflective failure is printed, then turned into the RuntimeException
                        // below that names the class.
                        fragment = this.pages.get(i).fragmentClass.newInstance();
                    } catch (java.lang.InstantiationException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e2) {
                        e2.printStackTrace();
                    }

                if (fragment == null) {
                    throw new RuntimeException(new StringBuilder("The SettingsPageFragment could not be instantiated: ").append(this.pages.get(i).fragmentClass.getName()).toString());
                }
                Bundle arguments = new Bundle();
                arguments.putInt("preferenceId", this.pages.get(i).xmlResId);
                // putAll runs after preferenceId is put, so a preferenceId key in the arguments
                // overrides this page's xmlResId.
                arguments.putAll(getArguments());
                fragment.setArguments(arguments);
                // The title comes from the menu item at the same index, so the menu needs at least
                // as many items as there are pages, or getItem throws.
                CharSequence pageTitle = this.navigationView.getMenu().getItem(i).getTitle();


                adapter.fragments.add(fragment);
                adapter.titles.add(pageTitle.toString());
            }
            this.viewPager.setAdapter(adapter);
            this.viewPager.addOnPageChangeListener(new PageChangeListener(this));
            // A tapped item's id is looked up in itemIds to get the page index; returning true
            // keeps the item shown as selected.
            this.navigationView.setOnNavigationItemSelectedListener(item -> {
                selectPage(this.itemIds.indexOf(item.getItemId()));
                return true;
            });
            // This runs after the adapter and listeners are set, because selectPage moves the
            // ViewPager and sets the title.
            selectPage(DEFAULT_PAGE_INDEX);

            /**
             * Retrieve circular reveal center point
             */
            int cx=-1, cy=-1;
            // cx and cy stay at -1 when the arguments lack the keys, which turns the reveal off.
            if (getArguments()!=null) {
                cx = getArguments().getInt("cx", -1);
                cy = getArguments().getInt("cy", -1);
            }

            // Attached to the root, so the reveal starts on the root's first layout.
            root.addOnLayoutChangeListener(new CircularRevealListener(this, cx, cy));

            return root;
        }
        throw new RuntimeException("No preference page has been added with addPreferencePage() before onCreate()");
    }

    /**
     * Registers a page. Only xmlResId and titleMenuId are checked against 0, and titleMenuId is
     * not stored, because the title comes from the menu item at the page's position. drawableId
     * may be 0.
     */
    public void addPreferencePage(int xmlResId, int titleMenuId, int drawableId, Class<? extends SettingsPageFragment> fragmentClass) {
        if (xmlResId == 0) {
            throw new RuntimeException("addPreferencePage() called with invalid xmlResId");
        } else if (titleMenuId == 0) {
            throw new RuntimeException("addPreferencePage() called with invalid titleMenuId");
        } else {
            if (this.pages == null) {
                this.pages = new ArrayList<>();
            }

                PageInfo pageInfo = new PageInfo();
                pageInfo.xmlResId = xmlResId;
                pageInfo.drawableId = drawableId;
                pageInfo.fragmentClass = fragmentClass;
                this.pages.add(pageInfo);

        }
    }

    /**
     * Jump directly to the selected page.
     * @param page The page index within the navigation menu.
     */
    public final void selectPage(int page) {
        // page indexes the menu directly, so it must be within the menu's items.
        MenuItem item = this.navigationView.getMenu().getItem(page);
        // Because itemIds follows menu order, the match is found at i equal to page, so page 2
        // moves the ViewPager to item 2.
        for (int i = 0; i < this.itemIds.size(); i++) {
            int id = this.itemIds.get(i);
            if (id == item.getItemId()) {
                this.viewPager.setCurrentItem(i);
            }
        }
        // Without a collapsing toolbar, the plain toolbar shows the title.
        if (this.collapsingToolbar != null) {
            this.collapsingToolbar.setTitle(item.getTitle());
        } else {
            this.toolbar.setTitle(item.getTitle());
        }
        if (this.toolbarBackground != null && page < this.pages.size()) {
            if (this.pages.get(page).drawableId != 0) {
                int drawableId = this.pages.get(page).drawableId;
            }
        }
    }
}
