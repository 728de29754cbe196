/*
 * Hosts one JsBridgeWebFragment and hands it the launch options as fragment arguments. The static
 * start overloads, startContent and the nested Builder each pack options into Intent extras. init,
 * called from onCreate, copies those extras under the same key names into a Bundle and fills
 * defaults for any that are missing. It then adds the fragment unless one was restored. When the
 * title extra matches the map page's title, it also asks for location permission and, on grant,
 * restyles the status and navigation bars. Key presses go to the fragment first, and finish can
 * swap in a fade-out exit animation.
 */
package com.mirezo.freemeso.view.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.main.CheckPermissionsActivity;
import com.mirezo.freemeso.permission.PermissionCallback;
import com.mirezo.freemeso.permission.PermissionRequester;
import com.mirezo.freemeso.util.ToastUtil;

import java.util.List;

/**
 * description：JsBridge内嵌Web界面
 */
public class JsBridgeWebActivity extends CheckPermissionsActivity {

    /**
     * The hosted page fragment, either restored or newly added in init; onKeyDown asks it first
     * about every key press.
     */
    private JsBridgeWebFragment mFragment;
    /**
     * Read from the "needSpecialStyle" extra in init and kept here because finish checks it when
     * the screen closes; none of the starters in this class put that extra, so it stays false
     * unless another caller supplies it.
     */
    private boolean needSpecialStyle = false;

