/*
 * Shows a fixed tip layout that cannot be closed by tapping outside, with one settings button that
 * forwards its tap to an optional listener.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mirezo.freemeso.R;

public class TipDialog extends BaseDialog {

    /**
     * Looked up in initView but given no text here, so it shows whatever the layout defines.
     */
    private TextView tv_msg;
    private TextView tv_setting;


    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        setCanceledOnTouchOutside(false);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap does not dismiss the dialog; closing it is left to the listener. With
                // no listener set, the tap does nothing.
                if(onClickListener!=null){
                    onClickListener.onCancelClick();
                }
            }
        });
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_tip;
    }

    protected OnClickListener onClickListener;


    public interface OnClickListener {
        void onCancelClick();
    }

    public void setOnCancelClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
