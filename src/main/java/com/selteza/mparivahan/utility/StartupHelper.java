package com.selteza.mparivahan.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's position for the screens that need it, from the GPS and network providers. The
 * caller holds the location permission before asking, and stops locationClient when done.
 */
public class StartupHelper {
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private final LocationManager locationManager;
    /** Receives the updates of the last requestLocation; null before the first. */
    public LocationClient locationClient;

    public StartupHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** True when the GPS or the network provider is switched on. */
    public boolean isLocationAvailable() {
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Sends every new fix of the enabled providers to callback until locationClient is stopped;
     * a previous request is stopped first.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(LocationUpdateCallback callback) {
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(callback);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationClient, Looper.getMainLooper());
            }
        }
    }

    public interface LocationUpdateCallback {
        void onLocationChanged(Location location);
    }

    /** One request's listener. */
    public class LocationClient implements LocationListener {
        private final LocationUpdateCallback callback;

        LocationClient(LocationUpdateCallback callback) {
            this.callback = callback;
        }

        public void stop() {
            locationManager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationChanged(location);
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
}
