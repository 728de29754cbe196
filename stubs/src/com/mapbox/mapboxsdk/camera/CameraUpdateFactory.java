/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): CameraUpdateFactory.
 */
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }
}
