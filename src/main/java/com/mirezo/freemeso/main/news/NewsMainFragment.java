/*
 * Shows a news screen with a five-label tab strip, a rotating banner and a paged news list under
 * pull-to-refresh. The first tab loads the recommended list, the second loads the collection list
 * and the others load a category. The fields currentPage, newsType, recommendFlag,
 * isSelectCollectionList and isHaveData hold the query state that the tab listener sets and that
 * refresh, load-more and both loaders read. Each loader appends one page of up to 100 items to the
 * content adapter, so callers reset currentPage to 1 and empty the adapter before starting a new
 * list.
 */
package com.mirezo.freemeso.main.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.NewsMainContentAdapter;
import com.mirezo.freemeso.adapter.ServiceMainTypeLabelsAdapter;
import com.mirezo.freemeso.base.BaseFragment;
import com.mirezo.freemeso.bean.NewsBannerBean;
import com.mirezo.freemeso.bean.NewsContentBean;
import com.mirezo.freemeso.bean.ServiceTypeBean;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerNoLoadingCallBack;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelArrayParser1;
import com.mirezo.freemeso.romote.GatewayModelArrayParser2;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.EndlessRecyclerOnScrollListener;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.convenientbanner.ConvenientBanner;
import com.mirezo.freemeso.view.convenientbanner.holder.Holder;
import com.mirezo.freemeso.view.convenientbanner.listener.OnItemClickListener;
import com.mirezo.freemeso.view.webview.JsBridgeWebActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资讯模块
 */

