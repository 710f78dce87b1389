package com.evbeto.android.cinema;

import events.SettingsChangedNotification;

import android.app.Application;

import de.greenrobot.event.EventBus;

public class App extends Application {

    @Override
    public void onCreate() {
        // Runs before super.onCreate(), so the app is on the bus first.
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    public void onEvent(SettingsChangedNotification evt) {
    }
}
