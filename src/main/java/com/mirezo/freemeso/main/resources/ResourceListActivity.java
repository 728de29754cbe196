/*
 * Shows a resource list screen that opens in either list mode or search mode, chosen by the "type"
 * intent extra. onCreate reads the mode before initView so that the matching header is shown.
 * initData then attaches an empty adapter and a text watcher. The watcher writes the right-hand
 * button's label, and onClick reads that label back to decide whether to close, so the label also
 * serves as the button's state.
 */
package com.mirezo.freemeso.main.resources;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.ResourceListAdapter;
import com.mirezo.freemeso.base.BaseActivity;

public class ResourceListActivity extends BaseActivity implements View.OnClickListener {

    private int mType = 0;//0列表类型，1搜索类型
    private RecyclerView rv_content;
    private ResourceListAdapter resourceListAdapter;
    private ImageView iv_back;
    private EditText et_search;
    private TextView tv_cancel, tv_delete;
    private LinearLayout ll_search,ll_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_list);
        // A missing extra gives 0, which is list mode; any value other than 0 falls into the
        // search branch below.
        mType= getIntent().getIntExtra("type",0);
        initView();
        initData();
    }

    private void initView() {
        et_search=findViewById(R.id.et_search);
        tv_cancel=findViewById(R.id.tv_cancel);
        rv_content=findViewById(R.id.rv_content);
        ll_search=findViewById(R.id.ll_search);
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_delete=findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        ll_title=findViewById(R.id.ll_title);
        if(mType==0){
            ll_search.setVisibility(View.GONE);
            ll_title.setVisibility(View.VISIBLE);
        }else{
            ll_search.setVisibility(View.VISIBLE);
            ll_title.setVisibility(View.GONE);
        }


    }


    private void initData() {
        // The adapter starts with null data, and nothing in this class fills it.
        resourceListAdapter = new ResourceListAdapter(null, mContext);
        rv_content.setAdapter(resourceListAdapter);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the search label and empty text shows the cancel label;
                // onClick compares against the exact cancel text, so these strings must stay in
                // step.
                if(s.toString().length()>0){
                    tv_cancel.setText("搜索");
                }else{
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
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel:
                // When the field holds text, the label is the search one, so this tap does nothing
                // here.
                if("取消".equals(tv_cancel.getText().toString())){
                    finish();
                }
                break;
            case R.id.tv_delete:
                // Switches to the search header and empties the list; the search text is left as
                // it was.
                ll_search.setVisibility(View.VISIBLE);
                ll_title.setVisibility(View.GONE);
                resourceListAdapter.setDatas(null);
                break;
        }
    }
}
