/*
 * Stand-in for the Mapbox offline plugin of the SDK 6 era (not served; the served v9 plugin has
 * another shape): OfflineDownloadOptions, the parent of the generated $AutoValue_OfflineDownloadOptions
 * in src/main/java. Only the accessors and the Builder that file overrides.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

public abstract class OfflineDownloadOptions {

    public abstract OfflineTilePyramidRegionDefinition definition();

    public abstract NotificationOptions notificationOptions();

    public abstract String regionName();

    public abstract byte[] metadata();

    public abstract int progress();

    public abstract Long uuid();

    public abstract Builder toBuilder();

    public abstract static class Builder {

        public abstract Builder definition(OfflineTilePyramidRegionDefinition definition);

        public abstract Builder notificationOptions(NotificationOptions notificationOptions);

        public abstract Builder regionName(String regionName);

        public abstract Builder metadata(byte[] metadata);

        public abstract Builder progress(int progress);

        public abstract Builder uuid(Long uuid);

        public abstract OfflineDownloadOptions build();
    }
}
