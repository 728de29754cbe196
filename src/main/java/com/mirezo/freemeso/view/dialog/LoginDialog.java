/*
 * A login dialog with two modes: phone number plus SMS code, and account plus password. onCreate
 * inflates the layout and, if the context is still alive, runs init, which wires the close icon,
 * builds views in initViews and sizes the window. Every tap goes through onClick. Logging in
 * chains newLogin, which stores the token, into getUserMsg, which stores role, department and
 * identity fields, then dismisses and notifies the confirm listener. Requesting a code chains
 * getTempToken and getVerifyCode, which share one uuid, into a 60-second countdown on the code
 * button.
 */
package com.mirezo.freemeso.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.main.WebViewActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser3;
import com.mirezo.freemeso.romote.GatewayStringParser;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.util.Utilities;
import com.mirezo.freemeso.view.LabeledEditText;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

/**
 * 登录弹框
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    /**
     * A weak reference lets the context be collected while the dialog object still exists;
     * onCreate dismisses when get() returns null, and every other use reads it again through
     * get().
     */
    protected WeakReference<Context> mContext;
    protected OnConfirmClickListener onConfirmClickListener;
    protected OnCancelClickListener onCancelClickListener;
    private LabeledEditText le_user_name, le_password;
    private EditText le_pwd_verfication;
    private TextView tv_pwd_verfication;
    private LinearLayout ll_pwd;
    private TextView tv_login, tv_privacy, tv_forget_password, tv_login_change;
    private CheckBox checkbox;
    /**
     * False means phone-and-code mode (password field hidden, code row shown) and true means
     * account-and-password mode; only the tv_login_change branch of onClick flips it, and
     * initViews sets up the false state to match.
     */
    boolean isAccount = false;
    /**
     * Set by getTempToken and read by getVerifyCode, so the token request and the code request
     * carry the same id; each new code request replaces it.
     */
    private String uuid;
    /**
     * photo and account keep the text last typed in each mode, so switching modes restores what
     * the user entered there; both start empty.
     */
    private String photo = "";
    private String account = "";
    protected ImageView iv_cloce;
    protected RelativeLayout rl_bg;
    /**
     * Taken from the constructor's context and used for every string and color lookup, including
     * inside the network callbacks.
     */
    private Resources resources;
    private LinearLayout ll_login;

    /**
     * Only this constructor applies the app language to the context's resources before storing the
     * context; the themed constructor below stores it unchanged.
     */
    public LoginDialog(Context context) {
        super(context, R.style.dialog_theme);
        this.mContext = new WeakReference<Context>(updateConfiguration(context));
        resources = context.getResources();
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = new WeakReference<Context>(context);
        resources = context.getResources();
    }

    /**
     * Sets the locale of the context's shared Resources configuration in place: English when
     * CURRENT_LANGUAGE is "en", China for any other value including null, e.g. "zh" gives CHINA.
     * It returns the same context object it received.
     */
    private Context updateConfiguration(Context mContext) {
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = "en".equals(ConstantValues.CURRENT_LANGUAGE) ? Locale.ENGLISH : Locale.CHINA;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return mContext;
    }

    /**
     * setContentView must run before init, because initViews and initWindowParams look up views
     * and the window that the layout provides.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_login_content);
        Context context = mContext.get();
        if (context != null) {
            init(context);
        } else {
            dismiss();
        }
    }

    /**
     * 设置 内容区域
     */
    protected void init(Context context) {
        // A touch outside closes the dialog without calling onCancelClickListener; only the close
        // icon reports onCancelClick(true).
        setCanceledOnTouchOutside(true);
        iv_cloce = (ImageView) findViewById(R.id.iv_cloce);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        iv_cloce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancelClick(true);
                }
            }
        });
        // 控件初始化
        initViews();
        // 设置初始参数
        initWindowParams();

    }

    /**
     * 设置初始参数(dialog 的宽高)
     */
    protected void initWindowParams() {
        // Removing the decor padding lets the MATCH_PARENT width reach the screen edges; the
        // height wraps the content and the dialog is centered.
        Window w = getWindow();
        if (w != null) {
            if (w.getDecorView() != null)
                w.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = w.getAttributes();
            // 宽度占满父容器
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            w.setGravity(Gravity.CENTER);
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * Looks up all views, applies backgrounds, hints and input types, attaches watchers and click
     * handlers, puts the form into phone-and-code mode, and may show the privacy prompt.
     */
    private void initViews() {
        le_user_name = (LabeledEditText) findViewById(R.id.le_user_name);
        le_password = (LabeledEditText) findViewById(R.id.le_password);
        le_pwd_verfication = (EditText) findViewById(R.id.le_pwd_verfication);
        tv_pwd_verfication = (TextView) findViewById(R.id.tv_pwd_verfication);
        ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
        tv_login = (TextView) findViewById(R.id.tv_login);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_login_change = (TextView) findViewById(R.id.tv_login_change);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        // Same lookups as in init, so both fields end up pointing at the same views.
        iv_cloce = (ImageView) findViewById(R.id.iv_cloce);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);

        le_user_name.setBackgroundResource(R.drawable.bg_ffffff_5r);
        le_password.setBackgroundResource(R.drawable.bg_ffffff_5r);

        le_user_name.setTopHint(resources.getString(R.string.str_login_account));
        le_user_name.setBottomHint(resources.getString(R.string.str_login_account));

        le_password.setTopHint(resources.getString(R.string.str_login_password));
        le_password.setBottomHint(resources.getString(R.string.str_login_password));
        // Password variation masks the typed characters; the user name field accepts only digits.
        le_password.getTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        le_user_name.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);

        // This watcher and the password one bold the text while the field is non-empty and return
        // it to normal weight when it is cleared back to zero characters.
        le_user_name.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    le_user_name.getTextView().getPaint().setFakeBoldText(true);
                } else {
                    le_user_name.getTextView().getPaint().setFakeBoldText(false);
                }
            }
        });
        le_password.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    le_password.getTextView().getPaint().setFakeBoldText(true);
                } else {
                    le_password.getTextView().getPaint().setFakeBoldText(false);
                }
            }
        });
        // All five views send their taps to onClick, which tells them apart by view id.
        tv_login.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_login_change.setOnClickListener(this);
        tv_pwd_verfication.setOnClickListener(this);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkbox.setBackgroundResource(R.drawable.ic_check);
                } else {
                    checkbox.setBackgroundResource(R.drawable.ic_check_un);
                }
            }
        });
        // Initial phone-and-code mode, consistent with isAccount being false: password hidden,
        // code row visible, toggle label offering account login, hint asking for the phone number,
        // field emptied.
        le_password.setVisibility(View.GONE);
        ll_pwd.setVisibility(View.VISIBLE);

        tv_login_change.setText(resources.getString(R.string.str_login_account));
        le_user_name.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);

        le_user_name.setTopHint(resources.getString(R.string.str_user_photo));
        le_user_name.setBottomHint(resources.getString(R.string.str_user_photo));
        le_user_name.setText("");
        // A missing key reads as 0 and shows PrivacyDialog. Agreeing stores 1 so later dialogs
        // skip the prompt and calls ApplicationEx initData; declining exits the app through
        // AppExit.
        int privacy = SPLightweightDBUtil.getInstance().getIntData("privacy", 0);
        if (privacy == 0) {
            PrivacyDialog privacyDialog = new PrivacyDialog(mContext.get());
            privacyDialog.setOnCancelClickListener(new PrivacyDialog.OnClickListener() {
                @Override
                public void onCancelClick() {
                    ApplicationEx.instance.AppExit(mContext.get());
                }

                @Override
                public void onSureClick() {
                    SPLightweightDBUtil.getInstance().saveIntData("privacy", 1);
                    ApplicationEx.instance.initData();
                }
            });
            privacyDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                gotoLogin();
                break;
            case R.id.tv_pwd_verfication:
                // A code is requested only when AccountChecked accepts the number; otherwise it
                // has already shown a toast.
                if (AccountChecked()) {
                    getTempToken();
                }
                break;
            case R.id.tv_privacy:
                // Opens the privacy agreement page in WebViewActivity, passing the address and
                // page title as "url" and "title" extras.
                Intent intent = new Intent(mContext.get(), WebViewActivity.class);
                intent.putExtra("url", "https://portal.example/agreement/privacy_app.html");
                intent.putExtra("title", "用户隐私协议");
                mContext.get().startActivity(intent);
                break;
            case R.id.tv_forget_password:
                // Opens the set-password dialog and dismisses this one. If that dialog later
                // confirms, this dialog's cancel listener gets false, unlike the close icon's
                // true.
                LoginSetPasswordDialog dialog = new LoginSetPasswordDialog(mContext.get());
                dialog.show();

                dialog.setOnConfirmClickListener(new LoginSetPasswordDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick(View view, Object... data) {
                        if (onCancelClickListener != null) {
                            onCancelClickListener.onCancelClick(false);
                        }
                    }
                });
                dismiss();
                break;
            case R.id.tv_login_change:
                // Each switch saves the field's current text for the mode being left and restores
                // the other mode's text. Example: type 13800000000 in phone mode and switch, so
                // photo holds it and the field shows account (empty at first); switching back
                // saves the account text and restores 13800000000.
                if (isAccount) {
                    isAccount = false;
                    le_password.setVisibility(View.GONE);
                    ll_pwd.setVisibility(View.VISIBLE);

                    tv_login_change.setText(mContext.get().getString(R.string.str_login_account));
                    le_user_name.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);

                    le_user_name.setTopHint(mContext.get().getString(R.string.str_user_photo));
                    le_user_name.setBottomHint(mContext.get().getString(R.string.str_user_photo));
                    account = le_user_name.getText().trim();
                    le_user_name.setText(photo);
                } else {
                    isAccount = true;
                    le_password.setVisibility(View.VISIBLE);
                    ll_pwd.setVisibility(View.GONE);
                    tv_login_change.setText(mContext.get().getString(R.string.str_login_phone));
                    // setFilters replaces the field's filters with an 11-character limit. The
                    // phone-mode branch sets no filters, so the limit stays in place after
                    // switching back.
                    le_user_name.getTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    le_user_name.setTopHint(mContext.get().getString(R.string.str_login_account));
                    le_user_name.setBottomHint(mContext.get().getString(R.string.str_login_account));
                    photo = le_user_name.getText().trim();
                    le_user_name.setText(account);
                }
                break;
        }
    }

    /**
     * 去登录
     */
    private void gotoLogin() {
        // Checks run in order: agreement box ticked, user name non-empty, then at least one of
        // password or code non-empty. The first failing check shows its toast and returns. Both
        // fields are always sent, whichever mode is visible.
        if (!checkbox.isChecked()) {
            ToastUtil.showToast(resources.getString(R.string.str_login_phone_status3));
            return;
        }
        if (StringUtil.isNull(le_user_name.getText().toString().trim())) {
            ToastUtil.showToast(resources.getString(R.string.str_login_phone_status4));
            return;
        }
        if (StringUtil.isNull(le_password.getText().toString().trim()) && StringUtil.isNull(le_pwd_verfication.getText().toString().trim())) {
            ToastUtil.showToast(resources.getString(R.string.str_login_phone_status5));
            return;
        }
        // Each ServerCallBack here casts the context to Activity, so the dialog must be built with
        // an Activity context.
        FreemesoServiceUtil.newLogin(mContext.get(), le_user_name.getText().toString().trim(), le_password.getText().toString().trim(), le_pwd_verfication.getText().toString().trim(), new ServerCallBack<Object>((Activity) mContext.get(), new GatewayModelParser3(Object.class)) {
            @Override
            public void onSuccess(int code, Object items) {
                super.onSuccess(code, items);
                if (items != null) {
                    // The response is turned into JSON by serializing and reparsing it. Its "data"
                    // field is a JSON string parsed a second time, giving token and tokenHead,
                    // which are kept in ConstantValues and persisted before getUserMsg is called.
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(items));
                    if (jsonObject != null) {
                        String data = jsonObject.getString("data");
                        if (data != null) {
                            JSONObject jsonObject_data = JSON.parseObject(data);
                            ConstantValues.CURRENT_TOKEN = (String) jsonObject_data.get("token");
                            ConstantValues.CURRENT_TOKEN_HEAD = (String) jsonObject_data.get("tokenHead");
                            SPLightweightDBUtil.getInstance().saveStringData("token", ConstantValues.CURRENT_TOKEN);
                            SPLightweightDBUtil.getInstance().saveStringData("tokenHead", ConstantValues.CURRENT_TOKEN_HEAD);
                            getUserMsg();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserMsg() {
        // Runs only after newLogin succeeds and the token has been saved. Dismissal and the
        // confirm callback happen only when this response carries a non-null "data" string.
        FreemesoServiceUtil.newGetUserMsg(mContext.get(), new ServerCallBack<Object>((Activity) mContext.get(), new GatewayModelParser3(Object.class)) {
            @Override
            public void onSuccess(int code, Object items) {
                super.onSuccess(code, items);
                if (items != null) {
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(items));
                    if (jsonObject != null) {
                        String data = jsonObject.getString("data");
                        if (data != null) {
                            JSONObject jsonObject_data = JSON.parseObject(data);
                            // 判断用户权限
                            if (jsonObject_data != null && jsonObject_data.containsKey("roles")) {
                                // Any roles value whose string form contains "inner" maps to "1"
                                // and every other value to "2". For example ["inner_admin"] gives
                                // "1" and ["guest"] gives "2". If the key is absent, the stored
                                // role is left unchanged.
                                String roles = jsonObject_data.get("roles").toString();
                                String role_cole;
                                if (roles != null && roles.contains("inner")) {
                                    role_cole = "1";
                                } else {
                                    role_cole = "2";
                                }
                                SPLightweightDBUtil.getInstance().saveStringData("roleCole", role_cole);
                                ConstantValues.CURRENT_ROLE_COLE = role_cole;
                            }
                            if (jsonObject_data != null && jsonObject_data.containsKey("dept")) {
                                // The dept value's string form is parsed again as JSON, and its
                                // deptName is saved under "oa_CompanyName" only when that key
                                // exists.
                                String dept = jsonObject_data.get("dept").toString();
                                if (StringUtil.notNull(dept)) {
                                    JSONObject parse = JSON.parseObject(dept);
                                    if (parse != null && parse.containsKey("deptName")) {
                                        String deptName = parse.getString("deptName");
                                        SPLightweightDBUtil.getInstance().saveStringData("oa_CompanyName", deptName);
                                    }
                                }
                            }
                            // id, username, nickName and mobile are copied into ConstantValues,
                            // then persisted under uid, name, nickName and phone so later sessions
                            // can read them back.
                            ConstantValues.CURRENT_UID = jsonObject_data.get("id").toString();
                            ConstantValues.CURRENT_NAME = (String) jsonObject_data.get("username");
                            ConstantValues.CURRENT_NICK_NAME = (String) jsonObject_data.get("nickName");
                            ConstantValues.CURRENT_PHONE = (String) jsonObject_data.get("mobile");
                            SPLightweightDBUtil.getInstance().saveStringData("uid", ConstantValues.CURRENT_UID);
                            SPLightweightDBUtil.getInstance().saveStringData("name", ConstantValues.CURRENT_NAME);
                            SPLightweightDBUtil.getInstance().saveStringData("nickName", ConstantValues.CURRENT_NICK_NAME);
                            SPLightweightDBUtil.getInstance().saveStringData("phone", ConstantValues.CURRENT_PHONE);

                            // The dialog closes before the listener runs; the listener receives a
                            // null view and no data.
                            dismiss();
                            if (onConfirmClickListener != null) {
                                onConfirmClickListener.onConfirmClick(null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 判断是否为正确的手机号
     */
    private boolean AccountChecked() {
        // An empty number shows one toast and a number rejected by Utilities.isMobile shows
        // another; only a number passing both checks returns true.
        String phone = le_user_name.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(resources.getString(R.string.str_login_phone_status2));
            return false;
        } else if (!Utilities.isMobile(phone)) {
            ToastUtil.showToast(resources.getString(R.string.str_login_phone_status1));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取token
     */
    private void getTempToken() {
        // A fresh random UUID per request. GatewayStringParser is used here, and the response,
        // cast to String, is passed as the token to getVerifyCode.
        uuid = UUID.randomUUID().toString();
        FreemesoServiceUtil.verifyNewToken(mContext.get(), uuid, new ServerCallBack<Object>((Activity) mContext.get(), new GatewayStringParser(Object.class)) {
            @Override
            public void onSuccess(int code, Object response) {
                super.onSuccess(code, response);
                if (response != null) {
                    getVerifyCode((String) response);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String token) {
        // Sends the shared uuid, the token and the trimmed phone number. The code button stays
        // enabled until this success arrives; then it is disabled, greyed and the countdown
        // starts.
        FreemesoServiceUtil.verifyNewCode(mContext.get(), uuid, token, le_user_name.getText().toString().trim(), new ServerCallBack<Object>((Activity) mContext.get(), new GatewayStringParser(Object.class)) {
            @Override
            public void onSuccess(int code, Object response) {
                super.onSuccess(code, response);
                tv_pwd_verfication.setEnabled(false);
                tv_pwd_verfication.setTextColor(resources.getColor(R.color.color_9a020433));
                startDownTimeLogin();
            }
        });
    }

    /**
     * 验证码倒计时
     */
    private void startDownTimeLogin() {
        // Runs for 60 s with a tick every 1 s. Integer division shows whole seconds left, e.g.
        // 59850 ms displays 59. onFinish restores the plain label, re-enables the button and turns
        // it blue.
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {//millisUntilFinished 还剩的毫秒数
                tv_pwd_verfication.setTextColor(resources.getColor(R.color.color_9a020433));
                tv_pwd_verfication.setText(resources.getString(R.string.str_get_photo_msg) + "（" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tv_pwd_verfication.setText(resources.getString(R.string.str_get_photo_msg));
                tv_pwd_verfication.setEnabled(true);
                tv_pwd_verfication.setTextColor(resources.getColor(R.color.blue));
            }
        }.start();
    }

    /**
     * 确认监听
     */
    public interface OnConfirmClickListener {
        void onConfirmClick(View view, Object... data);
    }

    /**
     * 取消监听
     */
    public interface OnCancelClickListener {
        void onCancelClick(boolean data);
    }
}
