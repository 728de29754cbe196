/*
 * Shows the design list and the project list as two ViewPager pages, with a tab label for each
 * whose text color and underline follow the visible page. initData creates both fragments and the
 * adapter, wires the page listener, and hooks each fragment's count listener to its tab label.
 * Tapping a label and swiping to a page apply the same styling. The search label opens
 * SearchKMZFileActivity, and finish adds a slide-out transition.
 */
package com.mirezo.freemeso.main.tk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.FragmentAdapter;
import com.mirezo.freemeso.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class KMZFileActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title,tv_search;
    private TextView tv_design;
    private TextView tv_progect;
    private View designUnderline,projectUnderline;
    private ViewPager vp_device_list;
    /**
     * The order is fixed: index 0 is the design page and index 1 the project page, matching the
     * positions checked in onPageSelected and onClick.
     */
    private List<Fragment> mFragments=new ArrayList<>();
    private DesignFrament designFrament;
    private ProjectFrament progectFrament;
    private FragmentAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmz_file);
        initView();
        initData(0);

    }

    private void initView() {
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_search=(TextView)findViewById(R.id.tv_search);
        tv_design=(TextView)findViewById(R.id.tv_design);
        tv_progect=(TextView)findViewById(R.id.tv_progect);
        designUnderline=findViewById(R.id.v);
        projectUnderline=findViewById(R.id.v1);
        vp_device_list=(ViewPager)findViewById(R.id.vp_device_list);
        iv_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_design.setOnClickListener(this);
        tv_progect.setOnClickListener(this);
    }
    /**
     * index is the page shown when setup ends. The list is cleared first so that a repeat call
     * does not stack extra fragments, and both fragments are always created with argument 0.
     */
    public void initData(int  index) {
        mFragments.clear();
        designFrament=DesignFrament.newInstance(0);
        progectFrament=ProjectFrament.newInstance(0);
        mFragments.add(designFrament);
        mFragments.add(progectFrament);
        adapter=new FragmentAdapter(getSupportFragmentManager(),mFragments);
        vp_device_list.setAdapter(adapter);

        // setOnPageChangeListener holds a single listener, so calling initData again replaces the
        // earlier one.
        vp_device_list.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the design tab; any other position highlights the project
                // tab.
                if (position==0){

                    vp_device_list.setCurrentItem(0);
                    designUnderline.setBackgroundResource(R.color.blue);
                    projectUnderline.setBackgroundColor(0x0fffffff);
                    tv_design.setTextColor(0xff0f73ee);
                    tv_progect.setTextColor(0x4e020433);
                }else{
                    projectUnderline.setBackgroundResource(R.color.blue);
                    designUnderline.setBackgroundColor(0x0fffffff);
                    vp_device_list.setCurrentItem(1);
                    tv_progect.setTextColor(0xff0f73ee);
                    tv_design.setTextColor(0x4e020433);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each time a fragment reports its item count, that count is appended to its tab label;
        // for example, 5 gives the plan label followed by "(5)".
        designFrament.setmOnDataChangeListener(new DesignFrament.OnDataChangeListener() {
            @Override
            public void onChange(int count) {
                tv_design.setText(getResources().getString(R.string.str_map_label_plan)+"("+count+")");
            }
        });
        progectFrament.setmOnDataChangeListener(new ProjectFrament.OnDataChangeListener() {
            @Override
            public void onChange(int count) {
                tv_progect.setText(getResources().getString(R.string.str_map_project_label)+"("+count+")");
            }
        });

        vp_device_list.setCurrentItem(index);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_design:
                // Matches the styling in onPageSelected; when the page actually changes, that
                // listener fires and applies the same styling again.
                vp_device_list.setCurrentItem(0);
                designUnderline.setBackgroundResource(R.color.blue);
                tv_design.setTextColor(0xff0f73ee);
                tv_progect.setTextColor(0x4e020433);
                projectUnderline.setBackgroundColor(0x0fffffff);
                break;
            case R.id.tv_progect:
                projectUnderline.setBackgroundResource(R.color.blue);
                    designUnderline.setBackgroundColor(0x0fffffff);
                vp_device_list.setCurrentItem(1);
                tv_progect.setTextColor(0xff0f73ee);
                tv_design.setTextColor(0x4e020433);
                break;
            case R.id.tv_search:
                // Opens the search screen on top of this one; this activity stays on the back
                // stack.
                startActivity(new Intent(KMZFileActivity.this,SearchKMZFileActivity.class));
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that every way of leaving through finish, including the
        // back arrow, plays the push-right animations.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
