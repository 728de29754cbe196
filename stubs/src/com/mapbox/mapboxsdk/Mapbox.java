/*
 * Stand-in for the Mapbox Maps SDK for Android 6.x (its renderer is native code that can't run here).
 * Mapbox: the SDK's entry point. It keeps one instance; there is no account, token check or network.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private Mapbox() {
    }

    /**
     * The context and the token are both dropped here, while Mapbox keeps them.
     */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox();
        }
        return instance;
    }
}
