/*
 * Works out the area of an offline download from a list of map points.
 */
package com.mirezo.freemeso.util.offlinemap;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * The area of an offline map download.
 */
public class DownLoadMap {

    /**
     * The smallest box holding all the points.
     */
    public Bounds getBounds(List<LatLng> points) {
        // The extremes start inverted so the first point sets all four; an empty list returns this
        // inverted box unchanged.
        double west = 180, south = 90, east = -180, north = -90;
        for (LatLng p : points) {
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
            south = Math.min(south, p.getLatitude());
            north = Math.max(north, p.getLatitude());
        }
        return new Bounds(west, south, east, north);
    }
}
