/*
 * Abstract preference activity that shows settings as a row of icon tabs, each swapping in one
 * nested PreferenceScreen taken from a single XML resource. In onCreate the subclass supplies the
 * tabs, buildTabs makes one button per tab tagged with its key, and showTab(0) goes through
 * onClick to load the first screen. onClick moves the indicator, reinflates the XML, shows the
 * screen whose key equals the tab key, and animates the header in a direction set by tab order.
 * After each switch it reattaches click handling for keys registered through
 * addClickablePreference. Clicking such a preference writes a fresh random float under its key and
 * closes the activity.
 */
package com.evbeto.android.corecamera.preferences;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.Util;
import com.evbeto.android.corecamera.ui.HighlightImageButton;
import com.evbeto.android.corecamera.utils.Animations;

import java.util.ArrayList;
import java.util.List;

public abstract class NewBaseCameraPreferences extends PreferenceActivity implements
        View.OnClickListener, Preference.OnPreferenceClickListener {

    /**
     * Filled once in onCreate by the subclass; buildTabs sets each entry's button, so onClick must
     * not run before buildTabs.
     */
    private PreferenceTab[] mPreferenceTabs;
    private View mSelectedTabIndicator;
    /**
     * Keys of preferences that act as one-shot actions; onClick attaches listeners to them after
     * every screen switch.
     */
    List<String> mClickableKeysList;

    /**
     * -1 means no tab has been shown yet; onClick uses this to set the first title without
     * animation, and compares against it to skip reloading the current tab.
     */
    private int mCurrentTab = -1;
    private TextSwitcher mHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Fade transition on entry; onPause sets the same fades for leaving.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences);

        // force dialog size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Created before onPreferenceTabsSetup, so a subclass can call addClickablePreference
        // while setting up its tabs.
        mClickableKeysList = new ArrayList<String>();

        // build preference tabs
        mPreferenceTabs = onPreferenceTabsSetup();
        buildTabs();

        mHeader = (TextSwitcher) findViewById(R.id.tHeader);
        // The factory inflates the views the TextSwitcher alternates between when the title
        // changes.
        mHeader.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return LayoutInflater.from(NewBaseCameraPreferences.this)
                        .inflate(R.layout.preferences_title, null);
            }
        });

        // Runs onClick while mCurrentTab is still -1, so the first screen loads and its title
        // appears without animation.
        showTab(0);
    }

    /**
     * Simulates a click on the tab's button; an index outside the tab array throws, and showing
     * the current tab only reattaches click listeners.
     */
    protected void showTab(int tabIndex) {
        onClick(mPreferenceTabs[tabIndex].button);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid,
                                        boolean first) {

        // force=true lets the style override attributes already set in the theme.
        theme.applyStyle(resid, true);
    }

    private void buildTabs() {
        LinearLayout tabLayout = ((LinearLayout) findViewById(R.id.lPreferenceTabs));
        // Clears old children so the new buttons don't stack on existing views.
        tabLayout.removeAllViews();

        mSelectedTabIndicator = findViewById(R.id.selectedTabIndicator);

        for (int i = 0; i < mPreferenceTabs.length; i++) {
            HighlightImageButton btn = (HighlightImageButton) LayoutInflater.from(this).inflate(
                    R.layout.preference_button, null);
            btn.setImageResource(mPreferenceTabs[i].iconResource);
            // Each button is 60dp square, converted to pixels.
            btn.setLayoutParams(new ViewGroup.LayoutParams(Util.getPixelsFromDp(60,
                    getResources()), Util.getPixelsFromDp(60, getResources())));
            // The tag is the tab key: onClick matches tabs by tag, and the same key names the
            // PreferenceScreen to show, so keys must be distinct.
            btn.setTag(mPreferenceTabs[i].key);
            btn.setOnClickListener(this);
            mPreferenceTabs[i].button = btn;

            tabLayout.addView(btn);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected abstract PreferenceTab[] onPreferenceTabsSetup();

    protected abstract int onFetchPreferenceXml();

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Only registered keys are handled; returning false for others leaves the default click
        // handling in place.
        if (mClickableKeysList.contains(preference.getKey())) {
            return sendPreferenceSignal(preference);
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        for (int i = 0; i < mPreferenceTabs.length; i++) {
            PreferenceTab tab = mPreferenceTabs[i];
            // Matches the clicked view's tag to a tab; clicking the tab already shown does nothing
            // here.
            if (tab.button.getTag().equals(v.getTag()) && i != mCurrentTab) {

                // Slides the indicator to the button's position, passing -1 instead of the
                // decelerate_cubic interpolator before Honeycomb.
                Animations.moveView(
                        mSelectedTabIndicator,
                        tab.button.getLeft(),
                        tab.button.getTop(),
                        (Util.isHoneycomb() ? android.R.interpolator.decelerate_cubic
                                : -1));
                Animations.setInvisible(getListView());

                // The whole XML is inflated again on each switch; the tab key must name a
                // PreferenceScreen in it, or the cast or the later getTitle call fails.
                addPreferencesFromResource(onFetchPreferenceXml());
                PreferenceScreen screen = (PreferenceScreen) findPreference(tab.key);
                setPreferenceScreen(screen);

                onTabChanged((CharSequence) tab.button.getTag());

                Animations.fadeIn(getListView());
                // A lower index slides the header in from the top, a higher one from the bottom;
                // going from tab 2 to tab 0 uses the top slides.
                if (i < mCurrentTab) {
                    mHeader.setInAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.slide_in_top));
                    mHeader.setOutAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.slide_out_top));
                } else {
                    mHeader.setInAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.slide_in_bottom));
                    mHeader.setOutAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.slide_out_bottom));
                }

                // setText plays the chosen animations; on the first show setCurrentText places the
                // title without animation.
                if (mCurrentTab != -1) {
                    mHeader.setText(screen.getTitle());
                } else {
                    mHeader.setCurrentText(screen.getTitle());
                }

                mCurrentTab = i;
            }
        }

        // Reattached after every click because each switch inflates new Preference objects, which
        // have no listener.
        for (String key : mClickableKeysList) {
            Preference clickablePreference = findPreference(key);
            if (clickablePreference != null) {
                clickablePreference.setOnPreferenceClickListener(this);
            }
        }
    }

    protected abstract void onTabChanged(CharSequence tag);

    /**
     * A key added after a screen is shown only takes effect at the next onClick.
     */
    protected void addClickablePreference(String key) {
        mClickableKeysList.add(key);
    }

    private boolean sendPreferenceSignal(Preference pref, boolean close) {
        SharedPreferences.Editor editor = pref.getEditor();
        // A random value makes the stored value change, so listeners on these shared preferences
        // see a new value.
        editor.putFloat(pref.getKey(), (float) Math.random());
        editor.commit();

        if (close) {
            finish();
        }

        return true;
    }

    private boolean sendPreferenceSignal(Preference pref) {
        // Always closes the activity after writing the signal.
        return sendPreferenceSignal(pref, true);
    }

    protected boolean removePreference(String key) {
        // Searches only the screen currently shown.
        return removePreference(this.getPreferenceScreen(), key);
    }

    /**
     * Depth-first: nested groups are searched before later siblings, and only the first preference
     * with a matching key is removed; non-group preferences need a key, since getKey() is
     * dereferenced.
     */
    protected boolean removePreference(PreferenceGroup group, String key) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            if (group.getPreference(i) instanceof PreferenceGroup) {
                if (removePreference((PreferenceGroup) group.getPreference(i), key)) {
                    return true;
                }
            } else if (group.getPreference(i).getKey().equals(key)) {
                group.removePreference(group.getPreference(i));

                return true;
            }
        }
        return false;
    }

}
