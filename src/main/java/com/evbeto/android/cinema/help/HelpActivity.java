/*
 * Inflates the help layout and fills its ViewPager with a HelpPages adapter built on this
 * activity's support fragment manager. setContentView must run first, or findViewById would find
 * no pager.
 */
package com.evbeto.android.cinema.help;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evbeto.android.cinema.pro.R;

/**
 * The help screen: pages through HelpPages.
 */
public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        ViewPager pager = findViewById(R.id.helpPager);
        pager.setAdapter(new HelpPages(getSupportFragmentManager()));
    }
}
