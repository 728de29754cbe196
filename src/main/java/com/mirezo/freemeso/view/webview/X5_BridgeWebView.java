/*
 * Exposes BridgeWebView's three standard view constructors under another type name, so layouts and
 * code using that name get the unchanged bridge view.
 */
package com.mirezo.freemeso.view.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same bridge view under the name the X5 variants use; no X5 engine is involved.
 */
public class X5_BridgeWebView extends BridgeWebView {

    public X5_BridgeWebView(Context context) {
        super(context);
    }

    public X5_BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X5_BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
