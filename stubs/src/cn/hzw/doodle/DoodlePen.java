/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DoodlePen. BRUSH draws
 * strokes; with TEXT and BITMAP a tap selects an item or asks the app to create one.
 */
package cn.hzw.doodle;

public enum DoodlePen {
    /**
     * The library's pen also has eraser, copy and mosaic.
     */
    BRUSH, TEXT, BITMAP
}
