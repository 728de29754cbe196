/*
 * Stand-in for the Mapbox Maps SDK 6.x (native offline database and tile server, not usable here):
 * OfflineRegion. No tile is fetched: an active download counts the tiles of its definition and
 * reports them as done on the main looper, in one status change per zoom level.
 */
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private final OfflineTilePyramidRegionDefinition definition;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OfflineRegionObserver observer;
    private int state = STATE_INACTIVE;
    private long completed;

    OfflineRegion(OfflineTilePyramidRegionDefinition definition) {
        this.definition = definition;
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public void setDownloadState(int state) {
        this.state = state;
        if (state == STATE_ACTIVE) {
            handler.post(step);
        } else {
            handler.removeCallbacks(step);
        }
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            long required = definition.tileCount();
            // Without an observer this step stops and is not posted again, while the SDK's
            // download would go on.
            if (state != STATE_ACTIVE || observer == null) {
                return;
            }
            completed = Math.min(required, completed + Math.max(1, required / 4));
            observer.onStatusChanged(new OfflineRegionStatus(completed, required));
            if (completed < required && state == STATE_ACTIVE) {
                handler.post(this);
            }
        }
    };
}
