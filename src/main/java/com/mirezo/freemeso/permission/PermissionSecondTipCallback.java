/*
 * Receives the user's choice from a second tip: confirm or cancel.
 */
package com.mirezo.freemeso.permission;

public interface PermissionSecondTipCallback {

	void onConfirm();

	void onCancel();

}
