/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DoodleColor, a plain
 * ARGB colour of the pen or of an item.
 */
package cn.hzw.doodle;

public class DoodleColor {

    private final int color;

    /**
     * The library's DoodleColor can also be built from a bitmap.
     */
    public DoodleColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public DoodleColor copy() {
        return new DoodleColor(color);
    }
}
