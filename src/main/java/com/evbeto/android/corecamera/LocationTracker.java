package com.evbeto.android.corecamera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Tracks the device location.
 *
 */

public class LocationTracker implements LocationListener {

    /**
     * States sent by the tracker: 0 after an update request, 1 after a provider is selected and
     * old updates are removed, 2 when a new fix arrives.
     */
    public interface LocationStateListener {
        void onStateChanged(int state);
    }

    public LocationManager locationManager;


    public String providerName;
    public boolean requesting = false;
    public Location lastLocation;
    public long minTime;
    public float minDistance;
    /**
     * Starts as a no-op so the tracker can notify without null checks. Replace it by assigning the
     * field.
     */
    public LocationStateListener listener = new LocationStateListener() {
        @Override
        public void onStateChanged(int state) {
        }
    };

    public int providerMode;

    public LocationTracker(Context context) {
        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        /**
         * Parameters that control location lookup and update. Determines the minimum time and distance
         * between consecutive location updates.
         */
        minTime = 10 * 1000;
        // Updates arrive no more often than every 10 s (10 * 1000 ms), and only after at least 10
        // m of movement.
        minDistance = 10.0f;
        // Mode 0 matches no case in selectProvider, so no provider is chosen until providerMode
        // changes and selectProvider runs again.
        providerMode = 0;

        selectProvider();
        selectProvider();
    }

    public boolean hasLocation() {
        return (lastLocation != null);
    }

    /**
     * Does nothing without a provider. A failed request is only logged and leaves requesting
     * false, but the listener still gets state 0.
     */
    public void requestUpdates() {
        // Request location updates only if we have a provider
        if (providerName != null) {
            try {
                locationManager.requestLocationUpdates(providerName, minTime, minDistance, this);
                requesting = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also invoke the listener
            listener.onStateChanged(0);
        }
    }

    /**
     * Modes: 1 is GPS only, 2 is GPS with a network fallback, 3 is network only. A disabled
     * provider yields an empty name, which clears lastLocation and removes the earlier updates.
     */
    public void selectProvider() {
        // Checks whether there are working location providers, or not
        // If no providers are available, clear the last location and don't do anything else
        String provider = "";

        // Select the best provider
        if (locationManager != null) {
            switch (providerMode) {
                case 1:
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        provider = LocationManager.GPS_PROVIDER;
                    }
                    break;

                case 2:
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        provider = LocationManager.GPS_PROVIDER;
                    } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        provider = LocationManager.NETWORK_PROVIDER;
                    }
                    break;

                case 3:
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        provider = LocationManager.NETWORK_PROVIDER;
                    }
                    break;
            }
        }

        providerName = provider;
        if (providerName.length() > 0) {
            try {
                lastLocation = locationManager.getLastKnownLocation(providerName);
            } catch (Exception e) {
                e.printStackTrace();
                lastLocation = null;
            }
            // Earlier updates are removed before new ones are requested, so this listener is
            // registered only once. requesting is reset because requestUpdates sets it again only
            // on success.
            locationManager.removeUpdates(this);
            listener.onStateChanged(1);
            requesting = false;
            requestUpdates();
        } else {
            lastLocation = null;
            if (requesting) {
                locationManager.removeUpdates(this);
                requesting = false;
            }
        }
    }

    // LocationListener interface implementation
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        listener.onStateChanged(2);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
