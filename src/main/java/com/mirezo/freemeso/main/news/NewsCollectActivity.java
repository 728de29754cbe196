/*
 * Searches and pages through news items from a remote call and shows them in a list; tapping an
 * item opens its detail page in a web screen. The "type" extra picks whether the title bar or the
 * search bar shows first. A new search, started by Enter or by the search label on tv_cancel,
 * clears the adapter, resets currentPage to 1 and requests page 1. Scrolling to the end of the
 * list increments currentPage and appends the next page. currentPage and isHaveData are shared by
 * the listeners and the request callback.
 */
package com.mirezo.freemeso.main.news;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.NewsMainContentAdapter;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.bean.NewsContentBean;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.callback.ServerNoLoadingCallBack;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelArrayParser2;
import com.mirezo.freemeso.util.EndlessRecyclerOnScrollListener;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.webview.JsBridgeWebActivity;

import java.util.List;

public class NewsCollectActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_clean;
    private EditText et_search;
    private TextView tv_cancel;
    private LinearLayout ll_search;
    private LinearLayout ll_title;
    private TextView tv_delete;
    private RecyclerView rv_content;
    private NewsMainContentAdapter newsMainContentAdapter;
    private ImageView iv_empoty;
    /**
     * Value 0 shows the title bar and hides the search bar; any other value does the reverse.
     */
    private int mType = 0;
    /**
     * One-based page number sent with each request: new searches reset it to 1, and load-more
     * increments it before the request.
     */
    private int currentPage = 1;
    /**
     * Starts true so the first scroll to the end can load; the callback sets it false when a page
     * holds fewer than 10 items.
     */
    private boolean isHaveData=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_collect);
        // Read before initView, because initView uses it to choose which bar is visible.
        mType = getIntent().getIntExtra("type", 0);
        initView();
        initData();
    }

    private void initView() {
        iv_clean = findViewById(R.id.iv_clean);
        iv_empoty = findViewById(R.id.iv_empoty);
        et_search = findViewById(R.id.et_search);
        tv_cancel = findViewById(R.id.tv_cancel);
        rv_content = findViewById(R.id.rv_content);
        ll_search = findViewById(R.id.ll_search);
        iv_back = findViewById(R.id.iv_back);
        tv_cancel.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_delete = findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        iv_clean.setOnClickListener(this);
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
        // The adapter starts with no data; results only arrive through addDatas in the request
        // callback.
        newsMainContentAdapter = new NewsMainContentAdapter(null, mContext);
        rv_content.setAdapter(newsMainContentAdapter);
        // Each load-more request uses the current search text, so later pages match the query. For
        // example, page 1 returns 10 items, a scroll asks for page 2, and page 2 returns 4 items;
        // isHaveData becomes false and the next scroll only shows a toast.
        rv_content.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (isHaveData) {
                    currentPage++;
                    getNewsListData(et_search.getText().toString());
                } else {
                    ToastUtil.showToast(getResources().getString(R.string.str_load_no_msg));
                }
            }
        });

        newsMainContentAdapter.setLayoutTypeLister(new NewsMainContentAdapter.LayoutTypeLister() {
            @Override
            public void changeSelect(int selectType, NewsContentBean bean) {
                // The detail URL is built from NEWS_INFO_URL, the constant 1 and the tapped item's
                // id; selectType is not used.
                JsBridgeWebActivity.start(NewsCollectActivity.this, getResources().getString(R.string.str_news_title),
                        false, ApplicationEx.instance.toURL(ConstantValues.NEWS_INFO_URL, 1, bean.getId()),
                        true, true, true);
            }
        });


        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down is handled so that one press searches once, and returning false
                // lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The list is cleared first because the callback appends results, so a new
                    // search must not add to the old ones.
                    newsMainContentAdapter.setDatas(null);
                    currentPage = 1;
                    getNewsListData(et_search.getText().toString());
                }
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text turns tv_cancel into a search button and shows the clear icon, and
                // empty text turns it back to cancel; onClick chooses its action from this label.
                if (s.toString().length() > 0) {
                    tv_cancel.setText(getResources().getString(R.string.str_search));
                    iv_clean.setVisibility(View.VISIBLE);
                } else {
                    tv_cancel.setText(getResources().getString(R.string.cancel));
                    iv_clean.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The empty image shows at start because nothing has been loaded yet; the callback updates
        // it after each request.
        iv_empoty.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel:
                // The action is chosen by comparing the shown label with the cancel string: a
                // cancel label closes the screen, and a search label starts a new search from page
                // 1.
                if (getResources().getString(R.string.cancel).equals(tv_cancel.getText().toString())) {
                    finish();
                } else {
                    newsMainContentAdapter.setDatas(null);
                    currentPage = 1;
                    getNewsListData(et_search.getText().toString());
                }
                break;

            case R.id.tv_delete:
                // Delete switches to the search bar and empties the list without sending any
                // request.
                ll_search.setVisibility(View.VISIBLE);
                ll_title.setVisibility(View.GONE);
                newsMainContentAdapter.setDatas(null);
                break;

            case R.id.iv_clean:
                // Clearing the text fires onTextChanged, which puts back the cancel label and
                // hides this icon.
                et_search.setText("");
                newsMainContentAdapter.setDatas(null);
                break;
        }
    }


    /**
     * 接口获取新闻列表
     */
    private void getNewsListData(String msg) {
        // Requests page currentPage with a page size of 10 and msg as the keyword; the limit of 10
        // matches the last-page check in onSuccess.
        FreemesoServiceUtil.getNewsSearchList(this, null, currentPage, 10, null, msg, new ServerNoLoadingCallBack<List<NewsContentBean>>(this,
                new GatewayModelArrayParser2<NewsContentBean>(NewsContentBean.class)) {

            @Override
            public void onSuccess(int code, List<NewsContentBean> models) {
                super.onSuccess(code, models);
                // A page with fewer than 10 items is taken as the last one; a null list sets
                // isHaveData back to true.
                if (models != null && models.size() < 10) {
                    isHaveData = false;
                } else {
                    isHaveData = true;
                }
                if (newsMainContentAdapter != null) {
                    // New items are appended to those already in the list, never put in their
                    // place.
                    newsMainContentAdapter.addDatas(models);
                }
                if (newsMainContentAdapter != null) {
                    // The empty image depends on the whole list, not on this page, so an empty
                    // later page leaves earlier results visible.
                    if (newsMainContentAdapter.getDatas() == null || newsMainContentAdapter.getDatas().size() == 0) {
                        iv_empoty.setVisibility(View.VISIBLE);
                    } else {
                        iv_empoty.setVisibility(View.GONE);
                    }
                }

            }

        });
    }

}
