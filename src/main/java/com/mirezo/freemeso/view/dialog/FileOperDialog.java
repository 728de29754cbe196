/*
 * Action sheet for a file that offers map display, rename and delete, plus a down arrow that only
 * closes it. Each action calls the matching ICallBack method when one is set and then dismisses
 * the dialog. Because of that order, callbacks run while the dialog is still showing, unlike the
 * delete and new-project dialogs, which dismiss first.
 */
package com.mirezo.freemeso.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirezo.freemeso.R;

/**
 * 文件操作对话框
 */

public class FileOperDialog extends BaseDialog {

    private ImageView iv_down;
    private LinearLayout ll_map_show, ll_rename, ll_delete;

    private ICallBack iCallBack;

    public FileOperDialog(Context context) {
        super(context);
    }

    public FileOperDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void initView() {
        iv_down = (ImageView) findViewById(R.id.iv_down);
        ll_map_show = (LinearLayout) findViewById(R.id.ll_map_show);
        ll_rename = (LinearLayout) findViewById(R.id.ll_rename);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);

        setCanceledOnTouchOutside(true);

        // Closes the sheet without notifying the callback.
        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_map_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so a callback that opens another dialog does
                // so while this one is still showing.
                if (iCallBack != null) {
                    iCallBack.onMapShowCall();
                }
                dismiss();
            }
        });
        ll_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iCallBack != null) {
                    iCallBack.onRenameCall();
                }
                dismiss();
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iCallBack != null) {
                    iCallBack.onDeleteFileCall();
                }
                dismiss();
            }
        });
    }

    public void setICallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

    /**
     * One method per action row; each method is called at most once per tap, and the sheet closes
     * right after.
     */
    public interface ICallBack {
        void onMapShowCall();

        void onRenameCall();

        void onDeleteFileCall();
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_file_oper;
    }
}
