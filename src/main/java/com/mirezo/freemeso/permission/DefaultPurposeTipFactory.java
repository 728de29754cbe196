/*
 * Shows a modal dialog that tells the user which permissions the app needs, then passes the user's
 * choice to a PermissionPurposeTipCallback. show() builds the message through getTip: a non-empty
 * custom tip wins, otherwise there is one label line per recognised permission followed by a
 * Settings path ending in the app name. The positive button maps to onConfirm, while the negative
 * button and the back key both map to onCancel. showSecond reuses the same dialog, and
 * showPhoneCall confirms at once without any UI.
 */
package com.mirezo.freemeso.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mirezo.freemeso.R;

import java.util.List;

import static android.Manifest.permission.*;

class DefaultPurposeTipFactory implements PermissionPurposeTipFactory {
    @Override
    public void show(Context context, List<String> permissions, String tip, final PermissionPurposeTipCallback callback) {
        String tipMessage = getTip(context, permissions, tip);
        // getTip returns null only for a null or empty permission list. In that case no dialog
        // appears and no callback fires, so the caller gets no answer. An empty string still shows
        // a dialog.
        if (tipMessage == null) {
            return;
        }
        // Uses the app's own dialog style. The title reads "request permission", and the buttons
        // read "go enable" and "cancel".
        AlertDialog dialog = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle)
                .setTitle("申请权限")
                .setMessage(tipMessage)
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
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the back key's key-down is handled, so one press fires onCancel
                        // once instead of on both down and up. Returning true consumes the event
                        // so the dialog's default back handling does not also run.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            dialog.dismiss();
                            callback.onCancel();
                            return true;
                        }
                        return false;
                    }
                })
                .create();
        // Stops a tap outside the dialog from closing it without any callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showSecond(Context context, List<String> permissions, String customTip, PermissionPurposeTipCallback callback) {
        show(context, permissions, customTip, callback);
    }

    @Override
    public void showPhoneCall(Context context, String number, String title, String content, PermissionPurposeTipCallback callback) {
        // Ignores the number and both texts and reports confirmation straight away.
        callback.onConfirm();
    }


    /**
     * Builds the dialog message. Lines are added per permission, not per group: [CAMERA,
     * READ_CONTACTS, WRITE_CONTACTS] gives the camera line, then the contacts line twice, then the
     * path line.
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
            // A permission with no matching case adds nothing. If none match, result stays empty
            // and the path line is skipped.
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
            // Label resource of the running app. If it cannot be resolved, the exception is caught
            // and appName stays empty, so the path ends at the permissions entry.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(result)) {
            result += "路径：设置>应用>权限>" + appName;
        }
        return result;
    }
}
