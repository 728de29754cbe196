/*
 * Runs the app's entry screen. On creation it picks the UI language from a stored "language"
 * preference or from the system locale, then builds the views and fades a logo in over a
 * full-screen panorama backdrop. Tapping a start image or swiping up on the start area calls
 * noNetStart. After a short delay, noNetStart reads the saved session from SPLightweightDBUtil and
 * either opens MainActivity or shows LoginDialog. The screen also wires a password login form, a
 * code login form and a registration form; their input is checked locally before
 * FreemesoServiceUtil requests are sent. A successful login writes the token and user fields into
 * both the preferences and ConstantValues statics, which noNetStart reads back on later launches.
 * A first-run privacy dialog gates loading of the panorama, and the panorama's rendering follows
 * the activity's resume, pause and destroy calls.
 */
package com.mirezo.freemeso.main.common;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.LocaleList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.callback.ServerNoLoadingCallBack;
import com.mirezo.freemeso.main.WebViewActivity;
import com.mirezo.freemeso.permission.PermissionCallback;
import com.mirezo.freemeso.permission.PermissionRequester;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser1;
import com.mirezo.freemeso.util.AndroidBug5497Workaround;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.util.Utilities;
import com.mirezo.freemeso.view.LabeledEditText;
import com.mirezo.freemeso.view.dialog.LoginDialog;
import com.mirezo.freemeso.view.dialog.PrivacyDialog;
import com.mirezo.freemeso.view.dialog.RemindDialog;
import com.mirezo.freemeso.view.webview.BridgeWebView;
import com.google.vr.sdk.widgets.common.TrackingSensorsHelper;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * 欢迎页
 *
 */
