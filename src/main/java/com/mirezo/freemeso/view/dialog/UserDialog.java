/*
 * Shows the current phone number from ConstantValues and offers two ways to leave the session:
 * switching account and quitting the app. Both first overwrite the stored token, uid, name and
 * phone entries with null in SPLightweightDBUtil. Switching then opens WelcomeNewActivity and
 * finishes the host activity, while quitting calls ApplicationEx.instance.AppExit. The edit icon
 * only unlocks the name field for typing.
 */
package com.mirezo.freemeso.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.main.common.WelcomeNewActivity;
import com.mirezo.freemeso.util.SPLightweightDBUtil;

public class UserDialog extends BaseDialog {

    private SimpleDraweeView iv_user;
    private EditText et_userName;
    private ImageView iv_edit;
    private TextView tv_phone;
    private LinearLayout ll_change;
    private LinearLayout ll_quit;

    public UserDialog(Context context) {
        super(context);
    }

    public UserDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        iv_user = (SimpleDraweeView) findViewById(R.id.iv_user);
        et_userName = (EditText) findViewById(R.id.et_userName);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        ll_change = (LinearLayout) findViewById(R.id.ll_change);
        ll_quit = (LinearLayout) findViewById(R.id.ll_quit);

        // Read once when the view is set up, so a later change to CURRENT_PHONE does not show
        // while the dialog is open.
        tv_phone.setText(ConstantValues.CURRENT_PHONE);
        ll_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four keys are cleared before leaving, in the same order as the quit path
                // below.
                SPLightweightDBUtil.getInstance().saveStringData("token",null);
                SPLightweightDBUtil.getInstance().saveStringData("uid",null);
                SPLightweightDBUtil.getInstance().saveStringData("name",null);
                SPLightweightDBUtil.getInstance().saveStringData("phone",null);
                Intent intent = new Intent(mContext.get(), WelcomeNewActivity.class);
                // Starts the welcome screen and then finishes the host. The cast on the next line
                // requires mContext to hold an Activity.
                mContext.get().startActivity(intent);
                ((Activity)mContext.get()).finish();
            }
        });

        ll_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPLightweightDBUtil.getInstance().saveStringData("token",null);
                SPLightweightDBUtil.getInstance().saveStringData("uid",null);
                SPLightweightDBUtil.getInstance().saveStringData("name",null);
                SPLightweightDBUtil.getInstance().saveStringData("phone",null);
                ApplicationEx.instance.AppExit(mContext.get());
            }
        });

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only enables the field for input.
                et_userName.setEnabled(true);
            }
        });
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_user;
    }
}
