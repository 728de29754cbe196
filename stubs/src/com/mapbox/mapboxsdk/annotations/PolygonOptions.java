/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): PolygonOptions builds one
 * Polygon; getPolygon() is that same object, the one MapboxMap.addPolygon adds and returns.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class PolygonOptions {

    private final Polygon polygon = new Polygon();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            polygon.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        polygon.fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        polygon.strokeColor = color;
        return this;
    }

    public Polygon getPolygon() {
        return polygon;
    }
}
