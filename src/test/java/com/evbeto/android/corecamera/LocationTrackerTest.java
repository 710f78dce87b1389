/*
 * Checks that LocationTracker in provider mode 2 picks GPS when only GPS is enabled and starts
 * requesting updates. It also checks that a simulated fix reaches both lastLocation and the state
 * listener. Robolectric shadows set the permission and provider state first, because
 * selectProvider chooses from that state.
 */
package com.evbeto.android.corecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    @Test
    public void gpsFixReachesTheTrackerAndItsListener() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Network is off, so mode 2 has only GPS to choose.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // As BaseCamera.updateGeotagging sets it up for geotagging mode 2 (GPS, else network)
        LocationTracker tracker = new LocationTracker(app);
        final StringBuilder states = new StringBuilder();
        // Each state is appended as a digit, so the string keeps the order in which states
        // arrived.
        tracker.listener = new LocationTracker.LocationStateListener() {
            public void onStateChanged(int state) { states.append(state); }
        };
        tracker.providerMode = 2;
        tracker.selectProvider();
        assertEquals(LocationManager.GPS_PROVIDER, tracker.providerName);
        assertTrue(tracker.requesting);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        shadowOf(manager).simulateLocation(fix);
        // The simulated fix is delivered through the main looper, so the looper is idled before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("102", states.toString());
        assertEquals(48.1, tracker.lastLocation.getLatitude(), 1e-9);
    }
}
