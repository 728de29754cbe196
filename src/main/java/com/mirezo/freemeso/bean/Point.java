/*
 * A plain mutable pair of public coordinates with no checks.
 */
package com.mirezo.freemeso.bean;

/**
 * A point of a plane projection: x is the easting, y the northing, both in metres.
 */
public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
