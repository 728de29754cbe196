/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): IDoodle, the drawing
 * board as the listeners see it.
 */
package cn.hzw.doodle.core;

import cn.hzw.doodle.DoodleColor;

public interface IDoodle {

    /** The pen's colour. */
    DoodleColor getColor();

    /** Redraws the board. */
    void refresh();
}
