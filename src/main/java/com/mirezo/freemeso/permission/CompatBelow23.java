/*
 * Decides whether requested permissions are granted on devices below API level 23 and reports the
 * result to the builder's callback. It runs the PermissionUtil checks directly and shows no
 * request dialog. check() is the only entry point and picks a path from the builder's mode.
 * Combine mode makes exactly one callback for the whole list. Any other mode makes one callback
 * per permission, in list order.
 */
package com.mirezo.freemeso.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;

class CompatBelow23 {
    /**
     * Source of the permission list, the mode, the second-tip flag and the callback that every
     * check reads.
     */
    private PermissionRequester.Builder mBuilder;
    private SecondTip mSecondTip;
    private Context mContext;

    public CompatBelow23(Context mContext, PermissionRequester.Builder builder, SecondTip secondTip) {
        this.mContext = mContext;
        this.mBuilder = builder;
        this.mSecondTip = secondTip;
    }

    public void check() {
        // mode 0: check all permissions together
        if (mBuilder.getMode() == PermissionRequester.MODE_COMBINE) {
            checkCombine();
        } else {
            // Any mode other than MODE_COMBINE, including unrecognised values, takes the
            // per-permission path.
            checkEach();
        }
    }


    /**
     * Each permission is checked and reported on its own. A list of three permissions therefore
     * produces three onGrant/onDeny calls, each carrying a one-element list.
     */
    private void checkEach() {
        for (String permission : mBuilder.getPermissions()) {
            boolean isGrant;
            switch (permission) {
                case CAMERA:
                    isGrant = PermissionUtil.checkCameraBelow23();
                    break;
                case ACCESS_FINE_LOCATION:
                // Fine and coarse location use the same check, so both report the same outcome.
                case ACCESS_COARSE_LOCATION:
                    isGrant = PermissionUtil.checkLocationBelow23(mContext);
                    break;
                case RECORD_AUDIO:
                    isGrant = PermissionUtil.checkRecordAudioBelow23();
                    break;
                case READ_PHONE_STATE:
                    isGrant = PermissionUtil.checkReadPhoneStateBelow23(mContext);
                    break;
                // Permissions without a dedicated check fall back to the generic check that
                // combine mode uses, here called with a single permission.
                default:
                    isGrant = PermissionUtil.checkGrantCombine(mContext, permission);
                    break;
            }
            responseRequest(Arrays.asList(permission), isGrant);
        }
    }

    /**
     * Reports once for the whole list. If the generic check or any dedicated check fails, the full
     * list goes to onDeny; otherwise the full list goes to onGrant.
     */
    private void checkCombine() {
        // A new list, so the callback receives a different list object from the builder's own.
        List<String> permissions = new ArrayList<>(mBuilder.getPermissions());

        // The generic check runs over every permission first. The dedicated checks below run only
        // if it passes.
        if (!PermissionUtil.checkGrantCombine(mContext, mBuilder.getPermissions().toArray(new String[0]))) {
            responseRequest(permissions, false);
            return;
        }

        // Starts true because the switch leaves isGrant untouched for permissions without a
        // dedicated case, so they count as granted. It can only still be true at that point, since
        // any false returns at once.
        boolean isGrant = true;
        for (String permission : mBuilder.getPermissions()) {
            switch (permission) {
                case CAMERA:
                    isGrant = PermissionUtil.checkCameraBelow23();
                    break;
                case ACCESS_FINE_LOCATION:
                case ACCESS_COARSE_LOCATION:
                    isGrant = PermissionUtil.checkLocationBelow23(mContext);
                    break;
                case RECORD_AUDIO:
                    isGrant = PermissionUtil.checkRecordAudioBelow23();
                    break;
                case READ_PHONE_STATE:
                    isGrant = PermissionUtil.checkReadPhoneStateBelow23(mContext);
                    break;
            }
            // Stops at the first failing check, so later permissions are never checked.
            if (!isGrant) {
                responseRequest(permissions, false);
                return;
            }
        }
        responseRequest(permissions, true);
    }

    /**
     * Routes the result to onGrant or onDeny. Both deny branches pass isAlways as true, whatever
     * the second-tip flag says.
     */
    private void responseRequest(List<String> permissions, boolean allGrant) {
        if (allGrant) {
            mBuilder.getCallback().onGrant(permissions);
        } else {
            if (mBuilder.isSecondTipEnable()) {
                mBuilder.getCallback().onDeny(permissions, true);
            } else {
                mBuilder.getCallback().onDeny(permissions, true);
            }
        }
    }
}
