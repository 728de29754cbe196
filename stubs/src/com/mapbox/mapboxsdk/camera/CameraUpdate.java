/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): CameraUpdate, a camera
 * change that MapboxMap.animateCamera applies.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
