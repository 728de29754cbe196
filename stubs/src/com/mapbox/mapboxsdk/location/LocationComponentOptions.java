/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): LocationComponentOptions,
 * the look of the location puck. Nothing is drawn, so the builder's values are not kept.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class LocationComponentOptions {

    private LocationComponentOptions() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder accuracyColor(int accuracyColor) {
            return this;
        }

        public Builder accuracyAlpha(float accuracyAlpha) {
            return this;
        }

        public Builder gpsDrawable(int gpsDrawable) {
            return this;
        }

        public Builder padding(int[] padding) {
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions();
        }
    }
}
