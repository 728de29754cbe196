/*
 * Extends the bridge web view so that one listener sees every touch event before normal dispatch.
 * Despite the callback's name, it receives raw MotionEvents, not scroll offsets.
 */
package com.mirezo.freemeso.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollBridgeWebView extends BridgeWebView {

    private OnScrollChangedCallback mOnScrollChangedListener;

    public ScrollBridgeWebView(Context context) {
        super(context);
    }

    public ScrollBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null removes the listener; only one listener is held at a time.
     */
    public void setOnScrollChangedCallback(OnScrollChangedCallback listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener runs before super, so it sees every event, including ones the view later
        // consumes; it cannot consume events itself, since the return value comes only from super.
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScroll(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollChangedCallback {
        void onScroll(MotionEvent event);
    }
}
