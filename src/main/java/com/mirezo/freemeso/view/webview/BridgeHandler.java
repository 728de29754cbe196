/*
 * Contract for code that handles one named message from the page and may reply.
 */
package com.mirezo.freemeso.view.webview;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
