/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): Projection between screen
 * pixels of the MapView and LatLng for the current camera: Web Mercator, a world of 512 * 2^zoom
 * pixels, the camera target at the centre of the view, no bearing or tilt.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    private static final double MAX_LATITUDE = 85.051128779806589;

    private final MapboxMap mapboxMap;
    private final View view;

    Projection(MapboxMap mapboxMap, View view) {
        this.mapboxMap = mapboxMap;
        this.view = view;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        double dx = (x(latLng.getLongitude()) - x(camera.target.getLongitude())) * worldSize;
        double dy = (y(latLng.getLatitude()) - y(camera.target.getLatitude())) * worldSize;
        return new PointF((float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        double x = x(camera.target.getLongitude()) + (point.x - view.getWidth() / 2.0) / worldSize;
        double y = y(camera.target.getLatitude()) + (point.y - view.getHeight() / 2.0) / worldSize;
        double longitude = x * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, longitude);
    }

    private static double worldSize(double zoom) {
        return 512 * Math.pow(2, zoom);
    }

    /** Longitude to the world's x, 0 at -180 to 1 at 180. */
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to the world's y, 0 at the north edge to 1 at the south edge. */
    private static double y(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }
}
