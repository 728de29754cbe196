/*
 * Projects a WGS-84 longitude and latitude onto a national plane grid. Each public method builds a
 * Proj4 parameter string for its datum and zone. transform then creates the target system and a
 * WGS-84-to-target transform on every call, runs it, and turns a NaN result or a library exception
 * into null. GPS22000Transform relies on get2000Instance having stored its meridian first, in
 * static state shared by all callers.
 */
package com.mirezo.freemeso.util;

import com.mirezo.freemeso.bean.Point;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * WGS-84 longitude and latitude to Gauss-Krüger plane coordinates (transverse Mercator, k=1) of
 * Beijing 1954, Xi'an 1980 and CGCS2000, through Proj4J. The parameters are those of the EPSG
 * zone systems. A point that cannot be projected gives null.
 */
public class Proj4Transform {

    private static final CRSFactory CRS_FACTORY = new CRSFactory();
    private static final CoordinateReferenceSystem WGS84 =
            CRS_FACTORY.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs");
    /**
     * This string ends with the meridian key, so each method appends the meridian and then its own
     * false easting and ellipsoid.
     */
    private static final String TMERC = "+proj=tmerc +lat_0=0 +k=1 +y_0=0 +units=m +no_defs +lon_0=";

    /**
     * Central meridian of the next GPS22000Transform call.
     */
    private static int centralMeridian2000;

    /**
     * Beijing 1954 (Krassowsky ellipsoid) on the given central meridian, false easting 500 km.
     */
    public static Point GPS2Bj54Transform(boolean is3Deg, int centralMeridian, double lon, double lat) {
        // towgs84 gives the three-parameter shift in metres between Beijing 1954 and WGS-84.
        return transform(TMERC + centralMeridian
                + " +x_0=500000 +ellps=krass +towgs84=15.8,-154.4,-82.3,0,0,0,0", lon, lat);
    }

    /**
     * Xi'an 1980 (IAG-75 ellipsoid) in the given 3° or 6° zone. The zone number goes in front of
     * the false easting, e.g. zone 39 gives 39500000 m.
     */
    public static Point GPS2XA80Transform(boolean is3Deg, int zoneNumber, double lon, double lat) {
        // 3° zones are centred on 3n degrees and 6° zones on 6n - 3 degrees, so both zone 39 of a
        // 3° grid and zone 20 of a 6° grid are centred on 117°.
        int centralMeridian = is3Deg ? 3 * zoneNumber : 6 * zoneNumber - 3;
        // The zone number is joined to the text 500000, not added to it, so zone 39 gives
        // +x_0=39500000.
        return transform(TMERC + centralMeridian + " +x_0=" + zoneNumber
                + "500000 +a=6378140 +b=6356755.288157528", lon, lat);
    }

    /**
     * Sets the central meridian that GPS22000Transform uses.
     */
    public static void get2000Instance(int centralMeridian) {
        centralMeridian2000 = centralMeridian;
    }

    /**
     * CGCS2000 (GRS80 ellipsoid) on the meridian set by get2000Instance, false easting 500 km.
     */
    public static Point GPS22000Transform(double lon, double lat) {
        return transform(TMERC + centralMeridian2000 + " +x_0=500000 +ellps=GRS80", lon, lat);
    }

    private static Point transform(String params, double lon, double lat) {
        try {
            CoordinateReferenceSystem target = CRS_FACTORY.createFromParameters(null, params);
            ProjCoordinate out = new ProjCoordinate();
            new CoordinateTransformFactory().createTransform(WGS84, target)
                    .transform(new ProjCoordinate(lon, lat), out);
            // In the result, x is the easting and y the northing, both in metres.
            return Double.isNaN(out.x) || Double.isNaN(out.y) ? null : new Point(out.x, out.y);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
