/*
 * Shows one plan passed in the intent under "model" and lets the user delete it, open its map,
 * share it and fetch its document. Every tap goes through one onClick switch. Delete asks for
 * confirmation and then calls the server. On success it removes the local row; on failure it saves
 * status -1 on the row; either way the screen closes. Share and preview ask the server for a URL,
 * read one field from the JSON reply, and pass it to a share dialog or a web view. Download
 * streams the document into a .docx under the external freeMeso/file folder. initView must run
 * before initData.
 */
package com.mirezo.freemeso.main.tk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.parser.FileParser;
import com.mirezo.freemeso.main.WebViewActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser5;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.dialog.DeleteDialog;
import com.mirezo.threelib.share.ShareCenterDialogV2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DesignDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private PlanModel model;
    private LinearLayout ll_file_look;
    private LinearLayout ll_file_share;
    private LinearLayout ll_look;
    private LinearLayout ll_download;
    private LinearLayout ll_share;
    private ImageView iv_share;
    private ImageView iv_download;
    private ImageView iv_share_1;
    private ImageView iv_look;
    /**
     * Resolved once, when the activity object is built. downloadDoc builds the same folder path
     * again on its own.
     */
    private File fileDir = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/freeMeso/file");
    private ImageView iv_eye;
    private TextView tv_delete;
    private TextView tv_ex;
    private TextView tv_title;
    private TextView tv_look_example;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmz_design_detail);
        // Null when the intent has no "model" extra, and initData then leaves the views as the
        // layout defines them.
        model = (PlanModel) getIntent().getSerializableExtra("model");
        // The order matters: initData calls setText and setEnabled on fields that only initView
        // assigns, so swapping these two calls would dereference null views.
        initView();
        initData();
    }
    private void initData() {
        if (model==null) return;
        tv_title.setText(model.getName());
        // The map preview opens the plan's local file, so it is enabled whatever the status.
        iv_eye.setEnabled(true);
        // Only status 0 disables the four document buttons. Any other value enables them,
        // including -1, which the failed-delete path saves.
        if (model.getStatus()==0) {
            iv_share.setEnabled(false);
            iv_download.setEnabled(false);
            iv_share_1.setEnabled(false);
            iv_look.setEnabled(false);
        }else {
            iv_share.setEnabled(true);
            iv_download.setEnabled(true);
            iv_share_1.setEnabled(true);
            iv_look.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view registered in initView shares this switch, keyed by its layout id.
        switch (v.getId()){
            case R.id.tv_delete:
                DeleteDialog dialog = new DeleteDialog(this, getResources().getString(R.string.str_project_delete_file));
                dialog.show();
                // The listener is attached after show(). onDelete runs only when the user confirms
                // in the dialog.
                dialog.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        // The server delete is keyed by the plan id. Both the success path and the
                        // failure path close this screen.
                        FreemesoServiceUtil.DeleteKMZ(DesignDetailActivity.this,model.getId(),new ServerCallBack<Object>(DesignDetailActivity.this,new GatewayModelParser5<>(Object.class)){
                            @Override
                            public void onSuccess(int code, Object response) {
                                super.onSuccess(code, response);
                                // The local row is removed only after the server accepts the
                                // delete.
                                PlanModel.deleteByid(model.getId());
                                ToastUtil.showToast(getResources().getString(R.string.str_project_delete_file_success));
                                finish();
                            }
                            @Override
                            public void onFailure(Throwable t) {
                                super.onFailure(t);
                                // On failure the row is kept and saved with status -1 instead of
                                // being removed.
                                model.setStatus(-1);
                                PlanModel.updataStatus(model);
                                ToastUtil.showToast(getResources().getString(R.string.str_project_delete_file_success));
                                finish();
                            }
                        });
                    }
                });
                break;
            case R.id.iv_eye:
                // The map screen gets the plan's local file path under "path" and its id under
                // "id".
                Intent intent=new Intent(this, TKMapActivity.class);
                intent.putExtra("path",model.getLocal_url());
                intent.putExtra("id",model.getId());
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                shareKmz();
                break;
            case R.id.iv_download:
                downloadDoc();
                break;
            case R.id.iv_share_1:
                shareDoc();
                break;
            case R.id.iv_look:
                lookDoc();
                break;
            case R.id.tv_look_example:
                // A toast appears only when the template URL is empty; a non-empty URL leads to
                // nothing in this branch.
                if (StringUtil.isEmpty(model.getTemplate_url())) {
                    ToastUtil.showToast("暂无模板");
                }
                break;

        }
    }

    private void shareKmz() {
        // The server returns a JSON string for this plan id, and the share link is read out of it.
        FreemesoServiceUtil.getPlanKMZShareUrl(this,model.getId(),new ServerCallBack<String>(this,new GatewayModelParser5<String>(String.class)){
            @Override
            public void onSuccess(int code, String response) {
                super.onSuccess(code, response);
                // When StringUtil.notNull rejects the reply, nothing is shown.
                if (StringUtil.notNull(response)) {
                    // For a reply {"shareUrl":"abc"}, shareUrl is "abc". If the key is missing,
                    // null is passed on to the dialog.
                    String shareUrl = JSON.parseObject(response).getString("shareUrl");
                    ShareCenterDialogV2.newBuilder(mContext)
                            .setShareUrl(shareUrl)
                            .setShareTitle("FreeMeso")
                            .setLocalIcon(R.drawable.ic_launcher)
                            .setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastUtil.showToast(getResources().getString(R.string.str_project_share_success));
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {

                                }
                            })
                            .setOnPlatformClickListener(null)
                            .build()
                            .show();
                }
            }
        });
    }

    private void shareDoc() {
        // Same flow as shareKmz, but against the document share endpoint.
        FreemesoServiceUtil.getPlanDocShareUrl(this,model.getId(),new ServerCallBack<String>(this,new GatewayModelParser5<String>(String.class)){
            @Override
            public void onSuccess(int code, String response) {
                super.onSuccess(code, response);
                if (StringUtil.notNull(response)) {
                    String shareUrl = JSON.parseObject(response).getString("shareUrl");
                    ShareCenterDialogV2.newBuilder(mContext)
                            .setShareUrl(shareUrl)
                            .setShareTitle("FreeMeso")
                            .setLocalIcon(R.drawable.ic_launcher)
                            .setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastUtil.showToast(getResources().getString(R.string.str_project_share_success));
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {

                                }
                            })
                            .setOnPlatformClickListener(null)
                            .build()
                            .show();
                }
            }
        });
    }

    private void downloadDoc() {
        // The folder is created on first use. The result of mkdirs is not checked.
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/freeMeso/file");
        if (!file.exists()) file.mkdirs();
        // The name comes from the plan id, so id "42" always maps to 42.docx and a repeat download
        // reuses that file.
        File f= new File(file,model.getId()+".docx");
        // An empty file is created up front so FileParser has a target. If creating it fails, a
        // toast appears but the request below is still sent.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast(getResources().getString(R.string.str_map_download_error));
                e.printStackTrace();
            }
        }
        // FileParser writes the response body into f, and success is reported with a toast.
        FreemesoServiceUtil.getDownLoadKMZDoc(this, model.getId(),new ServerCallBack<File>(this,new FileParser(f)){
            @Override
            public void onSuccess(int code, File response) {
                super.onSuccess(code, response);
                ToastUtil.showToast(getResources().getString(R.string.str_download_success));
            }
        });
    }

    private void lookDoc() {
        // This works like the share calls, but reads "previewUrl" and opens it in the in-app web
        // view.
        FreemesoServiceUtil.getPlanDocLookUrl(this,model.getId(),new ServerCallBack<String>(this,new GatewayModelParser5<String>(String.class)){
            @Override
            public void onSuccess(int code, String response) {
                super.onSuccess(code, response);
                if (StringUtil.notNull(response)) {
                    String previewUrl = JSON.parseObject(response).getString("previewUrl");
                    Intent intent=new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url",previewUrl);
                    // The web view title is the plan name followed by a fixed suffix.
                    intent.putExtra("title",model.getName()+"文档预览");
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * Looks up the layout's views and routes their clicks to onClick. The ll_* containers are
     * found but get no listener.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_file_look = (LinearLayout) findViewById(R.id.ll_file_look);
        ll_file_share = (LinearLayout) findViewById(R.id.ll_file_share);
        tv_look_example = (TextView) findViewById(R.id.tv_look_example);
        ll_look = (LinearLayout) findViewById(R.id.ll_look);
        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        iv_back.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_look_example.setOnClickListener(this);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        iv_eye.setOnClickListener(this);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        tv_ex = (TextView) findViewById(R.id.tv_ex);
        tv_ex.setOnClickListener(this);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        iv_download.setOnClickListener(this);
        iv_share_1 = (ImageView) findViewById(R.id.iv_share_1);
        iv_share_1.setOnClickListener(this);
        iv_look = (ImageView) findViewById(R.id.iv_look);
        iv_look.setOnClickListener(this);
    }

}
