/*
 * Registers a native handler that page scripts call by name through the bridge web view, and
 * declares callback types for passing results back to native code.
 */
package com.mirezo.freemeso.view.webview;

/**
 * Describe: js调用本地的方法
 */
public class MyJsLinkWeb {
    public static final String TAG = "MyJsLinkWeb";

    /**
     * 返回列表
     * @param bridgeWebView
     */
    public void goListPage(BridgeWebView bridgeWebView,BridgeHandler bridgeHandler){
        // The page reaches the handler by the name "goListPage", so this string must match the
        // name the script calls.
        bridgeWebView.registerHandler("goListPage", bridgeHandler);

    }


    public interface JsLinkCallBack<T> {
        void onJsLinkCallBack(T resultData);
    }

    public interface JsCallBack {
        void onCallBack();
    }

}
