/*
 * Describes one entry of the point type selector. All fields are final and there are no setters,
 * so an entry keeps its icons, label and number for its whole life.
 */
package com.mirezo.freemeso.bean;

/**
 * A point type of the type selector: its icon, the icon shown while selected, its label and its
 * type number.
 */
public class PointAttTypeBean {
    private final int icon;
    private final int selectIcon;
    private final String label;
    private final int pos;

    public PointAttTypeBean(int icon, int selectIcon, String label, int pos) {
        this.icon = icon;
        this.selectIcon = selectIcon;
        this.label = label;
        this.pos = pos;
    }

    public int getIcon() {
        return icon;
    }

    public int getSelectIcon() {
        return selectIcon;
    }

    public String getLabel() {
        return label;
    }

    public int getPos() {
        return pos;
    }
}
