/*
 * Activity that shows the guide pages in a ViewPager with a row of dot indicators. onCreate builds
 * three parallel lists (image, title, label); the image list's size sets both the page count and
 * the dot count. initView has to run before initData, because initData's page listener uses
 * ll_dots and mViewPager, which initView assigns. Selecting a page moves the highlighted dot.
 * tv_start opens WelcomeNewActivity.
 */
package com.mirezo.freemeso.main.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新功能引导页
 */
public class NavigationPage extends BaseActivity {
    private ViewPager mViewPager;
    private LinearLayout ll_dots;
    private ArrayList<Integer> mImgList; //图片集合
    private ArrayList<String> mTitleList;
    private ArrayList<String> mLabelList;
    private TextView tv_start;
    /**
     * Support fragment manager handed to the pager adapter.
     */
    private FragmentManager fm;
    /**
     * Every page fragment is created up front in initData and held here for the adapter.
     */
    private List<NavigationFragment> mFragList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar styling is applied before setContentView.
        StatusBarUtils.setStatusBarTransparent(this);
        StatusBarUtils.setLightStatusBar(this,true);
        setContentView(R.layout.activity_navigation);
        fm=getSupportFragmentManager();
        // Index i of each list describes page i, so all three lists must stay the same length.
        mImgList=new ArrayList<>();
        mImgList.add(R.drawable.guid_01);
        mImgList.add(R.drawable.guid_02);
        mImgList.add(R.drawable.guid_03);
        mTitleList=new ArrayList<>();
        mTitleList.add("踏勘工程师指导设计");
        mTitleList.add("离线谷歌卫星地球");
        mTitleList.add("智能生成踏勘报告");
        mLabelList=new ArrayList<>();
        mLabelList.add("专业的风电场踏勘工具，操作简单，定位精准，国内外踏勘工程师的共同选择");
        mLabelList.add("专业的风电场踏勘工具，操作简单，定位精准，国内外踏勘工程师的共同选择");
        mLabelList.add("专业的风电场踏勘工具，操作简单，定位精准，国内外踏勘工程师的共同选择");
        initView();
        initData();
    }

    private void initData() {
        mFragList=new ArrayList<>();
        // Each fragment gets the same three lists and its own index i.
        for(int i=0;i<mImgList.size();i++){
            NavigationFragment fragment=NavigationFragment.getInstance(mImgList,mTitleList,mLabelList,i);
            mFragList.add(fragment);
        }
        // FragmentPagerAdapter calls getItem only when a position's fragment is not already held
        // by fm, so the list's fragments are attached on first use.
        NavigationPagerAdapter adapter=new NavigationPagerAdapter(fm,mFragList);
        mViewPager.setAdapter(adapter);
        // setOnPageChangeListener holds a single listener and replaces any previously set one.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reset every dot, then highlight the selected one. This relies on the dot count
                // equalling the page count, or getChildAt(position) returns null.
                for (int j = 0; j < ll_dots.getChildCount(); j++) {
                    View view = ll_dots.getChildAt(j);
                    view.setBackgroundResource(R.drawable.point_normal);
                }
                ll_dots.getChildAt(position).setBackgroundResource(R.drawable.point_selected);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initView() {
        tv_start=findViewById(R.id.tv_start);
        mViewPager=findViewById(R.id.vp);
        ll_dots=findViewById(R.id.ll_dots);
        // Clearing first means the dot count comes only from the loop below.
        ll_dots.removeAllViews();
        // One 6dp dot with 5dp margins on each side per image. The first dot starts highlighted to
        // match the pager's initial page 0.
        for(int i=0;i<mImgList.size();i++){
            View view=new View(this);
            int size= DeviceUtil.dp2px(6);
            int margin=DeviceUtil.dp2px(5);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(size,size);
            params.leftMargin=margin;
            params.rightMargin=margin;
            view.setLayoutParams(params);
            if(i==0){
                view.setBackgroundResource(R.drawable.point_selected);
            }else{
                view.setBackgroundResource(R.drawable.point_normal);
            }
            ll_dots.addView(view);
        }
        // The activity is not finished here, so Back returns to the guide.
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(NavigationPage.this, WelcomeNewActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Non-static inner adapter that serves fragments from the prebuilt list; the page count is the
     * list size.
     */
    class NavigationPagerAdapter extends FragmentPagerAdapter {
        private List<NavigationFragment> list;

        public NavigationPagerAdapter(FragmentManager fm, List<NavigationFragment> list) {
            super(fm);
            this.list=list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
