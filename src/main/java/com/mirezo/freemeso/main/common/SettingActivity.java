/*
 * Settings menu in which one click listener dispatches by view id. The targets are closing the
 * screen, opening the user info, password change or about screens, and exiting the app through
 * ApplicationEx.instance.AppExit.
 */
package com.mirezo.freemeso.main.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.main.CheckPermissionsActivity;

public class SettingActivity extends CheckPermissionsActivity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout ll_user_info;
    private LinearLayout ll_change_password;
    private TextView tv_resource_num;
    private LinearLayout ll_about;
    private TextView tv_quit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Only the five views registered in initView reach this switch. Any other id matches no
        // case and does nothing.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_user_info:
                startActivity(new Intent(this , UserActivity.class));
                break;
            case R.id.ll_change_password:
                startActivity(new Intent(this , UserPasswordResetActivity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(this , AboutActivity.class));
                break;
            case R.id.tv_quit:
                // Exit is delegated to the application singleton, which gets this activity. This
                // screen does not call finish itself here.
                ApplicationEx.instance.AppExit(this);

                break;
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        ll_user_info = findViewById(R.id.ll_user_info);
        ll_change_password = findViewById(R.id.ll_change_password);
        tv_resource_num = findViewById(R.id.tv_resource_num);
        ll_about = findViewById(R.id.ll_about);
        tv_quit = findViewById(R.id.tv_quit);

        // Listeners are set only after every findViewById above, because onClick switches on the
        // ids of these exact views.
        ll_user_info.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ll_change_password.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        tv_quit.setOnClickListener(this);
    }
}
