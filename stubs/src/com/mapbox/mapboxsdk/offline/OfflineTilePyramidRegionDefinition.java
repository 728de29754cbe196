/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer and tile downloads, not usable here):
 * OfflineTilePyramidRegionDefinition, used only as a type by the offline plugin's option classes.
 */
package com.mapbox.mapboxsdk.offline;

public class OfflineTilePyramidRegionDefinition {
}
