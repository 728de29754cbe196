/*
 * Stand-in for the Mapbox offline plugin of the SDK 6 era (not served; the served v9 plugin has
 * another shape): NotificationOptions, the parent of the generated $AutoValue_NotificationOptions in
 * src/main/java. Only the accessors and the Builder that file overrides.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

public abstract class NotificationOptions {

    public abstract int smallIconRes();

    abstract String returnActivity();

    public abstract String contentTitle();

    public abstract String contentText();

    public abstract static class Builder {

        public abstract Builder smallIconRes(int smallIconRes);

        public abstract Builder returnActivity(String returnActivity);

        public abstract Builder contentTitle(String contentTitle);

        public abstract Builder contentText(String contentText);

        public abstract NotificationOptions build();
    }
}
