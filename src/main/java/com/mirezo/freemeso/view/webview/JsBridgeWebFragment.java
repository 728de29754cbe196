/*
 * Hosts a BridgeWebView that shows inline HTML, a POSTed URL, or a GET URL with app and session
 * query parameters appended, all chosen from the fragment's argument Bundle. onCreateView inflates
 * the layout and wires the no-network overlay through initView. onActivityCreated then runs init,
 * which reads the arguments, configures WebSettings, installs a chrome client for progress, title
 * and file picking, installs MyWebViewClient, creates the JsBridgeHelper and finally starts the
 * load. MyWebViewClient rewrites mIsRefreshH5 and disableAppBack from each page's query string,
 * and onStart, the back listener and onPageFinished read them later. A file-chooser callback is
 * held in a field until onActivityResult delivers the picked Uri.
 */
package com.mirezo.freemeso.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.forward.androids.utils.LogUtil;

import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseFragment;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.http.HttpsUtil;
import com.mirezo.freemeso.util.NetUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back navigation has two entry points, mBackListener for the title-bar icon and onKeyDown for the
 * hardware key, and they handle disableAppBack differently.
 */
public class JsBridgeWebFragment extends BaseFragment {

    /**
     * Assigned in init rather than onCreateView, then destroyed and set to null in onDestroy, so
     * lifecycle callbacks check it for null first.
     */
    protected BridgeWebView mWebView;
    private String mUrl;
    private String mTitle;
    private String mShareTitle;
    private String mShareContent;
    private String mShareImg;
    private JsBridgeHelper mJsBridgeHelper;

    /**
     * The true default only holds without arguments. When arguments exist, init replaces it with
     * getBoolean("isShowTitle"), which yields false if the key is absent.
     */
    private boolean isShowTitle = true;
    private boolean mShowLike;
    private boolean mShowShare;
    private boolean mShowChart;
    private boolean mIsWebViewGoBack;
    private boolean mIsRefresh;
    private boolean mIsBackMain;
    private boolean mIsZoom;
    private boolean isGetH5Data;
    private int mainType;
    /**
     * Only an exact match with HTTP_TYPE_POST ("Post") selects postUrl. Null or any other value,
     * such as "post", takes the GET path.
     */
    private String httpType;
    private String postBody;
    private String content;

    //http请求方式post/get
    public static final String HTTP_TYPE_POST = "Post";
    public static final String HTTP_TYPE_GET = "Get";

    //H5数据
    private String H5shareUrl;
    private String H5shareTitle;
    private String H5shareContent;
    private String H5sharePic;

    private ImageView mIvBack;//返回
    private ImageView mIvShare;// 分享
    private ImageView mIvClose;// 关闭
    private TextView mTvTitle;// 标题头

    private ProgressBar mPb;


    /**
     * 选择文件
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending callback for the single-Uri openFileChooser variants. It is cleared after one
     * delivery.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser, which takes an array. onActivityResult prefers it
     * over mUploadMessage when both are set.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    private final int PICKER_PICK_HY_IMG = 1;
    private final int PICKER_PICK_COMMON_IMG = 3;

    private final int PICKER_PICK_HY_STU_IDCARD = 2;

    /**
     * Overwritten on every page start from the page URL's autoRefresh parameter. onStart reads it
     * to decide whether to reload.
     */
    private boolean mIsRefreshH5 = true;                      // H5 配置 是否刷新界面
    /**
     * Set per page from the disableAppBack query parameter. When true, the back icon finishes the
     * activity instead of going back in history, and the close icon stays hidden.
     */
    private boolean disableAppBack;

    /**
     * When 1, init URL-decodes mUrl before loading; any other value leaves the URL untouched.
     */
    private int isUniCode = 0;

    /**
     * Lets onStart skip the reload on the first start, when init has only just issued the initial
     * load.
     */
    private boolean isFirstCallOnStart = true;

    private TextView tv_reload;
    private ImageView iv_like;
    private ImageView iv_chart;
    private ImageView iv_setting;
    private ImageView iv_back1;
    private RelativeLayout rl_base_title;
    private RelativeLayout rl_no_net;
    private String pageTitle;


