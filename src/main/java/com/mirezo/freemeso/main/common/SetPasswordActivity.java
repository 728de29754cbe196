/*
 * Final registration step that sets a password. The phone and token come from intent extras. Two
 * masked fields are checked by checked, then FreemesoServiceUtil.userRegist is called with the
 * phone, trimmed password and token. On success it opens SetPasswordSuccessActivity with isFrist
 * true plus the phone and password. The text watchers have empty bodies, so checks happen only on
 * tap.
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

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.LabeledEditText;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_title,tv_msg,tv_go;
    private LabeledEditText le_password,le_password1;
    /**
     * Both values are read from intent extras after initView. Either is null if its extra is
     * missing and is passed on unchanged.
     */
    private String mPhone,mToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initView();
        mPhone=getIntent().getStringExtra("phone");
        mToken=getIntent().getStringExtra("token");

    }

    private void initView() {
        iv_back=findViewById(R.id.iv_back);
        tv_title=findViewById(R.id.tv_title);
        tv_msg=findViewById(R.id.tv_msg);
        tv_go=findViewById(R.id.tv_go);
        iv_back.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        le_password=findViewById(R.id.le_password);
        le_password1=findViewById(R.id.le_password1);

        le_password1.setBackgroundResource(R.drawable.bg_f0f0f0_6r);
        le_password.setBackgroundResource(R.drawable.bg_f0f0f0_6r);

        le_password1.setTopHint("确认密码");
        le_password1.setBottomHint("请确认您的密码");

        le_password.setTopHint("密码");
        le_password.setBottomHint("请输入您的密码");

        // Both fields mask their input as passwords.
        le_password.getTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        le_password1.getTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Both watchers are empty, so typing triggers nothing.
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
    }

    /**
     * Both values are trimmed. If either is empty, one toast covers both fields. Unequal values
     * get a second message. Only a non-empty matching pair returns true.
     */
    private boolean checked(){
        String password=le_password.getText().toString().trim();
        String password1=le_password1.getText().toString().trim();
        if(TextUtils.isEmpty(password)||TextUtils.isEmpty(password1)){
            ToastUtil.showToast("输入密码不能为空");
            return false;
        }
        if(!password.equals(password1)){
            ToastUtil.showToast("两次输入密码不一致");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_go:
                if(checked()){
                    // The password is re-read and trimmed from the field at click time, which is
                    // the value checked just compared.
                    FreemesoServiceUtil.userRegist(this, mPhone, le_password.getText().toString().trim(),
                            mToken, new ServerCallBack<Object>(this,new GatewayModelParser(Object.class)) {
                                @Override
                                public void onSuccess(int code, Object bean) {
                                    super.onSuccess(code, bean);
                                    Intent intent=new Intent(SetPasswordActivity.this,SetPasswordSuccessActivity.class);
                                    // true marks the registration path. The phone and password go
                                    // along so the next screen has the new credentials.
                                    intent.putExtra("isFrist",true);
                                    intent.putExtra("phone",mPhone);
                                    // The field is read again when the response arrives, so an
                                    // edit made while the request was pending would change the
                                    // value passed on.
                                    intent.putExtra("password",le_password.getText().toString().trim());
                                    startActivity(intent);

                                }
                            });
                }
                break;

        }
    }
}
