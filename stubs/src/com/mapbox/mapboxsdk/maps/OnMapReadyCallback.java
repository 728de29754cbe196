/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): OnMapReadyCallback.
 */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
