/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): Annotation, the base of
 * markers, polylines and polygons. The map that holds it sets its id; remove() takes it off that map.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public abstract class Annotation {

    private long id = -1;
    private MapboxMap mapboxMap;

    public long getId() {
        return id;
    }

    /** Called by MapboxMap when the annotation is added (with its id) or removed (with null). */
    public void setMapboxMap(MapboxMap mapboxMap, long id) {
        this.mapboxMap = mapboxMap;
        this.id = id;
    }

    public void remove() {
        if (mapboxMap != null) {
            mapboxMap.removeAnnotation(this);
        }
    }
}
