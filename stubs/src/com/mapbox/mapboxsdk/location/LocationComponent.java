/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): LocationComponent, the
 * location puck. It draws nothing, reads no location service and keeps no location.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;

public final class LocationComponent {

    public void activateLocationComponent(Context context) {
    }

    public void setLocationComponentEnabled(boolean enabled) {
    }

    public void setRenderMode(int renderMode) {
    }

    public void applyStyle(LocationComponentOptions options) {
    }

    public void forceLocationUpdate(Location location) {
    }
}
