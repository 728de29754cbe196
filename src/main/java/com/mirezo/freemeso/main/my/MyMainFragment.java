/*
 * Shows the "my" page and sends each tap on its rows either to a custom toast or to one of seven
 * other screens. onCreateView inflates the layout and initView binds the views. initView registers
 * the fragment as the click listener for eight rows, and onClick then dispatches on the tapped
 * view's id. newInstance hands out one shared instance kept in a static field.
 */
package com.mirezo.freemeso.main.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseFragment;
import com.mirezo.freemeso.main.common.SettingActivity;
import com.mirezo.freemeso.main.news.NewsCollectActivity;
import com.mirezo.freemeso.main.resources.ResourceListActivity;
import com.mirezo.freemeso.main.services.ServiceSearchActivity;
import com.mirezo.freemeso.main.tk.KMZFileActivity;

/**
 * The fragment is its own click listener, so every row tap arrives at onClick.
 */
public class MyMainFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Created on the first newInstance call and kept for the life of the process, so later calls
     * get this same object back even after its view has been destroyed and inflated again.
     */
    private static MyMainFragment myMainFragment = null;

    private ImageView iv_title;
    private TextView tv_user_name;
    private TextView tv_user_msg;
    private LinearLayout ll_coming;
    private TextView tv_num;
    private LinearLayout ll_green_stone;
    private TextView tv_news_num;
    private LinearLayout ll_news_collect;
    private TextView tv_service_num;
    private LinearLayout ll_service_collect;
    private TextView tv_resource_num;
    private LinearLayout ll_resource;
    private TextView tv_tk_num;
    private LinearLayout ll_tk;
    private LinearLayout ll_custom;
    private LinearLayout ll_setting;

    public static MyMainFragment newInstance() {
        //单例模式
        if (myMainFragment == null) {
            myMainFragment = new MyMainFragment();
        }
        return myMainFragment;
    }

    /**
     * Root view from the most recent onCreateView call; it is replaced each time the view is
     * recreated.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.framment_my_main, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        iv_title = view.findViewById(R.id.iv_title);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_user_msg = view.findViewById(R.id.tv_user_msg);
        ll_coming = view.findViewById(R.id.ll_coming);
        tv_num = view.findViewById(R.id.tv_num);
        ll_green_stone = view.findViewById(R.id.ll_green_stone);
        tv_news_num = view.findViewById(R.id.tv_news_num);
        ll_news_collect = view.findViewById(R.id.ll_news_collect);
        tv_service_num = view.findViewById(R.id.tv_service_num);
        ll_service_collect = view.findViewById(R.id.ll_service_collect);
        tv_resource_num = view.findViewById(R.id.tv_resource_num);
        ll_resource = view.findViewById(R.id.ll_resource);
        tv_tk_num = view.findViewById(R.id.tv_tk_num);
        ll_tk = view.findViewById(R.id.ll_tk);
        ll_custom = view.findViewById(R.id.ll_custom);
        ll_setting = view.findViewById(R.id.ll_setting);

        // Each of these eight rows must also have a case in onClick, or tapping it does nothing.
        ll_coming.setOnClickListener(this);
        ll_green_stone.setOnClickListener(this);
        ll_news_collect.setOnClickListener(this);
        ll_service_collect.setOnClickListener(this);
        ll_tk.setOnClickListener(this);
        ll_resource.setOnClickListener(this);
        ll_custom.setOnClickListener(this);
        ll_setting.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id alone, and an id with no matching case falls through with no
        // action.
        switch (view.getId()) {
            // The coming row only shows a toast and opens no screen.
            case R.id.ll_coming:
                showToast();
                break;
            case R.id.ll_custom:
                startActivity(new Intent(getContext(), MyCustomActivity.class));
                break;
            case R.id.ll_green_stone:
                startActivity(new Intent(getContext(), MyGreenStoneActivity.class));
                break;
            case R.id.ll_news_collect:
                startActivity(new Intent(getContext(), NewsCollectActivity.class));
                break;
            case R.id.ll_resource:
                startActivity(new Intent(getContext(), ResourceListActivity.class));
                break;
            case R.id.ll_service_collect:
                // The service collect row opens the service search screen.
                startActivity(new Intent(getContext(), ServiceSearchActivity.class));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.ll_tk:
                // The tk row opens the KMZ file screen.
                startActivity(new Intent(getContext(), KMZFileActivity.class));
                break;
        }
    }

    /**
     * 显示自定义toast
     */
    private void showToast() {
        // The toast and its inflater use the application context, so neither holds a reference to
        // the hosting activity.
        Toast toast = new Toast(getContext().getApplicationContext());
        //获取LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(getContext().getApplicationContext());
        //由layout文件创建一个View对象
        View layout = inflater.inflate(R.layout.toast, null);
        //设置View。
        toast.setView(layout);
        //设置toast显示时间
        toast.setDuration(Toast.LENGTH_SHORT);
        //设置toast位置，相对于屏幕中央
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The toast shows the inflated toast layout centred on screen with zero offsets, for the
        // short duration.
        toast.show();
    }
}
