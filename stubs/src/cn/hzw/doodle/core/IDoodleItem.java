/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): IDoodleItem, something
 * drawn on the board, in the image's pixel coordinates.
 */
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {

    void draw(Canvas canvas);
}
