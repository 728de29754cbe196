/*
 * Base dialog taking a theme resource, plus a short-toast helper that shows on the dialog's own
 * context.
 */
package com.mirezo.threelib.share;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Parent of the share dialogs.
 */
public class BasegoldwindDialog extends Dialog {

    public BasegoldwindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