public class WelcomeNewActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Logo shown on launch. initView picks its drawable by whether privacy has been accepted, and
     * noNetStart hides it while the login dialog is open.
     */
    private ImageView welcome_logo;//欢迎动画加载的图片

    /**
     * Container that addVRView inserts the panorama view into, at child index 1.
     */
    private FrameLayout fl_content;
    private TextView tv_start; //开始按钮背景

    /**
     * Created only in addVRView, so it stays null until privacy has been accepted; onResume,
     * onPause and onDestroy test it for null before use.
     */
    public VrPanoramaView vrPanoramaView;//全景视图

    /**
     * Row holding the code input and its send button; it is shown only in code-login mode.
     */
    private LinearLayout ll_pwd;
    private TextView tv_login_change;
    /**
     * Both open the same privacy page in WebViewActivity through the shared case in onClick.
     */
    private TextView tv_privacy,tv_privacy1;//隐私协议

    /**
     * checkbox gates login in checked() and checkbox1 gates registration in regisChecked(); each
     * swaps its own background drawable when toggled.
     */
    private CheckBox checkbox,checkbox1;//同意隐私协议

    /**
     * Code typed for code login. checked() requires it to be non-empty and gotoLogin sends it
     * untrimmed.
     */
    private EditText le_pwd_verfication;
    //登录组件
    private LabeledEditText le_user_name,le_password;
    /**
     * tv_login submits through gotoLogin; tv_forget_password opens ResetPasswordActivity with the
     * typed account.
     */
    private TextView tv_login, tv_forget_password;
    //注册页
    private LabeledEditText le_user_phone,le_user_password,le_user_verfication;
    /**
     * tv_get_verfication and tv_pwd_verfication each stay disabled for a 60-second countdown after
     * their code request succeeds; tv_go submits registration.
     */
    private TextView tv_go,tv_get_verfication,tv_pwd_verfication;

    /**
     * Both start pushed below the screen by showWelcome; showLoginAndRegitView slides them back
     * up.
     */
    private LinearLayout ll_login,ll_create_account;//登陆和创建账号的两个页面

    /**
     * true selects password login and false selects code login. tv_login_change flips it, and
     * checked() and gotoLogin branch on it, so it has to match the form that is visible.
     */
    boolean isAccount=true;//密码登录还是验证码登录
    private Intent mIntent;
    /**
     * Looked up in showWelcome, where JavaScript is enabled and a suffix is added to the user
     * agent.
     */
    protected BridgeWebView mWebView;

    //滑动解锁的触摸坐标
    float mPosX;
    float mPosY;
    /**
     * Set by the first qualifying upward move and cleared on ACTION_DOWN. A drag sends many
     * ACTION_MOVE events, and this flag makes one swipe call noNetStart only once.
     */
    boolean mSwipeStarted;
    /**
     * Latest ACTION_MOVE position, compared against the ACTION_DOWN point in mPosX and mPosY.
     */
    float mCurrentPosX;
    float mCurrentPosY;

    /**
     * Static, so its value is shared by every instance of this activity for the life of the
     * process.
     */
    private static boolean hasInitialization;
    /**
     * Static and public, so other classes can read or set it directly.
     */
    public static boolean startFromWelcome;

    //右上角语言切换按钮
    private LinearLayout ll_lanaguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because the platform throws if a
        // window feature is requested after content has been added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStatusBarTransparent1();
        setContentView(R.layout.welcome);
        AndroidBug5497Workaround.assistActivity(this);

        //================================判断是否英文=====================================================
        //先判断SP里面有无存储
        //是否存储了语言
        String language =  SPLightweightDBUtil.getInstance().getStringData("language", null);
        // A stored choice takes priority over the system locale, and any stored value other than
        // "en" counts as Chinese; for example, both "zh-rCN" and "fr" give "zh-rCN".
        if (StringUtil.notNull(language)){
            if ("en".equals(language)){
                ConstantValues.CURRENT_LANGUAGE = "en";
            }else {
                ConstantValues.CURRENT_LANGUAGE = "zh-rCN";
            }
        }else {
            //获取系统配置的语言
            String currentLanguage = getSystemLocal().getLanguage();
            if ("en".equals(currentLanguage)){
                ConstantValues.CURRENT_LANGUAGE = "en";
            }else {
                ConstantValues.CURRENT_LANGUAGE = "zh-rCN";
            }
        }

        //切换配置
        updateConfiguration(WelcomeNewActivity.this);

        //==================================================================================
        initView();
        showWelcome();
    }
    /**
     * Maps CURRENT_LANGUAGE to a locale: "en" gives Locale.ENGLISH and any other value gives
     * Locale.CHINA. It edits the Configuration held by the context's resources and returns the
     * same context it received; the callers here ignore the return value.
     */
    private Context updateConfiguration(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        Locale locale = "en".equals(ConstantValues.CURRENT_LANGUAGE) ?
                Locale.ENGLISH : Locale.CHINA;

        // apply locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }
    /**
     * 获取系统语言
     * @return
     */
    public Locale getSystemLocal(){
        Locale currentLocale = null;
        // 7.0 以上用这种获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = Locale.getDefault();
        }
        return currentLocale;
    }




    //===================================================================================

    /**
     * 设置透明状态栏
     */
    private void setStatusBarTransparent1() {
        // On API 21 and above, content is laid out behind a transparent status bar and the
        // navigation bar is painted white. API 19 and 20 have no bar-color calls, so only the
        // translucent-status flag is set there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21
            Window window = getWindow();
            // The translucent-status flag is cleared first, because setStatusBarColor has no
            // effect while that flag is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(option);
            // The bar-color calls below only take effect when the window draws its own system bar
            // backgrounds, which this flag enables.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.WHITE);
            // 虚拟键盘也通过适当的标志位设置透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    /**
     * 处理欢迎页动画
     */
    private void showWelcome() {
        //设置动画效果
        int screenHeight = DeviceUtil.getScreenHeight()/3;
        int screenWidth = DeviceUtil.getScreenWidth()/4;
        // Places the logo horizontally centered, 160 dp from the top, with 86 dp side margins;
        // these FrameLayout params assume the logo's parent is a FrameLayout.
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity= Gravity.CENTER_HORIZONTAL;
        lp.setMargins(DeviceUtil.dp2px(86f),DeviceUtil.dp2px(160f),DeviceUtil.dp2px(86f),0);
        welcome_logo.setLayoutParams(lp);

        // Fades the logo from 20% to full opacity over 1.5 s. Because it is attached with
        // setAnimation and not started, it runs when the view is next drawn.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f,1.0f);
        alphaAnimation.setDuration(1500);
        welcome_logo.setAnimation(alphaAnimation);
        //webview
        mWebView = (BridgeWebView) findViewById(R.id.webview);
        String ua = mWebView.getSettings().getUserAgentString();
        // The suffix is appended with no separator, so a page that looks for the marker has to
        // match it as a substring of the user agent.
        mWebView.getSettings().setUserAgentString(ua + "HybridAPP/4.2.9/android");//与h5交互的标识
        mWebView.getSettings().setSavePassword(false);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDisplayZoomControls(false);


        tv_start = (TextView) findViewById(R.id.tv_start);
        // Tapping tv_start, tapping either start image, or swiping up below each hides the start
        // widgets and calls noNetStart(200), so the session check runs 200 ms later.
        tv_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.iv_start1).setVisibility(View.GONE);
                    findViewById(R.id.iv_start).setVisibility(View.GONE);
                    tv_start.setVisibility(View.GONE);
                    noNetStart(200);
                }
        });

        // Each start image bobs with its own animation resource. The image tap handlers and the
        // swipe handler clear both animations before hiding the images.
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.pull_up_down_anim);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.pull_up_down_anim1);
        findViewById(R.id.iv_start1).startAnimation(animation2);
        findViewById(R.id.iv_start).startAnimation(animation1);
        findViewById(R.id.iv_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.iv_start1).clearAnimation();
                    findViewById(R.id.iv_start).clearAnimation();
                    findViewById(R.id.iv_start1).setVisibility(View.GONE);
                    findViewById(R.id.iv_start).setVisibility(View.GONE);
                    tv_start.setVisibility(View.GONE);
                    noNetStart(200);

                }
        });
        findViewById(R.id.iv_start1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_start.setVisibility(View.GONE);
                    findViewById(R.id.iv_start1).clearAnimation();
                    findViewById(R.id.iv_start).clearAnimation();
                    findViewById(R.id.iv_start1).setVisibility(View.GONE);
                    findViewById(R.id.iv_start).setVisibility(View.GONE);
                    noNetStart(200);
                }
        });

        //上滑解锁
        findViewById(R.id.ll_start).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            mPosX = event.getX();
                            mPosY = event.getY();
                            mSwipeStarted = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            mCurrentPosX = event.getX();
                            mCurrentPosY = event.getY();

                            // Offsets are measured from the ACTION_DOWN point. Only a move that
                            // goes upward (y decreasing) while drifting less than 10 px sideways
                            // unlocks; the other three directions are recognized and ignored. For
                            // example, down at (300, 900) then a move to (305, 700) unlocks, but a
                            // move to (320, 700) does not. A swipe starts once; its later moves
                            // start nothing more.
                            if (mCurrentPosX - mPosX > 0 && (Math.abs(mCurrentPosY - mPosY) < 10)) {

                            } else if (mCurrentPosX - mPosX < 0 && (Math.abs(mCurrentPosY - mPosY) < 10)) {

                            } else if (mCurrentPosY - mPosY > 0 && (Math.abs(mCurrentPosX - mPosX) < 10)) {

                            } else if (mCurrentPosY - mPosY < 0 && (Math.abs(mCurrentPosX - mPosX) < 10) && !mSwipeStarted) {
                                mSwipeStarted = true;
                                tv_start.setVisibility(View.GONE);
                                findViewById(R.id.iv_start1).clearAnimation();
                                findViewById(R.id.iv_start).clearAnimation();
                                findViewById(R.id.iv_start1).setVisibility(View.GONE);
                                findViewById(R.id.iv_start).setVisibility(View.GONE);
                                noNetStart(200);
                            }
                    }
                    // Returning true consumes every event on ll_start. That is also what keeps
                    // ACTION_MOVE events arriving after ACTION_DOWN; if ACTION_DOWN were not
                    // consumed, no later events of the gesture would be delivered here.
                    return true;
                }
        });
        //webview
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Restores full opacity when progress reports 0 or reaches 100; progress values in
                // between leave alpha as it is.
                if (newProgress <= 0 || newProgress >= 100) {
                    mWebView.setAlpha(1.0f);
                }
            }
        });



        // Moves the login form down by screen height plus 70 dp and the registration form by
        // exactly screen height. showLoginAndRegitView animates them to 70 dp and 0, so the login
        // form ends up 70 dp lower than the registration form.
        ll_login.setTranslationY(DeviceUtil.getScreenHeight()+DeviceUtil.dp2px(70f));
        ll_create_account.setTranslationY(DeviceUtil.getScreenHeight());
    }
    /**
     * 无网解锁
     */
    private void noNetStart(long autoSlideTime){
        //已登陆则直接进入主页，没有登陆则弹出登陆框
        new Handler().postDelayed(new Runnable() {
            // Runs on a Handler built on the calling thread, which is the UI thread for every
            // caller here, so the view and dialog work below happens on the main thread.
            @Override
            public void run() {
                // Reloads the whole session from preferences into ConstantValues on each unlock,
                // so whatever an earlier login saved decides the route taken below.
                ConstantValues.CURRENT_TOKEN_HEAD = SPLightweightDBUtil.getInstance().getStringData("tokenHead", null);
                ConstantValues.CURRENT_TOKEN = SPLightweightDBUtil.getInstance().getStringData("token", null);
                ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
                ConstantValues.CURRENT_NAME = SPLightweightDBUtil.getInstance().getStringData("name", null);
                ConstantValues.CURRENT_PHONE = SPLightweightDBUtil.getInstance().getStringData("phone", null);
                ConstantValues.CURRENT_ROLE_COLE = SPLightweightDBUtil.getInstance().getStringData("roleCole", null);
                // Both token and uid must pass StringUtil.notNull to skip login; for example, a
                // saved token with no saved "uid" still leads to LoginDialog.
                if(StringUtil.notNull(ConstantValues.CURRENT_TOKEN)  && StringUtil.notNull(ConstantValues.CURRENT_UID)){
                    Intent intent = new Intent();
                    intent.setClass(WelcomeNewActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish() removes this screen, so pressing back from MainActivity does not
                    // return here.
                    finish();
                }else {
                    // The logo stays hidden while the dialog is up, and the cancel path below
                    // shows it again.
                    welcome_logo.setVisibility(View.GONE);

                    final LoginDialog dialog = new LoginDialog(WelcomeNewActivity.this);
                    dialog.show();
                    dialog.setOnConfirmClickListener(new LoginDialog.OnConfirmClickListener() {
                        @Override
                        public void onConfirmClick(View view, Object... args) {

                            // Confirming opens MainActivity only when the API level is above 23;
                            // on API 23 and below, this listener does nothing on confirm.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                Intent intent = new Intent();
                                intent.setClass(WelcomeNewActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    dialog.setOnCancelClickListener(new LoginDialog.OnCancelClickListener() {
                        @Override
                        public void onCancelClick(boolean isCancel) {

                            // With isCancel true, the logo and start button come back with the
                            // start text so the user can unlock again. With isCancel false, the
                            // same dialog is shown again.
                            if (isCancel) {
                                welcome_logo.setVisibility(View.VISIBLE);
                                tv_start.setVisibility(View.VISIBLE);
                                tv_start.setText(getResources().getString(R.string.str_start_go));
                            } else {
                                dialog.show();
                            }
                        }
                    });
                }
            }
        },autoSlideTime);

    }

    /**
     * 登陆注册界面动画
     */
    private void showLoginAndRegitView() {
        // Slides the login form to 70 dp and the registration form to 0 over 300 ms; the two
        // animators start together and run in parallel.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_login, "translationY", DeviceUtil.dp2px(70f));
        animator.setDuration(300);
        animator.start();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(ll_create_account, "translationY", 0);
        animator1.setDuration(300);
        animator1.start();
    }


    /**
     * 加载全景图
     */
    private void loadPanoramaImage(Bitmap bitmap) {
        // A null bitmap, from a missing asset or a failed decode, leaves the panorama blank
        // instead of being passed to the view.
        if (bitmap == null){
            return;
        }
        VrPanoramaView.Options viewOptions = new VrPanoramaView.Options();
        // TYPE_MONO makes the view treat the bitmap as a single panorama, not as a stereo pair.
        viewOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
        vrPanoramaView.loadImageFromBitmap(bitmap, viewOptions);
    }

    /**
     * Returns null for an empty name or when the asset cannot be opened (the IOException's stack
     * trace is printed). It also returns null when BitmapFactory cannot decode the stream.
     */
    private Bitmap getBitmapFromAssets(String bitName){
        if(TextUtils.isEmpty(bitName)){
            return null;
        }
        try {
            InputStream inputStream = WelcomeNewActivity.this.getAssets().open(bitName);
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }




    @Override
    protected void onResume() {
        // Rendering resumes here and pauses in onPause, so the panorama draws only while the
        // activity is in the foreground.
        super.onResume();
        // 恢复渲染
        if (vrPanoramaView != null){
            vrPanoramaView.resumeRendering();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vrPanoramaView != null){
            vrPanoramaView.pauseRendering();
        }
    }

    @Override
    protected void onDestroy() {
        // The panorama is shut down before super.onDestroy, while the activity is still intact.
        if (vrPanoramaView != null){
            vrPanoramaView.shutdown();
        }
        super.onDestroy();
    }

    private void initView(){
        //切换语言
        ll_lanaguage = (LinearLayout) findViewById(R.id.ll_lanaguage);
        // Flips CURRENT_LANGUAGE between "en" and "zh-rCN" and applies the new locale. It then
        // sets tv_start's text to a literal string, colors the active label blue, and saves the
        // choice under "language", which onCreate reads first on the next launch.
        ll_lanaguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("en".equals(ConstantValues.CURRENT_LANGUAGE)){
                    ConstantValues.CURRENT_LANGUAGE = "zh-rCN";
                }else {
                    ConstantValues.CURRENT_LANGUAGE = "en";
                }
                //切换配置
                updateConfiguration(WelcomeNewActivity.this);
                if ("en".equals(ConstantValues.CURRENT_LANGUAGE)){
                    tv_start.setText("Start");
                    ((TextView)findViewById(R.id.tv_ch)).setTextColor(getResources().getColor(R.color.mapbox_offline_white));
                    ((TextView)findViewById(R.id.tv_en)).setTextColor(getResources().getColor(R.color.blue));
                }else {
                    tv_start.setText("马上开始");
                    ((TextView)findViewById(R.id.tv_ch)).setTextColor(getResources().getColor(R.color.blue));
                    ((TextView)findViewById(R.id.tv_en)).setTextColor(getResources().getColor(R.color.mapbox_offline_white));
                }
                //存储进SP
                SPLightweightDBUtil.getInstance().saveStringData("language",ConstantValues.CURRENT_LANGUAGE);
            }
        });
        // The initial highlight follows the language onCreate settled on, so the selected label is
        // blue from the first frame.
        if ("en".equals(ConstantValues.CURRENT_LANGUAGE)){
            ((TextView)findViewById(R.id.tv_ch)).setTextColor(getResources().getColor(R.color.mapbox_offline_white));
            ((TextView)findViewById(R.id.tv_en)).setTextColor(getResources().getColor(R.color.blue));
        }else {
            ((TextView)findViewById(R.id.tv_ch)).setTextColor(getResources().getColor(R.color.blue));
            ((TextView)findViewById(R.id.tv_en)).setTextColor(getResources().getColor(R.color.mapbox_offline_white));
        }
        welcome_logo = (ImageView) findViewById(R.id.welcome_logo);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);

        ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
        tv_login_change = (TextView) findViewById(R.id.tv_login_change);
        // tv_login_change, both privacy links and the form buttons all route through this
        // activity's onClick switch, which picks the action by view id.
        tv_login_change.setOnClickListener(this);

         tv_privacy = (TextView) findViewById(R.id.tv_privacy);
         tv_privacy1 = (TextView) findViewById(R.id.tv_privacy1);
        tv_privacy.setOnClickListener(this);
        tv_privacy1.setOnClickListener(this);


        checkbox = (CheckBox) findViewById(R.id.checkbox);
        checkbox1 = (CheckBox) findViewById(R.id.checkbox1);

        le_pwd_verfication = (EditText) findViewById(R.id.le_pwd_verfication);
        //登录控件==================
        le_user_name = (LabeledEditText) findViewById(R.id.le_user_name);

        le_password = (LabeledEditText) findViewById(R.id.le_password);

        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        //注册页面控件==================
         le_user_phone = (LabeledEditText) findViewById(R.id.le_user_phone);

         le_user_password = (LabeledEditText) findViewById(R.id.le_user_password);

         le_user_verfication = (LabeledEditText) findViewById(R.id.le_user_verfication);

         tv_go = (TextView) findViewById(R.id.tv_go);
        tv_get_verfication = (TextView) findViewById(R.id.tv_get_verfication);
        tv_pwd_verfication = (TextView) findViewById(R.id.tv_pwd_verfication);

         ll_login = (LinearLayout) findViewById(R.id.ll_login);//登陆
         ll_create_account = (LinearLayout) findViewById(R.id.ll_create_account);//创建账号


        tv_login.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_get_verfication.setOnClickListener(this);

        le_user_name.setBackgroundResource(R.drawable.bg_f7f9ff_6r);
        le_password.setBackgroundResource(R.drawable.bg_f7f9ff_6r);
        le_user_name.setTopHint("账号");
        le_user_name.setBottomHint("账号");
        le_password.setTopHint("密码");
        le_password.setBottomHint("密码");
        // The password field masks its input, and the account field opens a numeric keyboard.
        le_password.getTextView().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        le_user_name.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
        // The typed text is bold only while the field is non-empty; clearing the field returns it
        // to normal weight.
        le_user_name.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //设置文字是否加粗
                le_user_name.getTextView().getPaint().setFakeBoldText(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        le_password.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //设置文字是否加粗
                le_password.getTextView().getPaint().setFakeBoldText(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        //注册输入框样式
        le_user_phone.setBackgroundResource(R.drawable.bg_f7f9ff_6r);
        le_user_phone.setTopHint("手机号码");
        le_user_phone.setBottomHint("手机号码");

        // The registration phone field accepts at most 11 characters and opens a numeric keyboard.
        le_user_phone.getTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        le_user_phone.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_user_phone.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //设置文字是否加粗
                le_user_phone.getTextView().getPaint().setFakeBoldText(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        tv_pwd_verfication.setOnClickListener(this);
        //验证码输入框

        le_user_verfication.setBackgroundResource(R.drawable.bg_f7f9ff_6r);

        le_user_password.setBackgroundResource(R.drawable.bg_f7f9ff_6r);

        le_user_verfication.setTopHint("验证码");
        le_user_verfication.setBottomHint("请输入验证码");

        le_user_password.setTopHint("密码");
        le_user_password.setBottomHint("输入密码");
        le_user_password.getTextView().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The registration code field opens a numeric keyboard; the code itself is sent without
        // any local check.
        le_user_verfication.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_user_password.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        le_user_verfication.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Each box shows ic_check when checked and ic_check_un when unchecked; nothing else
        // changes on toggle.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    checkbox.setBackgroundResource(R.drawable.ic_check);
                }else {
                    checkbox.setBackgroundResource(R.drawable.ic_check_un);
                }
            }
        });
        checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    checkbox1.setBackgroundResource(R.drawable.ic_check);
                }else {
                    checkbox1.setBackgroundResource(R.drawable.ic_check_un);
                }
            }
        });
        // A "privacy" value of 0, which is also the default when nothing was ever saved, means not
        // yet accepted. In that case PrivacyDialog is shown and the panorama waits for acceptance;
        // declining exits the app through AppExit.
        if(SPLightweightDBUtil.getInstance().getIntData("privacy",0) ==0) {
            welcome_logo.setImageResource(R.drawable.freemeso);
            // enableTouchTracking is a static flag on the library class. It is set to true on the
            // first-run path and to false on the later-run path, in both cases before any panorama
            // view is created here.
            TrackingSensorsHelper.enableTouchTracking = true;
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.setOnCancelClickListener(new PrivacyDialog.OnClickListener() {
                @Override
                public void onCancelClick() {
                    //直接退出
                    ApplicationEx.instance.AppExit(WelcomeNewActivity.this);
                }

                @Override
                public void onSureClick() {
                    // Acceptance is saved before initData and addVRView run, so later launches
                    // take the else branch and skip the dialog.
                    SPLightweightDBUtil.getInstance().saveIntData("privacy", 1);
                    ApplicationEx.instance.initData();
                    welcome_logo.setImageResource(R.drawable.freemeso1);
                    addVRView();
                }
            });
            privacyDialog.show();
        }else {
            TrackingSensorsHelper.enableTouchTracking = false;
            welcome_logo.setImageResource(R.drawable.freemeso1);
            //加载全景
            addVRView();
        }
    }

    /**
     * 加载VR全景
     */
    private void addVRView(){
        //动态添加背景,给宽高 ，最大时是一屏
        vrPanoramaView = new VrPanoramaView(this);
        // Touch tracking and the fullscreen, info and stereo buttons are all turned off, so the
        // panorama serves only as a backdrop.
        vrPanoramaView.setTouchTrackingEnabled(false);
        /**
         * 默认情况下，用户可以使用“全屏”切换到全屏模式
         * 和触摸向后回到小视图的按钮
         * 您可以使用此方法禁用这两个按钮
         */
        vrPanoramaView.setFullscreenButtonEnabled(false);
        /**
         * 默认情况下，用户可以在小视图中使用按钮来查看
         * 简单的图像说明。您可以通过设置禁用此按钮
         */
        vrPanoramaView.setInfoButtonEnabled(false);
        /**
         * 默认情况下，vr 预览启用触摸模式的切换。
         * 您可以使用此方法禁用此按钮
         */
        vrPanoramaView.setStereoModeButtonEnabled(false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        vrPanoramaView.setLayoutParams(layoutParams);
        // 将到动态添加的布局
        fl_content.addView(vrPanoramaView,1);

        //调用方法加载全景视图
        loadPanoramaImage(getBitmapFromAssets("jinfengkeji.jpg"));
    }
    //====================================================================================================

    //注册
    /**
     * 手机号码的确定和账号的规范问题
     */
    private boolean createAccountChecked() {

        // 手机号
        String phone = le_user_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("手机号码不能为空");
            return false;
        }
        // 判断是否手机号
        if (!Utilities.isMobile(phone)) {
            ToastUtil.showToast("手机号不正确");
            return false;
        }
        return true;
    }

    /**
     * Same checks as createAccountChecked but on the login account field; onClick uses it before
     * requesting a login code.
     */
    private boolean AccountChecked() {

        // 手机号
        String phone = le_user_name.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("手机号码不能为空");
            return false;
        }
        // 判断是否手机号
        if (!Utilities.isMobile(phone)) {
            ToastUtil.showToast("手机号不正确");
            return false;
        }
        return true;
    }
    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // Sends the trimmed registration phone. The button is disabled and the countdown started
        // only in onSuccess, so a failed request leaves the button clickable.
        FreemesoServiceUtil.verifyCodeNew(this,le_user_phone.getText().toString().trim(), new ServerCallBack<Object>(this, new GatewayModelParser1(Object.class)) {
            @Override
            public void onSuccess(int code, Object data) {
                super.onSuccess(code, data);
                tv_get_verfication.setEnabled(false);
                tv_get_verfication.setTextColor(getResources().getColor(R.color.color_9a020433));
                startDownTime();
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startDownTime() {
        // 60秒倒计时 每次减少1
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_verfication.setTextColor(getResources().getColor(R.color.color_9a020433));
                tv_get_verfication.setText("获取（" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tv_get_verfication.setText("获取");
                tv_get_verfication.setEnabled(true);
                tv_get_verfication.setTextColor(getResources().getColor(R.color.blue));
            }
        }.start();

    }


    /**
     * 获取验证码登录的手机验证码
     */
    private void getVerifyLoginCode() {
        // Same flow as getVerifyCode, but for the login account field and tv_pwd_verfication.
        FreemesoServiceUtil.verifyCodeNew(this,le_user_name.getText().toString().trim(), new ServerCallBack<Object>(this, new GatewayModelParser1(Object.class)) {
            @Override
            public void onSuccess(int code, Object data) {
                super.onSuccess(code, data);
                tv_pwd_verfication.setEnabled(false);
                tv_pwd_verfication.setTextColor(getResources().getColor(R.color.color_9a020433));
                startDownTimeLogin();
            }
        });
    }
    /**
     * 开始验证码登录的倒计时
     */
    private void startDownTimeLogin() {
        // 60秒倒计时 每次减少1
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_pwd_verfication.setTextColor(getResources().getColor(R.color.color_9a020433));
                tv_pwd_verfication.setText("获取（" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tv_pwd_verfication.setText("获取");
                tv_pwd_verfication.setEnabled(true);
                tv_pwd_verfication.setTextColor(getResources().getColor(R.color.blue));
            }
        }.start();

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_forget_password:   // 忘记密码
                Intent resetIntent=new Intent();
                resetIntent.setClass(this, ResetPasswordActivity.class);
                // Passes the trimmed account as the "phone" extra, even when that text is empty or
                // not a phone number.
                resetIntent.putExtra("phone",le_user_name.getText().toString().trim());
                startActivity(resetIntent);
                break;
            case R.id.tv_login:   // 登录
                gotoLogin();
                break;
            case R.id.tv_get_verfication:   // 注册验证码
                // Sends a registration code request only when the phone passes
                // createAccountChecked.
                if(createAccountChecked()) {
                    getVerifyCode();
                }
                break;
            case  R.id.tv_go:
                // The agreement box, the phone and the password are checked before anything is
                // sent; the code is left for the server to judge.
                if(regisChecked()) {
                    regist();
                }
                break;
            case  R.id.tv_pwd_verfication:
                if(AccountChecked()) {
                    getVerifyLoginCode();
                }
                break;
            case  R.id.tv_login_change:
                // 登录方式切换
                // 密码登录 或验证码登录
                isAccount= ! isAccount;
                if(isAccount){
                    le_password.setVisibility(View.VISIBLE);
                    ll_pwd.setVisibility(View.GONE);
                    tv_login_change.setText("验证码登录");
                    le_user_name.getTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    le_user_name.setTopHint("账号");
                    le_user_name.setBottomHint("账号");
                }else{
                    le_password.setVisibility(View.GONE);
                    ll_pwd.setVisibility(View.VISIBLE);
                    tv_login_change.setText("账号登录");
                    le_user_name.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
                    le_user_name.setTopHint("手机号码");
                    le_user_name.setBottomHint("手机号码");
                }
                break;
            case R.id.tv_privacy:
            case R.id.tv_privacy1:
                // Both privacy links open the same page and title in WebViewActivity.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://app.example/agreement/privacy_app.html");
                intent.putExtra("title", "用户隐私协议");
                startActivity(intent);
                break;
        }
    }
    /**
     * Returns false when the registration agreement box is unchecked, when the phone fails
     * createAccountChecked, or when the password is empty. The verification code is not checked here.
     */
    private boolean regisChecked() {
        if(!checkbox1.isChecked()) {
            // Both dialog buttons do nothing, so the dialog only informs the user; returning false
            // stops the registration request.
            RemindDialog levelDialog = new RemindDialog(this,"请你认证阅读注册下方的《用户服务协议与隐私协议》，并同意");
            levelDialog.setOnCancelClickListener(new RemindDialog.OnClickListener() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onSureClick() {

                }
            });
            levelDialog.show();
            return false;
        }else {
            String pwd = le_user_password.getText().toString().trim();

            // The phone is checked before the password, so when both are empty only the phone
            // toast appears.
            if(createAccountChecked()){
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast("输入密码不能为空");
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    private void regist() {
        // The phone and the code are sent untrimmed, while the password is trimmed.
        FreemesoServiceUtil.registNew(this,
                le_user_phone.getText().toString(), le_user_password.getText().toString().trim(),
                le_user_verfication.getText().toString(), new ServerCallBack<Object>(this, new GatewayModelParser1(Object.class)) {
            @Override
            public void onSuccess(int code, Object data) {
                super.onSuccess(code, data);

                // On success the next screen opens with the phone and the trimmed password that was
                // registered. This activity is not finished, so it stays underneath.
                Intent mIntent=new Intent(WelcomeNewActivity.this, SetPasswordSuccessActivity.class);
                mIntent.putExtra("isFrist",true);
                mIntent.putExtra("phone",le_user_phone.getText().toString());
                mIntent.putExtra("password",le_user_password.getText().toString().trim());
                startActivity(mIntent);
            }
        });
    }

    /**
     * checked() gates the request, and isAccount picks password login (loginWithPassword) or code
     * login (loginWithCode).
     */
    private void gotoLogin() {

        if(checked()) {
            if(isAccount) {
                // Both login paths send the account and the secret untrimmed, even though
                // checked() validated the trimmed text.
                loginWithPassword(le_user_name.getText().toString(), le_password.getText().toString());
            }else {
                loginWithCode(le_user_name.getText().toString(), le_pwd_verfication.getText().toString());
            }
        }
    }
    private void loginWithPassword(String name,String pass) {
        FreemesoServiceUtil.NewLogin(this,name, pass, new ServerNoLoadingCallBack<Object>(this, new GatewayModelParser1(Object.class)) {
                    @Override
                    public void onSuccess(int code, Object data) {
                        super.onSuccess(code, data);
                        // Serializing data to JSON and parsing it back turns whatever the parser
                        // returned into a fastjson JSONObject, so its fields can be read by key.
                        JSONObject jsonObject= JSON.parseObject(JSON.toJSONString(data));
                        String oa_token =(String)jsonObject.get("oa_token");
                        String freemesoUserId =(String)jsonObject.get("freemesoUserId");
                        // oa_token, freemesoUserId and roleCole are top-level fields of the
                        // response, while the remaining user details come from the nested "user"
                        // object.
                        SPLightweightDBUtil.getInstance().saveStringData("oa_token", oa_token);
                        SPLightweightDBUtil.getInstance().saveStringData("freemesoUserId", freemesoUserId);
                        String roleCole =(String)jsonObject.get("roleCole");
                        SPLightweightDBUtil.getInstance().saveStringData("roleCole", roleCole);
                        ConstantValues.CURRENT_ROLE_COLE = roleCole;
                        ConstantValues.CURRENT_OA_TOKEN = oa_token;
                        // The response must contain a "user" object. If it is absent, user
                        // is null and the get calls below throw. Each field read with a (String)
                        // cast must be a string or absent, since a number there throws
                        // ClassCastException.
                        JSONObject user= (JSONObject) jsonObject.get("user");
                        SPLightweightDBUtil.getInstance().saveStringData("oa_id", (String)user.get("id"));
                        SPLightweightDBUtil.getInstance().saveStringData("oa_UserName", (String)user.get("userName"));
                        SPLightweightDBUtil.getInstance().saveStringData("phone", (String)user.get("phone"));
                        SPLightweightDBUtil.getInstance().saveStringData("oa_CompanyName", (String)user.get("companyName"));

                        // The token is read from the top level of the response, not from "user".
                        ConstantValues.CURRENT_TOKEN =(String)jsonObject.get("token");
                        ConstantValues.CURRENT_UID =(String)user.get("id");
                        ConstantValues.CURRENT_UID =(String)user.get("surveyUserId");
                        ConstantValues.CURRENT_NAME =(String)user.get("userName");
                        ConstantValues.CURRENT_PHONE =(String)user.get("phone");
                        SPLightweightDBUtil.getInstance().saveStringData("token", ConstantValues.CURRENT_TOKEN);
                        SPLightweightDBUtil.getInstance().saveStringData("uid", ConstantValues.CURRENT_UID);
                        SPLightweightDBUtil.getInstance().saveStringData("name",  ConstantValues.CURRENT_NAME);
                        // "phone" is written a second time here, with the same user.phone value
                        // saved above.
                        SPLightweightDBUtil.getInstance().saveStringData("phone", ConstantValues.CURRENT_PHONE);
                        // Grant and deny both open MainActivity and finish; deny only adds a toast
                        // first, so the permission outcome never blocks entry.
                        new PermissionRequester.Builder(WelcomeNewActivity.this)
                                .addPermission(Manifest.permission.READ_PHONE_STATE)
                                .addPermission(Manifest.permission.ACCESS_WIFI_STATE)
                                .addPurposeTips("不能进行踏勘工作")
                                .setCallback(new PermissionCallback() {
                                    @Override
                                    public void onGrant(List<String> permissions) {
                                        Intent intent = new Intent();
                                        intent.setClass(WelcomeNewActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onDeny(List<String> permissions, boolean neverAsk) {
                                        ToastUtil.showToast("权限被禁止");
                                        Intent intent = new Intent();
                                        intent.setClass(WelcomeNewActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).build().request();
                    }
                });

    }

    private void loginWithCode(String name,String pass) {
        // Handles the response exactly as loginWithPassword does, but asks only for
        // READ_PHONE_STATE and shows no toast on denial.
        FreemesoServiceUtil.NewLoginVerify(this,name, pass, new ServerNoLoadingCallBack<Object>(this, new GatewayModelParser1(Object.class)) {
            @Override
            public void onSuccess(int code, Object data) {
                super.onSuccess(code, data);
                JSONObject jsonObject= JSON.parseObject(JSON.toJSONString(data));
                String oa_token =(String)jsonObject.get("oa_token");
                String freemesoUserId =(String)jsonObject.get("freemesoUserId");
                SPLightweightDBUtil.getInstance().saveStringData("oa_token", oa_token);
                SPLightweightDBUtil.getInstance().saveStringData("freemesoUserId", freemesoUserId);
                String roleCole =(String)jsonObject.get("roleCole");
                SPLightweightDBUtil.getInstance().saveStringData("roleCole", roleCole);
                ConstantValues.CURRENT_ROLE_COLE = roleCole;
                ConstantValues.CURRENT_OA_TOKEN = oa_token;
                JSONObject user= (JSONObject) jsonObject.get("user");
                SPLightweightDBUtil.getInstance().saveStringData("oa_id", (String)user.get("id"));
                SPLightweightDBUtil.getInstance().saveStringData("oa_UserName", (String)user.get("userName"));
                SPLightweightDBUtil.getInstance().saveStringData("phone", (String)user.get("phone"));
                SPLightweightDBUtil.getInstance().saveStringData("oa_CompanyName", (String)user.get("companyName"));

                ConstantValues.CURRENT_TOKEN =(String)jsonObject.get("token");
                ConstantValues.CURRENT_UID =(String)user.get("id");
                // As in loginWithPassword, CURRENT_UID ends up as surveyUserId, which is what gets
                // stored under "uid" and checked by noNetStart.
                ConstantValues.CURRENT_UID =(String)user.get("surveyUserId");
                ConstantValues.CURRENT_NAME =(String)user.get("userName");
                ConstantValues.CURRENT_PHONE =(String)user.get("phone");
                SPLightweightDBUtil.getInstance().saveStringData("token", ConstantValues.CURRENT_TOKEN);
                SPLightweightDBUtil.getInstance().saveStringData("uid", ConstantValues.CURRENT_UID);
                SPLightweightDBUtil.getInstance().saveStringData("name",  ConstantValues.CURRENT_NAME);
                SPLightweightDBUtil.getInstance().saveStringData("phone", ConstantValues.CURRENT_PHONE);
                new PermissionRequester.Builder(WelcomeNewActivity.this)
                        .addPermission(Manifest.permission.READ_PHONE_STATE)
                        .addPurposeTips("不能进行踏勘工作")
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onGrant(List<String> permissions) {
                                Intent intent = new Intent();
                                intent.setClass(WelcomeNewActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onDeny(List<String> permissions, boolean neverAsk) {
                                Intent intent = new Intent();
                                intent.setClass(WelcomeNewActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).build().request();
            }
    });

    }



    /**
     * Checks in this order: the agreement box, a non-empty trimmed account, the mobile format
     * (code mode only), then a non-empty password or code. For example, "admin" with a password
     * passes in password mode but fails the format check in code mode.
     */
    private boolean checked() {
        if(!checkbox.isChecked()) {
            RemindDialog levelDialog = new RemindDialog(this,"请你认证阅读登录按钮下方的《用户服务协议与隐私协议》并同意");
            levelDialog.setOnCancelClickListener(new RemindDialog.OnClickListener() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onSureClick() {

                }
            });
            levelDialog.show();
            return false;
        }
        // 手机号 或用户名
        String phone = le_user_name.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("用户名不能为空");
            return false;
        }
        if(!isAccount){// 验证码登录验证
            if (!Utilities.isMobile(phone)) {
                ToastUtil.showToast("手机号不正确");
                return false;
            }
        }

        if(isAccount){// 密码登录验证
            String password=le_password.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast("密码不能为空");
                return false;
            }
        }else{// 验证码登录验证
            String code=le_pwd_verfication.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast("验证码不能为空");
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity itself is reported as unhandled.
        return false;
    }
}
