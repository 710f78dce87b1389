package com.evbeto.android.cinema;

import events.SettingsChangedNotification;

import android.app.Application;

import services.ServiceRegistry;

public class App extends Application {

    @Override
    public void onCreate() {
        // Runs before super.onCreate(), so the registry is set up first.
        ServiceRegistry.getInstance().initialize(this, false, 0);
        super.onCreate();
    }

    public void onEvent(SettingsChangedNotification evt) {
    }
}
