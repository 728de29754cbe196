/*
 * Stand-in for the Mapbox offline plugin of the SDK 6 era (not served): the final class that
 * $AutoValue_OfflineDownloadOptions's builder makes.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

final class AutoValue_OfflineDownloadOptions extends $AutoValue_OfflineDownloadOptions {

    AutoValue_OfflineDownloadOptions(OfflineTilePyramidRegionDefinition definition, NotificationOptions notificationOptions,
                                     String regionName, byte[] metadata, int progress, Long uuid) {
        super(definition, notificationOptions, regionName, metadata, progress, uuid);
    }
}
