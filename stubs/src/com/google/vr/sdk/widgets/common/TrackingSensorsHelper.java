/*
 * Stand-in for the Google VR SDK panorama widget (native GVR and OpenGL; not served):
 * TrackingSensorsHelper's switch for touch tracking. The stand-in view tracks no sensors or touches,
 * so nothing reads it.
 */
package com.google.vr.sdk.widgets.common;

public class TrackingSensorsHelper {

    public static boolean enableTouchTracking;
}
