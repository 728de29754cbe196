/*
 * Keeps a line's vertices in a final list that getPoints returns directly, never null, so callers
 * append to it in place.
 */
package com.mirezo.freemeso.util.kml;

import java.util.ArrayList;
import java.util.List;

/**
 * A LineString or gx:Track placemark; its vertices are added to getPoints() in order.
 */
public class KmlLineData extends KmlData {
    private final List<Coordinate> points = new ArrayList<>();

    public List<Coordinate> getPoints() {
        return points;
    }
}