    /**
     * Only url, title and isShowTitle are set, so every other flag read in init falls back to its
     * default, for example isBackMain false.
     */
    public static JsBridgeWebFragment newInstance(String url, String title,boolean isShowTitle) {
        JsBridgeWebFragment jsBridgeWebFragment = new JsBridgeWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("isShowTitle",isShowTitle);
        jsBridgeWebFragment.setArguments(bundle);
        return jsBridgeWebFragment;
    }

    public static JsBridgeWebFragment newInstance(String url, String title,boolean isShowTitle,boolean isBackMain) {
        JsBridgeWebFragment jsBridgeWebFragment = new JsBridgeWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("isShowTitle",isShowTitle);
        bundle.putBoolean("isBackMain",isBackMain);
        jsBridgeWebFragment.setArguments(bundle);
        return jsBridgeWebFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the root's layout_ attributes are not applied; the hosting container
        // decides the size.
        View view = inflater.inflate(R.layout.fragment_jsbridge_web, null);
        // Must run here because init and the web client callbacks use rl_base_title, rl_no_net and
        // iv_back1, which only initView assigns.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init uses getView(), so it has to run after onCreateView has returned the inflated view.
        init();
    }

    private void init() {
        View view = getView();
        mWebView = (BridgeWebView) view.findViewById(R.id.webview);

        WebSettings settings = mWebView.getSettings();
        String userAgent = settings.getUserAgentString();
        // Pages can detect the hybrid host from this suffix, which is appended directly to the
        // existing user agent string.
        settings.setUserAgentString(userAgent + "HybridAPP/4.2.9/android");
        //设置缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //为WebView 添加诸葛io JS 接口类
        mWebView.addJavascriptInterface(new ZhugeSDK.ZhugeJS(), "zhugeTracker");
        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mIvShare = (ImageView) view.findViewById(R.id.iv_share);
        iv_like = (ImageView) view.findViewById(R.id.iv_like);
        iv_chart = (ImageView) view.findViewById(R.id.iv_chart);
        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);


        mPb = (ProgressBar) view.findViewById(R.id.pb);

        boolean isDarkMode = false;
        // Every key is optional. Missing booleans read as false (or the given default), missing
        // ints as 0, and missing strings as null.
        if (getArguments() != null) {
            mUrl = getArguments().getString("url");
            LogUtil.d("jdskgjfkl","======= mUrl  "+mUrl);
            mTitle = getArguments().getString("title");
            mShareTitle = getArguments().getString("shareTitle");
            isShowTitle = getArguments().getBoolean("isShowTitle");
            // The share icon shows if either share key is true.
            mShowShare = getArguments().getBoolean("isShowShare") || getArguments().getBoolean("isShowShareLocal");
            mShowLike = getArguments().getBoolean("isShowLike");
            mShowChart = getArguments().getBoolean("isShowChart");
            mShareContent = getArguments().getString("shareContent");
            mShareImg = getArguments().getString("shareImg");
            mIsWebViewGoBack = getArguments().getBoolean("isWebViewGoBack", false);
            mIsBackMain = getArguments().getBoolean("isBackMain", false);
            mIsRefresh = getArguments().getBoolean("isRefresh", false);
            mIsZoom = getArguments().getBoolean("isZoom", false);
            isGetH5Data = getArguments().getBoolean("isGetH5Data", false);
            mainType = getArguments().getInt("mainType", 0);
            isUniCode = getArguments().getInt("isUniCode", 0);

            httpType = getArguments().getString("httpType");
            postBody = getArguments().getString("postBody");
            content = getArguments().getString("content");
            isDarkMode = getArguments().getBoolean("needSpecialStyle", false);

        }
        // Decoding here, before any use, means the share URL and the loaded URL both see the
        // decoded form, for example "a%3Fb" becomes "a?b".
        if (isUniCode == 1) {
            mUrl = toURLDecoded(mUrl);
        }

        // needSpecialStyle only swaps the back icon drawable; nothing else changes.
        if (isDarkMode) {
            mIvBack.setImageResource(R.drawable.back);
        }

        mIvShare.setVisibility(mShowShare ? View.VISIBLE : View.GONE);
        iv_like.setVisibility(mShowLike ? View.VISIBLE : View.GONE);
        iv_chart.setVisibility(mShowChart ? View.VISIBLE : View.GONE);



