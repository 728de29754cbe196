/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DoodleShape; the brush
 * draws free-hand strokes only.
 */
package cn.hzw.doodle;

public enum DoodleShape {
    /**
     * The library's DoodleShape also has line, arrow, circle and rectangle values.
     */
    HAND_WRITE
}
