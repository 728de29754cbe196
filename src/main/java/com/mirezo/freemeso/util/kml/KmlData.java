/*
 * Adds the placemark's name and description lines to the style fields inherited from KmlStyle, so
 * one object carries both; name and description stay null until set.
 */
package com.mirezo.freemeso.util.kml;

import java.util.List;

/**
 * A placemark read by ReadML: a KmlPointData or a KmlLineData, with the style it resolved to.
 */
public abstract class KmlData extends KmlStyle {
    private String name;
    private List<String> description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDescription() {
        return description;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }
}
