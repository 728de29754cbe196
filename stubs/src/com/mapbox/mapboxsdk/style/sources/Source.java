/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): Source, the data of a
 * style, known by id.
 */
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
