/*
 * Small share helpers: network and blank-text checks, toasts, background image loading with a
 * main-thread callback, and thumbnail shrinking and PNG encoding. getLocalOrNetBitmap hands back a
 * Bitmap that zoomImage can reduce and bmpToByteArray can then turn into bytes.
 */
package com.mirezo.threelib.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Helpers of the share dialogs.
 */
public class Util {

    public interface OnBitmapOver {
        /**
         * The loaded image, or null when it could not be read.
         */
        void OnBitmapOver(Bitmap bitmap);
    }

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo yields null when no network is active, which counts as unavailable.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNull(String text) {
        // Whitespace-only text counts as null, so "  " returns true.
        return text == null || text.trim().length() == 0;
    }

    /**
     * Loads the image at a local path or an http(s) address off the main thread and hands it to
     * the callback on the main thread.
     */
    public static void getLocalOrNetBitmap(final String url, final OnBitmapOver callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // An existing file path takes precedence; anything else is opened as a URL, and a
                // failure there leaves bitmap null for the callback.
                if (new File(url).exists()) {
                    bitmap = BitmapFactory.decodeFile(url);
                } else {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final Bitmap result = bitmap;
                // The callback is always posted to the main looper, even when loading failed, so
                // UI code in it may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnBitmapOver(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Scales the image down, keeping its shape, to about 25 KB of pixels for a share thumbnail.
     */
    public static Bitmap zoomImage(Bitmap bitmap) {
        // Scale is the square root of target bytes over current bytes, since both sides shrink.
        // For a 400x400 ARGB_8888 image, rowBytes is 1600 and the size is 640000 bytes, so scale
        // is sqrt(25600/640000) = 0.2 and the result is 80x80.
        double scale = Math.sqrt(25 * 1024.0 / (bitmap.getRowBytes() * bitmap.getHeight()));
        // Math.max keeps each side at least 1 pixel when the scale rounds a dimension to zero.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // With recycle set the caller's bitmap is unusable afterwards; the bytes were already
        // written to out.
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
