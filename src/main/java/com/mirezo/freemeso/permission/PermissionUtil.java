/*
 * Static helpers for runtime permission checks, permission and overlay settings navigation,
 * opening the dialer, floating dialog windows, purpose-tip text and debug-gated logging.
 * Permission checks go through checkPermission, which asks PermissionChecker first and, below API
 * 23, also probes the hardware or system service behind camera, location, microphone and
 * phone-state permissions. The navigation methods build intents for a manufacturer-specific
 * permission screen or the overlay settings page, and fall back to the app details page or a toast
 * when a launch fails. The only shared state is the static sDebug flag, set through setDebug,
 * which gates every log helper; no other call order is required.
 */
package com.mirezo.freemeso.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.mirezo.freemeso.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * class function：权限相关的工具方法
 */

@SuppressWarnings("ALL")
public class PermissionUtil {


    public static final String MMKV_PERMISSION_ID = "mmkv_permission";

    /**
     * Log Tag
     */
    public static final String LOG_TAG = "ZR_Permission";
    public static final String ROM_XIAO_MI = "Xiaomi";


    /**
     * 是否判断包含全部权限
     *
     * @param context     context
     * @param permissions permissions
     * @return  是否包含全部权限
     */
    public static boolean checkGrantCombine(Context context, String... permissions) {
        // Stops at the first permission that fails checkPermission. An empty argument list skips
        // the loop and returns true.
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 根据情况返回已授予的权限和未授予的权限
     *
     * @param context     context
     * @param permissions permissions
     * @return String[][]
     */
    public static String[][] checkGrantEach(Context context, String... permissions) {
        // Each permission goes to exactly one list, in the order given, so a duplicate argument
        // shows up twice in the same list.
        List<String> unGrantedPerm = new ArrayList<>();
        List<String> grantedPerm = new ArrayList<>();
        for (String permission : permissions) {
            if (checkPermission(context, permission)) {
                grantedPerm.add(permission);
            } else {
                unGrantedPerm.add(permission);
            }
        }

        // Index 0 holds the granted permissions and index 1 the ungranted ones. Neither array is
        // null; for an empty input both are empty.
        return new String[][]{
                grantedPerm.toArray(new String[0]),
                unGrantedPerm.toArray(new String[0])
        };
    }

    /**
     * 此处的权限请注意检查配置清单中是否配置，及定义的变量和配置清单是否相同
     *
     * @param context    context
     * @param permission permission
     * @return 是否已授予权限
     */
    private static boolean checkPermission(Context context, String permission) {
        // Anything other than PERMISSION_GRANTED, including PermissionChecker's app-op denial
        // result, counts as not granted and ends the check here.
        boolean ifPermissionGranted = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        if (!ifPermissionGranted) {
            return false;
        }
        // Below API 23 the grant is decided at install time, so a granted result is double-checked
        // by actually using the resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Stays -1 for any permission not listed below, and those return true on the
            // PermissionChecker result alone. For example, CAMERA maps to 0 and is decided by
            // checkCameraBelow23.
            int op = -1;
            switch (permission) {
                case Manifest.permission.CAMERA:
                    op = 0;
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    op = 1;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    op = 2;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    op = 3;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    op = 4;
                    break;
                default:
                    break;
            }
            if (op == 0) {
                return checkCameraBelow23();
            } else if (op == 1 || op == 2) {
                // Fine and coarse location share one probe, which checks only the fine-location
                // app op.
                return checkLocationBelow23(context);
            } else if (op == 3) {
                return checkRecordAudioBelow23();
            } else if (op == 4) {
                return checkReadPhoneStateBelow23(context);
            }

        }
        // Reached on API 23 and above, or below it for a permission without a probe.
        return true;
    }

    // region 跳设置代码

