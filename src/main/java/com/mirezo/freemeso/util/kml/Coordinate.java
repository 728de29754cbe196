/*
 * An immutable position: all three fields are set once in the constructor and only read through
 * the getters.
 */
package com.mirezo.freemeso.util.kml;

/**
 * One KML position: x is the longitude, y the latitude, name the placemark's name.
 */
public class Coordinate {
    private final double x;
    private final double y;
    private final String name;

    public Coordinate(double x, double y, String name) {
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getName() {
        return name;
    }
}
