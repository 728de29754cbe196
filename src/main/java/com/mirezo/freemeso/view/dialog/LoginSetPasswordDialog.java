/*
 * Shows a dialog where the user sets a new password for a phone number after requesting a
 * verification code, then submits phone, new password and code to the server. A tap on the code
 * button runs AccountChecked, then checkPhone(true), then getTempToken, then getVerifyCode, and on
 * success startDownTimeLogin locks the button for a countdown. A tap on the submit button runs
 * gotoLogin, which validates the fields and calls newResetPwd; success dismisses the dialog and
 * notifies the confirm listener. The methods share the weakly held context, the tempToken created
 * in getTempToken and read in getVerifyCode, and the isAccount mode flag.
 */
package com.mirezo.freemeso.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.LocaleList;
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

import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.main.WebViewActivity;
import com.mirezo.freemeso.main.common.ResetPasswordActivity;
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

public class LoginSetPasswordDialog extends Dialog implements View.OnClickListener {
    /**
     * Held weakly so the dialog does not keep its context alive. Only onCreate checks get() for
     * null; every other use assumes the context is still reachable.
     */
    protected WeakReference<Context> mContext;

    protected OnCancelClickListener onCancelClickListener;
    /**
     * Fires with a null View both when the close icon is tapped and after a successful reset, so
     * the callback alone does not tell which of the two happened.
     */
    protected OnConfirmClickListener onConfirmClickListener;

    protected ImageView iv_cloce;
    protected RelativeLayout rl_bg;

    private LabeledEditText le_user_name;
    private LabeledEditText le_password;
    private LabeledEditText le_password1;
    private EditText le_pwd_verfication;
    private TextView tv_pwd_verfication;
    private LinearLayout ll_pwd;
    private TextView tv_login;
    private CheckBox checkbox;
    private TextView tv_privacy;
    private TextView tv_forget_password;
    private TextView tv_login_change;
    /**
     * True means account mode: the password field is shown and the code row is hidden.
     * tv_login_change flips it.
     */
    boolean isAccount = true;
    private LinearLayout ll_login;

    /**
     * A random UUID made fresh on each code request, sent first to obtain a server token and then
     * again with that token when requesting the code.
     */
    private String tempToken;

    /**
     * Unlike the themed constructor below, this one applies the app language to the context's
     * resources before storing the context.
     */
    public LoginSetPasswordDialog(Context context) {
        super(context, R.style.dialog_theme);
        mContext = new WeakReference<>(updateConfiguration(context));
    }

