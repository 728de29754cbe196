/*
 * Installs the JS bridge each time a page finishes loading, by forwarding WebViewClient's
 * page-finished event to the BridgeWebView it was built for.
 */
package com.mirezo.freemeso.view.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client of a BridgeWebView: when a page has loaded, the bridge is installed in it.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The base call runs first, so the bridge setup happens after the platform's own
        // page-finished handling.
        webView.onPageLoaded();
    }
}
