/*
 * Offers several ways to bring in a KML or KMZ file. Most rows open LocalKMZFileActivity with an
 * integer "type" extra, while the phone-storage row opens the system content picker. A file picked
 * there comes back in onActivityResult and is resolved to a path, then uploaded with uploadKMZ. On
 * success it is stored as a PlanModel, TKMapActivity opens it, and this screen closes.
 */
package com.mirezo.freemeso.main.tk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.bean.ReceivePlanBean;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser5;
import com.mirezo.freemeso.util.FileUri;
import com.mirezo.freemeso.util.StatusBarUtils;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;

import java.io.File;

public class SearchLocalKMZFileActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_search;
    //获取包含页面元素的容器
    //微信下载
    private LinearLayout ll_wechat;
    //QQ下载
    private LinearLayout ll_qq;
    //电子邮箱下载
    private LinearLayout ll_emall;
    //应用内查找
    private LinearLayout ll_search;
    //手机储存
    private LinearLayout ll_phone;
    //钉钉
    private LinearLayout ll_dingding;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.blue);
        StatusBarUtils.setLightStatusBar(this, false);
        setContentView(R.layout.activity_search_local_kmz_file);
        initView();
    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click but started only by the rows that set a type; the
        // back button just finishes.
        Intent intent = new Intent(this, LocalKMZFileActivity.class);
        switch (v.getId()) {
            // tv_search and ll_search both pass type 0, so they open the same view.
            case R.id.tv_search://搜索
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_wechat:
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_qq:
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.ll_dingding:
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            case R.id.ll_emall:
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.ll_search:
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.ll_phone:
                // These two entries limit the picker to the KML and KMZ MIME types.
                String[] types = new String[2];
                types[0] = "application/vnd.google-earth.kml+xml";
                types[1] = "application/vnd.google-earth.kmz";
                Intent data = new Intent(Intent.ACTION_GET_CONTENT);
                data.addCategory(Intent.CATEGORY_OPENABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    data.setType("*/*");
                    data.putExtra(Intent.EXTRA_MIME_TYPES, types);
                } else {
                    String typeS = "";
                    for(int i = 0; i < types.length; i++) {
                        typeS = typeS + types[i] + "|";
                    }
                    data.setType(typeS.substring(0, typeS.length()-1));
                }

                // Request code 16 is matched in onActivityResult.
                startActivityForResult(data, 16);
                break;
        }

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_search = (TextView) findViewById(R.id.tv_search);
        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
        ll_emall = (LinearLayout) findViewById(R.id.ll_emall);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_dingding = (LinearLayout) findViewById(R.id.ll_dingding);
        iv_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        ll_wechat.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_emall.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_dingding.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The returned content URI is turned into a file path; a null or empty path ends
                // with an error toast before any upload.
                String path = FileUri.getFilePathFromURI1(SearchLocalKMZFileActivity.this, data.getData());
                if (StringUtil.isNull(path)) {
                    ToastUtil.showToast(getResources().getString(R.string.str_map_get_error));
                    return;
                }
                final File file = new File(path);

                // The upload is sent under the file's own name, and only the success callback is
                // handled here.
                FreemesoServiceUtil.uploadKMZ(SearchLocalKMZFileActivity.this, file.getName(), file, new ServerCallBack<ReceivePlanBean>(SearchLocalKMZFileActivity.this, new GatewayModelParser5<ReceivePlanBean>(ReceivePlanBean.class)) {
                    @Override
                    public void onSuccess(int code,ReceivePlanBean plan) {
                        super.onSuccess(code,plan);

                        PlanModel model = new PlanModel();
                        // The server ID is stored as a string, and the local file path is kept so
                        // it can be passed to the map screen.
                        model.setId(plan.getId()+"");
                        model.setName(plan.getName());
                        model.setLocal_url(file.getPath());
                        model.setKmz_url(plan.getFileUrl());
                        model.setStatus(1);
                        // getWordUrl is appended to an empty string, so a null URL is stored as
                        // the text "null".
                        model.setWord_url(plan.getWordUrl()+"");

                        PlanModel.insert(model);
                        ToastUtil.showToast(getResources().getString(R.string.str_map_add_success));

                        // The map screen gets the local path and the plan ID, and this screen
                        // finishes so that back does not return to the picker.
                        Intent intent = new Intent(SearchLocalKMZFileActivity.this.mContext, TKMapActivity.class);
                        intent.putExtra("path", model.getLocal_url());
                        intent.putExtra("id", model.getId());
                        startActivity(intent);
                        finish();
                    }
                });

            }
        }
    }
}
