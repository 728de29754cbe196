/*
 * Plain holder of style values that KmlData inherits. Nothing is parsed here, so color stays the
 * raw text and width stays 0 until set.
 */
package com.mirezo.freemeso.util.kml;

/**
 * A KML Style: its id, the raw LineStyle colour (aabbggrr), the line width and the icon href.
 */
public class KmlStyle {
    private String id;
    private String color;
    private int width;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
