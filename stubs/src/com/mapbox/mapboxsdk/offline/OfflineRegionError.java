/*
 * Stand-in for the Mapbox Maps SDK 6.x (native offline database, not usable here):
 * OfflineRegionError, the type of a download error (this stand-in's downloads do not fail).
 */
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {
}
