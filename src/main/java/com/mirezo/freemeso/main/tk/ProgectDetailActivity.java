/*
 * Shows one ProjectModel passed in the launching Intent. onCreate reads the serialized "model"
 * extra, initView binds the layout views and makes this activity their shared click listener, and
 * initData fills in the title, manager, status badge and end time and enables the file icons.
 * initView has to run before initData, because initData writes into the fields that initView
 * assigns. Clicks go through onClick, which can delete the project from the local database, open
 * LinkKMZActivity for it, or close the screen. End times are stored in seconds and turned into
 * text by timeStamp2Date.
 */
package com.mirezo.freemeso.main.tk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgectDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back,iv_eye,iv_download,iv_share,iv_download_1,iv_share_1,iv_look;
    private TextView tv_title,tv_start_time,tv_end_time,tv_look_example,tv_ex,tv_delete,tv_manage,tv_status,tv_user;
    private MyListView recycleView;
    private ProjectModel model;
    private LinearLayout ll_file_look,ll_file_share,ll_look, ll_download,ll_share,ll_file_download;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmz_progect_detail);
        // getSerializableExtra returns null when the caller put no "model" extra; initData checks
        // for that and then leaves every view unfilled.
        model = (ProjectModel)getIntent().getSerializableExtra("model");
        initView();
        initData();
    }

    private void initData() {
        if (model==null)return;
        tv_title.setText(model.getName());
        tv_user.setText(model.getManager());
        // Status 0 shows the first status string in blue with "..." as the end time. Status 1
        // shows the second string in red. Any other value, including the 3 that ProjectFrament
        // writes for server projects, shows the third string in a dark color. The colors are
        // opaque ARGB ints.
        if (model.getStatus()==0){
            tv_status.setText(mContext.getResources().getString(R.string.str_project_status1));
            tv_status.setTextColor(0xFF0F73EE);
            tv_end_time.setText("...");
            tv_status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_timing_1), null, null, null);
        }else {
            if (model.getStatus()==1){
                tv_status.setText(mContext.getResources().getString(R.string.str_project_status2));
                tv_status.setTextColor(0xFFFF3B30);
                tv_status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_timing_2), null, null, null);
                // End_time holds seconds; appending "" turns it into the string that
                // timeStamp2Date expects, and the null format selects its default pattern.
                tv_end_time.setText(timeStamp2Date(model.getEnd_time()+"",null));
            }
            else {
                tv_status.setText(mContext.getResources().getString(R.string.str_project_status3));
                tv_status.setTextColor(0xFF020433);
                tv_status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_timing), null, null, null);
                tv_end_time.setText(timeStamp2Date(model.getEnd_time()+"",null));
            }

        }
        // The map-file icons (eye, share, download) are enabled only when a KMZ URL is present;
        // StringUtil.isNull decides what counts as missing.
        if (StringUtil.isNull(model.getKmz_url())){
            iv_eye.setEnabled(false);
            iv_share.setEnabled(false);
            iv_download.setEnabled(false);
        }else {
            iv_eye.setEnabled(true);
            iv_share.setEnabled(true);
            iv_download.setEnabled(true);
        }
        // The document icons follow the Word URL in the same way.
        if (StringUtil.isNull(model.getWord_url())){
            iv_download_1.setEnabled(false);
            iv_share_1.setEnabled(false);
            iv_look.setEnabled(false);
        }else {
            iv_download_1.setEnabled(true);
            iv_share_1.setEnabled(true);
            iv_look.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Only four view ids are handled here; every other registered view reaches default and
        // does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Removes the row with this id from the local database, then closes the screen.
            case R.id.tv_delete:
                ProjectModel.deleteByID(model.getId());
                ProgectDetailActivity.this.finish();
                break;
            case R.id.tv_look_example:
                // A toast appears only when there is no template URL.
                if (StringUtil.isNull(model.getTemplate_url())){
                    ToastUtil.showToast("暂无模板");
                }
                break;
            case R.id.tv_manage:
                // LinkKMZActivity receives only the project id, as the extra "id", not the whole
                // model.
                Intent intent = new Intent(this, LinkKMZActivity.class);
                intent.putExtra("id", model.getId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views from the layout and sets this activity as click listener on all of them
     * except the title and the list, including plain text fields such as status, times and user.
     */
    private void initView() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_delete = (TextView)findViewById(R.id.tv_delete);
        tv_title = (TextView)findViewById(R.id.tv_title);
        ll_file_look = findViewById(R.id.ll_file_look);
        ll_file_share = findViewById(R.id.ll_file_share);
        tv_look_example = (TextView)findViewById(R.id.tv_look_example);
        ll_look = findViewById(R.id.ll_look);
        ll_download = findViewById(R.id.ll_download);
        ll_share = findViewById(R.id.ll_share);
        ll_file_download = findViewById(R.id.ll_file_download);
        tv_manage = (TextView)findViewById(R.id.tv_manage);
        recycleView = (MyListView)findViewById(R.id.recycleView);
        iv_back.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        ll_file_look.setOnClickListener(this);
        ll_file_share.setOnClickListener(this);
        tv_look_example.setOnClickListener(this);
        ll_look.setOnClickListener(this);
        ll_download.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_file_download.setOnClickListener(this);
        tv_manage.setOnClickListener(this);
        tv_status = (TextView)findViewById(R.id.tv_status);
        tv_status.setOnClickListener(this);
        tv_start_time = (TextView)findViewById(R.id.tv_start_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time = (TextView)findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(this);
        iv_eye = (ImageView)findViewById(R.id.iv_eye);
        iv_eye.setOnClickListener(this);
        iv_download = (ImageView)findViewById(R.id.iv_download);
        iv_download.setOnClickListener(this);
        iv_share = (ImageView)findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        tv_ex = (TextView)findViewById(R.id.tv_ex);
        tv_ex.setOnClickListener(this);
        iv_look = (ImageView)findViewById(R.id.iv_look);
        iv_look.setOnClickListener(this);
        iv_download_1 = (ImageView)findViewById(R.id.iv_download_1);
        iv_download_1.setOnClickListener(this);
        iv_share_1 = (ImageView)findViewById(R.id.iv_share_1);
        iv_share_1.setOnClickListener(this);
        tv_user = (TextView)findViewById(R.id.tv_user);
        tv_user.setOnClickListener(this);
    }

    /**
     * 时间戳转换日期
     *
     * @param timeStamp
     *            需要转换的时间戳（秒）
     * @param dateFormat
     *            时间格式
     * @return 时间
     */
    public String timeStamp2Date(String timeStamp, String dateFormat) {
        // 如果传入的时间戳为空，则返回空字符串
        if (timeStamp == null || timeStamp.isEmpty() || timeStamp.equals("null")) {
            // Null, empty, or the literal "null" (what concatenating a null value yields) return
            // an empty string instead of failing to parse.
            return "";
        }

        // 如果传入的时间格式为空，则使用默认格式
        String defaultFormat = "yyyy-MM-dd ";
        // With no pattern given, the default prints year-month-day followed by a trailing space.
        // Below, seconds become milliseconds by appending "000" to the text before parsing, so
        // "1234" becomes 1234000; non-numeric text makes Long.valueOf throw NumberFormatException.
        if (dateFormat == null || dateFormat.isEmpty()) {
            dateFormat = defaultFormat;
        }

        // 创建SimpleDateFormat对象
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        // 将时间戳转换为长整型
        long timeInMillis = Long.valueOf(timeStamp + "000");

        // 创建Date对象，并将时间戳传入
        Date date = new Date(timeInMillis);

        // 返回格式化后的时间字符串
        return sdf.format(date);
    }
}
