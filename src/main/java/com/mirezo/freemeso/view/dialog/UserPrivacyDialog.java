/*
 * Shows the user privacy layout from getContentId as a dialog with no behavior of its own.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mirezo.freemeso.R;

public class UserPrivacyDialog extends BaseDialog {

    private SimpleDraweeView iv_user;
    private EditText et_userName;
    private ImageView iv_edit;
    private TextView tv_phone;
    private LinearLayout ll_change;
    private LinearLayout ll_quit;

    public UserPrivacyDialog(Context context) {
        super(context);
    }

    public UserPrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_user_privacy;
    }

    /**
     * Left empty, so no view is looked up and no listener is attached.
     */
    @Override
    public void initView() {


    }
}
