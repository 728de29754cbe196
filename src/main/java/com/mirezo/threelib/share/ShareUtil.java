/*
 * Shows a share dialog for a URL, title, text and picture, with the visible platforms picked by a
 * bit mask kept in static state. The mask, app icon and platform-click listener are static, so
 * they are shared by all callers and by the single instance getInstance() returns. A caller may
 * change the mask with setPaltFormShowFlag before a share call; each share method then resets it
 * to the default, so a custom mask lasts one call. The bottom and center dialogs open only when
 * the network check passes; otherwise a toast is shown.
 */
package com.mirezo.threelib.share;

import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 类描述：分享util
 */
public class ShareUtil {

    /**
     * 需要显示的平台标识-qq
     */
    public static final int FLAG_QQ = 0x0001;
    /**
     * 需要显示的平台标识-微信好友
     */
    public static final int FLAG_WECHAT = 0x0002;
    /**
     * 需要显示的平台标识-新浪微博
     */
    public static final int FLAG_SINA = 0x0004;
    /**
     * 需要显示的平台标识-朋友圈
     */
    public static final int FLAG_WXCIRCLE = 0x0008;
    /**
     * 需要显示的平台标识-QQ空间
     */
    public static final int FLAG_QZONE = 0x0010;
    /**
     * 需要显示的平台标识-钉钉
     */
    public static final int FLAG_DINGDING = 0x0020;

    //默认显示的分享平台标识
    private static int sFlag = FLAG_QQ | FLAG_WECHAT | FLAG_SINA | FLAG_WXCIRCLE | FLAG_QZONE;
    //应用图标
    private static int sLocalIcon = R.drawable.ic_launcher;

    private static ShareUtil shareUtil;
    /**
     * Public and static, so one listener is passed to every bottom or center dialog until it is
     * replaced or set to null.
     */
    public static OnPlatformClickListener onPlatformClickListener;

    /**
     * 获取持有对象，这里无需枷锁，最坏的结果是创建了两个对象
     *
     * @return 单例对象
     */
    public static ShareUtil getInstance() {
        if (shareUtil == null) {
            shareUtil = new ShareUtil();
        }
        return shareUtil;
    }

    protected ShareUtil() {
    }

