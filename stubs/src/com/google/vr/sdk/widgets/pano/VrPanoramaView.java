/*
 * Stand-in for the Google VR SDK panorama widget (native GVR and OpenGL; not served): VrPanoramaView
 * shows the loaded panorama as a flat image filling the view. It has no 3D rendering, sensors,
 * touch tracking or buttons, so those settings do nothing.
 */
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {

    private final ImageView imageView;

    public VrPanoramaView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setTouchTrackingEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    /**
     * The options are ignored and every image is shown flat, while the real view reads inputType
     * to tell a mono panorama from a stereo over-under one.
     */
    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        imageView.setImageBitmap(bitmap);
    }

    public void resumeRendering() {
    }

    public void pauseRendering() {
    }

    public void shutdown() {
        imageView.setImageDrawable(null);
    }

    public static class Options {

        /** One image of the whole sphere. */
        public static final int TYPE_MONO = 1;

        public int inputType = TYPE_MONO;
    }
}
