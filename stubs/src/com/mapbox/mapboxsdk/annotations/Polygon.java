/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): Polygon, an area through
 * points with fill and stroke colours. Its PolygonOptions sets the values.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends Annotation {

    final List<LatLng> points = new ArrayList<>();
    int fillColor = Color.BLACK;
    int strokeColor = Color.BLACK;

    Polygon() {
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
