/*
 * Shows toasts with the application context, so callers need no activity; nothing is shown for a
 * null or empty message or while ApplicationEx.instance is unset.
 */
package com.mirezo.freemeso.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mirezo.freemeso.ApplicationEx;

public class ToastUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a short toast on the main thread, whichever thread calls it.
     */
    public static void showToast(final String msg) {
        if (StringUtil.isNull(msg) || ApplicationEx.instance == null) {
            return;
        }
        // Off the main thread the toast is built inside the posted runnable, because Toast must be
        // created on a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ApplicationEx.instance, msg, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationEx.instance, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
