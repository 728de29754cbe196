/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): MarkerOptions, the values
 * of a marker to add; getMarker() makes the marker.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerOptions {

    private LatLng position;
    private Icon icon;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions setIcon(Icon icon) {
        return icon(icon);
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /**
     * A null position still makes a marker here, where Mapbox throws
     * InvalidMarkerPositionException.
     */
    public Marker getMarker() {
        return new Marker(position, icon, title, snippet);
    }
}
