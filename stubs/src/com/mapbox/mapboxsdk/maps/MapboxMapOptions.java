/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): MapboxMapOptions, the
 * options a MapView can be made with. It holds none.
 */
package com.mapbox.mapboxsdk.maps;

public class MapboxMapOptions {
}