    /**
     * 跳转到权限设置页
     */
    public static void gotoPermissionSetting(Context context) {
        try {
            // Build.MANUFACTURER is compared as an exact, case-sensitive string, so a manufacturer
            // name spelled differently falls to the default branch.
            switch (Build.MANUFACTURER) {
                case "Huawei":
                    Intent intentHuawei = new Intent();
                    intentHuawei.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentHuawei.putExtra("packageName", context.getPackageName());
                    intentHuawei.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                    context.startActivity(intentHuawei);
                    break;
                case "Meizu":
                    Intent intentMeizu = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                    intentMeizu.addCategory(Intent.CATEGORY_DEFAULT);
                    intentMeizu.putExtra("packageName", context.getPackageName());
                    context.startActivity(intentMeizu);
                    break;
                case "Xiaomi":
                    Intent intentMi;
                    // Reads a vendor UI version property through getprop. A null result (read
                    // failure or no output) matches neither version check and takes the last
                    // branch.
                    String rom = getSystemProperty("ro.miui.ui.version.name");
                    if ("v5".equals(rom)) {
                        Uri packageURI = Uri.parse("package:" + context.getApplicationInfo().packageName);
                        intentMi = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

                    } else if ("v6".equals(rom) || "v7".equals(rom)) {
                        intentMi = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intentMi.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        intentMi.putExtra("extra_pkgname", context.getPackageName());
                    } else {
                        intentMi = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intentMi.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intentMi.putExtra("extra_pkgname", context.getPackageName());

                    }
                    // ActivityNotFoundException or SecurityException from any vendor branch is
                    // caught below and replaced by the generic app details page.
                    context.startActivity(intentMi);
                    break;
                case "Sony":
                    Intent intentSony = new Intent();
                    intentSony.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentSony.putExtra("packageName", context.getPackageName());
                    intentSony.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
                    context.startActivity(intentSony);
                    break;
                case "OPPO":
                    Intent intentOPPO = new Intent();
                    intentOPPO.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentOPPO.putExtra("packageName", context.getPackageName());
                    intentOPPO.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity"));
                    context.startActivity(intentOPPO);
                    break;
                case "LG":
                    Intent intentLG = new Intent(Intent.ACTION_MAIN);
                    intentLG.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentLG.putExtra("packageName", context.getPackageName());
                    intentLG.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity"));
                    context.startActivity(intentLG);
                    break;
                case "Letv":
                    Intent intentLetv = new Intent();
                    intentLetv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentLetv.putExtra("packageName", context.getPackageName());
                    intentLetv.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
                    context.startActivity(intentLetv);
                    break;
                default:
                    getAppDetailSettingIntent(context);
                    break;
            }
        } catch (Exception e) {
            // Any exception from a manufacturer-specific launch ends up here, so the user still
            // reaches a settings page.
            e.printStackTrace();
            getAppDetailSettingIntent(context);
        }
    }

