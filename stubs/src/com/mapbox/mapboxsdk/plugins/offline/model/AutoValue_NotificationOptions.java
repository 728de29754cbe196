/*
 * Stand-in for the Mapbox offline plugin of the SDK 6 era (not served): the final class that
 * $AutoValue_NotificationOptions's builder makes.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

final class AutoValue_NotificationOptions extends $AutoValue_NotificationOptions {

    AutoValue_NotificationOptions(int smallIconRes, String returnActivity, String contentTitle, String contentText) {
        super(smallIconRes, returnActivity, contentTitle, contentText);
    }
}
