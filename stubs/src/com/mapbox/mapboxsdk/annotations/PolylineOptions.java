/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): PolylineOptions builds one
 * Polyline; getPolyline() is that same object, the one MapboxMap.addPolyline adds and returns.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class PolylineOptions {

    private final Polyline polyline = new Polyline();

    public PolylineOptions add(LatLng point) {
        polyline.points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        polyline.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        polyline.width = width;
        return this;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
