/*
 * Stand-in for the Mapbox Maps SDK 6.x (native offline database, not usable here):
 * OfflineRegionStatus, the progress of a region's download.
 */
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {

    /**
     * Unlike the SDK's status, these counts have no getters here.
     */
    private final long completedResourceCount;
    private final long requiredResourceCount;

    OfflineRegionStatus(long completedResourceCount, long requiredResourceCount) {
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
    }

    public boolean isComplete() {
        return completedResourceCount >= requiredResourceCount;
    }
}
