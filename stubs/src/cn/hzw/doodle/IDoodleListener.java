/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): IDoodleListener.
 * onSaved gets the image with every item drawn on it.
 */
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {

    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    void onReady(IDoodle doodle);
}
