/*
 * Shows a completion screen whose title, message, button text and image depend on the boolean
 * intent extra "isFrist". In the first-use mode the button logs in with the "phone" and "password"
 * extras, writes the returned tokens and user fields both to SPLightweightDBUtil and to the static
 * ConstantValues fields, and then opens MainActivity. In the other mode the button opens
 * WelcomeNewActivity so the user can sign in again with the new password. Both paths finish this
 * screen, so going back does not return to it.
 */
package com.mirezo.freemeso.main.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerNoLoadingCallBack;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser1;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StatusBarUtils;

/**
 * 完成页面
 * 首次使用或更改密码成功
 */
public class SetPasswordSuccessActivity extends BaseActivity {


    private TextView tv_title;
    private TextView tv_msg;
    private TextView tv_go;
    private ImageView iv_img;
    /**
     * Read from the intent in onCreate. It is false when the extra is absent, which selects the
     * password-changed mode.
     */
    private boolean isFrist;
    /**
     * Used only by the first-use login call. It is null if the caller did not pass it.
     */
    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setWindowStatusBarColor(this , R.color.blue);

        StatusBarUtils.setLightStatusBar(this , false);
        setContentView(R.layout.activity_set_password_success);
        // Must run before the branches below, because they write to the views that initView looks
        // up.
        initView();
        isFrist = getIntent().getBooleanExtra("isFrist" , false);
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        if (isFrist){
            tv_title.setText("欢迎使用FreeMeso！");
            tv_msg.setText("专业工具助您工作更便利");
            tv_go.setText("马上开始");
            iv_img.setImageResource(R.drawable.icon_good);
        }else {
            tv_title.setText("成功！");
            tv_msg.setText("您已成功更改密码。登陆时请使用新密码。");
            tv_go.setText("马上登录");
            iv_img.setImageResource(R.drawable.icon_success);
        }

        tv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFrist){
                    // The login result is parsed into a plain Object and only read by key below,
                    // so no response bean is needed.
                    FreemesoServiceUtil.NewLogin(SetPasswordSuccessActivity.this, phone, password, new ServerNoLoadingCallBack<Object>(SetPasswordSuccessActivity.this, new GatewayModelParser1<Object>(Object.class)) {
                        @Override
                        public void onSuccess(int code, Object obj) {
                            super.onSuccess(code, obj);
                            // Serializing to JSON text and parsing it back turns whatever object
                            // the parser produced into a fastjson JSONObject, so fields can be
                            // read by name.
                            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(obj));
                            // The response fields are cast to String. Any value of another JSON
                            // type throws ClassCastException inside this callback.
                            String oa_token = (String) jsonObject.get("oa_token");
                            String freemeso_userId = (String) jsonObject.get("freemesoUserId");
                            SPLightweightDBUtil.getInstance().saveStringData("oa_token", oa_token);
                            SPLightweightDBUtil.getInstance().saveStringData("freemesoUserId", freemeso_userId);
                            ConstantValues.CURRENT_OA_TOKEN = oa_token;
                            // "user" has to be a nested JSON object. If it is absent, user is null
                            // and every read from it below throws.
                            JSONObject user = (JSONObject) jsonObject.get("user");
                            SPLightweightDBUtil.getInstance().saveStringData("oa_id", (String) user.get("id"));
                            SPLightweightDBUtil.getInstance().saveStringData("oa_UserName", (String) user.get("userName"));
                            // The "phone" key is written again below from the same user field, so
                            // the stored value ends up the same.
                            SPLightweightDBUtil.getInstance().saveStringData("phone", (String) user.get("phone"));
                            SPLightweightDBUtil.getInstance().saveStringData("oa_CompanyName", (String) user.get("companyName"));
                            // Each value is kept twice: in memory through the static
                            // ConstantValues fields and on disk through SPLightweightDBUtil. Other
                            // screens read the stored copies, for example UserActivity reads
                            // "phone".
                            ConstantValues.CURRENT_TOKEN = (String) jsonObject.get("token");
                            ConstantValues.CURRENT_UID = (String) user.get("surveyUserId");
                            ConstantValues.CURRENT_NAME = (String) user.get("userName");
                            ConstantValues.CURRENT_PHONE = (String) user.get("phone");
                            SPLightweightDBUtil.getInstance().saveStringData("token", ConstantValues.CURRENT_TOKEN);
                            SPLightweightDBUtil.getInstance().saveStringData("uid", ConstantValues.CURRENT_UID);
                            SPLightweightDBUtil.getInstance().saveStringData("name", ConstantValues.CURRENT_NAME);
                            SPLightweightDBUtil.getInstance().saveStringData("phone", ConstantValues.CURRENT_PHONE);
                            Intent intent = new Intent(SetPasswordSuccessActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing after startActivity removes this screen from the back
                            // stack once login succeeds. On failure the screen stays open, so the
                            // button can be tapped again.
                            finish();
                        }
                    });
                }else {
                    Intent intent = new Intent(SetPasswordSuccessActivity.this, WelcomeNewActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    private void initView() {
        iv_img = findViewById(R.id.iv_img);
        tv_title = findViewById(R.id.tv_title);
        tv_msg = findViewById(R.id.tv_msg);
        tv_go = findViewById(R.id.tv_go);
    }
}
