/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): GeoJsonSource keeps its
 * FeatureCollection (the real geojson library's type); getGeoJson() reads it back, as the native
 * source would hold it.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource extends Source {

    private FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    public void setGeoJson(FeatureCollection features) {
        this.features = features;
    }

    public FeatureCollection getGeoJson() {
        return features;
    }
}
