/*
 * Shows a share sheet anchored to the bottom of the screen, with a horizontal list holding one
 * tile for each platform bit set in the builder's flag, followed by any custom tiles added later.
 * The builder collects the share content and listeners. The constructor reads the builder, fills
 * the list through getStandardList and wires the cancel button, and onCreate sets up the WeChat
 * API object and MobSDK. A tap on a platform tile runs that platform's share method and then
 * onPlatformClick. QQ, Qzone and Weibo share through ShareSDK with a result listener, while WeChat
 * and Moments send a SendMessageToWX request through mWxApi, whose thumbnail setNetImG may have
 * filled in beforehand.
 */
package com.mirezo.threelib.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 底部分享对话框
 */
@Deprecated
public class ShareBottomDialog extends BasegoldwindDialog {

    private TextView mBtnCancel;
    private RecyclerView mRv;
    /**
     * Taken from the builder's weak reference in the constructor; init runs only when this is
     * non-null.
     */
    private Context mContext;

    /**
     * @see {@link ShareBottomDialog#getStandardList()} 使用到的分享类型
     */
    public static final int FLAG_QQ = 1;
    /**
     * Each flag is a distinct bit, so callers OR them into one value: FLAG_QQ | FLAG_WECHAT |
     * FLAG_QZONE is 1 + 2 + 16 = 19, and getStandardList tests each bit with &.
     */
    public static final int FLAG_WECHAT = 1 << 1;
    public static final int FLAG_SINA = 1 << 2;
    public static final int FLAG_WXCIRCLE = 1 << 3;
    public static final int FLAG_QZONE = 1 << 4;

    /**
     * Keyed by adapter position, not by the item's value, because the adapter's default branch
     * looks beans up by the position it is binding.
     */
    private Map<Integer, ShareBean> mShareBeanMap = new HashMap<>();
    /**
     * Created in onCreate, so the WeChat share methods depend on the dialog having been created
     * before a tile is tapped.
     */
    private IWXAPI mWxApi;
    /**
     * Filled by the setNetImG callback; while it is null, the WeChat share methods decode a
     * resource icon as the thumbnail.
     */
    private Bitmap mNetBmp;
    /**
     * Custom item values start at 100, above every FLAG_ constant (the largest is 16), so they
     * fall to the adapter's default branch; the post-increment gives each added item a distinct
     * value.
     */
    private int flag_customer = 100;
    /**
     * Share content is read from the builder when a tile is tapped, not copied when the dialog is
     * built.
     */
    private ShareDialogBuilder mBuilder;
    /**
     * This dialog's own listener, from its builder; without one, platform clicks go to no one.
     */
    public ShareUtil.OnPlatformClickListener onPlatformClickListener;

