/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DoodleTouchDetector
 * passes the board's touches to its gesture listener.
 */
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;

public class DoodleTouchDetector {

    private final DoodleOnTouchGestureListener listener;

    /**
     * This stub ignores context, whereas the library's detector uses it to recognise scroll and
     * scale gestures.
     */
    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return listener.onTouchEvent(event);
    }
}
