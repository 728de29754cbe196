/*
 * Receives the user's choice from a permission dialog: confirm or cancel.
 */
package com.mirezo.freemeso.permission;

public interface PermissionPurposeTipCallback {

    void onConfirm();

    void onCancel();
}
