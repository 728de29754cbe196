/*
 * Connects a BridgeWebView to native actions. init registers one handler, "regiterHanderH5ToApp",
 * that unwraps each page message into a function name and a parameter object and hands them to
 * onCallBack, which dispatches by name. Answers never go through the bridge callback; they go back
 * as new calls to the page's "regiterHanderAppToH5" handler through doCallH5. mContext and
 * mWebView are shared by every action, so init must run first and destroy clears both. Permission
 * handling, language change and sharing are done on the context passed to init, which several
 * actions require to be an Activity.
 */
package com.mirezo.freemeso.view.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.forward.androids.utils.LogUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.main.common.WelcomeNewActivity;
import com.mirezo.freemeso.main.tk.KMZFileActivity;
import com.mirezo.freemeso.permission.PermissionCallback;
import com.mirezo.freemeso.permission.PermissionRequester;
import com.mirezo.freemeso.util.LocationUtil;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.util.Utilities;
import com.mirezo.threelib.share.ShareCenterDialogV2;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses can override share, toDefaultFunc and the empty hooks to add or change actions.
 */
public class JsBridgeHelper {
    /**
     * Assigned only at the end of init and cleared by destroy; while it is null, calls to the page
     * are dropped.
     */
    private BridgeWebView mWebView;
    /**
     * Context given to init; some actions cast it to Activity or FragmentActivity, others check
     * for MainActivity first.
     */
    private Context mContext;

