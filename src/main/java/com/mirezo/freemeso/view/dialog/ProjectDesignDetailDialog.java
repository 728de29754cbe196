/*
 * Bottom sheet for one saved PlanModel record that offers view, share and delete actions; which
 * actions are visible depends on the plan's status. The PlanModel constructor stores the record,
 * and initView finds the action views, routes their clicks to onClick and fills them through
 * initData. Sharing asks the server for a share address and opens a share dialog with it. Viewing
 * starts TKMapActivity on the plan's local path. Deleting confirms through DeleteDialog, calls the
 * server, updates the local PlanModel table and notifies the OnUpDataListener before closing.
 */
package com.mirezo.freemeso.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.main.tk.TKMapActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser5;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.threelib.share.ShareCenterDialogV2;

import java.io.File;
import java.util.HashMap;

public class ProjectDesignDetailDialog extends BaseDialog implements View.OnClickListener {
    private File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/freeMeso/file");
    private TextView tv_title;
    private ImageView iv_back;
    private LinearLayout ll_file_look;
    private LinearLayout ll_kmz_share;
    private LinearLayout ll_file_share;
    private LinearLayout ll_go;
    private LinearLayout ll_upload;
    private LinearLayout ll_delete;
    /**
     * The plan shown by the dialog. Only the PlanModel constructor sets it, so with the themeResId
     * constructor it stays null and initData returns early.
     */
    private PlanModel model;
    private LinearLayout ll_content;

    public ProjectDesignDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ProjectDesignDetailDialog(Context context, PlanModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_kmz_progect_detail;
    }


    @Override
    public void initView() {
        // Removes the side margins of the base layout's rl_bg so the content fills the full-width
        // window. The cast needs rl_bg's parent to be a FrameLayout; otherwise it throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_bg.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        rl_bg.setLayoutParams(params);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        ll_file_look = findViewById(R.id.ll_file_look);
        ll_kmz_share = findViewById(R.id.ll_kmz_share);
        ll_file_share = findViewById(R.id.ll_file_share);
        ll_go = findViewById(R.id.ll_go);
        ll_upload = findViewById(R.id.ll_upload);
        ll_delete = findViewById(R.id.ll_delete);
        ll_content = findViewById(R.id.ll_content);
        iv_back.setOnClickListener(this);
        ll_kmz_share.setOnClickListener(this);
        ll_file_share.setOnClickListener(this);
        ll_go.setOnClickListener(this);
        ll_file_look.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_file_look.setOnClickListener(this);
        iv_cloce.setVisibility(View.GONE);
        // initData runs last because it reads the views found above.
        initData();

    }

