/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): LatLng, a geographic
 * position in degrees.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLng {

    private final double latitude;
    private final double longitude;

    /**
     * There is no range check here, while Mapbox's LatLng throws for a latitude outside -90 to 90.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** No altitude is kept: always 0. */
    public double getAltitude() {
        return 0;
    }

    @Override
    public String toString() {
        return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
