/*
 * Stand-in for the AMap (Gaode) 3D map SDK (not served; its map needs native code): AMapUtils
 * computes, on a sphere of the Earth's mean radius, the great-circle distance between two points
 * (haversine) and the area of a polygon (spherical excess of its edges).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class AMapUtils {

    private static final double EARTH_RADIUS = 6371008.8;

    /** Metres between a and b. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** Square metres inside the polygon through the points (closed from the last back to the first). */
    public static float calculateArea(List<LatLng> points) {
        if (points == null || points.size() < 3) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < points.size(); i++) {
            LatLng p1 = points.get(i);
            LatLng p2 = points.get((i + 1) % points.size());
            double dLon = Math.toRadians(p2.longitude - p1.longitude);
            if (dLon > Math.PI) {
                dLon -= 2 * Math.PI;
            } else if (dLon < -Math.PI) {
                dLon += 2 * Math.PI;
            }
            sum += dLon * (2 + Math.sin(Math.toRadians(p1.latitude)) + Math.sin(Math.toRadians(p2.latitude)));
        }
        return (float) Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2);
    }
}
