/*
 * Shows a second tip for permissions, reporting the choice through the callback.
 */
package com.mirezo.freemeso.permission;

import android.content.Context;

import java.util.List;

public interface PermissionSecondTipFactory {

	void show(Context context, List<String> permissions, String tips, PermissionSecondTipCallback callback);

}
