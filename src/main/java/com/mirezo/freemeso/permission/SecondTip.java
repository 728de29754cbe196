/*
 * Shows a follow-up prompt after a permission was refused. showTip first rechecks the grant; if it
 * is still missing, the dialog from PermissionRequester's factory decides between opening settings
 * and reporting the denial.
 */
package com.mirezo.freemeso.permission;

import android.app.Fragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * After a denial: offers the app's permission settings through the second-tip factory.
 */
public class SecondTip {

    private final Context mContext;

    public SecondTip(FragmentActivity activity) {
        mContext = activity;
    }

    public SecondTip(Fragment fragment) {
        mContext = fragment.getActivity();
    }

    /**
     * Granted permissions go straight to onGrant. Otherwise the dialog opens the settings on
     * confirm, and cancelling reports the denial with isAlways.
     */
    public void showTip(final List<String> permissions, final PermissionCallback callback, final boolean isAlways, String tip) {
        // Rechecked because the user may already have granted the permission, e.g. in settings.
        if (PermissionUtil.checkGrantCombine(mContext, permissions.toArray(new String[0]))) {
            callback.onGrant(permissions);
            return;
        }
        PermissionRequester.getFactory().show(mContext, permissions, tip, new PermissionSecondTipCallback() {
            @Override
            public void onConfirm() {
                // Confirming only opens settings; the callback is not called on this path.
                PermissionUtil.gotoPermissionSetting(mContext);
            }

            @Override
            public void onCancel() {
                callback.onDeny(permissions, isAlways);
            }
        });
    }
}
