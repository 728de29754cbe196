/*
 * Dialog that collects a latitude and a longitude as text and passes both to a registered
 * callback. getContentId names the layout whose views initView looks up and wires; setICallBack
 * may be set at any point before the confirm button is tapped.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;

/**
 * 修改面板
 */
public class AddPeopleDialog extends BaseDialog {

    private SimpleDraweeView iv_user;
    private EditText et_lat, et_lon;
    private TextView tv_start;

    private ICallBack iCallBack;

    public AddPeopleDialog(Context context) {
        super(context);
    }

    public AddPeopleDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void initView() {
        iv_user = (SimpleDraweeView) findViewById(R.id.iv_user);
        et_lat = (EditText) findViewById(R.id.et_lat);
        et_lon = (EditText) findViewById(R.id.et_lon);
        tv_start = (TextView) findViewById(R.id.tv_start);

        setCanceledOnTouchOutside(true);

        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; if either is empty, a toast asks for all input
                // and the callback is not reached.
                if (StringUtil.isNull(et_lat.getText().toString()) || StringUtil.isNull(et_lon.getText().toString())) {
                    ToastUtil.showToast(mContext.get().getResources().getString(R.string.str_add_all_msg));
                    return;
                }
                if (iCallBack != null) {
                    // Longitude is passed before latitude, in the order of ICallBack.onCall;
                    // unlike the other dialogs, this one stays open after the call.
                    iCallBack.onCall(et_lon.getText().toString(), et_lat.getText().toString());
                }
            }
        });
    }

    public void setICallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

    /**
     * Receives the two coordinates as raw strings; no numeric parsing or range check happens here.
     */
    public interface ICallBack {
        void onCall(String lon, String lat);
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_add_people;
    }
}
