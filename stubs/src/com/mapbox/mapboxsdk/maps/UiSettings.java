/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): UiSettings. The stand-in
 * shows no compass, logo or attribution and has no tilt or rotate gestures, so these do nothing.
 */
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setLogoEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setAttributionEnabled(boolean enabled) {
    }
}
