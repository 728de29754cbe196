/*
 * Checks network availability against the application context by delegating to
 * Util.isNetworkAvailable.
 */
package com.mirezo.freemeso.util;

import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.threelib.share.Util;

public class NetUtil {

    /**
     * True when the app has a connected network.
     */
    public static boolean isNetworkAvailable() {
        return Util.isNetworkAvailable(ApplicationEx.instance);
    }
}