    /**
     * Runs the getprop shell command as a child process and returns the first line of its output.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first line is read. readLine returns null when the command prints nothing,
            // and that null is returned.
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // An IOException from starting the process or reading its output gives null, not an
            // exception.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // On API 9 and above this opens the standard application details screen, addressed by a
        // package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }

        // The boolean from launchApp is not checked, so a failed launch goes unreported.
        launchApp(context, intent);
    }

    /**
     * 跳转到Intent设置界面
     *
     * @param mContext The mContext
     * @param intent   The intent
     * @return 是否跳转成功
     */
    private static boolean launchApp(Context mContext, Intent intent) {
        // A null context raises NullPointerException instead of returning false.
        if (mContext == null) {
            throw new NullPointerException("ctx is null");
        }
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    // 跳设置代码

    /**
     * 拨号的方法，已废弃，请使用callPhoneSafe
     */
    @Deprecated
    public static void callPhone(FragmentActivity mActivity, String phone) {
        // Kept as a thin delegate, so behaviour matches callPhoneSafe exactly.
        callPhoneSafe(mActivity, phone);
    }

    @Deprecated
    public static void callPhone(Fragment fragment, String phone) {
        callPhoneSafe(fragment, phone);
    }

    //region 拨号方法

    /**
     * 打开拨号页面的方法
     *
     * @param fragment fragment
     * @param phone phone
     */
    public static void callPhoneSafe(Fragment fragment, String phone) {
        // A null fragment or a null or empty number does nothing. ACTION_DIAL only fills in the
        // dialer and does not place the call.
        if (fragment == null || TextUtils.isEmpty(phone)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        //开启拨号页面
        fragment.startActivity(intent);
    }

    /**
     * 打开拨号页面的方法
     *
     * @param activity activity
     * @param phone    phone
     */
    public static void callPhoneSafe(FragmentActivity activity, String phone) {
        // Same rules as the Fragment overload: a null activity or empty number returns without
        // starting anything.
        if (activity == null || TextUtils.isEmpty(phone)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        //开启拨号页面
        activity.startActivity(intent);
    }
    // 拨号方法

    /**
     * 6.0以下的电话申请权限的方法
     * 监听通话状态，1s 内没有进入通话状态就提示申请拨打电话权限
     *
     * @param context context
     * @param phone   phone
     */
    private static void checkCallPhoneBelow23(Object context, final String phone) {
        final Context mContext;
        final SecondTip tip;
        // Only a FragmentActivity or a Fragment is accepted. Any other object throws
        // RuntimeException before a listener is registered.
        if (context instanceof FragmentActivity) {
            mContext = (FragmentActivity) context;
            tip = new SecondTip((FragmentActivity) context);
        } else if (context instanceof Fragment) {
            mContext = ((Fragment) context).getContext();
            tip = new SecondTip((Fragment) context);
        } else {
            throw new RuntimeException("wrong context");
        }
        // A one-element array is used as a mutable flag because the anonymous listener and handler
        // can only capture effectively final locals.
        final boolean[] callSuccess = new boolean[1];
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        tm.getSimState();
        final PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // OFFHOOK within the window means a call was actually started, which this probe
                // takes as CALL_PHONE being usable.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    callSuccess[0] = true;
                }
            }
        };
        // Registering for call-state changes must happen before the delayed message is posted, so
        // any call state seen during the window sets the flag.
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        // Bound to the main looper, so handleMessage and the tip dialog run on the UI thread
        // whatever thread called this.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The listener is removed before the flag is read, so it is active for about one
                // second and never outlives this check.
                tm.listen(listener, PhoneStateListener.LISTEN_NONE);
                if (!callSuccess[0]) {
                    // Shown only when no off-hook state arrived. The tip asks for CALL_PHONE, and
                    // onGrant then places the call directly.
                    tip.showTip(
                            Arrays.asList(Manifest.permission.CALL_PHONE)
                            , new PermissionCallback() {
                                @Override
                                public void onGrant(List<String> grantedPerms) {
                                    // ACTION_CALL places the call immediately, unlike the
                                    // ACTION_DIAL used in callPhoneSafe.
                                    Intent intentActionCall = new Intent(Intent.ACTION_CALL);
                                    intentActionCall.setData(Uri.parse("tel:" + phone));
                                    try {
                                        mContext.startActivity(intentActionCall);
                                    } catch (Exception e) {
                                        //有可能抛异常  android.content.ActivityNotFoundException: No Activity found to handle Intent
                                        //有可能抛java.lang.SecurityException: Permission Denial
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onDeny(List<String> unGrantedPerms, boolean hasForeverAsk) {
                                }
                            }
                            , true
                            , "");
                }
            }
        };

        //1秒内收到电话状态变化，说明正在拨打电话，权限开启了，否则就是弹窗直接拨号去了，相当于没开权限
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Camera(6.0以下获取权限的方法)
     */
    public static boolean checkCameraBelow23() {
        // Success means the camera could be opened and its parameters read and written back. Any
        // exception on the way counts as denied.
        boolean ifCanOpen = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            final Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            ifCanOpen = false;
        }
        // Releasing whether or not the probe succeeded, so the camera is not left held by this
        // process.
        if (camera != null) {
            camera.release();
        }
        return ifCanOpen;
    }

