/*
 * Stand-in for the Zhuge analytics SDK (com.zhuge.analysis, an analytics service; not served):
 * events are written to the log and sent nowhere. ZhugeJS, the object handed to web pages, offers
 * them nothing.
 */
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ZhugeSDK {

    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String eventName) {
        Log.i("ZhugeSDK", eventName);
    }

    public void track(Context context, String eventName, HashMap<String, Object> properties) {
        Log.i("ZhugeSDK", eventName + " " + properties);
    }

    public static class ZhugeJS {
    }
}
