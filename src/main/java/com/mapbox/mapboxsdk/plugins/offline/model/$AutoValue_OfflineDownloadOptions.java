/*
 * Immutable value describing one offline region download: the tile-pyramid region definition, its
 * notification settings, an optional region name, a metadata byte array, an int progress and a
 * Long id. Every field except regionName is required: the constructor and builder setters throw on
 * null, and build() lists each required property that was never set. toBuilder() seeds a new
 * Builder from an existing instance, so a changed copy, for example with a new progress, can be
 * built while the original stays as it was.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import java.util.Arrays;

abstract class $AutoValue_OfflineDownloadOptions extends OfflineDownloadOptions {
    private final OfflineTilePyramidRegionDefinition definition;
    private final NotificationOptions notificationOptions;
    private final String regionName;
    private final byte[] metadata;
    private final int progress;
    private final Long uuid;

    $AutoValue_OfflineDownloadOptions(final OfflineTilePyramidRegionDefinition definition, final NotificationOptions notificationOptions, final String regionName, final byte[] metadata, final int progress, final Long uuid) {
        if (definition == null) {
            throw new NullPointerException("Null definition");
        }
        this.definition = definition;
        if (notificationOptions == null) {
            throw new NullPointerException("Null notificationOptions");
        }
        this.notificationOptions = notificationOptions;
        // regionName is the one nullable field; equals, hashCode and toString each handle null for
        // it.
        this.regionName = regionName;
        if (metadata == null) {
            throw new NullPointerException("Null metadata");
        }
        // The array reference is stored as given; equality and hashing below use its contents, not
        // its identity.
        this.metadata = metadata;
        this.progress = progress;
        if (uuid == null) {
            throw new NullPointerException("Null uuid");
        }
        this.uuid = uuid;
    }

    @Override
    public OfflineTilePyramidRegionDefinition definition() {
        return this.definition;
    }

    @Override
    public NotificationOptions notificationOptions() {
        return this.notificationOptions;
    }

    @Override
    public String regionName() {
        return this.regionName;
    }

    @Override
    public byte[] metadata() {
        return this.metadata;
    }

    @Override
    public int progress() {
        return this.progress;
    }

    @Override
    public Long uuid() {
        return this.uuid;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the bytes, e.g. "[1, 2]", rather than the array's identity
        // string.
        return "OfflineDownloadOptions{definition=" + this.definition + ", notificationOptions=" + this.notificationOptions + ", regionName=" + this.regionName + ", metadata=" + Arrays.toString(this.metadata) + ", progress=" + this.progress + ", uuid=" + this.uuid + "}";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OfflineDownloadOptions) {
            final OfflineDownloadOptions that = (OfflineDownloadOptions)o;
            // metadata is compared by content with Arrays.equals, read straight from the field
            // when the other object is this class and through metadata() otherwise; regionName
            // uses a null-safe comparison, so two null names count as equal.
            return this.definition.equals(that.definition()) && this.notificationOptions.equals(that.notificationOptions()) && (this.regionName == null ? that.regionName() == null : this.regionName.equals(that.regionName())) && Arrays.equals(this.metadata, (o instanceof $AutoValue_OfflineDownloadOptions ? (($AutoValue_OfflineDownloadOptions)o).metadata : that.metadata())) && this.progress == that.progress() && this.uuid.equals(that.uuid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.definition.hashCode();
        h *= 1000003;
        h ^= this.notificationOptions.hashCode();
        h *= 1000003;
        // A null regionName adds 0, and metadata is hashed by content to match the content-based
        // equals, so equal instances give equal hashes.
        h ^= ((this.regionName == null) ? 0 : this.regionName.hashCode());
        h *= 1000003;
        h ^= Arrays.hashCode(this.metadata);
        h *= 1000003;
        h ^= this.progress;
        h *= 1000003;
        h ^= this.uuid.hashCode();
        return h;
    }

    @Override
    public OfflineDownloadOptions.Builder toBuilder() {
        // Copies every value, including a null regionName, into a new builder; later setter calls
        // on it leave this instance unchanged.
        return new $AutoValue_OfflineDownloadOptions.Builder(this);
    }

    static final class Builder extends OfflineDownloadOptions.Builder {
        private OfflineTilePyramidRegionDefinition definition;
        private NotificationOptions notificationOptions;
        private String regionName;
        private byte[] metadata;
        /**
         * Boxed so build() can tell an unset progress (null) from a progress of 0.
         */
        private Integer progress;
        private Long uuid;

        Builder() {
        }

        /**
         * Reads through the source's accessors, so any OfflineDownloadOptions can be copied;
         * progress is boxed here, so a copied builder always counts it as set.
         */
        private Builder(final OfflineDownloadOptions source) {
            this.definition = source.definition();
            this.notificationOptions = source.notificationOptions();
            this.regionName = source.regionName();
            this.metadata = source.metadata();
            this.progress = source.progress();
            this.uuid = source.uuid();
        }

        @Override
        public OfflineDownloadOptions.Builder definition(final OfflineTilePyramidRegionDefinition definition) {
            if (definition == null) {
                throw new NullPointerException("Null definition");
            }
            this.definition = definition;
            return this;
        }

        @Override
        public OfflineDownloadOptions.Builder notificationOptions(final NotificationOptions notificationOptions) {
            if (notificationOptions == null) {
                throw new NullPointerException("Null notificationOptions");
            }
            this.notificationOptions = notificationOptions;
            return this;
        }

        @Override
        public OfflineDownloadOptions.Builder regionName(final String regionName) {
            // No null check: regionName can be cleared to null, and build() does not require it.
            this.regionName = regionName;
            return this;
        }

        @Override
        public OfflineDownloadOptions.Builder metadata(final byte[] metadata) {
            if (metadata == null) {
                throw new NullPointerException("Null metadata");
            }
            this.metadata = metadata;
            return this;
        }

        @Override
        public OfflineDownloadOptions.Builder progress(final int progress) {
            this.progress = progress;
            return this;
        }

        @Override
        public OfflineDownloadOptions.Builder uuid(final Long uuid) {
            if (uuid == null) {
                throw new NullPointerException("Null uuid");
            }
            this.uuid = uuid;
            return this;
        }

        @Override
        public OfflineDownloadOptions build() {
            // Only the five required properties are checked; e.g. a new Builder given only
            // definition and metadata fails with "Missing required properties: notificationOptions
            // progress uuid".
            String missing = "";
            if (this.definition == null) {
                missing += " definition";
            }
            if (this.notificationOptions == null) {
                missing += " notificationOptions";
            }
            if (this.metadata == null) {
                missing += " metadata";
            }
            if (this.progress == null) {
                missing += " progress";
            }
            if (this.uuid == null) {
                missing += " uuid";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_OfflineDownloadOptions(this.definition, this.notificationOptions, this.regionName, this.metadata, this.progress, this.uuid);
        }
    }
}
