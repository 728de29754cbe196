/*
 * Stand-in for the Mapbox Maps SDK 6.x (native renderer, not usable here): PropertyFactory makes the
 * line properties the app sets. Colours are held as "rgba(r, g, b, a)" strings, a from 0 to 1.
 */
package com.mapbox.mapboxsdk.style.layers;

import android.graphics.Color;

import java.util.Locale;

public class PropertyFactory {

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static PropertyValue<String> lineColor(int value) {
        String rgba = String.format(Locale.US, "rgba(%d, %d, %d, %s)", Color.red(value), Color.green(value),
                Color.blue(value), Color.alpha(value) / 255f);
        return new PropertyValue<>("line-color", rgba);
    }

    public static PropertyValue<String> linePattern(String value) {
        return new PropertyValue<>("line-pattern", value);
    }

    public static PropertyValue<Float[]> lineDasharray(Float[] value) {
        return new PropertyValue<>("line-dasharray", value);
    }
}
