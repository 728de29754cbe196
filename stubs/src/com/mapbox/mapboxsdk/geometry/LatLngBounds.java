/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): LatLngBounds, the box
 * around the positions given to its Builder.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {

    public final double latNorth;
    public final double lonEast;
    public final double latSouth;
    public final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public static class Builder {
        private double north = -90, east = -180, south = 90, west = 180;

        public Builder include(LatLng latLng) {
            north = Math.max(north, latLng.getLatitude());
            south = Math.min(south, latLng.getLatitude());
            east = Math.max(east, latLng.getLongitude());
            west = Math.min(west, latLng.getLongitude());
            return this;
        }

        /**
         * Fewer than two points still build a box here, and none at all gives north -90 and south
         * 90. Mapbox throws InvalidLatLngBoundsException instead.
         */
        public LatLngBounds build() {
            return new LatLngBounds(north, east, south, west);
        }
    }
}
