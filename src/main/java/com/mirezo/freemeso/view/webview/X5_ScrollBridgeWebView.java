/*
 * Gives the X5 bridge web view the same touch hook as ScrollBridgeWebView: a single listener sees
 * each touch event before normal dispatch. The setter and field use ScrollBridgeWebView's callback
 * type, so one listener implementation works for either view.
 */
package com.mirezo.freemeso.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * description：在X5WebView基础上做一些扩展
 */
public class X5_ScrollBridgeWebView extends X5_BridgeWebView {


    private ScrollBridgeWebView.OnScrollChangedCallback mOnScrollChangedListener;

    public X5_ScrollBridgeWebView(Context context) {
        super(context);
    }

    public X5_ScrollBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X5_ScrollBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedCallback(ScrollBridgeWebView.OnScrollChangedCallback listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is called before super and cannot stop dispatch.
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScroll(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Implementations of this nested interface can't be passed to setOnScrollChangedCallback,
     * which takes ScrollBridgeWebView.OnScrollChangedCallback.
     */
    public interface OnScrollChangedCallback {
        void onScroll(MotionEvent event);
    }

}
