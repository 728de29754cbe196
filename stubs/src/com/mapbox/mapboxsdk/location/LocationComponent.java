/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): LocationComponent, the
 * location puck. It draws nothing and reads no location service; it keeps the last location forced
 * on it, which getLastKnownLocation() returns.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;

public final class LocationComponent {

    private Location lastLocation;

    public void activateLocationComponent(Context context) {
    }

    public void setLocationComponentEnabled(boolean enabled) {
    }

    public void setRenderMode(int renderMode) {
    }

    public void applyStyle(LocationComponentOptions options) {
    }

    /** Keeps a copy: the caller may change its Location afterwards. */
    public void forceLocationUpdate(Location location) {
        lastLocation = location == null ? null : new Location(location);
    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }
}
