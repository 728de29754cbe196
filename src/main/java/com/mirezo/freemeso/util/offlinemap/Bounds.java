/*
 * An immutable box of four degree values, always in the order west, south, east, north, both in
 * the constructor and in toString.
 */
package com.mirezo.freemeso.util.offlinemap;

/**
 * A longitude/latitude box in degrees.
 */
public class Bounds {
    public final double west;
    public final double south;
    public final double east;
    public final double north;

    public Bounds(double west, double south, double east, double north) {
        this.west = west;
        this.south = south;
        this.east = east;
        this.north = north;
    }

    /**
     * "minLon,minLat,maxLon,maxLat", the form stored with an offline map.
     */
    @Override
    public String toString() {
        // Each value uses Double's own text form, so 116 prints as 116.0 and very small values
        // print in exponent form.
        return west + "," + south + "," + east + "," + north;
    }
}
