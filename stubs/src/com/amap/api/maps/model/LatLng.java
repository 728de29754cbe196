/*
 * Stand-in for the AMap (Gaode) 3D map SDK (not served; its map needs native code): LatLng, a
 * position in degrees.
 */
package com.amap.api.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * The values are kept exactly as given, while AMap's LatLng clamps the latitude and wraps the
     * longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
