/*
 * Shows a service search screen whose header follows the "type" intent extra: 0, the default,
 * shows the title bar, and any other value shows the search bar. Results go in a two-column grid
 * backed by a ServiceMainContentAdapter that starts empty. A text watcher sets the right-hand
 * button to the search label or the cancel label. onClick reads that label back and closes the
 * screen only when it shows cancel.
 */
package com.mirezo.freemeso.main.services;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.ServiceMainContentAdapter;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.GridSpaceItemDecoration;

public class ServiceSearchActivity extends BaseActivity implements View.OnClickListener {

    private int mType = 0;//0列表类型，1搜索类型
    private RecyclerView rv_content;
    private ServiceMainContentAdapter serviceMainContentAdapter;
    private ImageView iv_back;
    private EditText et_search;
    private TextView tv_cancel, tv_delete;
    private LinearLayout ll_search, ll_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_search);
        mType = getIntent().getIntExtra("type", 0);
        initView();
        initData();
    }

    private void initView() {
        et_search = findViewById(R.id.et_search);
        tv_cancel = findViewById(R.id.tv_cancel);
        rv_content = findViewById(R.id.rv_content);
        ll_search = findViewById(R.id.ll_search);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_delete = findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        ll_title = findViewById(R.id.ll_title);
        if (mType == 0) {
            ll_search.setVisibility(View.GONE);
            ll_title.setVisibility(View.VISIBLE);
        } else {
            ll_search.setVisibility(View.VISIBLE);
            ll_title.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // mContext, inherited from BaseActivity, feeds both the layout manager and the adapter;
        // the grid has two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        rv_content.setLayoutManager(gridLayoutManager);
        serviceMainContentAdapter = new ServiceMainContentAdapter(null, mContext);
        rv_content.setAdapter(serviceMainContentAdapter);
        // Added once in onCreate, so the 20 dp spacing is not stacked.
        rv_content.addItemDecoration(new GridSpaceItemDecoration(DeviceUtil.dp2px(20)));


        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is the button's only state: typing one character shows the search
                // label, and deleting back to empty restores cancel.
                if (s.toString().length() > 0) {
                    tv_cancel.setText("搜索");
                } else {
                    tv_cancel.setText("取消");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel:
                // When the field holds text, the label is the search one, so this tap does
                // nothing.
                if ("取消".equals(tv_cancel.getText().toString())) {
                    finish();
                }
                break;
            case R.id.tv_delete:
                // Forces the search header on, even in list mode, and clears the grid through
                // setDatas(null); the text in et_search stays.
                ll_search.setVisibility(View.VISIBLE);
                ll_title.setVisibility(View.GONE);
                serviceMainContentAdapter.setDatas(null);
                break;
        }
    }
}
