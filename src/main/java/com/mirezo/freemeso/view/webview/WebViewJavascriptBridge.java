/*
 * Native-to-page messaging: sends data, optionally with a callback for the page's reply.
 */
package com.mirezo.freemeso.view.webview;

/**
 * Describe: 本地调用js的方法
 */
public interface WebViewJavascriptBridge {
	
	public void send(String data);

	public void send(String data, CallBackFunction responseCallback);

}
