/*
 * Stand-in for LogUtil of the "Androids" helper library (cn.forward.androids), which no registry
 * here serves: the called members, written to android.util.Log.
 */
package cn.forward.androids.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
