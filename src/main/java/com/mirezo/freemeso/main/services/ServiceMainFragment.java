/*
 * Builds the services home tab: a row of ten placeholder type labels above a two-column grid of
 * service cards. newInstance hands out one shared instance. onCreateView inflates the layout and
 * calls initView, which links the search icon to ServiceSearchActivity and then runs initData.
 * Picking a label shows its name in a toast and swaps in a new, empty grid adapter that keeps the
 * card listener, and tapping a card opens a web detail page.
 */
package com.mirezo.freemeso.main.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.ServiceMainContentAdapter;
import com.mirezo.freemeso.adapter.ServiceMainTypeLabelsAdapter;
import com.mirezo.freemeso.base.BaseFragment;
import com.mirezo.freemeso.bean.ServiceTypeBean;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.GridSpaceItemDecoration;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.webview.JsBridgeWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：首页
 **/
public class ServiceMainFragment extends BaseFragment {
    /**
     * Holds the single instance that newInstance hands out, so every caller after the first gets
     * the same fragment object.
     */
    private static ServiceMainFragment serviceMainFragment;
    private View view;
    private ImageView iv_search;
    private RecyclerView rv_type, rv_content;
    private Context mContext;

    public static ServiceMainFragment newInstance() {
        if (serviceMainFragment == null) {
            serviceMainFragment = new ServiceMainFragment();
        }
        return serviceMainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned unattached; the container is used only for its layout parameters.
        view = inflater.inflate(R.layout.framment_service_main, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        iv_search = view.findViewById(R.id.iv_search);
        rv_type = view.findViewById(R.id.rv_type);
        rv_content = view.findViewById(R.id.rv_content);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ServiceSearchActivity.class);
                getContext().startActivity(intent);
            }
        });
        initData();
    }

    private void initData() {
         // Set first because the layout manager and both content adapters below read it, and the
         // label listener reads it later.
         mContext=getContext();
        final List<ServiceTypeBean> siteBeans = new ArrayList<>();
        // Ten placeholder types with ids "0" to "9" and names "name0" to "name9"; changeSelect
        // uses its position as an index into this list, so position 3 toasts "name3".
        for (int i = 0; i < 10; i++) {
            ServiceTypeBean serviceTypeBean = new ServiceTypeBean();
            serviceTypeBean.setId(i + "");
            serviceTypeBean.setName("name" + i);
            siteBeans.add(serviceTypeBean);
        }

        ServiceMainTypeLabelsAdapter serviceMainTypeLabelsAdapter = new ServiceMainTypeLabelsAdapter(siteBeans, getContext());
        rv_type.setAdapter(serviceMainTypeLabelsAdapter);
        serviceMainTypeLabelsAdapter.setLayoutTypeLister(new ServiceMainTypeLabelsAdapter.LayoutTypeLister() {
            @Override
            public void changeSelect(int position) {
                ToastUtil.showToast(siteBeans.get(position).getName());
                // Every selection swaps in a fresh content adapter that has no data and keeps the
                // card click listener.
                ServiceMainContentAdapter serviceMainContentAdapter = new ServiceMainContentAdapter(null, mContext);
                // The cast assumes rv_content already holds a ServiceMainContentAdapter, which is
                // set further down before any label tap can arrive. Each new adapter copies the
                // previous one's listener, so the card listener set below survives any number of
                // switches.
                serviceMainContentAdapter.setLayoutTypeLister(((ServiceMainContentAdapter) rv_content.getAdapter()).getLayoutTypeLister());
                rv_content.setAdapter(serviceMainContentAdapter);
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        rv_content.setLayoutManager(gridLayoutManager);
        ServiceMainContentAdapter serviceContentAdapter = new ServiceMainContentAdapter(null, mContext);
        rv_content.setAdapter(serviceContentAdapter);
        // Added once here, so swapping adapters later does not stack extra spacing.
        rv_content.addItemDecoration(new GridSpaceItemDecoration(DeviceUtil.dp2px(20)));
        serviceContentAdapter.setLayoutTypeLister(new ServiceMainContentAdapter.LayoutTypeLister() {
            @Override
            public void changeSelect(int position) {
                // Every card opens the same detail page with a fixed title, whatever position was
                // tapped.
                JsBridgeWebActivity.start(getContext(), "服务详情页", false, "http://map.example/map3d/index.html#/index/88039/467?shareId=65716888039467",
                        true, true, true);
            }
        });
    }

}
