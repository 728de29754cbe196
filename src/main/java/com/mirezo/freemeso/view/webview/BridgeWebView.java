/*
 * callHandler turns native calls into JSON messages, and dispatch queues them until
 * BridgeWebViewClient reports the first page load through onPageLoaded, then evaluates them in the
 * page. Page messages enter through PageSide on a background thread and are posted to the main
 * thread. There handleMessageFromPage either completes a stored callback or runs a registered
 * handler with a reply function. Page-driven access to the handler and callback maps happens on
 * the main thread, so native callers should stay on it too.
 */
package com.mirezo.freemeso.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a two-way message bridge to its page. The page side is the asset
 * WebViewJavascriptBridge.js; it posts messages through the JavaScript interface "AndroidBridge",
 * and native messages reach it through WebViewJavascriptBridge._handleMessageFromNative.
 * A message is a JSON object with handlerName, data and callbackId, or, for a reply, responseId
 * and responseData.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    /**
     * Read by readAsset; its script must define the page object that dispatch calls.
     */
    static final String BRIDGE_ASSET = "WebViewJavascriptBridge.js";
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Native handlers by name; a later registration under the same name replaces the earlier one.
     */
    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    /**
     * Callbacks waiting for a page reply, keyed by callbackId; each is removed when its reply
     * arrives.
     */
    private final Map<String, CallBackFunction> mCallbacks = new HashMap<>();
    /**
     * Receives page messages that name no handler.
     */
    private BridgeHandler mDefaultHandler = new DefaultHandler();
    /**
     * Messages sent before the page has loaded; null once they have been delivered.
     */
    private List<String> mStartupMessages = new ArrayList<>();
    /**
     * Counter that, together with the current time, makes callback ids unique: the third call
     * gives JAVA_CB_3_ followed by the milliseconds.
     */
    private long mUniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        // JavaScript must be on for the injected script to run, and the interface name must match
        // the one the asset calls.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageSide(), "AndroidBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored rather than stored, so it cannot erase an existing
        // registration.
        if (handler != null) {
            mHandlers.put(handlerName, handler);
        }
    }

    public void unregisterHandler(String handlerName) {
        mHandlers.remove(handlerName);
    }

    /**
     * Calls the page handler handlerName; callBack, if any, receives its reply.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        message.put("data", data);
        // Only a call with a callback gets an id; without one the page has nothing to reply to.
        if (callBack != null) {
            String callbackId = "JAVA_CB_" + (++mUniqueId) + "_" + System.currentTimeMillis();
            mCallbacks.put(callbackId, callBack);
            message.put("callbackId", callbackId);
        }
        dispatch(message.toJSONString());
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        // send carries no handler name, only data and an optional callback.
        callHandler(null, data, responseCallback);
    }

    /**
     * Called by BridgeWebViewClient when a page has finished loading: installs the page side of
     * the bridge (it keeps an existing one) and delivers the messages that waited for the page.
     */
    void onPageLoaded() {
        // The script is evaluated on every page load, since each new page starts without it.
        String script = readAsset();
        if (script != null) {
            evaluateJavascript(script, null);
        }
        List<String> waiting = mStartupMessages;
        // The queue is set to null before the loop, so dispatch sends the waiting messages
        // straight to the page instead of queuing them again; after the first load, messages go
        // out at once, in order.
        mStartupMessages = null;
        if (waiting != null) {
            for (String message : waiting) {
                dispatch(message);
            }
        }
    }

    private void dispatch(String message) {
        if (mStartupMessages != null) {
            mStartupMessages.add(message);
            return;
        }
        // The JSON text is encoded again as a JSON string, so the page receives a quoted literal,
        // {"data":"x"} becoming "{\"data\":\"x\"}", which it parses itself.
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSON.toJSONString(message) + ");", null);
    }

    /**
     * A message from the page: a reply to a native call, or a call of a native handler.
     */
    void handleMessageFromPage(String json) {
        // Text that parses to nothing is dropped.
        JSONObject message = JSON.parseObject(json);
        if (message == null) {
            return;
        }
        String responseId = message.getString("responseId");
        if (responseId != null) {
            // remove makes each callback fire at most once, and a reply with an unknown id is
            // ignored.
            CallBackFunction callBack = mCallbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(message.getString("responseData"));
            }
            return;
        }
        final String callbackId = message.getString("callbackId");
        CallBackFunction respond = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // A page call without a callbackId expects no reply, so calling respond does
                // nothing.
                if (callbackId != null) {
                    JSONObject response = new JSONObject();
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                    dispatch(response.toJSONString());
                }
            }
        };
        String handlerName = message.getString("handlerName");
        // A message without a name goes to the default handler; a name with no registered handler
        // drops the message, and no reply is sent.
        BridgeHandler handler = handlerName == null ? mDefaultHandler : mHandlers.get(handlerName);
        if (handler != null) {
            handler.handler(message.getString("data"), respond);
        }
    }

    private String readAsset() {
        try (InputStream in = getContext().getAssets().open(BRIDGE_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1, copying only the bytes read each time.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, such as a missing asset, gives null, and onPageLoaded then skips the
            // injection.
            return null;
        }
    }

    /**
     * What the page calls; it arrives on a background thread and is handled on the main one.
     */
    private class PageSide {
        @JavascriptInterface
        public void send(final String json) {
            // Posting moves the message to the main thread, where the maps and evaluateJavascript
            // are used.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(json);
                }
            });
        }
    }
}
