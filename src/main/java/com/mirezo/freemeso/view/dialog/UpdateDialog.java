/*
 * Shows update text with two buttons. The update button notifies an optional callback; the later
 * button only closes the dialog.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mirezo.freemeso.R;

public class UpdateDialog extends BaseDialog {

    private TextView tv_content;
    private TextView tv_updata;
    private TextView tv_next;
    /**
     * Set only by the two-argument constructor. With the theme constructor, tv_content gets null.
     */
    private String content;


    public UpdateDialog(Context context, String content) {
        super(context);
        this.content = content;
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_updata = (TextView) findViewById(R.id.tv_updata);
        tv_next = (TextView) findViewById(R.id.tv_next);

        tv_content.setText(content);

        tv_updata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss. Both of its string arguments are passed as
                // empty strings, so a receiver cannot take values from them here.
                if (mCallback != null) {
                    mCallback.onStart("", "");
                }
                dismiss();
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_update;
    }

    public void setonStartCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Null until setonStartCallback is called; the update tap checks it first.
     */
    private Callback mCallback;

    public interface Callback {

        void onStart(String StartProvince, String ArriveProvince);
    }
}
