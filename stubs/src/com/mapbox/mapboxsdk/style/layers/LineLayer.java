/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): LineLayer, a layer that
 * would draw the lines of a source. Its colour and width read back what was set.
 */
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {

    public LineLayer(String layerId, String sourceId) {
        // sourceId is dropped here, while the SDK keeps it for getSourceId.
        super(layerId);
    }

    public PropertyValue<String> getLineColor() {
        return getProperty("line-color");
    }

    public PropertyValue<Float> getLineWidth() {
        return getProperty("line-width");
    }
}