public class NewsMainFragment extends BaseFragment   implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rv_type;
    private RecyclerView rv_content;
    private View view;
    private LinearLayout ll_search;
    private EditText et_search;
    /**
     * One-based page number sent with each list request; reset to 1 for every new list and raised
     * by load-more.
     */
    private int currentPage = 1; // 第几页
    /**
     * Becomes false when a page returns fewer than 100 items; load-more then shows a toast instead
     * of requesting.
     */
    private boolean isHaveData = true;
    private ConvenientBanner convenientBanner;
    /**
     * Category id sent to the search request: null for the first two tabs, otherwise the tab's id
     * string, such as "2" for the fourth tab.
     */
    private String newsType = null;
    private SwipeRefreshLayout swipe_layout;
    private AppBarLayout app_bar;
    private ImageView iv_search;
    private NewsMainContentAdapter newsMainContentAdapter;

    // 推荐flag
    private int recommendFlag =1;
    /**
     * Set only by the tab listener. It decides which request pull-to-refresh and load-more make.
     */
    private boolean isSelectCollectionList = false;

    public static NewsMainFragment newInstance() {
        return new NewsMainFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.framment_news_main, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the views and wires refresh, then builds the tabs and list in initData; initData must
     * run before the first request because the loaders append to the adapter it creates.
     */
    private void initView(View view) {

        ll_search = (LinearLayout)view.findViewById(R.id.ll_search);
        et_search = (EditText)view.findViewById(R.id.et_search);

        swipe_layout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);

        app_bar = (AppBarLayout)view.findViewById(R.id.app_bar);
        iv_search = (ImageView)view.findViewById(R.id.iv_search);

        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        rv_type = (RecyclerView) view.findViewById(R.id.rv_type);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 1 with an emptied adapter lets the appended first page
                // replace the old list.
                currentPage = 1;
                if(newsMainContentAdapter != null){
                    newsMainContentAdapter.setDatas(new ArrayList<>());
                }

                // Refresh reloads whichever list the last tab tap chose.
                if(isSelectCollectionList){
                    getMyCollectionList();
                }else{
                    getNewsListData();
                }
            }
        });

        initData();

        // 加载新闻分页列表数据
        getNewsListData();
        getBannerListData();
    }

    /**
     * 查询新闻分页列表数据(根据热门标识传)
     */
    private void getNewsListData() {
        // The search box text is read at request time and sent as a filter.
        String searchTxt = et_search.getText().toString();

        // Asks for page currentPage with page size 100; recommendFlag 1 sends "1" and any other
        // value sends null, so only the recommended tab sends the flag.
        FreemesoServiceUtil.getNewsSearchList(getContext(), newsType,  currentPage,  100,
                recommendFlag==1?"1":null, searchTxt,
                new ServerNoLoadingCallBack<List<NewsContentBean>>(getActivity(),
                        new GatewayModelArrayParser2<NewsContentBean>(NewsContentBean.class)) {
                    @Override
                    public void onSuccess(int code, List<NewsContentBean> data) {
                        super.onSuccess(code, data);

                        // 处理上拉时判断是否可以继续加载
                        if (data != null && data.size() < 100) {
                            // A short page, such as 37 of 100, marks the end; a full page of 100
                            // keeps load-more on, and null data also leaves isHaveData true.
                            isHaveData = false;
                        } else {
                            isHaveData = true;
                        }


                        // Each page is appended so paging builds one list; a new list is emptied
                        // by its caller first. With search text a success toast is also shown.
                        // searchTxt is read when the request is made, so text typed while it is
                        // in flight does not change this choice.
                        if(StringUtil.isNull(searchTxt)){
                            if(newsMainContentAdapter != null){
                                newsMainContentAdapter.addDatas(data);
                            }
                        }else{
                            if(newsMainContentAdapter != null){
                                newsMainContentAdapter.addDatas(data);

                                ToastUtil.showToast(getResources().getString(R.string.str_news_search_success));
                            }
                        }
                        // Stops the pull-to-refresh spinner after the page is added.
                        swipe_layout.setRefreshing(false);
                    }

                });
    }
    /**
     * 获取我的收藏列表
     */
    private void getMyCollectionList() {
        // Same paging rules as getNewsListData, with no type, flag or search text.
        FreemesoServiceUtil.MyCollectionList(getContext(), currentPage,  100,
                new ServerNoLoadingCallBack<List<NewsContentBean>>(getActivity(),
                        new GatewayModelArrayParser2<NewsContentBean>(NewsContentBean.class)) {
                    @Override
                    public void onSuccess(int code, List<NewsContentBean> data) {
                        super.onSuccess(code, data);

                        // 处理上拉时判断是否可以继续加载
                        if (data != null && data.size() < 100) {
                            isHaveData = false;
                        } else {
                            isHaveData = true;
                        }


                        if(newsMainContentAdapter != null){
                            newsMainContentAdapter.addDatas(data);
                        }
                        swipe_layout.setRefreshing(false);
                    }

                });
    }

    private void initData() {

        // Labels come from string resources; the tab listener below compares against the same
        // resources to tell tabs apart.
        List<String> ds = Arrays.asList(getResources().getString(R.string.str_main_news_tab_1),
                getResources().getString(R.string.str_main_news_tab_2),
                getResources().getString(R.string.str_main_news_tab_3),
                getResources().getString(R.string.str_main_news_tab_4),
                getResources().getString(R.string.str_main_news_tab_5));

        final List<ServiceTypeBean> datas = new ArrayList<ServiceTypeBean>();

        for(int i = 0; i < ds.size(); i++){
            ServiceTypeBean bean = new ServiceTypeBean();
            // Ids are the index minus one, so the tabs get "-1", "0", "1", "2" and "3"; only the
            // last three are ever sent as newsType.
            bean.setId("" + (i-1));
            bean.setName(ds.get(i));
            datas.add(bean);
        }
        final ServiceMainTypeLabelsAdapter adapter = new ServiceMainTypeLabelsAdapter(datas, getContext());
        rv_type.setAdapter(adapter);

        adapter.setLayoutTypeLister(new ServiceMainTypeLabelsAdapter.LayoutTypeLister() {
            @Override
            public void changeSelect(int position) {

                // The tab is identified by its label text, not by its position.
                ServiceTypeBean serviceTypeBean = datas.get(position);
                // Cleared before branching, so only the second tab leaves it set.
                isSelectCollectionList = false;
                if(getResources().getString(R.string.str_main_news_tab_1).equals(serviceTypeBean.getName())){
                    newsType = null;
                    recommendFlag =1;
                    currentPage = 1;
                    // The adapter is assigned further down in initData, before any tab tap can
                    // reach this listener.
                    newsMainContentAdapter.setDatas(null);
                    getNewsListData();
                }else if(getResources().getString(R.string.str_main_news_tab_2).equals(serviceTypeBean.getName())){
                    isSelectCollectionList = true;
                    newsType = null;
                    recommendFlag =1;
                    currentPage = 1;
                    newsMainContentAdapter.setDatas(null);
                    getMyCollectionList();
                }else{
                    // Category tabs send their own id and drop the recommended flag.
                    newsType = serviceTypeBean.getId();
                    recommendFlag =0;
                    currentPage = 1;
                    newsMainContentAdapter.setDatas(null);
                    getNewsListData();
                }
            }
        });

        // Starts with no data; every page arrives through addDatas.
        newsMainContentAdapter = new NewsMainContentAdapter(null, getContext());
        rv_content.setAdapter(newsMainContentAdapter);

        rv_content.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // 加载更多
                if (isHaveData) {
                    // The page number is raised before the request, and the tab choice decides
                    // which list it continues.
                    currentPage++;
                    if (isSelectCollectionList) {
                        getMyCollectionList();
                    } else {
                        getNewsListData();
                    }
                } else {
                    // Reached when the last page was short, so no request is made.
                    ToastUtil.showToast(getResources().getString(R.string.str_load_no_msg));
                }
            }
        });
        // Tapping the search row opens NewsCollectActivity with type 1 rather than searching
        // inside this fragment.
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (getContext(), NewsCollectActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        newsMainContentAdapter.setLayoutTypeLister(new NewsMainContentAdapter.LayoutTypeLister() {
            @Override
            public void changeSelect( int position, NewsContentBean newsContentBean) {
                // Opens the news detail page; the URL takes the item's id, or its newsInfoId when
                // the id is empty.
                JsBridgeWebActivity.start(getContext(), getResources().getString(R.string.str_news_title), false,
                        ApplicationEx.instance.toURL(ConstantValues
                                .NEWS_INFO_URL, 1, StringUtil.notNull(newsContentBean.getId()) ? newsContentBean.getId() : newsContentBean.getNewsInfoId())
                        , true, true, true, newsContentBean.getPicPath());
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        //开始轮播
        convenientBanner.startTurning(2000);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 停止轮播
        convenientBanner.stopTurning();
    }

    private void getBannerListData() {
        FreemesoServiceUtil.getBannerList(getContext(), new ServerNoLoadingCallBack<List<NewsBannerBean>>(getActivity(),
                new GatewayModelArrayParser1<NewsBannerBean>(NewsBannerBean.class)) {
            @Override
            public void onSuccess(int code, List<NewsBannerBean> data) {
                super.onSuccess(code, data);
                // The banner pages are rebuilt from each successful response.
                initConvenientBanner(data);
            }
        });
    }

    private void initConvenientBanner(List<NewsBannerBean> data) {

        // A new holder is made for each page through the lambda; clicks read the captured data
        // list at the tapped position.
        convenientBanner.setPages(() -> new LocalImageHolderView(), data).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                NewsBannerBean newsBannerBean = data.get(position);
                // Only banners of type "3" with a non-empty link open a web page; taps on other
                // banners do nothing.
                if("3".equals(newsBannerBean.getBannerType()) && StringUtil.notNull(newsBannerBean.getLinkAddress())){
                    // 跳转链接
                    JsBridgeWebActivity.start(getContext(), "", newsBannerBean.getLinkAddress(), false);

                }
            }
        }).setCanLoop(true);

        convenientBanner.setPageMargin(DeviceUtil.dp2px(4.0f));
        convenientBanner.setScrollDuration(2000);
        // Starts rotation once the pages are set; onResume and onPause start and stop it again
        // later.
        convenientBanner.startTurning(2000);

    }

    /**
     * 轮播图条目视图
     */
    public class LocalImageHolderView implements Holder<NewsBannerBean> {
        /**
         * createView inflates the page and stores its views, so it must run before UpdateUI fills
         * them.
         */
        private TextView tv_title;
        private SimpleDraweeView iv_image;
        @Override
        public View createView(Context context) {

            View inflate = LayoutInflater.from(context).inflate(R.layout.layout_main_news_banner, null);

            tv_title = (TextView)inflate.findViewById(R.id.tv_title);
            iv_image = (SimpleDraweeView)inflate.findViewById(R.id.iv_image);
            return inflate;
        }

        @Override
        public void UpdateUI(Context context, int position, NewsBannerBean data) {

            // 通过 RoundingParams 设置圆角
            RoundingParams roundingParams = new RoundingParams();
            float radius = DeviceUtil.dp2px(8.0f);
            roundingParams.setCornersRadius(radius);

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
            hierarchy.setRoundingParams(roundingParams);
            iv_image.setHierarchy(hierarchy);
            // Loads the banner image from the bean's full file path.
            iv_image.setImageURI(data.getFileFullPath());
        }
    }

    @Override
    public void onRefresh() {

    }
}
