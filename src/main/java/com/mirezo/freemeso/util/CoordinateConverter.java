/*
 * Converts positions between WGS-84 and GCJ-02. offset computes the shift at a WGS-84 point from
 * two polynomials plus the sine terms, and WGS2GCjPoint adds that shift. GCj2WGSPoint subtracts it
 * repeatedly, because the shift is defined at the WGS-84 position that is still unknown.
 */
package com.mirezo.freemeso.util;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * WGS-84 to and from GCJ-02, the offset datum of maps published in China (Krasovsky ellipsoid
 * and the public offset polynomials). Outside China both are the identity.
 */
public class CoordinateConverter {

    /**
     * The semi-major axis in metres; EE is the first eccentricity squared.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static LatLng WGS2GCjPoint(LatLng wgs) {
        double[] d = offset(wgs.getLatitude(), wgs.getLongitude());
        return new LatLng(wgs.getLatitude() + d[0], wgs.getLongitude() + d[1]);
    }

    /**
     * The same conversion for a geojson point; longitude comes first.
     */
    public static Point WGS2GCjPoint(double lon, double lat) {
        LatLng gcj = WGS2GCjPoint(new LatLng(lat, lon));
        return Point.fromLngLat(gcj.getLongitude(), gcj.getLatitude());
    }

    /**
     * Inverts WGS2GCjPoint by iteration, to well under a millimetre.
     */
    public static LatLng GCj2WGSPoint(LatLng gcj) {
        double lat = gcj.getLatitude();
        double lon = gcj.getLongitude();
        // This is a fixed-point iteration: each pass subtracts the shift taken at the latest
        // estimate, and the shift changes little over a few hundred metres, so five passes settle
        // it.
        for (int i = 0; i < 5; i++) {
            double[] d = offset(lat, lon);
            lat = gcj.getLatitude() - d[0];
            lon = gcj.getLongitude() - d[1];
        }
        return new LatLng(lat, lon);
    }

    /**
     * {dLat, dLon} in degrees that GCJ-02 adds at this WGS-84 position.
     */
    private static double[] offset(double lat, double lon) {
        // A rough rectangle around China; points outside it get no shift, which makes both
        // conversions the identity there.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{0, 0};
        }
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + waves(x, y, 160.0, 320.0, 12.0, 30.0);
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + waves(x, x, 150.0, 300.0, 12.0, 30.0);
        double radLat = Math.toRadians(lat);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // The polynomial gives the shift as a distance along the ellipsoid. Dividing by the
        // meridian radius of curvature a(1-e²)/(1-e²sin²φ)^{3/2} gives radians, and the factor
        // 180/π turns them into degrees of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // For longitude the divisor is the prime-vertical radius a/√(1-e²sin²φ) times cos φ, which
        // is the radius of the parallel.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    /**
     * The sine terms of both polynomials; v is y for latitude and x for longitude.
     */
    private static double waves(double x, double v, double a, double b, double c, double d) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(v * Math.PI) + 40.0 * Math.sin(v / 3.0 * Math.PI)) * 2.0 / 3.0
                + (a * Math.sin(v / c * Math.PI) + b * Math.sin(v / d * Math.PI)) * 2.0 / 3.0;
    }
}
