/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): IDoodleSelectableItem,
 * an item that a tap can select (text, sticker).
 */
package cn.hzw.doodle.core;

import cn.hzw.doodle.DoodleColor;

public interface IDoodleSelectableItem extends IDoodleItem {

    DoodleColor getColor();

    float getSize();

    /** Whether the point, in image pixels, lies on the item. */
    boolean contains(float x, float y);
}
