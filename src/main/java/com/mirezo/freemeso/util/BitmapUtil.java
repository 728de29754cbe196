/*
 * Builds map marker icons with a text label drawn under the image. returnBitMap picks the image:
 * either the marker's current icon, or one that load reads on the IO pool. creatView draws the
 * label beneath it, and the result is set on the marker on the UI thread.
 */
package com.mirezo.freemeso.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mirezo.freemeso.ApplicationEx;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Marker icons with their label written beneath.
 */
public class BitmapUtil {

    /**
     * Sets the marker's icon to an image with the label beneath. The image is the one at iconUrl
     * (an http(s) address, a path, or a path inside the app's files folder, where ReadML puts the
     * images of a KMZ), loaded off the main thread; without iconUrl, or when it cannot be read, it
     * is the marker's current icon.
     */
    public static void returnBitMap(final Marker marker, final String iconUrl, final String label) {
        // This is taken on the calling thread before any background work, so a failed load still
        // has an image to label; ApplicationEx.instance.bmp serves when the marker has no icon
        // yet.
        final Bitmap current = marker.getIcon() != null ? marker.getIcon().getBitmap() : ApplicationEx.instance.bmp;
        if (StringUtil.isNull(iconUrl)) {
            marker.setIcon(IconFactory.getInstance(ApplicationEx.instance).fromBitmap(creatView(current, label)));
            return;
        }
        ThreadPoolUtils.getInstance().executeIO(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = load(iconUrl);
                final Bitmap bitmap = creatView(icon != null ? icon : current, label);
                // The finished bitmap is posted back so that setIcon runs on the UI thread.
                ThreadPoolUtils.getInstance().executeWorkInUI(new Runnable() {
                    @Override
                    public void run() {
                        marker.setIcon(IconFactory.getInstance(ApplicationEx.instance).fromBitmap(bitmap));
                    }
                }, 0);
            }
        });
    }

    /**
     * The icon with the label centred beneath it; the icon alone when there is no label.
     */
    public static Bitmap creatView(Bitmap icon, String label) {
        if (StringUtil.isNull(label)) {
            return icon;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DeviceUtil.dp2px(12));
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics font = paint.getFontMetrics();
        // The bitmap is as wide as the wider of the icon and the text, and the icon is centred in
        // it.
        int width = (int) Math.ceil(Math.max(icon.getWidth(), paint.measureText(label)));
        int height = icon.getHeight() + (int) Math.ceil(font.descent - font.ascent);
        // Bitmap.createBitmap rejects a zero width or height, hence the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(icon, (width - icon.getWidth()) / 2f, 0, null);
        // The ascent is negative, so the baseline sits one ascent below the icon and the text's
        // top meets the icon's bottom; a 48 px icon with ascent -11 and descent 3 gives a 62 px
        // tall bitmap with its baseline at 59.
        canvas.drawText(label, width / 2f, icon.getHeight() - font.ascent, paint);
        return bitmap;
    }

    private static Bitmap load(String iconUrl) {
        if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
            // Any network or stream failure yields null, and returnBitMap then falls back to the
            // current icon.
            try (InputStream in = new URL(iconUrl).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        File file = new File(iconUrl);
        // A relative path is resolved against the app's files folder.
        if (!file.isAbsolute()) {
            file = new File(ApplicationEx.instance.getFilesDir(), iconUrl);
        }
        return BitmapFactory.decodeFile(file.getPath());
    }
}