    /**
     * 启动Activity
     *
     * @param context    Context
     * @param title      界面标题
     * @param url        网页地址
     * @param showTitle         是否显示标题
     * @param showShare         是否显示分享按钮
     * @param showLike         是否显示喜欢按钮
     * @param showChart         是否显示图表按钮
     * @param shareContent    分享内容
     * @param shareImg    分享图片url
     * @param backMain    返回主界面
     * @param isRefresh   是否允许刷新缓存
     * @param isZoom      是否允许放大缩小网页
     * @param isGetH5Data 用于和H5交互获得H5选中选中的数据
     */
    public static void start(Context context, String title, String url, boolean showTitle,boolean showShare,boolean showLike,boolean showChart, String shareContent, String shareImg, boolean backMain,
                             boolean isRefresh, boolean isZoom, boolean isGetH5Data, int mainType,String httpType,String postBody) {
        // Each value is stored under the key that init reads it back with, so a key renamed here
        // must be renamed there too; the keys are "isShowShare", "isShowTitle" and so on, not the
        // parameter names.
        Intent intent = new Intent(context, JsBridgeWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isShowShare", showShare);
        intent.putExtra("isShowLike", showLike);
        intent.putExtra("isShowChart", showChart);
        intent.putExtra("shareContent", shareContent);
        intent.putExtra("shareImg", shareImg);
        intent.putExtra("isBackMain", backMain);
        intent.putExtra("isRefresh", isRefresh);
        intent.putExtra("isZoom", isZoom);
        intent.putExtra("isGetH5Data", isGetH5Data);
        intent.putExtra("mainType", mainType);
        intent.putExtra("httpType", httpType);
        intent.putExtra("postBody",postBody);
        intent.putExtra("isShowTitle", showTitle);
        // A Context that is not an Activity has no task of its own, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start the screen from it; from an Activity the new screen
        // joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shortest form: share, like and chart are off, share text and image are empty, mainType is 0,
     * and httpType and postBody are null.
     */
    public static void start(Context context, String title, String url, boolean showTitle){
        start(context,title,url,showTitle,false,false,false,"","",false,false,false,false,0,null,null);
    }

    /**
     * Here showTitle comes before url, the reverse of the four-argument overload, so calls moved
     * between the two need their arguments reordered.
     */
    public static void start(Context context, String title,boolean showTitle, String url, boolean showShare, boolean showLike, boolean showChart){
        start(context,title,url,showTitle,showShare,showLike,showChart,"","",false,false,false,false,0,null,null);
    }


    /**
     * Same as the overload above but with a share image; the share content stays empty.
     */
    public static void start(Context context, String title,boolean showTitle, String url, boolean showShare, boolean showLike, boolean showChart,String shareImg){
        start(context,title,url,showTitle,showShare,showLike,showChart,"",shareImg,false,false,false,false,0,null,null);
    }

    /**
     * Opens the page with an empty url and passes the content string instead. Sharing is
     * controlled by "isShowShareLocal", which the fragment reads as well as "isShowShare".
     */
    public static void startContent(Context context, String title,String content) {
        // No isShowTitle, httpType or postBody extra is put, so init falls back to showing the
        // title and to null for the other two.
        Intent intent = new Intent(context, JsBridgeWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", "");
        intent.putExtra("isShowShareLocal", false);
        intent.putExtra("shareContent", "");
        intent.putExtra("shareImg", "");
        intent.putExtra("isBackMain", false);
        intent.putExtra("isRefresh", false);
        intent.putExtra("isZoom", false);
        intent.putExtra("isGetH5Data", false);
        intent.putExtra("content", content);
        intent.putExtra("mainType", 0);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the R.id.fragment_webview container that init looks up and adds
        // into, so setContentView has to run before init.
        setContentView(R.layout.activity_jsbridge_web);
        init();
    }

    private void init() {
        if (getIntent() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", getIntent().getStringExtra("url"));
            bundle.putString("title", getIntent().getStringExtra("title"));
            // None of the starters in this class put shareTitle, isWebViewGoBack or isUniCode, so
            // these read as null, false and 0 unless another caller supplies them.
            bundle.putString("shareTitle", getIntent().getStringExtra("shareTitle"));
            // Both share keys are passed on: start writes isShowShare, while startContent and the
            // Builder write isShowShareLocal, and whichever key is absent takes its false default.
            bundle.putBoolean("isShowShareLocal", getIntent().getBooleanExtra("isShowShareLocal", false));
            bundle.putBoolean("isShowShare", getIntent().getBooleanExtra("isShowShare", false));
            bundle.putBoolean("isShowLike", getIntent().getBooleanExtra("isShowLike", false));
            bundle.putBoolean("isShowChart", getIntent().getBooleanExtra("isShowChart", false));
            bundle.putString("shareContent", getIntent().getStringExtra("shareContent"));
            bundle.putString("shareImg", getIntent().getStringExtra("shareImg"));
            bundle.putBoolean("isWebViewGoBack", getIntent().getBooleanExtra("isWebViewGoBack",false));
            bundle.putBoolean("isBackMain", getIntent().getBooleanExtra("isBackMain", false));
            bundle.putBoolean("isRefresh", getIntent().getBooleanExtra("isRefresh", false));
            bundle.putBoolean("isZoom", getIntent().getBooleanExtra("isZoom", false));
            bundle.putBoolean("isGetH5Data", getIntent().getBooleanExtra("isGetH5Data", false));
            bundle.putInt("mainType", getIntent().getIntExtra("mainType", 0));
            bundle.putInt("isUniCode", getIntent().getIntExtra("isUniCode", 0));
            bundle.putString("httpType", getIntent().getStringExtra("httpType"));
            bundle.putString("postBody",getIntent().getStringExtra("postBody"));
            bundle.putString("content",getIntent().getStringExtra("content"));
            // Defaults to true, so launches through startContent or the Builder, which omit this
            // extra, still show the title.
            bundle.putBoolean("isShowTitle",getIntent().getBooleanExtra("isShowTitle",true));

            needSpecialStyle = getIntent().getBooleanExtra("needSpecialStyle", false);
            bundle.putBoolean("needSpecialStyle", needSpecialStyle);

            // The fragment is committed before any permission request, so the page loads whether
            // location is granted or not. A recreated activity keeps the fragment it restored.
            mFragment = (JsBridgeWebFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_webview);
            if (mFragment == null) {
                mFragment = new JsBridgeWebFragment();
                // Only a newly created fragment receives this bundle; a restored fragment keeps
                // the arguments it was first created with.
                mFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragment_webview, mFragment);
                fragmentTransaction.commit();
            }

            // The check compares the literal title extra, so a caller passing different title text
            // for this page also turns off the location request and bar styling.
            if("资源".equals(getIntent().getStringExtra("title"))){//地图页面
                isShowMissingPermissionDialog = false;
                new PermissionRequester.Builder((FragmentActivity)mContext)
                        .addPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .addPurposeTips("不能在资源地图上显示用户当前位置")
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onGrant(List<String> givenPermissions) {
                                // setStatusBarColor and setNavigationBarColor exist only from API
                                // 21, so on older devices a grant leaves the window unchanged.
                                if(Build.VERSION.SDK_INT >= 21){
                                    Window window = getWindow();

                                    //清除透明状态栏
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    //设置内容显示到整个屏幕高度
                                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                    //设置导航栏颜色为透明色
                                    getWindow().setNavigationBarColor(Color.TRANSPARENT);

                                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status
                                    // and navigation bar colors set below to take effect.
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    //设置状态栏颜色
                                    window.setStatusBarColor(Color.TRANSPARENT);
                                    //设置导航栏颜色
                                    window.setNavigationBarColor(Color.WHITE);

                                    // The white set just above replaces the transparent navigation
                                    // color set earlier; this translucent-navigation flag is then
                                    // added last.
                                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                                }
                            }

                            @Override
                            public void onDeny(List<String> deniedPermissions, boolean alwaysDenied) {
                                // A denial only shows a toast, and the bars keep their default
                                // styling.
                                ToastUtil.showToast("权限被禁止");
                            }
                        }).build().request();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the first chance at each key, and true means it consumed the key;
        // otherwise the activity's default handling runs, which for Back closes the screen.
        if(mFragment.onKeyDown(keyCode,event)){
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition has to follow super.finish() to replace this close's
        // animation: enter 0 gives the screen underneath no animation while this one fades out.
        super.finish();
        // 需要特殊退出动画的界面，重写finish方法。
        if (needSpecialStyle) {
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * Builder writes "isShowShareLocal", which the fragment reads as well as "isShowShare". It
     * never sets isShowTitle (so the title shows) or httpType and postBody (so both stay null).
     */
    public static class Builder {

        private Context mContext;
        /**
         * Title, share content and share image stay null unless their setters are called, and null
         * is then passed as the extra.
         */
        private String mTitle;
        /**
         * The empty default is always replaced by the constructor's url.
         */
        private String mUrl = "";
        private String mShareContent;
        private String mShareImg;
        private boolean mShowShare;
        private boolean mIsBackMain = false;
        private boolean mIsRefresh = false;
        private boolean mIsZoom = false;
        private boolean isGetH5Data = false;
        /**
         * Defaults to 0, matching init's fallback for mainType.
         */
        private int mainType;

        /**
         * Only context and url are required; every other option has a setter that returns this
         * builder so calls can be chained.
         */
        public Builder(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder shareContent(String shareContent) {
            mShareContent = shareContent;
            return this;
        }

        public Builder shareImg(String shareImg){
            mShareImg = shareImg;
            return this;
        }

        public Builder backMain(boolean isBackMain) {
            mIsBackMain = isBackMain;
            return this;
        }

        public Builder showShare(boolean showShare) {
            mShowShare = showShare;
            return this;
        }

        public Builder refresh(boolean isRefresh) {
            mIsRefresh = isRefresh;
            return this;
        }

        public Builder supportZoom(boolean isZoom) {
            mIsZoom = isZoom;
            return this;
        }

        public Builder getDataFromH5(boolean getDataFromH5) {
            isGetH5Data = getDataFromH5;
            return this;
        }

        public Builder mainType(int mainTypes) {
            mainType = mainTypes;
            return this;
        }

        /**
         * 启动Activity
         */
        public void startJsBridgeActivity() {
            // Options that were never set still go in as extras with their default values, null
            // for the strings.
            Intent intent = new Intent(mContext, JsBridgeWebActivity.class);
            intent.putExtra("title", mTitle);
            intent.putExtra("url", mUrl);
            intent.putExtra("isShowShareLocal", mShowShare);
            intent.putExtra("shareContent", mShareContent);
            intent.putExtra("shareImg", mShareImg);
            intent.putExtra("isBackMain", mIsBackMain);
            intent.putExtra("isRefresh", mIsRefresh);
            intent.putExtra("isZoom", mIsZoom);
            intent.putExtra("isGetH5Data", isGetH5Data);
            intent.putExtra("mainType", mainType);

            // Same new-task rule as in start.
            if (!(mContext instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
