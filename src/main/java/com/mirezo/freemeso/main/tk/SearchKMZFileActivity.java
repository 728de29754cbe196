/*
 * Hosts a two-page search over DesignFrament and ProjectFrament in a ViewPager, and the search box
 * passes the text of each edit to both pages through setPattern. initData builds the pages, the
 * adapter, and the page and data listeners. Each tab label shows the result count that its page
 * reports through onChange. Tapping a tab or swiping moves the pager and swaps the underline and
 * text colors between the two tabs.
 */
package com.mirezo.freemeso.main.tk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.FragmentAdapter;
import com.mirezo.freemeso.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索KMZ文件
 *
 */
public class SearchKMZFileActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_cancel;
    private EditText et_search;
    private TextView tv_design;
    private TextView tv_progect;
    private View designUnderline;
    private View projectUnderline;
    private ViewPager vp_device_list;
    /**
     * Holds the pages in tab order: index 0 is the design page and index 1 the project page.
     */
    private List<Fragment> mFragments = new ArrayList<>();// 碎片集合
    private FragmentAdapter adapter;

    private DesignFrament designFrament;
    private ProjectFrament progectFrament;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_kmz_file);
        initView();
        initData(0);
    }

    private void initView() {
        tv_cancel = findViewById(R.id.tv_cancel);

        et_search = (EditText) findViewById(R.id.et_search);
        tv_design = (TextView) findViewById(R.id.tv_design);
        tv_progect = (TextView) findViewById(R.id.tv_progect);
        designUnderline = findViewById(R.id.v);
        projectUnderline = findViewById(R.id.v1);
        vp_device_list = (ViewPager) findViewById(R.id.vp_device_list);

        tv_design.setOnClickListener(this);
        tv_progect.setOnClickListener(this);

        tv_cancel.setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null checks cover text changes made before initData has created the
                // fragments; after that, both pages get the same pattern.
                if (designFrament!=null){
                    designFrament.setPattern(s.toString());
                }

                if (progectFrament!=null){
                    progectFrament.setPattern(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    /**
     * Rebuilds the page list and the adapter from scratch, so a repeat call replaces both
     * fragments. The type argument picks the starting page: 0 for design, 1 for project.
     */
    public void initData(int type) {
        mFragments.clear();
        // Both fragments are created with the same argument, 1.
        designFrament = DesignFrament.newInstance(1);
        progectFrament = ProjectFrament.newInstance(1);

        mFragments.add(designFrament);
        mFragments.add(progectFrament);

        // 实例化适配器
        adapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        vp_device_list.setAdapter(adapter);
        vp_device_list.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is handled as the project page.
                if (position == 0) {
                    vp_device_list.setCurrentItem(0);
                    designUnderline.setBackgroundResource(R.color.blue);
                    projectUnderline.setBackgroundColor(0X0fffffff);
                    tv_design.setTextColor(0XFF0F73EE);
                    tv_progect.setTextColor(0X4E020433);
                } else {
                    projectUnderline.setBackgroundResource(R.color.blue);
                    designUnderline.setBackgroundColor(0X0fffffff);
                    vp_device_list.setCurrentItem(1);
                    tv_progect.setTextColor(0XFF0F73EE);
                    tv_design.setTextColor(0X4E020433);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        designFrament.setmOnDataChangeListener(new DesignFrament.OnDataChangeListener() {
            @Override
            public void onChange(int total) {
                // Each page's reported total is appended to its tab label in parentheses, so a
                // total of 3 adds "(3)".
                tv_design.setText(getResources().getString(R.string.str_map_label_plan)+"("+total+")");
            }
        });

        progectFrament.setmOnDataChangeListener(new ProjectFrament.OnDataChangeListener() {
            @Override
            public void onChange(int total) {
                tv_progect.setText(getResources().getString(R.string.str_map_project_label)+"("+total+")");
            }
        });

        vp_device_list.setCurrentItem(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel://取消
                finish();
                break;

            case R.id.tv_design:
                // A tab tap moves the pager and restyles both tabs directly, doing in code what
                // onPageSelected does for swipes.
                vp_device_list.setCurrentItem(0);
                designUnderline.setBackgroundResource(R.color.blue);

                tv_design.setTextColor(0XFF014397);
                tv_progect.setTextColor(0X4E020433);
                projectUnderline.setBackgroundColor(0X0fffffff);

                break;

            case R.id.tv_progect:
                projectUnderline.setBackgroundResource(R.color.blue);
                designUnderline.setBackgroundColor(0X0fffffff);
                vp_device_list.setCurrentItem(1);
                tv_progect.setTextColor(0XFF014397);
                tv_design.setTextColor(0X4E020433);
                break;



        }

    }
}