    /**
     * 初始化
     */
    public final void init(final Context activity, BridgeWebView webView) {
        mContext = activity;
        // 接收来自H5的指令
        webView.registerHandler("regiterHanderH5ToApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Every early return here drops the message without calling function, so the page
                // gets no reply.
                if(TextUtils.isEmpty(data)) {
                    return;
                }

                JSONObject oriJson = JSONObject.parseObject(data);
                if(oriJson == null) {
                    return;
                }
                if (!oriJson.containsKey("params")) {
                    return;
                }

                // "params" is read as a string and parsed a second time, so it may arrive as a
                // nested JSON string.
                String paramJsonStr = oriJson.getString("params");

                if(TextUtils.isEmpty(paramJsonStr)) {
                    return;
                }

                JSONObject paramsJson = JSONObject.parseObject(paramJsonStr);
                if (paramsJson != null && paramsJson.containsKey("function")) {
                    String funcName = paramsJson.getString("function");
                    // "parameter" is optional; when it is missing, onCallBack receives null
                    // params.
                    JSONObject params = paramsJson.getJSONObject("parameter");
                  // The bridge callback function is not passed on; actions that answer do so
                  // through doCallH5.
                  onCallBack(funcName, params);
                }
            }
        });
        // Stored after registration, so doCallH5 does nothing until init has returned.
        mWebView = webView;

    }

    /**
     * 调用H5方法
     */
    public final void doCallH5(String funcName, JSONObject parameter) {
        // Before init or after destroy the call is dropped silently.
        if (mWebView != null) {
            JSONObject ret = new JSONObject();
            // Outgoing wrapper: an empty "type", the function name and its parameter object, for
            // example function "sendLocation" with {"lon":..,"lat":..}.
            ret.put("type", "");
            ret.put("function", funcName);
            ret.put("parameter", parameter);
            LogUtil.d("JsBridgeHelper", "=====doCallH5:" + funcName);
            // A null callback means no answer from the page is awaited.
            mWebView.callHandler("regiterHanderAppToH5", ret.toJSONString(), null);
        }
    }

    /**
     * funcName must not be null, because a switch on a null String throws NullPointerException.
     */
    public final void onCallBack(String funcName, JSONObject params) {
        LogUtil.d("JsBridgeHelper", "=====funcName:" + funcName);
        if (params != null)
            LogUtil.d("JsBridgeHelper", "=====params:" + params.toJSONString());
        switch (funcName) {
            case "ToTKFileList":
                // Requires mContext to be a FragmentActivity; KMZFileActivity opens only after all
                // requested permissions are granted, and otherwise a toast is shown.
                new PermissionRequester.Builder((FragmentActivity) mContext)
                        .addPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .addPurposeTips("不能存储踏勘数据，不能获取用户位置信息")
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onGrant(List<String> grantedPermissions) {
                                Intent intent = new Intent(mContext, KMZFileActivity.class);
                                mContext.startActivity(intent);
                            }

                            @Override
                            public void onDeny(List<String> deniedPermissions, boolean isAllDenied) {
                                ToastUtil.showToast("权限被禁止");
                            }
                        }).build()
                        .request();
                break;
            // H5切换语言
            case "changeLanguage":
                if (params != null) {
                    // getIntValue yields 0 when "type" is missing, so only 1 selects "en", and 0,
                    // 2 or an absent value all select "ch".
                    int type = params.getIntValue("type");
                    if (type == 1) {
                        ConstantValues.CURRENT_LANGUAGE = "en";
                    } else {
                        ConstantValues.CURRENT_LANGUAGE = "ch";
                    }
                    // The choice is saved under the key "language" as well as in the static field.
                    SPLightweightDBUtil.getInstance().saveStringData("language", ConstantValues.CURRENT_LANGUAGE);
                    // Resources are switched to the new locale before MainActivity refreshes, so
                    // the refreshed UI reads strings in the new language.
                    updateConfiguration(mContext);
                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).updateLanguage();
                    }
                }
                break;
            // H5回退当前界面
            case "back":
                ((Activity) mContext).finish();
                break;
            // 调用系统拨号页面
            case "callPhone":
                // Needs non-null params with a "phone" entry.
                Utilities.callPhone(mContext, params.getString("phone"));
                break;
            // 显示二级页面时隐藏底部栏，否则显示
            case "showTwoLevelPage":
                if (mContext instanceof MainActivity) {
                    // Returning here ends the method exactly as break would.
                    if (params == null || params.get("isShowTwoLevelPage") == null) {
                        return;
                    }
                    // Compares with Boolean.TRUE, so only a JSON boolean true hides the bottom
                    // bar; the string "true" or the number 1 shows it.
                    if (params.get("isShowTwoLevelPage").equals(true)) {
                        ((MainActivity) mContext).showBottonView(false);
                    } else {
                        ((MainActivity) mContext).showBottonView(true);
                    }
                }
                break;
            // 获取App基本信息，返回给H5
            case "getUserMessage":
                // Each value comes from stored data and falls back to the matching ConstantValues
                // field, except the company name, which falls back to an empty string.
                String name = SPLightweightDBUtil.getInstance().getStringData("name", ConstantValues.CURRENT_NAME);
                String phone = SPLightweightDBUtil.getInstance().getStringData("phone", ConstantValues.CURRENT_PHONE);
                String oa_CompanyName = SPLightweightDBUtil.getInstance().getStringData("oa_CompanyName", "");
                String nickName = SPLightweightDBUtil.getInstance().getStringData("nickName", ConstantValues.CURRENT_NICK_NAME);
                String roleCole = SPLightweightDBUtil.getInstance().getStringData("roleCole", ConstantValues.CURRENT_ROLE_COLE);

                JSONObject userMessage = new JSONObject();

                userMessage.put("nickName", nickName);
                userMessage.put("userName", name);
                userMessage.put("unitName", oa_CompanyName);
                userMessage.put("phone", phone);
                userMessage.put("roleCole", roleCole);
                // uid and token are taken only from the in-memory ConstantValues fields.
                userMessage.put("uid", ConstantValues.CURRENT_UID);
                userMessage.put("token", ConstantValues.CURRENT_TOKEN);
                userMessage.put("email", "");
                userMessage.put("appType", "Android");
                userMessage.put("phoneModel", android.os.Build.MODEL);
                userMessage.put("systemVersion", android.os.Build.VERSION.RELEASE);
                userMessage.put("brand", android.os.Build.BRAND);
                // The answer is a new call to the page named "sendUserMessage".
                doCallH5("sendUserMessage", userMessage);
                break;
            // 获取用户手机号，返回给H5
            case "getUserPhone":
                // The stored phone, or an empty string if none was saved, is what the page
                // receives.
                String userPhone = SPLightweightDBUtil.getInstance().getStringData("phone", "");
                phone = SPLightweightDBUtil.getInstance().getStringData("phone", ConstantValues.CURRENT_PHONE);

                JSONObject ret = new JSONObject();

                ret.put("phone", userPhone);
                doCallH5("sendUserPhone", ret);
                break;
            // 获取App当前位置
            case "getLocation":
                // Requires mContext to be a FragmentActivity; only location permissions are
                // requested here.
                new PermissionRequester.Builder((FragmentActivity) mContext)
                        .addPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .addPurposeTips("不能获取用户位置信息")
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onGrant(List<String> grantedPermissions) {
                                // With no current location a toast is shown and nothing is sent,
                                // so the page receives no "sendLocation" call.
                                if (LocationUtil.getInstance().getmCurrentLocation() != null) {
                                    LatLng latLng = new LatLng(LocationUtil.getInstance().getmCurrentLocation().getLatitude(), LocationUtil.getInstance().getmCurrentLocation().getLongitude());
                                    JSONObject param = new JSONObject();
                                    // Sent as {"lon": longitude, "lat": latitude}.
                                    param.put("lon", latLng.getLongitude());
                                    param.put("lat", latLng.getLatitude());
                                    doCallH5("sendLocation", param);
                                } else {
                                    ToastUtil.showToast("获取当前位置失败");
                                }
                            }

                            @Override
                            public void onDeny(List<String> deniedPermissions, boolean isAllDenied) {
                                ToastUtil.showToast("权限被禁止");
                            }
                        }).build()
                        .request();
                break;
            // 分享好友
            case "shareNews":
            // These three names all lead to the same share dialog.
            case "sendToAppToShare":
            case "shareService":
                share(params);
                break;
            case "QuitApp":
                //退出当前账号并退出App
                SPLightweightDBUtil.getInstance().saveStringData("token", null);
                SPLightweightDBUtil.getInstance().saveStringData("uid", null);
                SPLightweightDBUtil.getInstance().saveStringData("name", null);
                SPLightweightDBUtil.getInstance().saveStringData("phone", null);
                // The four stored values are cleared to null before AppExit runs.
                ApplicationEx.instance.AppExit(mContext);
                break;
            case "UpdatePassword":
                //修改密码退出当前账号并跳转到登录
                SPLightweightDBUtil.getInstance().saveStringData("token", null);
                SPLightweightDBUtil.getInstance().saveStringData("uid", null);
                SPLightweightDBUtil.getInstance().saveStringData("name", null);
                SPLightweightDBUtil.getInstance().saveStringData("phone", null);
                // After the same four values are cleared, the welcome screen is started and the
                // current activity finished, which requires mContext to be an Activity.
                Intent intent = new Intent(mContext, WelcomeNewActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                break;
            case "UpdateUserMessage":
                params.getString("userName");
                params.getString("email");
                params.getString("unitName");
                break;
            default:
                // Any other name goes to toDefaultFunc, which does nothing here unless a subclass
                // overrides it.
                toDefaultFunc(funcName, params);
                break;
        }
    }

    /**
     * 设置语言
     */
    private Context updateConfiguration(Context context) {
        // Changes the locale of this context's resources to English for "en" and to China for any
        // other value; the returned context is the same one passed in.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = "en".equals(ConstantValues.CURRENT_LANGUAGE) ? Locale.ENGLISH : Locale.CHINA;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * 发送当前语言环境给H5
     */
    public void sendH5Language() {
        JSONObject obj = new JSONObject();
        // Uses the same mapping as the incoming "changeLanguage" action (1 for "en", 0 otherwise),
        // so page and app agree on the codes.
        obj.put("type", "en".equals(ConstantValues.CURRENT_LANGUAGE) ? 1 : 0);
        // Sent under the same function name that the page uses to request a change.
        doCallH5("changeLanguage", obj);
    }

    /**
     * 分享
     */
    protected void share(JSONObject params) {
        // params must be non-null; each value is cast to String, so the page must send these
        // fields as strings.
        String title = (String) params.get("title");
        String url = (String) params.get("url");
        String message = (String) params.get("message");
        String name = (String) params.get("name");
        String shareImg = (String) params.get("imageUrl");

        // If the page gives no image, the "shareImg" extra of a JsBridgeWebActivity's intent is
        // used instead.
        if (StringUtil.isEmpty(shareImg)) {
            if (mContext instanceof JsBridgeWebActivity) {
                shareImg = ((JsBridgeWebActivity) mContext).getIntent().getStringExtra("shareImg");
            }
        }

        String content = message;
        // When StringUtil.isNull reports message as null, name becomes the share text.
        if (StringUtil.isNull(content)) {
            content = name;
        }
        ShareCenterDialogV2.Builder shareBuilder = ShareCenterDialogV2.newBuilder(mContext)
                .setShareContent(content)
                .setShareUrl(url)
                .setShareTitle(title)
                .setLocalIcon(R.drawable.ic_launcher)
                .setSharePicUrl(StringUtil.isEmpty(shareImg) ? "http://share-assets.example/invitapic/03d1f0b0ba24db45f297a71a219e3175bc.png" : shareImg)
                .setPlatformActionListener(new PlatformActionListener() {
                    // Only success shows a toast; errors and cancellations give no feedback to the
                    // user or the page.
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastUtil.showToast("分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                    }
                })
                .setOnPlatformClickListener(null);
        shareBuilder.build().show();
    }

    /**
     * Builds the same wrapper as doCallH5 but with no "type" key, and sends the share result as a
     * boolean under "sendShareResultInfo".
     */
    private void inVokeH5ForShareResult(boolean shareResult) {
        if (mWebView != null) {
            JSONObject parameters = new JSONObject();
            parameters.put("shareResult", shareResult);
            JSONObject ret = new JSONObject();
            ret.put("function", "sendShareResultInfo");
            ret.put("parameter", parameters);
            LogUtil.d("JsBridgeHelper", "=====doCallH5:" + ret.toJSONString());
            if (mWebView != null) {
                mWebView.callHandler("regiterHanderAppToH5", ret.toJSONString(), null);
            }
        }
    }

    /**
     * 租房列表
     */
    protected void toRentHouseList(JSONObject params) {
    }

    /**
     * 显示标题栏
     */
    protected void showTitleBar(JSONObject params) {
    }

    /**
     * 其它未定义方法
     */
    protected void toDefaultFunc(String action, JSONObject params) {
    }

    /**
     * After this, doCallH5 and inVokeH5ForShareResult send nothing, and actions that use mContext
     * can no longer work.
     */
    public void destroy() {
        mContext = null;
        mWebView = null;
    }

    /**
     * 返回未授权或需要说明理由的权限
     */
    protected List<String> findDeniedPermissions(String[] permissions) {
        // Returns an empty list below Android M, or when the app targets a lower SDK, because
        // permissions are granted at install there.
        List<String> needRequestPermissionList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    // The methods are found by reflection on the context's class; if either is
                    // missing, the exception ends the loop and the list gathered so far is
                    // returned.
                    Method checkSelfMethod = mContext.getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = mContext.getClass().getMethod("shouldShowRequestPermissionRationale",
                            String.class);
                    // A permission is listed when it is not granted or when the context says a
                    // rationale should be shown, so a granted permission with a pending rationale
                    // is still requested.
                    if ((Integer)
                            checkSelfMethod.invoke(mContext, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(mContext, perm)) {
                        needRequestPermissionList.add(perm);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 申请尚未授权的权限
     */
    protected void checkPermissions(String... permissions) {
        // Any exception from lookup or invocation is caught and ignored, so no request is made in
        // that case.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissionList = findDeniedPermissions(permissions);
                // An empty list means everything is already granted, and nothing is requested.
                if (null != needRequestPermissionList
                        && needRequestPermissionList.size() > 0) {
                    String[] array = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                    Method method = mContext.getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});
                    // Requests with code 0; the outcome goes to the activity's
                    // onRequestPermissionsResult, not back to this helper.
                    method.invoke(mContext, array, 0);
                }
            }
        } catch (Throwable e) {
        }
    }

}