    /**
     * Context loss is handled by dismissing instead of initializing, which leaves mBtnCancel and
     * mRv unset.
     */
    public ShareBottomDialog(ShareDialogBuilder builder) {
        super(builder.mContext.get(), R.style.UnifiedZiroomDialogTheme);
        setContentView(R.layout.dialog_share_bottom);
        Window win = getWindow();
        WindowManager.LayoutParams param = win.getAttributes();
        // The params returned by getAttributes are changed and then written back with
        // setAttributes, which is what makes the bottom gravity take effect.
        param.gravity = Gravity.BOTTOM;
        win.setAttributes(param);
        mBuilder = builder;
        if (builder == null) {
            return;
        }
        if (builder.getOnPlatformClickListener() != null) {
            onPlatformClickListener = mBuilder.getOnPlatformClickListener();
        }
        mContext = mBuilder.mContext.get();
        if (mContext != null) {
            init();
            addListeners();
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Both SDKs get the application context rather than the dialog's. MobSDK is initialized
        // here, before any tile's ShareSDK.getPlatform call can run.
        mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        MobSDK.init(context.getApplicationContext());
    }

    private void addListeners() {
        // Cancel only dismisses; no listener is told about it.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void init() {
        // The views exist only because the constructor called setContentView before init.
        mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
        mRv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //设置水平
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRv.setLayoutManager(linearLayoutManager);
        final List<Integer> standardList = getStandardList();
        mRv.setAdapter(new ShareAdapter(standardList));
        // The flag tells an unset value apart from an explicit false, so the theme's default
        // outside-touch behaviour is kept unless the builder's setter was called.
        if (mBuilder.hasCustomCanceled) {
            setCanceledOnTouchOutside(mBuilder.mCanceledOnTouchOutside);
        }
    }

    /**
     * The builder's constructor is protected, so outside code gets a builder from here.
     */
    public static ShareDialogBuilder newBuilder(Context context) {
        return new ShareDialogBuilder(context);
    }

    /**
     * @return 获取平台标准化列表
     */
    private List<Integer> getStandardList() {
        // Flag 0 gives an empty list. Tile order is fixed (QQ, Qzone, WeChat, Weibo, Moments)
        // whatever the bit values; for flag 27 = 1 + 2 + 8 + 16 the list is [1, 16, 2, 8].
        int flag = mBuilder.getFlag();
        //如果是微信或者微信朋友圈 预先加载网络图片作为缩略图
        if (((flag & FLAG_WECHAT) != 0 || (flag & FLAG_WXCIRCLE) != 0) && !TextUtils.isEmpty(mBuilder.getSharePicUrl())) {
            // Starting the image load here, while the list is built, gives the thumbnail a chance
            // to reach mNetBmp before WeChat or Moments is tapped; each call of this method starts
            // it again.
            setNetImG(mBuilder.getSharePicUrl());
        }
        List<Integer> list = new ArrayList<>();
        if ((flag & FLAG_QQ) != 0) {
            list.add(FLAG_QQ);
        }

        if ((flag & FLAG_QZONE) != 0) {
            list.add(FLAG_QZONE);
        }

        if ((flag & FLAG_WECHAT) != 0) {
            list.add(FLAG_WECHAT);
        }
        if ((flag & FLAG_SINA) != 0) {
            list.add(FLAG_SINA);
        }
        if ((flag & FLAG_WXCIRCLE) != 0) {
            list.add(FLAG_WXCIRCLE);
        }
        return list;
    }

    /**
     * The item is added after those already shown, custom ones included. For example, with QQ and
     * WeChat set the first item lands at position 2, and that is its key in mShareBeanMap.
     */
    public ShareBottomDialog addShareItem(int iconResId, String iconTitle, View.OnClickListener onClickListener) {
        // This reads the list already held by mRv's adapter, so the dialog must have been
        // initialized with a live context before this is called.
        final List<Integer> standardList = ((ShareAdapter) mRv.getAdapter()).mShareItems;
        // The list is changed in place and then wrapped in a new adapter, which makes the
        // RecyclerView bind every tile again.
        standardList.add(flag_customer++);
        // size() - 1 is the index of the value just appended, which matches the position the
        // adapter will look up.
        mShareBeanMap.put(standardList.size() - 1, new ShareBean(iconResId, iconTitle, onClickListener));
        mRv.setAdapter(new ShareAdapter(standardList));
        return this;
    }

    /**
     * Builds from a fresh getStandardList result, not the adapter's current list, and that also
     * restarts the thumbnail load. position must be between 0 and the list size, or List.add
     * throws IndexOutOfBoundsException.
     */
    public ShareBottomDialog addShareItem(int position, int iconResId, String iconTitle, View.OnClickListener onClickListener) {
        final List<Integer> standardList = getStandardList();
        standardList.add(position, flag_customer++);
        mShareBeanMap.put(position, new ShareBean(iconResId, iconTitle, onClickListener));
        mRv.setAdapter(new ShareAdapter(standardList));
        return this;
    }

    /**
     * The listener is attached to the tile unchanged, so a custom tile does not dismiss the dialog
     * or call onPlatformClick unless the listener does so itself.
     */
    public static class ShareBean {
        private int iconResId;
        private String iconTitle;
        private View.OnClickListener onClickListener;

        public ShareBean(int iconResId, String iconTitle, View.OnClickListener onClickListener) {
            this.iconResId = iconResId;
            this.iconTitle = iconTitle;
            this.onClickListener = onClickListener;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public String getIconTitle() {
            return iconTitle;
        }

        public void setIconTitle(String iconTitle) {
            this.iconTitle = iconTitle;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

    /**
     * As an inner class, the adapter can call the dialog's share methods and read mShareBeanMap
     * from its click handlers.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.MyViewHolder> {

        /**
         * This is the same list object that the first addShareItem overload reads and appends to.
         */
        private List<Integer> mShareItems;
        private LayoutInflater mLayoutInflater;

        public ShareAdapter(List<Integer> shareItems) {
            mShareItems = shareItems;
            mLayoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params and leaves attaching to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_share, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final Integer shareItem = mShareItems.get(position);
            // The switch unboxes the Integer, so the null check avoids a NullPointerException.
            if (shareItem != null) {
                switch (shareItem) {
                    case FLAG_QQ:
                        holder.mTvDes.setText("QQ");
                        holder.mIvShareIcon.setImageResource(R.drawable.qq);
                        // A new listener is set on every bind because holders are recycled between
                        // positions. Sharing runs first, and the click listener is told
                        // afterwards.
                        holder.mLlItemRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareQq();
                                onPlatformClick(FLAG_QQ);
                            }
                        });
                        break;
                    case FLAG_WECHAT: {
                        holder.mTvDes.setText("微信");
                        holder.mIvShareIcon.setImageResource(R.drawable.wechat);
                        holder.mLlItemRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareWechat();
                                onPlatformClick(FLAG_WECHAT);
                            }
                        });
                        break;
                    }
                    case FLAG_SINA:
                        holder.mTvDes.setText("新浪微博");
                        holder.mIvShareIcon.setImageResource(R.drawable.sina);
                        holder.mLlItemRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareWeibo();
                                onPlatformClick(FLAG_SINA);

                            }
                        });
                        break;
                    case FLAG_WXCIRCLE:
                        holder.mTvDes.setText("朋友圈");
                        holder.mIvShareIcon.setImageResource(R.drawable.wxcircle);
                        holder.mLlItemRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareWxCircle();
                                onPlatformClick(FLAG_WXCIRCLE);
                            }
                        });
                        break;
                    case FLAG_QZONE:
                        holder.mTvDes.setText("QQ空间");
                        holder.mIvShareIcon.setImageResource(R.drawable.qzone);
                        holder.mLlItemRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareQzone();
                                onPlatformClick(FLAG_QZONE);
                            }
                        });
                        break;
                    default:
                        // Custom values reach this branch. When no bean is stored at this
                        // position, nothing is set, and a recycled holder keeps its previous text,
                        // icon and listener.
                        ShareBean shareBean = mShareBeanMap.get(position);
                        if (shareBean != null) {
                            holder.mTvDes.setText(shareBean.getIconTitle());
                            holder.mIvShareIcon.setImageResource(mShareBeanMap.get(position).getIconResId());
                            holder.mLlItemRoot.setOnClickListener(shareBean.getOnClickListener());
                        }
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero tiles.
            return mShareItems == null ? 0 : mShareItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout mLlItemRoot;
            private final TextView mTvDes;
            private final ImageView mIvShareIcon;

            /**
             * The three child views are looked up once per holder, not on every bind.
             */
            MyViewHolder(View itemView) {
                super(itemView);
                mLlItemRoot = (LinearLayout) itemView.findViewById(R.id.ll_item_root);
                mTvDes = (TextView) itemView.findViewById(R.id.tv_des);
                mIvShareIcon = (ImageView) itemView.findViewById(R.id.iv_share_icon);
            }
        }
    }

    /**
     * Holds the context through a WeakReference, so a builder kept around does not pin it; the
     * dialog's constructor dismisses itself if the context has gone.
     */
    public static class ShareDialogBuilder {
        private WeakReference<Context> mContext;
        private String mShareUrl;
        private String mShareTitle;
        private String mShareContent;
        private String mSharePicUrl;
        private String mSharePicUrlLocal;
        /**
         * Boxed so that null means unset, in which case the WeChat share methods fall back to
         * R.drawable.ic_launcher.
         */
        private Integer mLocalIcon;
        /**
         * Defaults to 0, which gives an empty platform list.
         */
        private int mFlag;
        private boolean mCanceledOnTouchOutside;
        private boolean hasCustomCanceled;
        private View.OnClickListener mOnClickListener;
        /**
         * When set, this replaces the dialog's toast listener for QQ, Qzone and Weibo; the WeChat
         * paths do not use it.
         */
        private PlatformActionListener mPlatformActionListener;
        private ShareUtil.OnPlatformClickListener mOnPlatformClickListener;

        public ShareDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            // Recording that the setter was called lets init leave the theme default alone
            // otherwise.
            hasCustomCanceled = true;
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public ShareDialogBuilder setFlag(int flag) {
            mFlag = flag;
            return this;
        }

        public ShareDialogBuilder setLocalIcon(int localIcon) {
            mLocalIcon = localIcon;
            return this;
        }

        public ShareDialogBuilder setShareTitle(String shareTitle) {
            mShareTitle = shareTitle;
            return this;
        }

        public ShareDialogBuilder setShareUrl(String shareUrl) {
            mShareUrl = shareUrl;
            return this;
        }

        public ShareDialogBuilder setShareContent(String shareContent) {
            mShareContent = shareContent;
            return this;
        }

        public ShareDialogBuilder setSharePicUrl(String sharePicUrl) {
            mSharePicUrl = sharePicUrl;
            return this;
        }

        public ShareDialogBuilder setSharePicUrlLocal(String sharePicUrlLocal) {
            mSharePicUrlLocal = sharePicUrlLocal;
            return this;
        }

        public ShareDialogBuilder setPlatformActionListener(PlatformActionListener platformActionListener) {
            mPlatformActionListener = platformActionListener;
            return this;
        }

        public ShareDialogBuilder setOnPlatformClickListener(ShareUtil.OnPlatformClickListener onPlatformClickListener) {
            mOnPlatformClickListener = onPlatformClickListener;
            return this;
        }

        protected ShareDialogBuilder(Context context) {
            mContext = new WeakReference<>(context);
        }

        /**
         * Returns the dialog without showing it, so custom items can be added before show().
         */
        public ShareBottomDialog build() {
            return new ShareBottomDialog(this);
        }

        /**
         * Builds a new dialog on each call and keeps no reference to it, so items cannot be added
         * this way.
         */
        public void show() {
            new ShareBottomDialog(this).show();
        }

        public int getFlag() {
            return mFlag;
        }

        public String getShareUrl() {
            return mShareUrl;
        }

        public String getShareTitle() {
            return mShareTitle;
        }

        public String getShareContent() {
            return mShareContent;
        }

        public String getSharePicUrl() {
            return mSharePicUrl;
        }

        public String getSharePicUrlLocal() {
            return mSharePicUrlLocal;
        }

        public Integer getLocalIcon() {
            return mLocalIcon;
        }

        public ShareUtil.OnPlatformClickListener getOnPlatformClickListener() {
            return mOnPlatformClickListener;
        }
    }

    /**
     * 分享给第三方 回调
     */
    private PlatformActionListener mShareListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            // This toast listener is used only when the builder has no PlatformActionListener.
            showToast("分享成功");
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // For Weibo failures, the stored Weibo account is also removed and ShareSDK is asked
            // to remove cookies on authorization.
            throwable.printStackTrace();
            showToast("分享失败");
            // The match is on the platform's name string, so other platforms only get the toast.
            if ("SinaWeibo".equals(platform.getName())) {
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.removeAccount(false);
                ShareSDK.removeCookieOnAuthorize(true);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    /**
     * 根据分享类型 通知平台点击回调
     */
    private void onPlatformClick(int shareType) {
        // Each flag is mapped to the ShareSDK Platform it shares to; values outside the five flags
        // match no case, so no listener call is made.
        if (onPlatformClickListener != null) {
            switch (shareType) {
                case FLAG_QQ:
                    onPlatformClickListener.onPlatformClick(ShareSDK.getPlatform(QQ.NAME));
                    break;
                case FLAG_QZONE:
                    onPlatformClickListener.onPlatformClick(ShareSDK.getPlatform(QZone.NAME));
                    break;
                case FLAG_WECHAT:
                    onPlatformClickListener.onPlatformClick(ShareSDK.getPlatform(Wechat.NAME));
                    break;
                case FLAG_SINA:
                    onPlatformClickListener.onPlatformClick(ShareSDK.getPlatform(SinaWeibo.NAME));
                    break;
                case FLAG_WXCIRCLE:
                    onPlatformClickListener.onPlatformClick(ShareSDK.getPlatform(WechatMoments.NAME));
                    break;
            }
        }
    }

    /**
     * 设置网络图片资源
     */
    private void setNetImG(String netImgUrl) {
        if (Util.isNull(netImgUrl)) {
            return;
        }
        // The bitmap arrives through this callback and ends up in mNetBmp, which is read when
        // WeChat or Moments is tapped.
        Util.getLocalOrNetBitmap(netImgUrl, new Util.OnBitmapOver() {
            @Override
            public void OnBitmapOver(Bitmap bitmap) {
                if (bitmap != null) {
                    // getRowBytes() * getHeight() is the pixel data size. A 100×100 ARGB_8888
                    // bitmap is 400 × 100 = 40000 bytes, above 25 * 1024 = 25600, so it is scaled
                    // by Util.zoomImage; an 80×80 one is 320 × 80 = 25600 bytes, not above the
                    // limit, and is kept as is.
                    if (bitmap.getRowBytes() * bitmap.getHeight() > 25 * 1024) {
                        mNetBmp = Util.zoomImage(bitmap);
                    } else {
                        mNetBmp = bitmap;
                    }
                }
            }
        });
    }

    private void shareQq() {
        // Both the image URL and, when non-empty, the local image path are set on the same params.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(mBuilder.getShareTitle());
        sp.setTitleUrl(mBuilder.getShareUrl());
        sp.setImageUrl(mBuilder.getSharePicUrl());
        sp.setText(mBuilder.getShareContent());
        if (!TextUtils.isEmpty(mBuilder.getSharePicUrlLocal())) {
            sp.setImagePath(mBuilder.getSharePicUrlLocal());
        }
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // The caller's listener takes precedence over mShareListener, and it is set before share()
        // so that share's result reaches it.
        if (mBuilder.mPlatformActionListener != null) {
            qq.setPlatformActionListener(mBuilder.mPlatformActionListener);
        } else {
            qq.setPlatformActionListener(mShareListener);
        }
        qq.share(sp);
    }

    private void shareQzone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(mBuilder.getShareTitle());
        sp.setTitleUrl(mBuilder.getShareUrl());
        sp.setText(mBuilder.getShareContent());
        sp.setImageUrl(mBuilder.getSharePicUrl());
        // Qzone shares carry fixed site name and site URL fields in addition to the QQ fields.
        sp.setSite("示例站点");
        sp.setSiteUrl("www.share-site.example");
        if (!TextUtils.isEmpty(mBuilder.getSharePicUrlLocal())) {
            sp.setImagePath(mBuilder.getSharePicUrlLocal());
        }
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        if (mBuilder.mPlatformActionListener != null) {
            qzone.setPlatformActionListener(mBuilder.mPlatformActionListener);
        } else {
            qzone.setPlatformActionListener(mShareListener);
        }
        qzone.share(sp);
    }

    private void shareWechat() {
        // The thumbnail falls back to the builder's icon or the launcher icon, decoded as RGB_565
        // (2 bytes per pixel rather than 4), when mNetBmp is still null.
        Bitmap thumb = mNetBmp;
        if (thumb == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (mBuilder.getLocalIcon() == null) {
                thumb = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher, options);
            } else {
                thumb = BitmapFactory.decodeResource(getContext().getResources(), mBuilder.getLocalIcon(), options);
            }
        }
        // With no local image, a webpage message linking the share URL is sent; otherwise an image
        // message reads the local file. The scene is left at its default here, unlike
        // shareWxCircle.
        if (TextUtils.isEmpty(mBuilder.getSharePicUrlLocal())) {
            WXWebpageObject webObject = new WXWebpageObject();
            webObject.webpageUrl = mBuilder.getShareUrl();
            WXMediaMessage msg = new WXMediaMessage(webObject);
            msg.title = mBuilder.getShareTitle();
            msg.description = mBuilder.getShareContent();
            msg.thumbData = Util.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, tags the request; two requests in the
            // same millisecond get the same tag.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            mWxApi.sendReq(req);
        } else {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(mBuilder.getSharePicUrlLocal());
            WXMediaMessage msg = new WXMediaMessage(imgObj);
            msg.title = mBuilder.getShareTitle();
            msg.description = mBuilder.getShareContent();
            msg.thumbData = Util.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            mWxApi.sendReq(req);
        }
    }

    /**
     * Builds the same two message forms as shareWechat, with the same thumbnail fallback, but sets
     * the scene to WXSceneTimeline.
     */
    private void shareWxCircle() {
        Bitmap thumb = mNetBmp;
        if (thumb == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (mBuilder.getLocalIcon() == null) {
                thumb = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher, options);
            } else {
                thumb = BitmapFactory.decodeResource(getContext().getResources(), mBuilder.getLocalIcon(), options);
            }
        }
        if (TextUtils.isEmpty(mBuilder.getSharePicUrlLocal())) {
            WXWebpageObject webObject = new WXWebpageObject();
            webObject.webpageUrl = mBuilder.getShareUrl();
            WXMediaMessage msg = new WXMediaMessage(webObject);
            msg.title = mBuilder.getShareTitle();
            msg.description = mBuilder.getShareContent();
            msg.thumbData = Util.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            // The scene must be set to the Moments timeline; left unset, the request gets the
            // default scene that shareWechat uses.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            mWxApi.sendReq(req);
        } else {
            WXImageObject webObject = new WXImageObject();
            webObject.setImagePath(mBuilder.getSharePicUrlLocal());
            WXMediaMessage msg = new WXMediaMessage(webObject);
            msg.title = mBuilder.getShareTitle();
            msg.description = mBuilder.getShareContent();
            msg.thumbData = Util.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            mWxApi.sendReq(req);
        }
    }


    /**
     * Weibo text is the content, a space and the URL joined by string concatenation, so a null
     * content or URL shows up as the word "null".
     */
    private void shareWeibo() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(mBuilder.getShareTitle());
        sp.setTitleUrl(mBuilder.getShareUrl());
        // 分享文本后附链接
        sp.setText(mBuilder.getShareContent() + " " + mBuilder.getShareUrl());
        sp.setImageUrl(mBuilder.getSharePicUrl());
        if (!TextUtils.isEmpty(mBuilder.getSharePicUrlLocal())) {
            sp.setImagePath(mBuilder.getSharePicUrlLocal());
        }
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // Same listener choice as QQ: the builder's listener if set, otherwise mShareListener,
        // whose onError clears the Weibo account.
        if (mBuilder.mPlatformActionListener != null) {
            weibo.setPlatformActionListener(mBuilder.mPlatformActionListener);
        } else {
            weibo.setPlatformActionListener(mShareListener);
        }
        weibo.share(sp);
    }
}
