/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): RenderMode, how the
 * location puck is shown.
 */
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {

    public static final int GPS = 8;

    private RenderMode() {
    }
}
