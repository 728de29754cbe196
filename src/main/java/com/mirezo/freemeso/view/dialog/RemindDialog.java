/*
 * Shows a message with cancel and confirm buttons and reports the choice to one optional listener.
 * initView puts the constructor's message in tv_msg and hides the close icon inherited from the
 * base dialog. A tap outside does not close it, so the user must press one of the two buttons.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mirezo.freemeso.R;

public class RemindDialog extends BaseDialog {

    private TextView tv_msg;
    private TextView tv_cancel;
    private TextView tv_sure;

    /**
     * Stays null when the one-argument or theme constructor is used, so tv_msg then gets no text
     * from this class.
     */
    private String msg;

    public RemindDialog(Context context) {
        super(context);
    }

    public RemindDialog(Context context, String msg) {
        super(context);
        this.msg = msg;
    }

    public RemindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        setCanceledOnTouchOutside(false);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_msg.setText(msg);
        iv_cloce.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback runs, so a listener that opens another dialog does
                // so after this one is gone. With no listener set, the tap only closes the dialog.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onCancelClick();
                }
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onSureClick();
                }
            }
        });
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_remind;
    }

    protected OnClickListener onClickListener;


    public interface OnClickListener {
        void onCancelClick();

        void onSureClick();
    }

    /**
     * This single listener receives both the cancel and the confirm taps, despite the setter's
     * name. Setting it again replaces the previous one.
     */
    public void setOnCancelClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
