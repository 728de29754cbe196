/*
 * Keeps at most one progress dialog, holding a plain ProgressBar with no title, in a static field.
 */
package com.mirezo.freemeso.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/** The one loading dialog of the app: show(activity, cancelable, cancelOnTouchOutside) and dismiss(). */
public class LodingProgressDialog {

    private static Dialog dialog;

    public static void show(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
        // Any dialog still showing is closed first, so a second show replaces the first; a
        // finishing activity then gets no dialog at all.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // the window of a closed activity is already gone
            }
        }
        // Cleared in every case, so the static field never keeps a dismissed dialog or its
        // activity.
        dialog = null;
    }
}
