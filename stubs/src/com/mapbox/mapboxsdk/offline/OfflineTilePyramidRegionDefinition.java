/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer and tile downloads, not usable here):
 * OfflineTilePyramidRegionDefinition, the area, zoom range and style of an offline region.
 */
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition {

    final LatLngBounds bounds;
    final double minZoom;
    final double maxZoom;

    /**
     * The style URL and pixel ratio are dropped, while the SDK keeps them with getters.
     */
    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom, float pixelRatio) {
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    /**
     * The number of 512-pixel Web-Mercator tiles that cover the area at every zoom of the range.
     */
    long tileCount() {
        long count = 0;
        for (int z = (int) Math.floor(minZoom); z <= (int) Math.ceil(maxZoom); z++) {
            count += (long) (tile(bounds.lonEast, z, true) - tile(bounds.lonWest, z, true) + 1)
                    * (tile(bounds.latSouth, z, false) - tile(bounds.latNorth, z, false) + 1);
        }
        return count;
    }

    private static int tile(double degrees, int zoom, boolean lon) {
        int n = 1 << zoom;
        double t = lon ? (degrees + 180) / 360
                : (1 - Math.log(Math.tan(Math.toRadians(degrees)) + 1 / Math.cos(Math.toRadians(degrees))) / Math.PI) / 2;
        return Math.max(0, Math.min(n - 1, (int) Math.floor(t * n)));
    }
}
