package com.mirezo.freemeso.main;

import android.content.pm.PackageManager;

import com.mirezo.freemeso.base.BaseActivity;

/**
 * Parent of the activities that request runtime permissions themselves.
 */
public class CheckPermissionsActivity extends BaseActivity {

    /**
     * Whether a screen explains a missing permission with a dialog; set by the screens themselves.
     */
    protected boolean isShowMissingPermissionDialog = true;

    /**
     * True when every result is granted (and there is at least one).
     */
    protected boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
