/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): Layer, a style layer with
 * an id and its properties (kept by name, the last value set wins). Nothing is drawn.
 */
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    @SuppressWarnings("unchecked")
    <T> PropertyValue<T> getProperty(String name) {
        return (PropertyValue<T>) properties.get(name);
    }
}