    public LoginSetPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = new WeakReference<>(context);
    }

    /**
     * Changes the passed context's Resources configuration in place and returns the same context.
     * Only the value "en" selects English; any other value, including null, selects Locale.CHINA.
     */
    private Context updateConfiguration(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        if ("en".equals(ConstantValues.CURRENT_LANGUAGE)) {
            locale = Locale.ENGLISH;
        } else {
            locale = Locale.CHINA;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
        }
        // After this call, getString on this context resolves in the chosen language, which is why
        // it runs before any view text is read.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_login_password_content);
        // init needs the context for strings and views; if the reference is already cleared, the
        // dialog closes instead of building a half-initialised layout.
        Context cx = mContext.get();
        if (cx != null) {
            init(cx);
        } else {
            this.dismiss();
        }
    }

    protected void init(Context cx) {
        this.setCanceledOnTouchOutside(true);
        iv_cloce = findViewById(R.id.iv_cloce);
        rl_bg = findViewById(R.id.rl_bg);
        // Closing through the icon also reports to the confirm listener, with a null View.
        iv_cloce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginSetPasswordDialog.this.dismiss();
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirmClick(null);
                }
            }
        });
        // initViews looks up iv_cloce and rl_bg again and may show the privacy dialog; the window
        // is sized afterwards.
        initViews();
        initWindowParams();
    }

    /**
     * Removes the decor padding and makes the window full width, content height and centred, so
     * the layout reaches both screen edges.
     */
    protected void initWindowParams() {
        Window window = getWindow();
        if (window != null) {
            if (window.getDecorView() != null) {
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowLayoutParams);
            window.setGravity(Gravity.CENTER);
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }


    /**
     * Binds every field, sets hints and input types, attaches watchers and click handlers, and
     * finally shows the privacy prompt if it has not been accepted yet.
     */
    private void initViews() {
        le_user_name = findViewById(R.id.le_user_name);
        le_password = findViewById(R.id.le_password);
        le_password1 = findViewById(R.id.le_password1);
        le_pwd_verfication = findViewById(R.id.le_pwd_verfication);
        tv_pwd_verfication = findViewById(R.id.tv_pwd_verfication);
        ll_pwd = findViewById(R.id.ll_pwd);
        tv_login = findViewById(R.id.tv_login);
        checkbox = findViewById(R.id.checkbox);
        tv_privacy = findViewById(R.id.tv_privacy);
        tv_forget_password = findViewById(R.id.tv_forget_password);
        tv_login_change = findViewById(R.id.tv_login_change);
        ll_login = findViewById(R.id.ll_login);
        iv_cloce = findViewById(R.id.iv_cloce);
        rl_bg = findViewById(R.id.rl_bg);

        le_user_name.setBackgroundResource(R.drawable.bg_ffffff_5r);
        le_password.setBackgroundResource(R.drawable.bg_ffffff_5r);
        le_password1.setBackgroundResource(R.drawable.bg_ffffff_5r);
        le_user_name.setTopHint(mContext.get().getString(R.string.str_login_account));
        le_user_name.setBottomHint(mContext.get().getString(R.string.str_login_account));
        le_password.setTopHint(mContext.get().getString(R.string.str_login_new_password));
        le_password.setBottomHint(mContext.get().getString(R.string.str_login_new_password));
        // Combining the password variation with the text class masks the typed characters; the
        // confirm field below does the same.
        le_password.getTextView().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        le_password1.setTopHint(mContext.get().getString(R.string.str_login_sure_password));
        le_password1.setBottomHint(mContext.get().getString(R.string.str_login_sure_password));
        le_password1.getTextView().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Opens a numeric keyboard for the phone number.
        le_user_name.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_user_name.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is drawn bold while the field is non-empty and plain once it is
                // cleared.
                le_user_name.getTextView().getPaint().setFakeBoldText(s.length() > 0);
                // Reaching exactly 11 trimmed characters validates the number and queries the
                // server with isCheck false, which at most shows a warning toast and never
                // requests a code. For example, typing the eleventh digit triggers it, while a
                // twelfth character does not.
                if (le_user_name.getText().toString().trim().length() == 11) {
                    if (AccountChecked()) {
                        checkPhone(false);
                    }
                }
            }
        });
        le_password.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                le_password.getTextView().getPaint().setFakeBoldText(s.length() > 0);
            }
        });

        le_password1.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                le_password1.getTextView().getPaint().setFakeBoldText(s.length() > 0);
            }
        });


        // All five views share the single onClick below, which switches on the view id.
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

        // A stored value of 0, which is also the default when the key is missing, means the
        // privacy terms are not yet accepted. Cancel exits the app, while sure stores 1 and runs
        // initData, so the prompt stops appearing once the terms are accepted.
        int privacy = SPLightweightDBUtil.getInstance().getIntData("privacy", 0);
        if (privacy == 0) {
            PrivacyDialog dialog = new PrivacyDialog(mContext.get());
            dialog.setOnCancelClickListener(new PrivacyDialog.OnClickListener() {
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
            dialog.show();
        }
    }


    /**
     * Sends the trimmed phone to the server and reads the boolean "data" from the JSON response.
     * True shows str_login_error and stops. False, or a null response, starts the code request
     * when isCheck is set.
     */
    private void checkPhone(boolean isCheck) {
        // The context is cast to Activity, so the dialog must be created with an Activity context.
        FreemesoServiceUtil.checkPhone(mContext.get(), le_user_name.getText().toString().trim(), new ServerCallBack<Object>((Activity) mContext.get(), new GatewayModelParser3(Object.class)) {
            @Override
            public void onSuccess(int code, Object response) {
                super.onSuccess(code, response);
                if (response != null) {
                    JSONObject jsonObject = JSONObject.parseObject(response.toString());
                    boolean check = (boolean) jsonObject.get("data");
                    if (check) {
                        ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_login_error));
                    } else {
                        if (isCheck) {
                            getTempToken();
                        }
                    }

                } else {
                    if (isCheck) {
                        getTempToken();
                    }
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                Intent resetIntent = new Intent();
                resetIntent.setClass(mContext.get(), ResetPasswordActivity.class);
                // Passes the trimmed phone, which may be empty, so the reset screen can prefill
                // it.
                resetIntent.putExtra("phone", le_user_name.getText().toString().trim());
                mContext.get().startActivity(resetIntent);
                break;
            case R.id.tv_login:
                gotoLogin();
                break;
            case R.id.tv_login_change:
                // Account mode shows the password field, hides the code row, and caps the phone at
                // 11 characters. Code mode reverses the visibility and sets numeric input. The
                // code-mode branch does not touch the filters, so a cap set earlier stays in
                // place.
                isAccount = !isAccount;
                if (isAccount) {
                    le_password.setVisibility(View.VISIBLE);
                    ll_pwd.setVisibility(View.GONE);
                    tv_login_change.setText(mContext.get().getResources().getString(R.string.str_login_password_code_login));
                    le_user_name.getTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    le_user_name.setTopHint(mContext.get().getResources().getString(R.string.str_login_account));
                    le_user_name.setBottomHint(mContext.get().getResources().getString(R.string.str_login_account));
                } else {
                    le_password.setVisibility(View.GONE);
                    ll_pwd.setVisibility(View.VISIBLE);
                    tv_login_change.setText(mContext.get().getResources().getString(R.string.str_login_account));
                    le_user_name.getTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
                    le_user_name.setTopHint(mContext.get().getResources().getString(R.string.str_user_photo));
                    le_user_name.setBottomHint(mContext.get().getResources().getString(R.string.str_user_photo));
                }
                break;
            case R.id.tv_privacy:
                // Opens the privacy agreement page in WebViewActivity, passing its address and
                // title as extras.
                Intent intent = new Intent(mContext.get(), WebViewActivity.class);
                intent.putExtra("url", "https://app.example/agreement/privacy_app.html");
                intent.putExtra("title", "用户隐私协议");
                mContext.get().startActivity(intent);
                break;
            case R.id.tv_pwd_verfication:
                // A code is requested only for a non-empty number that passes Utilities.isMobile.
                if (AccountChecked()) {
                    checkPhone(true);
                }
                break;
        }
    }


    /**
     * Checks stop at the first failure, in this order: empty phone, phone format, empty code,
     * empty password, password mismatch. The code and both password fields are checked
     * whichever mode tv_login_change selected.
     */
    private void gotoLogin() {
        if (StringUtil.isNull(le_user_name.getText().toString().trim())) {
            ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_login_phone_status2));
            return;
        }
        if (!Utilities.isMobile(le_user_name.getText().toString().trim())) {
            ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_login_phone_status1));
            return;
        }
        if (StringUtil.isNull(le_pwd_verfication.getText().toString().trim())) {
            ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_login_password_code_input));
            return;
        }
        if (StringUtil.isNull(le_password.getText().toString().trim())) {
            ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_login_phone_status5));
            return;
        }
        // Both values are trimmed before comparing, so surrounding spaces are ignored, and the
        // trimmed password is what gets sent.
        if (!le_password.getText().toString().trim().equals(le_password1.getText().toString().trim().toString().trim())) {
            ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_login_password_error));
            return;
        }


        // Sends the trimmed phone, new password and code. On success it shows a confirmation
        // toast, dismisses the dialog and notifies the confirm listener with a null View.
        FreemesoServiceUtil.newResetPwd(mContext.get(), le_user_name.getText().toString().trim(), le_password.getText().toString().trim(), le_pwd_verfication.getText().toString().trim(), new ServerCallBack<Object>((Activity) mContext.get(), new GatewayModelParser3(Object.class)) {
            @Override
            public void onSuccess(int code, Object response) {
                super.onSuccess(code, response);
                ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_login_password_setting_success));
                LoginSetPasswordDialog.this.dismiss();
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirmClick(null);
                }
            }
        });


    }

    /**
     * Returns true only for a non-empty trimmed number that Utilities.isMobile accepts. Otherwise
     * it shows the same toast gotoLogin uses for that case and returns false.
     */
    private boolean AccountChecked() {
        String username = le_user_name.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_login_phone_status2));
            return false;
        } else if (Utilities.isMobile(username)) {
            return true;
        } else {
            ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_login_phone_status1));
            return false;
        }
    }


    /**
     * Each call replaces tempToken with a new UUID before the server exchange. The string the
     * server returns becomes the token for the code request; a null response silently ends the
     * chain.
     */
    private void getTempToken() {
        tempToken = UUID.randomUUID().toString();
        FreemesoServiceUtil.verifyNewToken(mContext.get(), tempToken, new ServerCallBack<Object>((Activity) mContext.get(), new GatewayStringParser(Object.class)) {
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
     * Reads the tempToken field rather than a parameter, so it depends on getTempToken having set
     * it first. The phone number is read again at this point, so any edit made while waiting is
     * what gets sent.
     */
    private void getVerifyCode(String token) {
        FreemesoServiceUtil.verifyNewCode(mContext.get(), tempToken, token, le_user_name.getText().toString().trim(), new ServerCallBack<Object>((Activity) mContext.get(), new GatewayStringParser(Object.class)) {
            @Override
            public void onSuccess(int code, Object response) {
                super.onSuccess(code, response);
                // Disabling and graying the button before the countdown starts prevents a second
                // request while the code is on its way.
                tv_pwd_verfication.setEnabled(false);
                tv_pwd_verfication.setTextColor(mContext.get().getResources().getColor(R.color.color_9a020433));

                startDownTimeLogin();
            }
        });
    }

    private void startDownTimeLogin() {
        // Runs for 60 seconds and ticks once per second. The timer object is not kept in a field,
        // and onFinish re-enables the button and restores the blue label.
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_pwd_verfication.setTextColor(mContext.get().getResources().getColor(R.color.color_9a020433));
                // Integer division drops the fraction, so for example 59,400 ms remaining is shown
                // as 59.
                tv_pwd_verfication.setText(mContext.get().getResources().getString(R.string.str_get_photo_msg) + "（" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tv_pwd_verfication.setText(mContext.get().getResources().getString(R.string.str_get_photo_msg));
                tv_pwd_verfication.setEnabled(true);
                tv_pwd_verfication.setTextColor(mContext.get().getResources().getColor(R.color.blue));
            }
        };
        countDownTimer.start();
    }

    public interface OnCancelClickListener {
        void onCancelClick(View v);
    }

    public interface OnConfirmClickListener {
        /**
         * The varargs allow extra data to be passed, but this dialog sends none.
         */
        void onConfirmClick(View v, Object... data);
    }
}
