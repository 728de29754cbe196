/*
 * Filters GPS fixes by speed. Each call compares the new fix with the caller's last accepted
 * position, and also with the one fix held back by the previous call, using AMap's line distance
 * in metres.
 */
package com.mirezo.freemeso.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Drops location fixes that jump farther from the last accepted point than one scan interval at
 * top speed allows. A jump is taken as real once the next fix lands within reach of it.
 */
public class NoiseFilterUtil {

    /**
     * The top speed in metres per second (180 km/h).
     */
    private static final double MAX_SPEED = 50;
    /**
     * The last fix dropped as a jump, which the next fix may confirm.
     */
    private static LatLng pending;

    /**
     * @param last       the last accepted position
     * @param current    the new fix
     * @param scanSpanMs the time between two fixes
     * @return the fix's position, or null when it is noise
     */
    public static synchronized LatLng filterNoise(LatLng last, AMapLocation current, int scanSpanMs) {
        LatLng position = new LatLng(current.getLatitude(), current.getLongitude());
        // Example: a scan span of 2000 ms gives a reach of 100 m.
        double reach = MAX_SPEED * scanSpanMs / 1000.0;
        LatLng confirmed = pending;
        // The held-back fix is cleared on every call, so it can confirm only the very next fix.
        pending = null;
        if (distance(last, position) <= reach || (confirmed != null && distance(confirmed, position) <= reach)) {
            return position;
        }
        // A fix 300 m away is held here and dropped; if the next fix lies within reach of it, that
        // next fix is accepted, even though it is still far from last.
        pending = position;
        return null;
    }

    private static float distance(LatLng a, LatLng b) {
        return AMapUtils.calculateLineDistance(new com.amap.api.maps.model.LatLng(a.getLatitude(), a.getLongitude()),
                new com.amap.api.maps.model.LatLng(b.getLatitude(), b.getLongitude()));
    }
}
