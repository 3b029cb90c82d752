package com.quaralia.halipratik.helpers;

/**
 * A position in degrees. Both values are 0 when no fix was found, which callers treat as "no
 * location".
 */
public class GeoLocationModel {
    private double lattitude;
    private double longitude;

    public GeoLocationModel(double lattitude, double longitude) {
        this.lattitude = lattitude;
        this.longitude = longitude;
    }

    public double getLattitude() {
        return lattitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
