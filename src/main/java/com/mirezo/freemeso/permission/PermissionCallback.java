/*
 * Receives a permission check's outcome as a granted or denied list.
 */
package com.mirezo.freemeso.permission;

import java.util.List;

public interface PermissionCallback {
    void onGrant(List<String> granted);
    /**
     * isAlways flags whether the denial should be treated as permanent.
     */
    void onDeny(List<String> denied, boolean isAlways);
}