        // Fallback share text and image are used when the arguments leave them empty.
        if (TextUtils.isEmpty(mShareContent)) {
            mShareContent = "freemeso";
        }
        if (TextUtils.isEmpty(mShareImg)) {
            mShareImg = "http://pic.company.example/sms2/pics/20151016/24505b49-894e-43f6-bf8c-9198c33ae16b.png";
        }
        // A null or empty mTitle leaves the header blank until onReceivedTitle fills it from the
        // page.
        mTvTitle.setText(mTitle);

        // mBackListener is a field initializer, so it already exists before init runs.
        mIvBack.setOnClickListener(mBackListener);
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = null;

                if (isGetH5Data && !TextUtils.isEmpty(H5shareUrl) && !TextUtils.isEmpty(H5shareTitle)
                        && !TextUtils.isEmpty(H5shareContent) && !TextUtils.isEmpty(H5sharePic)) {
                    //H5自定义分享参数
                    url = addUrlFlag(H5shareUrl);
                } else if (!TextUtils.isEmpty(mUrl) && mTvTitle != null) {
                    //原生控制分享参数
                    url = addUrlFlag(mUrl);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", url);
                    jsonObject.put("platForm", "Android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setJavaScriptEnabled(true);

        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        if (mIsZoom) {
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
        }




        // The BridgeWebView is passed up so the BridgeWebViewClient superclass keeps handling
        // bridge traffic while the overrides below add UI behaviour.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));


        // Every callback first checks the activity, because WebView callbacks can still arrive
        // after the fragment has been detached.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //加载进度变化时更新进度条
                if (getActivity() == null || getActivity().isFinishing() || mPb == null) {
                    return;
                }
                // Progress strictly between 0 and 100 shows the bar, for example 45 shows it at
                // 45. Both 0 and 100 hide it.
                if (newProgress > 0 && newProgress < 100) {
                    mPb.setProgress(newProgress);
                    mPb.setVisibility(View.VISIBLE);
                } else {
                    mPb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (getActivity() == null || getActivity().isFinishing() || mTvTitle == null) {
                    return;
                }
                // A title passed in the arguments always wins; the page's own title is used only
                // when none was given.
                if (TextUtils.isEmpty(mTitle)) {
                    mTvTitle.setText(title);
                }
            }

            // The openFileChooser variants store the single-Uri callback. All variants launch a
            // chooser for any MIME type under the same request code, so the result is routed by
            // whichever callback field is set.
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                mUploadMessage = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILE_CHOOSER_RESULT_CODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILE_CHOOSER_RESULT_CODE);
            }

