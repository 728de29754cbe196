/*
 * Holds the single Coordinate of a point placemark, null until setPoint is called.
 */
package com.mirezo.freemeso.util.kml;

/**
 * A Point placemark.
 */
public class KmlPointData extends KmlData {
    private Coordinate point;

    public Coordinate getPoint() {
        return point;
    }

    public void setPoint(Coordinate point) {
        this.point = point;
    }
}
