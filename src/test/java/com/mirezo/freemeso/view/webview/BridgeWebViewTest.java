/*
 * Tests the bridge between a WebView and its page script under Robolectric, driving both sides
 * without a real page. fromPage plays the page: it calls send on the object registered as the
 * "AndroidBridge" JavaScript interface. lastToPage reads what the view handed back, taken from the
 * last script it evaluated. pageLoaded fires onPageFinished on the view's own client, and the
 * native-call test shows that calls made before that are held until it runs. Each test instance
 * builds a fresh view and shadow, so no bridge state carries between tests.
 */
package com.mirezo.freemeso.view.webview;

import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    private final BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication());
    private final ShadowWebView shadow = shadowOf(webView);

    /** What the page script does: post a message through the JavaScript interface. */
    private void fromPage(String json) throws Exception {
        Object pageSide = shadow.getJavascriptInterface("AndroidBridge");
        Method send = pageSide.getClass().getMethod("send", String.class);
        // The interface object's class need not be public, so the method is made accessible before
        // invoke; without it reflection can throw IllegalAccessException.
        send.setAccessible(true);
        send.invoke(pageSide, json);
        // Runs whatever the bridge posted to the main looper, so a handler's reply has been
        // evaluated before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    /** The message that the last script handed to the page. */
    private JSONObject lastToPage() {
        String js = shadow.getLastEvaluatedJavascript();
        // The evaluated script is one call whose only argument is a JSON string literal, so the
        // text between the first '(' and the last ')' is that literal. It is parsed once as a
        // String to unescape it, then again as the message object.
        String arg = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        return JSON.parseObject(JSON.parseObject(arg, String.class));
    }

    private void pageLoaded() {
        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(webView, "http://127.0.0.1/index.html");
    }

    @Test
    public void pageMessageReachesItsHandlerAndTheReplyReachesThePage() throws Exception {
        pageLoaded();
        // A one-element array lets the anonymous handler hand its data out, since captured locals
        // must be effectively final.
        final String[] got = new String[1];
        webView.registerHandler("regiterHanderH5ToApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                got[0] = data;
                function.onCallBack("ok");
            }
        });
        // The data field is itself JSON text; the handler gets it as the string {"a":1}, not as a
        // parsed object.
        fromPage("{\"handlerName\":\"regiterHanderH5ToApp\",\"data\":\"{\\\"a\\\":1}\",\"callbackId\":\"cb_1\"}");
        assertEquals("{\"a\":1}", got[0]);
        JSONObject reply = lastToPage();
        assertEquals("cb_1", reply.getString("responseId"));
        assertEquals("ok", reply.getString("responseData"));
    }

    @Test
    public void nativeCallsWaitForThePageAndGetItsReply() throws Exception {
        final String[] reply = new String[1];
        webView.callHandler("regiterHanderAppToH5", "{\"function\":\"sendUserPhone\"}", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                reply[0] = data;
            }
        });
        // Nothing is evaluated before the page finishes loading, so the call is queued rather than
        // lost.
        assertNull(shadow.getLastEvaluatedJavascript());
        pageLoaded();
        JSONObject call = lastToPage();
        assertEquals("regiterHanderAppToH5", call.getString("handlerName"));
        assertTrue(call.getString("data").contains("sendUserPhone"));

        // The page answers with the call's own callbackId as responseId, which routes "done" back
        // to the CallBackFunction given to callHandler.
        fromPage("{\"responseId\":\"" + call.getString("callbackId") + "\",\"responseData\":\"done\"}");
        assertEquals("done", reply[0]);
    }

    @Test
    public void messageWithoutHandlerNameGoesToTheDefaultHandler() throws Exception {
        pageLoaded();
        // With no handlerName the message goes to the default handler, whose fixed reply text is
        // checked below.
        fromPage("{\"data\":\"hi\",\"callbackId\":\"cb_9\"}");
        assertEquals("DefaultHandler response data", lastToPage().getString("responseData"));
    }
}