            // Returning true tells the WebView the app owns filePathCallback and will answer it.
            // fileChooserParams, including accept types, is not consulted.
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILE_CHOOSER_RESULT_CODE);
                return true;
            }
        });

        // The page drives showTitleBar through the bridge. It sets the header text and shows the
        // share icon only when a non-null shareParam object is present; otherwise the icon is
        // hidden.
        mJsBridgeHelper = new JsBridgeHelper() {
            @Override
            protected void showTitleBar(final com.alibaba.fastjson.JSONObject sharePara) {
                super.showTitleBar(sharePara);
                if (getActivity() == null) return;
                if (sharePara != null) {
                    final String title = sharePara.getString("title");
                    // A missing "title" key yields null, which clears the header text.
                    mTvTitle.setText(title);
                    if (sharePara.containsKey("shareParam")) {
                        final com.alibaba.fastjson.JSONObject shareParam = sharePara.getJSONObject("shareParam");
                        if (shareParam != null) {
                            mIvShare.setVisibility(View.VISIBLE);
                            mIvShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //分享回调
                                    String url = null;
                                    String shareTitle = null;
                                    String content = null;
                                    String smallImgUrl = null;
                                    if (shareParam != null) {
                                        url = shareParam.getString("linkUrl");
                                        shareTitle = shareParam.getString("title");
                                        content = shareParam.getString("content");
                                        smallImgUrl = shareParam.getString("imageUrl");
                                    }
                                }
                            });
                        } else {
                            mIvShare.setVisibility(View.GONE);
                        }
                    } else {
                        mIvShare.setVisibility(View.GONE);
                    }
                }

            }


        };

        iv_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showToast("展示客服信息");
            }
        });
        iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showToast("收藏");
            }
        });


        // The bridge helper is set up and the language message is sent before any of the load
        // calls below.
        mJsBridgeHelper.init(getActivity(), mWebView);
        mJsBridgeHelper.sendH5Language();

        // Inline content takes priority over mUrl and is loaded with no base URL, so relative
        // links have no origin to resolve against.
        if (!TextUtils.isEmpty(content)) {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(mUrl)) {
            if (HTTP_TYPE_POST.equals(httpType)) {
                // A null postBody is sent as an empty body.
                mWebView.postUrl(mUrl, (postBody == null ? "" : postBody).getBytes());
            } else {
                String url;
                if (mUrl.contains("?")) {
                    url = mUrl + "&app_version=4.2.9&os=android&token=" + ConstantValues.CURRENT_TOKEN
                            + "&userId=" + ConstantValues.CURRENT_UID;
                } else {
                    url = mUrl + "?app_version=4.2.9&os=android&token=" + ConstantValues.CURRENT_TOKEN
                            + "&userId=" + ConstantValues.CURRENT_UID;
                }
                mWebView.loadUrl(url);
            }
        }

        // Set last. The web client callbacks compare this visibility to decide whether the overlay
        // shows its own back icon.
        rl_base_title.setVisibility(isShowTitle?View.VISIBLE:View.GONE);

    }

    //启动一个Activity并关闭当前Activity
    private void startActivityAndFinish(Intent intent) {
        // Fragments detached from their activity return null here, so the call does nothing in
        // that case.
        if (getActivity() == null) return;
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    //对URLEncode的字符串进行URLDecode
    public String toURLDecoded(String param) {
        // Null or empty input, and any decoding failure, all return "", never null.
        if (StringUtil.isNull(param)) {
            return "";
        }
        try {
            // URLDecoder also turns "+" into a space, so "a+b%20c" decodes to "a b c".
            return URLDecoder.decode(new String(param.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            LogUtil.e("yangxj======", "toURLEncoded error:" + param + e);
        }
        return "";
    }

    //为分享链接添加标识参数
    private String addUrlFlag(String url) {
        // The url must be non-null. Both callers check it with TextUtils.isEmpty first.
        if (url.contains("?")) {
            return url + "&plat=web&shareFlag=2";
        } else {
            return url + "?plat=web&shareFlag=2";
        }
    }

    /**
     * Wires the no-network overlay. iv_like and iv_chart are looked up again in init, which yields
     * the same views.
     */
    private void initView(View view) {

        rl_base_title = (RelativeLayout) view.findViewById(R.id.rl_base_title);
        iv_like = (ImageView) view.findViewById(R.id.iv_like);
        iv_back1 = (ImageView) view.findViewById(R.id.iv_back1);
        iv_chart = (ImageView) view.findViewById(R.id.iv_chart);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
        // Retries whatever page the WebView currently holds.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        rl_no_net = (RelativeLayout) view.findViewById(R.id.rl_no_net);
        iv_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay's back icon finishes the activity directly, whatever history the
                // WebView has.
                getActivity().finish();
            }
        });
    }

    //关闭键 关闭本页
    private View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsBackMain) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivityAndFinish(intent);
            } else {
                getActivity().finish();
            }
        }
    };
    //返回键 先返回上一个页面
    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWebView != null) {
                if (mWebView.canGoBack()) {
                    if (disableAppBack) {
                        getActivity().finish();
                    } else {
                        mWebView.goBack();
                    }
                } else {
                    if (mIsBackMain) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivityAndFinish(intent);
                    } else {
                        getActivity().finish();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Destroying the WebView releases its resources. Setting the field to null makes the
        // null-checked callbacks skip it afterwards.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * This is not an override; the host activity has to forward key events to it. It consumes
     * every back press and does not consult disableAppBack, and it returns false for other keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else if (!mIsBackMain) {
                getActivity().finish();
                return true;
            } else {
                startActivityAndFinish(new Intent(getActivity(), MainActivity.class));
                return true;
            }
        } else {
            return false;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != FILE_CHOOSER_RESULT_CODE) {
            return;
        }
        // The page gets the picked file, or null when the chooser was cancelled.
        Uri result = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        // Only one callback is answered and then cleared, so a later chooser request starts from a
        // clean state. A null result still completes the pending request.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //非首次显示时，按配置刷新页面
        if (!isFirstCallOnStart && mIsRefresh && mIsRefreshH5) {
            mWebView.reload();
        }
        isFirstCallOnStart = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the WebView with the fragment keeps page timers and media in step
        // with visibility.
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Toggles the no-network overlay, reads per-page flags from the URL, and serves the bridge
     * script from assets.
     */
    class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // about:blank shows the overlay and skips the superclass call. The overlay's own back
            // icon is hidden when the title bar is showing, since that bar already has one.
            if ("about:blank".equals(url)) {
                rl_no_net.setVisibility(View.VISIBLE);
                if (rl_base_title.getVisibility() == View.VISIBLE) {
                    iv_back1.setVisibility(View.GONE);
                } else {
                    iv_back1.setVisibility(View.VISIBLE);
                }

            } else {
                super.onPageStarted(webView, url, favicon);
                if (!TextUtils.isEmpty(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            String autoRefresh = uri.getQueryParameter("autoRefresh");
                            // autoRefresh=false disables refresh, while a missing or any other
                            // value enables it. disableAppBack turns on only for the exact string
                            // "true".
                            mIsRefreshH5 = TextUtils.isEmpty(autoRefresh) || !"false".equals(autoRefresh);
                            disableAppBack = "true".equals(uri.getQueryParameter("disableAppBack"));
                        }
                    } catch (Exception e) {
                    }
                }
            }


        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures raise the overlay; errors on images, scripts and other
            // subresources are left to the page.
            if (request.isForMainFrame()) {
                rl_no_net.setVisibility(View.VISIBLE);
                if (rl_base_title.getVisibility() == View.VISIBLE) {
                    iv_back1.setVisibility(View.GONE);
                } else {
                    iv_back1.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
            super.onReceivedHttpError(view, request, error);
            int stateCode = error.getStatusCode();

        }


        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // INVISIBLE keeps the close icon's layout space, so the title does not shift between
            // pages.
            if (mWebView.canGoBack() && !disableAppBack) {
                mIvClose.setVisibility(View.VISIBLE);
                mIvClose.setOnClickListener(mCloseListener);
            } else {
                mIvClose.setVisibility(View.INVISIBLE);
            }
            // The settings icon is hidden on every page and shown only for URLs containing the
            // listed address. It opens the system app-details screen for this package.
            iv_setting.setVisibility(View.GONE);
            if (url.contains("http://portal.company.example:8001/#/my")) {
                iv_setting.setVisibility(View.VISIBLE);
                iv_setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(intent);
                    }
                });
            }
            // This check can also hide an overlay raised earlier for the same load by
            // onReceivedError or onPageStarted, whenever the network is reported available.
            if (NetUtil.isNetworkAvailable()) {
                rl_no_net.setVisibility(View.GONE);
            } else {
                rl_no_net.setVisibility(View.VISIBLE);
                if (rl_base_title.getVisibility() == View.VISIBLE) {
                    iv_back1.setVisibility(View.GONE);
                } else {
                    iv_back1.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Without an activity, every URL is left to the superclass.
            if (getActivity() == null) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            final Uri uri = request.getUrl();
            // Returning true stops the WebView from trying to load the tel: link itself.
            if (uri.toString().startsWith("tel:")) {
                final String phoneNo = uri.toString().substring(4);
                return true;
            } else if (uri.toString().startsWith("zh5:")) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only SSL_INVALID can lead to proceed, and only after the certificate check. Every
            // other primary error is cancelled.
            final int errorFlag = error.getPrimaryError();
            if (SslError.SSL_INVALID == errorFlag) {//证书无效
                //仅信任与预置指纹一致的证书
                if (HttpsUtil.isSSLCertOk(error.getCertificate(), HttpsUtil.MINSU_SSL_SHA256)) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }

            } else {
                //其他问题，拒绝访问
                handler.cancel();
            }


            rl_no_net.setVisibility(View.VISIBLE);
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (getActivity() == null) {
                return super.shouldInterceptRequest(view, request);
            }
            // The superclass result is the default, so other interception done by the bridge
            // client is kept. An IOException opening the asset also leaves that result in place.
            WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, request);
            String url = request.getUrl().toString();
            // Matching is by suffix, so a request for this file name from any host or path gets
            // the bundled copy.
            if (url.endsWith("WebViewJavascriptBridge.js")) {
                try {
                    InputStream in = getActivity().getAssets().open("WebViewJavascriptBridge.js");
                    webResourceResponse = new WebResourceResponse("text/javascript", "UTF-8", in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return webResourceResponse;
        }


    }


}
