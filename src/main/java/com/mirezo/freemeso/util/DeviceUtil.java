/*
 * Screen measurements taken from the application's display metrics, which are read fresh on every
 * call.
 */
package com.mirezo.freemeso.util;

import android.util.DisplayMetrics;

import com.mirezo.freemeso.ApplicationEx;

public class DeviceUtil {

    private static DisplayMetrics metrics() {
        return ApplicationEx.instance.getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 12 dp at density 2.625 is 31.5
        // and becomes 32.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
