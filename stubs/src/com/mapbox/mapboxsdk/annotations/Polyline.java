/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): Polyline, a line through
 * points with a colour and a width. Its PolylineOptions sets the values.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Annotation {

    final List<LatLng> points = new ArrayList<>();
    int color = Color.BLACK;
    float width = 10;

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
