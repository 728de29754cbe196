/*
 * Shows a permission dialog using the context's default dialog theme and reports the user's choice
 * to a PermissionSecondTipCallback. getTip returns a non-empty custom tip unchanged. Otherwise it
 * lists one label per recognised permission and appends a Settings path ending in the app name. A
 * null message suppresses the dialog entirely. Confirm maps to onConfirm, while cancel and the
 * back key both map to onCancel.
 */
package com.mirezo.freemeso.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.List;

import static android.Manifest.permission.*;

class DefaultSecondTipFactory implements PermissionSecondTipFactory {
    @Override
    public void show(Context context, final List<String> permissions, String customTip, final PermissionSecondTipCallback callback) {
        String tip = getTip(context, permissions, customTip);
        // Null only when the permission list is null or empty. Then the method returns without
        // showing anything or calling the callback.
        if (tip == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("申请权限")
                .setMessage(tip)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Handles only the back key's key-down, so each press cancels once.
                        // Returning true keeps the dialog's own back handling from running as
                        // well.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            dialog.dismiss();
                            callback.onCancel();
                            return true;
                        }
                        return false;
                    }
                })
                .create();
        // Outside taps are disabled so every way of closing the dialog goes through a callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the message text. Labels are appended per permission, so two permissions from one
     * group, such as READ_SMS and SEND_SMS, give the SMS line twice.
     */
    private static String getTip(Context context, List<String> permissions, String tip) {
        if (permissions == null || permissions.isEmpty()) {
            return null;
        }

        if (!TextUtils.isEmpty(tip)) {
            return tip;
        }

        String result = "";
        for (String permission : permissions) {
            // Unmatched permissions add no line. If nothing matches, result stays empty and no
            // path line is added.
            switch (permission) {
                case CAMERA:
                    result += "相机权限\n";
                    break;
                case READ_CONTACTS:
                case WRITE_CONTACTS:
                case GET_ACCOUNTS:
                    result += "通讯录权限\n";
                    break;
                case ACCESS_FINE_LOCATION:
                case ACCESS_COARSE_LOCATION:
                    result += "定位权限\n";
                    break;
                case RECORD_AUDIO:
                    result += "麦克风权限\n";
                    break;
                case READ_PHONE_STATE:
                case CALL_PHONE:
                case READ_PHONE_NUMBERS:
                case ANSWER_PHONE_CALLS:
                case ADD_VOICEMAIL:
                case USE_SIP:
                    result += "电话权限\n";
                    break;
                case READ_CALL_LOG:
                case WRITE_CALL_LOG:
                case PROCESS_OUTGOING_CALLS:
                    result += "通话记录权限\n";
                    break;
                case BODY_SENSORS:
                    result += "身体传感器权限\n";
                    break;
                case SEND_SMS:
                case RECEIVE_SMS:
                case READ_SMS:
                case RECEIVE_WAP_PUSH:
                case RECEIVE_MMS:
                    result += "短信权限\n";
                    break;
                case READ_EXTERNAL_STORAGE:
                case WRITE_EXTERNAL_STORAGE:
                    result += "存储权限\n";
                    break;
                case READ_CALENDAR:
                case WRITE_CALENDAR:
                    result += "日历权限\n";
                    break;
            }
        }


        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The app name comes from the application's label resource. Any failure is caught and
            // leaves appName empty rather than aborting the dialog.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path suffix is added only when at least one label line was produced.
        if (!TextUtils.isEmpty(result)) {
            result += "路径：设置>应用>权限>" + appName;
        }
        return result;
    }
}
