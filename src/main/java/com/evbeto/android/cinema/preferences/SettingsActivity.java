/*
 * Hosts the settings fragment as the activity's content and configures it with a bottom-navigation
 * menu, five preference pages each paired with its own fragment class, and a back action. The
 * fragment is created only once, but its fields are filled on every onCreate.
 */
package com.evbeto.android.cinema.preferences;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.SettingsFragment;
import app.settings2.AgcPreferencesFragment;
import app.settings2.LanguagePreferencesFragment;
import app.settings2.NoOpPreferencesFragment;
import app.settings2.StoragePreferencesFragment;
import app.settings2.VideoResolutionPreferencesFragment;

import com.evbeto.android.cinema.pro.R;

/**
 * The settings screen: SettingsFragment with one page per item of the bottom navigation.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment into android.R.id.content,
        // so looking it up first avoids adding a second copy.
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new SettingsFragment();
            // commit() runs the transaction later, so the fields set below are in place before the
            // new fragment goes through its lifecycle.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // The fragment keeps none of these across a recreation, so they are set every time.
        fragment.menuResId = R.menu.settings_pages;
        fragment.pages = null;
        fragment.addPreferencePage(R.xml.settings_general, R.id.page_general, 0, StoragePreferencesFragment.class);
        fragment.addPreferencePage(R.xml.settings_video, R.id.page_video, 0, VideoResolutionPreferencesFragment.class);
        fragment.addPreferencePage(R.xml.settings_audio, R.id.page_audio, 0, AgcPreferencesFragment.class);
        fragment.addPreferencePage(R.xml.settings_viewfinder, R.id.page_viewfinder, 0, NoOpPreferencesFragment.class);
        fragment.addPreferencePage(R.xml.settings_about, R.id.page_about, 0, LanguagePreferencesFragment.class);
        fragment.backAction = this::finish;
    }
}
