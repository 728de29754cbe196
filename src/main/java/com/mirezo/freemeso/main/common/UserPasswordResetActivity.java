/*
 * Password change by SMS code. On create the phone field is filled from the stored "phone", with
 * ConstantValues.CURRENT_PHONE as the default. Requesting a code takes two calls in order:
 * verifyNewToken with a fresh UUID returns a temporary token, then verifyNewCode sends that UUID,
 * the token and the phone. On success the send button is locked through a 60-second countdown.
 * Submitting checks the phone, a 4-character code and a password of at least 6 characters, calls
 * regist, and on success opens WelcomeNewActivity.
 */
package com.mirezo.freemeso.main.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.main.CheckPermissionsActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser;
import com.mirezo.freemeso.romote.GatewayStringParser;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.util.Utilities;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 修改密码界面
 */
public class UserPasswordResetActivity extends CheckPermissionsActivity implements View.OnClickListener {


    private ImageView iv_back;
    private EditText et_user_phone;
    private EditText et_verification, et_password;
    private TextView tv_change;
    private TextView tv_send_verification;
    /**
     * Holds the latest countdown. Each successful code request replaces it with a new one.
     */
    private TimeCount timeCount;
    /**
     * Set on each code request and reused by getVerifyCode, so both calls in one request carry the
     * same id.
     */
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_password_set);
        initView();
        String phone = SPLightweightDBUtil.getInstance().getStringData("phone", ConstantValues.CURRENT_PHONE);
        // Calling setText here fires the phone TextWatcher. That sets whether the send button
        // starts enabled, from whether the stored phone is valid.
        et_user_phone.setText(phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send_verification:
                getTempToken();
                break;
            case R.id.tv_change:
                save();
                break;
        }
    }

    private void save() {
        // Lengths count every character, spaces included. For example, a valid phone with code
        // "1234" and password "abc123" passes, while code "123" or password "abc12" shows the
        // toast.
        if (Utilities.isMobile(et_user_phone.getText().toString()) && et_verification.getText().length() == 4 && et_password.getText().length() >= 6) {
            // The arguments go as phone, new password, then verification code.
            FreemesoServiceUtil.regist(this, et_user_phone.getText().toString(), et_password.getText().toString(),
                    et_verification.getText().toString(), new ServerCallBack<Object>(UserPasswordResetActivity.this, new GatewayModelParser(Object.class)) {
                        @Override
                        public void onSuccess(int code, Object obj) {
                            super.onSuccess(code, obj);
                            ToastUtil.showToast("新密码设置成功！");
                            Intent intent = new Intent(UserPasswordResetActivity.this, WelcomeNewActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    });
        } else {
            ToastUtil.showToast("信息输入不全或者不合法");
        }
    }

    private void getTempToken() {
        // A new UUID is made on every tap, so a code request never reuses an earlier id.
        uuid = UUID.randomUUID().toString();
        FreemesoServiceUtil.verifyNewToken(this, uuid, new ServerCallBack<Object>(UserPasswordResetActivity.this, new GatewayStringParser(Object.class)) {
            @Override
            public void onSuccess(int code, Object obj) {
                super.onSuccess(code, obj);
                // A null result stops the chain with no message. A non-null result is cast to
                // String, as the string parser is expected to produce.
                if (obj != null) {
                    String temp_token = (String) obj;
                    getVerifyCode(temp_token);
                }
            }
        });
    }

    private void getVerifyCode(String temp_token) {
        // The phone is trimmed here but not in save, so stray spaces can pass here yet fail the
        // check there.
        FreemesoServiceUtil.verifyNewCode(this, uuid, temp_token, et_user_phone.getText().toString().trim(), new ServerCallBack<Object>(UserPasswordResetActivity.this, new GatewayStringParser(Object.class)) {
            @Override
            public void onSuccess(int code, Object obj) {
                super.onSuccess(code, obj);
                // The button stays disabled until onFinish. Editing the phone into a valid number
                // re-enables it sooner through the TextWatcher.
                tv_send_verification.setEnabled(false);
                // The total is 60,000 ms with a tick every 1,000 ms. The label shows whole seconds
                // left, using integer division.
                timeCount = new TimeCount(UserPasswordResetActivity.this, 1000 * 60, 1000);
                timeCount.start();
            }
        });
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);

        et_user_phone = findViewById(R.id.et_user_phone);
        et_verification = findViewById(R.id.et_verification);
        et_password = findViewById(R.id.et_password);
        tv_change = findViewById(R.id.tv_change);

        // The watcher reads tv_send_verification, which is only looked up further down. This works
        // because the watcher only fires on text changes that happen after initView returns.
        et_user_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Utilities.isMobile(s.toString())) {
                    tv_send_verification.setEnabled(true);
                } else {
                    tv_send_verification.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_send_verification = findViewById(R.id.tv_send_verification);


        iv_back.setOnClickListener(this);
        tv_send_verification.setOnClickListener(this);
        tv_change.setOnClickListener(this);
    }

    /**
     * Static nested class holding the activity through a WeakReference, so a running timer does
     * not keep a closed screen in memory. Each callback checks get() and does nothing once the
     * activity has been collected.
     */
    private static class TimeCount extends CountDownTimer {

        private WeakReference<UserPasswordResetActivity> mContext;

        public TimeCount(UserPasswordResetActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mContext = new WeakReference<>(activity);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if (mContext.get() != null) {
                mContext.get().tv_send_verification.setTextColor(Color.parseColor("#FF961E"));
                // For example, 42,000 ms left gives the label " 42s".
                mContext.get().tv_send_verification.setText(" " + millisUntilFinished / 1000 + "s");
            }
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            if (mContext.get() != null) {
                // Re-enables the button and restores its original text and color, so a new code
                // can be requested.
                mContext.get().tv_send_verification.setEnabled(true);
                mContext.get().tv_send_verification.setTextColor(Color.parseColor("#020433"));
                mContext.get().tv_send_verification.setText("验证码");
            }
        }
    }

}
