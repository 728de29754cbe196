/*
 * Shows permission prompts and reports the user's choice through a callback. Each implementation
 * decides what UI, if any, to show.
 */
package com.mirezo.freemeso.permission;

import android.content.Context;

import java.util.List;

public interface PermissionPurposeTipFactory {
    void show(Context context, List<String> permissions, String customTip, PermissionPurposeTipCallback callback);

    void showSecond(Context context, List<String> permissions, String customTip, PermissionPurposeTipCallback callback);

    /**
     * DefaultPurposeTipFactory confirms this prompt immediately and shows no UI.
     */
    void showPhoneCall(Context context, String number, String customTip, String customTitle, PermissionPurposeTipCallback callback);
}
