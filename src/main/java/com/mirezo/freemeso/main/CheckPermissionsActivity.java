/*
 * Base activity that checks the results of a permission request.
 */
package com.mirezo.freemeso.main;

import android.content.pm.PackageManager;

import com.mirezo.freemeso.base.BaseActivity;

/**
 * Parent of the activities that request runtime permissions themselves.
 */
public class CheckPermissionsActivity extends BaseActivity {

    /**
     * Set by subclasses before they ask for a permission; nothing here reads it.
     */
    protected boolean isShowMissingPermissionDialog;

    /**
     * True when every result is granted (and there is at least one).
     */
    protected boolean verifyPermissions(int[] grantResults) {
        // Android passes empty results when a request is interrupted, so a null or empty array
        // counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // One denial is enough to fail: {GRANTED, DENIED} returns false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