    /**
     * Replaces the base window setup. Zero decor padding, full width, content height and bottom
     * gravity make the dialog sit as a sheet along the bottom edge of the screen.
     */
    @Override
    protected void initWindowParams() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setPadding(0, 0, 0, 0);
            }
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private void initData() {
        if (model == null) {
            return;
        }

        // initData always hides the go and upload entries, so they never count toward the width
        // split below.
        ll_go.setVisibility(View.GONE);
        ll_upload.setVisibility(View.GONE);
        tv_title.setText(model.getName());

        ll_file_look.setVisibility(View.VISIBLE);
        ll_delete.setVisibility(View.VISIBLE);
        // Status 0 hides both share entries. Any other status shows them, including the -1 that a
        // failed delete sets.
        if (model.getStatus() == 0) {
            ll_kmz_share.setVisibility(View.GONE);
            ll_file_share.setVisibility(View.GONE);
        } else {
            ll_kmz_share.setVisibility(View.VISIBLE);
            ll_file_share.setVisibility(View.VISIBLE);
        }
        // Counts the visible direct children of ll_content, so the share toggle above decides
        // whether the width split applies.
        int count = 0;
        for (int i = 0; i < ll_content.getChildCount(); i++) {
            View childAt = ll_content.getChildAt(i);
            if (childAt.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        // with four or more visible entries, share the screen width evenly between them
        if (count >= 4) {
            for (int i = 0; i < ll_content.getChildCount(); i++) {
                View childAt = ll_content.getChildAt(i);
                if (childAt.getVisibility() == View.VISIBLE) {
                    ViewGroup parent = (ViewGroup) childAt;
                    View view = parent.getChildAt(0);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // Each visible entry gets an equal share of the screen after reserving count +
                    // 1 gaps of 20dp. For example, with a 1080px screen, dp2px(20) returning 60
                    // and count 4, the width is (1080 - 60 * 5) / 4 = 195. Each entry must be a
                    // ViewGroup whose first child has LinearLayout.LayoutParams.
                    layoutParams.width = ((DeviceUtil.getScreenWidth() - DeviceUtil.dp2px(20) * (count + 1)) / (count));
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.ll_kmz_share://kmz分享
                shareKmz();
                break;
            case R.id.ll_file_share://文件分享
                shareDoc();
                break;
            case R.id.ll_file_look://文件查看
                // Passes the plan's local path and id as the "path" and "id" extras.
                Intent intent = new Intent(mContext.get(), TKMapActivity.class);
                intent.putExtra("path", model.getLocal_url());
                intent.putExtra("id", model.getId());
                mContext.get().startActivity(intent);
                break;
            case R.id.ll_delete://删除
                // A second confirmation step: the server call runs only from its onDelete
                // callback.
                DeleteDialog deleteDialog = new DeleteDialog(mContext.get(), "删除此文件");
                deleteDialog.show();
                deleteDialog.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        // ServerCallBack receives the context cast to Activity, so this dialog
                        // must be created from an Activity.
                        FreemesoServiceUtil.DeleteKMZ(mContext.get(), model.getId(), new ServerCallBack<Object>((Activity) mContext.get(), new GatewayModelParser5(Object.class)
                        ) {

                            @Override
                            public void onSuccess(int httpStatus, Object response) {
                                super.onSuccess(httpStatus, response);
                                // On success, the local row is removed by id, the listener gets
                                // the deleted model, and the dialog closes.
                                PlanModel.deleteByid(model.getId());
                                ToastUtil.showToast("删除成功");
                                if (onUpDataListener != null) {
                                    onUpDataListener.onUpDataListener(model);
                                }
                                ProjectDesignDetailDialog.this.dismiss();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                                // On failure, the local row is kept but marked status -1. The
                                // listener still gets the model, and the dialog closes just as it
                                // does on success.
                                model.setStatus(-1);
                                PlanModel.updataStatus(model);
                                ToastUtil.showToast("删除成功");
                                if (onUpDataListener != null) {
                                    onUpDataListener.onUpDataListener(model);
                                }
                                ProjectDesignDetailDialog.this.dismiss();

                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Requests the plan's KMZ share link. The response is a JSON string whose shareUrl field feeds
     * a share dialog titled FreeMeso with the launcher icon. If StringUtil.notNull rejects the
     * response, no share dialog opens.
     */
    private void shareKmz() {
        FreemesoServiceUtil.getPlanKMZShareUrl(mContext.get(), model.getId(), new ServerCallBack<String>((Activity) mContext.get(), new GatewayModelParser5(String.class)) {

            @Override
            public void onSuccess(int httpStatus, String response) {
                super.onSuccess(httpStatus, response);
                if (StringUtil.notNull(response)) {
                    // JSON.parseObject throws on malformed text, and getString returns null when
                    // shareUrl is missing.
                    JSONObject jsonObject = JSON.parseObject(response);
                    String shareUrl = jsonObject.getString("shareUrl");
                    ShareCenterDialogV2 shareDialog = ShareCenterDialogV2.newBuilder(ProjectDesignDetailDialog.this.mContext.get())
                            .setShareUrl(shareUrl)
                            .setShareTitle("FreeMeso")
                            .setLocalIcon(R.drawable.ic_launcher)
                            .setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    // Only a completed share gives feedback; the error and cancel
                                    // callbacks do nothing.
                                    ToastUtil.showToast("分享成功");

                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {

                                }
                            })
                            .setOnPlatformClickListener(null)//如果用不到平台点击可以不加
                            .build();

                    shareDialog.show();

                }
            }
        });
    }

    /**
     * Same flow as shareKmz, except the link comes from getPlanDocShareUrl for the plan's
     * document.
     */
    private void shareDoc() {
        FreemesoServiceUtil.getPlanDocShareUrl(mContext.get(), model.getId(), new ServerCallBack<String>((Activity) mContext.get(), new GatewayModelParser5(String.class)) {

            @Override
            public void onSuccess(int httpStatus, String response) {
                super.onSuccess(httpStatus, response);
                if (StringUtil.notNull(response)) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String shareUrl = jsonObject.getString("shareUrl");
                    ShareCenterDialogV2 shareDialog = ShareCenterDialogV2.newBuilder(ProjectDesignDetailDialog.this.mContext.get())
                            .setShareUrl(shareUrl)
                            .setShareTitle("FreeMeso")
                            .setLocalIcon(R.drawable.ic_launcher)
                            .setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastUtil.showToast("分享成功");

                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {

                                }
                            })
                            .setOnPlatformClickListener(null)//如果用不到平台点击可以不加
                            .build();

                    shareDialog.show();

                }
            }
        });
    }

    /**
     * Called after a delete attempt, with the model either removed from the local table or marked
     * status -1.
     */
    public interface OnUpDataListener {
        public void onUpDataListener(PlanModel model);
    }

    /**
     * While it is null, a delete updates only the local table and then closes the dialog.
     */
    protected ProjectDesignDetailDialog.OnUpDataListener onUpDataListener;

    public void setOnUpDataListener(ProjectDesignDetailDialog.OnUpDataListener eventListener) {
        this.onUpDataListener = eventListener;
    }
}
