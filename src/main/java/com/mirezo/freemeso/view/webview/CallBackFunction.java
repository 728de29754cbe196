/*
 * Receives the reply string that a bridge handler passes back.
 */
package com.mirezo.freemeso.view.webview;

public interface CallBackFunction {
    void onCallBack(String data);
}
