package com.selteza.mparivahan.utility;

import android.content.Context;
import android.location.Location;

/**
 * One position fix for a caller that holds the location permission: requestLocation hands the
 * next fix of the GPS or network provider to the listener once, then stops listening.
 */
public class LocationCallbacks {

    public static void requestLocation(Context context, final LocationListener listener) {
        final StartupHelper helper = new StartupHelper(context);
        helper.requestLocation(new StartupHelper.LocationUpdateCallback() {
            @Override
            public void onLocationChanged(Location location) {
                helper.locationClient.stop();
                listener.onLocationResult(new LocationResult(location.getLatitude(), location.getLongitude()));
            }
        });
    }

    public interface LocationListener {
        void onLocationResult(LocationResult locationResult);
    }

    public static class LocationResult {
        public final double latitude;
        public final double longitude;

        LocationResult(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
