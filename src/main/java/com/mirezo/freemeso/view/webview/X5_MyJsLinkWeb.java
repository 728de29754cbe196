/*
 * Declares only a generic callback type for handing results from page scripts to native code.
 */
package com.mirezo.freemeso.view.webview;

/**
 * Describe: js调用本地的方法
 */
public class X5_MyJsLinkWeb {
    public static final String TAG = "MyJsLinkWeb";

    public interface JsLinkCallBack<T> {
        void onJsLinkCallBack(T resultData);
    }

}
