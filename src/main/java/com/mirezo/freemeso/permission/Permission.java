/*
 * Holds one answer from RxPermissions: the name, whether it was granted and whether the system
 * asks for a rationale.
 */
package com.mirezo.freemeso.permission;

/**
 * The result of a request: one permission, or several whose names are joined with ", ".
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /**
     * RxPermissions sets this only for denied permissions.
     */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