    /**
     * 从底部弹出分享
     *
     * @param context               上下文
     * @param shareUrl              分享URL
     * @param shareTitle            分享标题
     * @param shareContent          分享内容
     * @param sharePicUrl           分享网络图片URL
     * @param platformActionListener 自定义行为
     */
    @Deprecated
    public void shareFromBottom(FragmentActivity context, String shareUrl, String shareTitle, String shareContent, String sharePicUrl, PlatformActionListener platformActionListener) {
        if (Util.isNetworkAvailable(context)) {
            ShareBottomDialog.newBuilder(context)
                    .setFlag(sFlag)
                    .setShareTitle(shareTitle)
                    .setShareUrl(shareUrl)
                    .setShareContent(shareContent)
                    .setSharePicUrl(sharePicUrl)
                    .setLocalIcon(sLocalIcon)
                    .setPlatformActionListener(platformActionListener)
                    .setOnPlatformClickListener(onPlatformClickListener)
                    .build().show();
        } else {
            Util.showToast(context, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
        }
        // The mask resets to 0x0001|0x0002|0x0004|0x0008|0x0010 = 0x001F, which leaves out
        // FLAG_DINGDING; this runs even when the network check failed, so a custom mask is lost on
        // an offline attempt too.
        sFlag = FLAG_QQ | FLAG_WECHAT | FLAG_SINA | FLAG_WXCIRCLE | FLAG_QZONE;
    }

    @Deprecated
    public void shareFromBottom(FragmentActivity context, String shareUrl, String shareTitle, String shareContent, String sharePicUrl) {
        // Passes null as the action listener; the static click listener is still forwarded.
        shareFromBottom(context, shareUrl, shareTitle, shareContent, sharePicUrl, null);
    }

    /**
     * 从屏幕中间弹出分享(自定义行为)
     *
     * @param context               上下文
     * @param shareUrl              分享URL
     * @param shareTitle            分享标题
     * @param shareContent          分享内容
     * @param sharePicUrl           分享网络图片URL
     * @param platformActionListener 自定义行为
     */
    public void shareFromCenter(FragmentActivity context, String shareUrl, String shareTitle, String shareContent, String sharePicUrl, PlatformActionListener platformActionListener) {
        if (Util.isNetworkAvailable(context)) {
            ShareCenterDialogV2.newBuilder(context)
                    .setFlag(sFlag)
                    .setShareTitle(shareTitle)
                    .setShareUrl(shareUrl)
                    .setShareContent(shareContent)
                    .setSharePicUrl(sharePicUrl)
                    .setLocalIcon(sLocalIcon)
                    .setPlatformActionListener(platformActionListener)
                    .setOnPlatformClickListener(onPlatformClickListener)
                    .build().show();
        } else {
            Util.showToast(context, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
        }
        sFlag = FLAG_QQ | FLAG_WECHAT | FLAG_SINA | FLAG_WXCIRCLE | FLAG_QZONE;
    }

    /**
     * 从屏幕中间弹出分享，只提供UI回调。
     *
     * @param context      上下文
     * @param shareUrl     分享URL
     * @param shareTitle   分享标题
     * @param shareContent 分享内容
     * @param sharePicUrl  分享网络图片URL
     */
    public void shareFromCenter(FragmentActivity context, String shareUrl, String shareTitle, String shareContent, String sharePicUrl) {
        // Passes null as the action listener; the icon and the static click listener are still
        // applied.
        shareFromCenter(context, shareUrl, shareTitle, shareContent, sharePicUrl, null);
    }

    /**
     * 从屏幕中间弹出图片分享，图片同时作为本地图片
     *
     * @param context      上下文
     * @param shareUrl     点开后的分享链接地址
     * @param shareTitle   分享的标题
     * @param shareContent 分享的内容
     * @param sharePicUrl  分享的图片链接地址
     */
    public void sharePic(FragmentActivity context, String shareUrl, String shareTitle, String shareContent, String sharePicUrl) {
        // Unlike shareFromCenter, this skips the network check and sets neither the icon nor
        // either listener; the same URL is given as both the remote and local picture.
        ShareCenterDialogV2.newBuilder(context)
                .setFlag(sFlag)
                .setShareTitle(shareTitle)
                .setShareUrl(shareUrl)
                .setShareContent(shareContent)
                .setSharePicUrl(sharePicUrl)
                .setSharePicUrlLocal(sharePicUrl)
                .build().show();
        sFlag = FLAG_QQ | FLAG_WECHAT | FLAG_SINA | FLAG_WXCIRCLE | FLAG_QZONE;
    }

    /**
     * 设置分享平台[只对下一次分享有效，分享后恢复默认]
     *
     * @param sFlag 平台标识
     */
    public void setPaltFormShowFlag(int sFlag) {
        // Platforms combine with bitwise OR, e.g. FLAG_QQ | FLAG_DINGDING = 0x0001 | 0x0020 =
        // 0x0021 shows just those two.
        ShareUtil.sFlag = sFlag;
    }

    public interface OnPlatformClickListener {
        void onPlatformClick(Platform platform);
    }

    /**
     * Although an instance method, it writes the static field, so the listener applies to every
     * later share, not only this instance.
     */
    public void setOnPlatformClickListener(OnPlatformClickListener onPlatformClickListener) {
        ShareUtil.onPlatformClickListener = onPlatformClickListener;
    }

    /**
     * Static like the field it sets; it affects later bottom and center shares, while sharePic
     * never passes the icon.
     */
    public static void setLocalIcon(int localIcon) {
        ShareUtil.sLocalIcon = localIcon;
    }
}