    /**
     * LOCATION(6.0以下获取权限的方法)
     *
     * @param context context
     */
    public static boolean checkLocationBelow23(Context context) {
        boolean ifGranted = true;
        // Below API 19 there is no app-op check here, so the result stays true.
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String pkgName = context.getPackageName();
            int uid = android.os.Process.myUid();
            final int mode = appOpsManager.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, uid, pkgName);
            // Only MODE_IGNORED counts as denied. Every other mode returned by checkOp is treated
            // as granted.
            ifGranted = mode != AppOpsManager.MODE_IGNORED;
        }
        return ifGranted;
    }

    /**
     * RECORD_AUDIO(6.0以下获取权限的方法)
     */
    public static boolean checkRecordAudioBelow23() {
        AudioRecord mAudioRecord;
        // 8000 Hz mono 16-bit PCM from the microphone. The read buffer below is exactly this
        // minimum size, and the recorder gets twice that.
        int mMinBufferSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize * 2);

        try {
            // A failure to start recording is treated as no permission, and the recorder is
            // released before returning.
            mAudioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            mAudioRecord.release();
            return false;
        }

        byte[] byteArray = new byte[mMinBufferSize];
        int count = 0;

        try {
            do {
                mAudioRecord.read(byteArray, 0, mMinBufferSize);
                // 9999 cannot equal any byte value (-128 to 127), so it marks that there is no
                // previous byte yet. It is reset for each buffer, so the first byte of a buffer is
                // never compared with the last byte of the one before.
                int temp = 9999;
                for (int index = 0; index < mMinBufferSize; index++) {
                    //相邻采样值不同，说明录到了声音
                    if (temp != 9999 && temp != byteArray[index]) {
                        // Two adjacent bytes that differ mean real audio data arrived, so access
                        // is taken as granted.
                        return true;
                    }
                    // count grows by one per byte examined. The loop test runs only after a whole
                    // buffer is scanned.
                    count++;
                    temp = byteArray[index];
                }
                //最多取约10000个抽样做判断
            } while (count <= 10000);
            // Every byte in every buffer was identical, taken as silence forced by a denied
            // permission. For example, with a 1280-byte minimum buffer, count is 8960 after seven
            // buffers (still at most 10000), and 10240 after the eighth, so eight buffers are read
            // before this.
            return false;
        } finally {
            try {
                // Runs on both the true and the false exit, so recording is stopped and the
                // recorder released whichever way the probe ends.
                mAudioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Release happens after stop on every exit path, even if stop itself threw.
            mAudioRecord.release();
        }
    }

    /**
     * READ_PHONE_STATE(6.0以下获取权限的方法)
     *
     * @param context context
     */
    public static boolean checkReadPhoneStateBelow23(Context context) {
        String deviceId = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // An exception here, such as a SecurityException, leaves deviceId null.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null device id, whether from an exception or because none was returned, counts as
        // denied.
        return deviceId != null;
    }
    // 6.0以下获取权限的方法

    /**
     * sDebug
     */
    private static boolean sDebug;

    /**
     * 设置debug
     *
     * @param isShow 默认false  开启debug后在logcat中输出log
     */
    public static void setDebug(boolean isShow) {
        // Starts as false, so the log helpers print nothing until this is called with true.
        sDebug = isShow;
    }

    /**
     * Package-private read access to the shared flag for other classes in this package.
     */
    static boolean isDebug() {
        return sDebug;
    }

    /**
     * 输出日志
     *
     * @param content 内容
     */
    public static void logDebug(String content) {
        // With sDebug false the message is dropped, so building the content string is the only
        // remaining cost.
        if (sDebug) {
            Log.d(LOG_TAG, content);
        }
    }

    /**
     * 输出日志
     *
     * @param content 内容
     */
    public static void logInfo(String content) {
        if (sDebug) {
            Log.i(LOG_TAG, content);
        }
    }

    /**
     * 输出日志
     *
     * @param content 内容
     */
    public static void logWarn(String content) {
        if (sDebug) {
            Log.w(LOG_TAG, content);
        }
    }

    /**
     * 输出日志
     *
     * @param content 内容
     */
    public static void logError(String content) {
        if (sDebug) {
            Log.e(LOG_TAG, content);
        }
    }

    // region other utils

    /**
     * 检查是否有悬浮窗权限
     *
     * @param context context
     * @return 是否有悬浮窗权限
     */
    public static boolean checkFloatPermission(Context context) {
        // API 23 and above uses the public overlay check. API 19 to 22 uses the reflective app-op
        // check. Anything older is treated as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOps(context);
        } else {
            return true;
        }
    }

    //region write float window type

    /**
     * TYPE_TOAST = 2005;
     */
    private static final int TYPE_TOAST = 2005;

    /**
     * TYPE_SYSTEM_ALERT = 2003;
     */
    private static final int TYPE_SYSTEM_ALERT = 2003;

    /**
     * TYPE_APPLICATION_OVERLAY = 2038;
     */
    private static final int TYPE_APPLICATION_OVERLAY = 2038;

    /**
     * Passed as the raw op code to the hidden int-based AppOpsManager.checkOp, reached through
     * reflection.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private static boolean checkOps(Context context) {
        try {

            final AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            // getMethod finds only public methods, including inherited ones. A missing method
            // throws NoSuchMethodException, which the catch below turns into false.
            final Method dispatchMethod = manager.getClass().getMethod("checkOp", int.class, int.class, String.class);
            if (null == dispatchMethod) {
                return false;
            }
            // Binder.getCallingUid returns this process's own uid when not handling a binder call.
            int mode = (Integer) dispatchMethod.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());

            // The op mode decides only when RomUtils.isDomesticSpecialRom() is true. On any other
            // ROM this returns true whatever the mode.
            return AppOpsManager.MODE_ALLOWED == mode || !RomUtils.isDomesticSpecialRom();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void gotoFloatPermissionSetting(Context context) {
        // Opens the overlay permission page for this package. NEW_TASK lets a non-activity context
        // start it.
        Intent cmp = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        cmp.setData(Uri.parse("package:" + context.getPackageName()));
        cmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(cmp);
        } catch (Exception e) {
            e.printStackTrace();
            // Any launch failure is reported only to the user with a long toast. Nothing is
            // returned to the caller.
            Toast.makeText(context, "跳转到悬浮窗设置页面失败，请手动开启悬浮窗权限", Toast.LENGTH_LONG).show();
        }
    }

    public static boolean requestFloatPermission(final Context context) {

        // On API 23 and above, true means the overlay is already allowed. Otherwise a prompt is
        // shown and false is returned at once, since the user's choice in settings arrives later.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(context)) {
                // The prompt's confirm button opens the overlay settings page for this package.
                // Cancel does nothing.
                PermissionRequester.getPurposeFactory()
                        .showPhoneCall(context, context.getString(R.string.floatTips),
                                context.getString(R.string.dialog_btn_setting),
                                context.getString(R.string.dialog_btn_cancel),
                                new PermissionPurposeTipCallback() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
            } else {
                return true;
            }
            return false;
        } else {
            //4.4
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 to 22 the overlay app op must be exactly MODE_ALLOWED. A denied op
                // shows a short toast and returns false, without opening settings.
                if (!checkOp(context, OP_SYSTEM_ALERT_WINDOW)) {
                    Toast.makeText(context, "进入设置页面失败,请手动开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // Reached when the API 19 to 22 check passes, or below API 19 where nothing is checked.
        return true;


    }

    /**
     * checkOp
     *
     * @param context context
     * @param op      op
     * @return 是否允许
     */
    private static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // getDeclaredMethod looks only at methods declared on AppOpsManager itself, unlike
                // the getMethod lookup in checkOps.
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, op,
                        Binder.getCallingUid(), context.getPackageName());
                // Every mode other than MODE_ALLOWED means denied. A reflection failure falls
                // through and returns false.
                return property == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {

            }
        } else {
            // Before API 19 there is no app-op service to ask, so the op is reported as allowed.
            return true;
        }
        // Reached only when the reflective call threw on API 19 and above.
        return false;
    }

    /**
     * 设置dialog为悬浮窗
     *
     * @param dialog dialog
     * @return 返回设置好的window type，没有悬浮窗权限时返回-1
     * android 7.1以前 TYPE_TOAST
     * android 7.1 TYPE_SYSTEM_ALERT
     * android 8.0及以后 TYPE_APPLICATION_OVERLAY
     */
    public static int setDialogToFloat(Dialog dialog) {
        int windowFlag;

        // API 26 and above needs TYPE_APPLICATION_OVERLAY and API 25 TYPE_SYSTEM_ALERT. Both
        // require the overlay permission first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!checkFloatPermission(dialog.getContext())) {
                PermissionUtil.logE("no Float Permission, didn't set window type");
                // The window type is left unchanged and -1 tells the caller that nothing was set.
                return -1;
            }
            windowFlag = TYPE_APPLICATION_OVERLAY;
            PermissionUtil.logI("window type: TYPE_APPLICATION_OVERLAY");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (!checkFloatPermission(dialog.getContext())) {
                PermissionUtil.logE("no Float Permission, didn't set window type");
                return -1;
            }
            windowFlag = TYPE_SYSTEM_ALERT;
            PermissionUtil.logI("window type: TYPE_SYSTEM_ALERT");
        } else {
            // Below API 25 the toast type is used without any overlay permission check.
            windowFlag = TYPE_TOAST;
            PermissionUtil.logI("window type: TYPE_TOAST");
        }
        dialog.getWindow().setType(windowFlag);
        // Returns the window type value that was applied, for example 2038 on API 26 and above.
        return windowFlag;
    }
    // region other utils


    // region purpose dialog utils

    /**
     * 获取权限目的的Tips
     *
     * @param context     上下文
     * @param des         描述
     * @param permissions 权限
     * @return 目的描述，des为空时返回null
     */
    public static String getPurposeTips(Context context, String des, String[] permissions) {
        // A null or empty description gives null, whatever permissions are passed.
        if (TextUtils.isEmpty(des)) {
            return null;
        }
        String purTips = null;
        // Each recognised permission overwrites the previous text, so the last recognised one in
        // the array decides the result. An array with none recognised gives null.
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                    purTips = context.getResources().getString(R.string.cameraTips, des != null ? des : "");
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    purTips = context.getResources().getString(R.string.recordTips, des != null ? des : "");
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    purTips = context.getResources().getString(R.string.locationTips, des != null ? des : "");
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    // Storage permissions use the caller's description as it is, without a
                    // template.
                    purTips = des;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    // The phone-state text uses a fixed string that ignores the description.
                    purTips = context.getResources().getString(R.string.phoneTips);
                    break;
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    purTips = context.getResources().getString(R.string.calendarTips, des != null ? des : "");
                    break;
                default:
                    break;
            }
        }
        return purTips;
    }


    /**
     * Each permission group is reduced to one representative permission. As in getPurposeTips, the
     * last recognised entry wins, and null means none was recognised. For example,
     * {READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION} gives ACCESS_COARSE_LOCATION.
     */
    public static String getPurposeTag(String[] permissions) {
        String purTag = null;
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                    purTag = Manifest.permission.CAMERA;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    purTag = Manifest.permission.RECORD_AUDIO;
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    purTag = Manifest.permission.ACCESS_COARSE_LOCATION;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    purTag = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    purTag = Manifest.permission.READ_PHONE_STATE;
                    break;
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    purTag = Manifest.permission.WRITE_CALENDAR;
                    break;
                default:
                    break;
            }
        }
        return purTag;
    }
    // purpose dialog utils

    // region log utils

    static void logI(String content) {
        // Package-private twin of logInfo, gated by the same sDebug flag.
        if (sDebug) {
            Log.i(LOG_TAG, content);
        }
    }

    static void logE(String content) {
        // Package-private twin of logError, used by setDialogToFloat to report a missing overlay
        // permission.
        if (sDebug) {
            Log.e(LOG_TAG, content);
        }
    }

    // region log utils
}
