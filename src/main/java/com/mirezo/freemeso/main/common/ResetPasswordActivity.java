/*
 * Password reset screen. The phone number comes from the "phone" extra, and three labeled fields
 * take the verification code, the new password and its confirmation. submit checks the fields in
 * order, stops at the first failure with a toast, and only then calls
 * FreemesoServiceUtil.resetPassword. On success it opens SetPasswordSuccessActivity with isFrist
 * false. The text watchers have empty bodies, so checks run only when tv_go is tapped.
 */
package com.mirezo.freemeso.main.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser1;
import com.mirezo.freemeso.view.LabeledEditText;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_title,tv_msg,tv_go;
    private LabeledEditText le_num,le_password,le_password1;
    /**
     * Read from the intent after initView. If the extra is absent it is null and is passed to the
     * request as is.
     */
    private String mPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
        mPhone = getIntent().getStringExtra("phone");
    }

    private void initView() {
        iv_back=findViewById(R.id.iv_back);
        tv_title=findViewById(R.id.tv_title);
        tv_msg=findViewById(R.id.tv_msg);
        tv_go=findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        le_password=findViewById(R.id.le_password);
        le_num=findViewById(R.id.le_num);
        le_password1=findViewById(R.id.le_password1);

        // The same rounded background is applied to all three fields.
        le_password1.setBackgroundResource(R.drawable.bg_f0f0f0_6r);
        le_password.setBackgroundResource(R.drawable.bg_f0f0f0_6r);
        le_num.setBackgroundResource(R.drawable.bg_f0f0f0_6r);

        le_password1.setTopHint("确认密码");
        le_password1.setBottomHint("确认密码");

        le_password.setTopHint("密码");
        le_password.setBottomHint("输入密码");

        le_num.setTopHint("验证码");
        le_num.setBottomHint("验证码");
        // Only the two password fields are masked; the code field keeps its default input type.
        le_password1.getTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        le_password.getTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // All three watchers are empty, so typing triggers nothing.
        le_password1.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        le_password.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        le_num.addTextChangedListener(new LabeledEditText.LabeledTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    @Override
    public void onClick(View view) {
        // Only iv_back and tv_go register this listener, so these two cases cover every click.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_go:
                submit();
                break;

        }

    }

    /**
     * Every field is trimmed before checking, so a field of spaces counts as empty and leading or
     * trailing spaces are never sent. For example, "abc " and "abc" match. Order of checks: code,
     * password, confirmation, then equality.
     */
    private void submit() {
       String num=le_num.getText().toString().trim();
       if(TextUtils.isEmpty(num)){
           Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
           return;
       }
       String password=le_password.getText().toString().trim();
       if(TextUtils.isEmpty(password)){
           Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
           return;
       }
       String password1=le_password1.getText().toString().trim();
       if(TextUtils.isEmpty(password1)){
           Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
           return;
       }
       if(!password.equals(password1)){
           Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
           return;
       }
        // Sends the phone, the trimmed new password and the code. GatewayModelParser1 with
        // Object.class is the response parser, and only onSuccess is overridden here.
        FreemesoServiceUtil.resetPassword(this, mPhone, password, num,
                new ServerCallBack<Object>(this,new GatewayModelParser1(Object.class)) {
                    @Override
                    public void onSuccess(int code, Object bean) {
                        // The base handler runs before navigating.
                        super.onSuccess(code, bean);
                        Intent intent=new Intent(ResetPasswordActivity.this,SetPasswordSuccessActivity.class);
                        // false marks the reset path; SetPasswordActivity sends true for
                        // registration. This activity is not finished, so Back returns here.
                        intent.putExtra("isFrist",false);
                        startActivity(intent);
                    }
                });

    }
}
