package com.quaralia.halipratik.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device position without waiting: the newest last known fix of the GPS and network
 * providers. It does not request updates itself, so the fix is only as fresh as what the system
 * (or another listener in the app) last received.
 */
public class EasyLocationFetch {

    private LocationManager locationManager;

    /**
     * The Google API key is only needed to turn a position into an address, which no caller asks
     * for, so it is not used here.
     */
    public EasyLocationFetch(Context context, String googleApiKey) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Never returns null. Without a location permission, with both providers off or with no fix yet,
     * the model holds 0,0.
     */
    public GeoLocationModel getLocationData() {
        Location gps = lastKnown(LocationManager.GPS_PROVIDER);
        Location network = lastKnown(LocationManager.NETWORK_PROVIDER);

        Location best = gps;
        if (best == null || (network != null && network.getTime() > best.getTime())) {
            best = network;
        }

        if (best == null) {
            return new GeoLocationModel(0, 0);
        }
        return new GeoLocationModel(best.getLatitude(), best.getLongitude());
    }

    private Location lastKnown(String provider) {
        if (locationManager == null) {
            return null;
        }
        try {
            if (!locationManager.isProviderEnabled(provider)) {
                return null;
            }
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
