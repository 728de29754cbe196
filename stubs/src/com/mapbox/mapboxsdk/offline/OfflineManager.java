/*
 * Stand-in for the Mapbox Maps SDK 6.x (native offline database and tile server, not usable here):
 * OfflineManager creates offline regions; see OfflineRegion for what a download does.
 */
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OfflineManager {

    private static OfflineManager instance;

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    /**
     * Answers on the main looper, as the SDK does.
     */
    public void createOfflineRegion(final OfflineTilePyramidRegionDefinition definition, final byte[] metadata,
                                    final CreateOfflineRegionCallback callback) {
        // The metadata is not kept and onError is never called, while the SDK stores the metadata
        // with the region in its database.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCreate(new OfflineRegion(definition));
            }
        });
    }
}
