/*
 * Builds and shows a share dialog identical to ShareBottomDialog except that its window sits in
 * the screen centre. The nested Builder re-declares every setter with this Builder as its return
 * type, so chained calls such as newBuilder(ctx).setShareTitle(t).setShareUrl(u).show() stay on
 * this type and end in build(), which creates a ShareCenterDialogV2 rather than the bottom
 * variant. The constructor runs ShareBottomDialog's setup first and only then overrides the window
 * gravity.
 */
package com.mirezo.threelib.share;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * The share dialog in the middle of the screen: ShareBottomDialog's platforms and sharing,
 * centred.
 */
public class ShareCenterDialogV2 extends ShareBottomDialog {

    public ShareCenterDialogV2(Builder builder) {
        super(builder);
        // Gravity is changed after super(builder), so this CENTER value replaces whatever
        // placement the parent constructor applied.
        Window win = getWindow();
        WindowManager.LayoutParams param = win.getAttributes();
        param.gravity = Gravity.CENTER;
        win.setAttributes(param);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * ShareBottomDialog's builder, whose setters return this type. Unless setFlag says otherwise
     * the dialog offers QQ, QZone, WeChat, Weibo and Moments.
     */
    public static class Builder extends ShareDialogBuilder {

        protected Builder(Context context) {
            super(context);
            // The five flags are ORed into one mask. A later setFlag call replaces the mask, so a
            // caller passing only FLAG_QQ gets a dialog with QQ alone.
            setFlag(FLAG_QQ | FLAG_WECHAT | FLAG_SINA | FLAG_WXCIRCLE | FLAG_QZONE);
        }

        /**
         * Each override only delegates and returns this; the covariant return type keeps chaining
         * on this Builder instead of widening to ShareDialogBuilder.
         */
        @Override
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            super.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        @Override
        public Builder setFlag(int flag) {
            super.setFlag(flag);
            return this;
        }

        @Override
        public Builder setLocalIcon(int localIcon) {
            super.setLocalIcon(localIcon);
            return this;
        }

        @Override
        public Builder setShareTitle(String shareTitle) {
            super.setShareTitle(shareTitle);
            return this;
        }

        @Override
        public Builder setShareUrl(String shareUrl) {
            super.setShareUrl(shareUrl);
            return this;
        }

        @Override
        public Builder setShareContent(String shareContent) {
            super.setShareContent(shareContent);
            return this;
        }

        @Override
        public Builder setSharePicUrl(String sharePicUrl) {
            super.setSharePicUrl(sharePicUrl);
            return this;
        }

        @Override
        public Builder setSharePicUrlLocal(String sharePicUrlLocal) {
            super.setSharePicUrlLocal(sharePicUrlLocal);
            return this;
        }

        @Override
        public Builder setPlatformActionListener(PlatformActionListener platformActionListener) {
            super.setPlatformActionListener(platformActionListener);
            return this;
        }

        @Override
        public Builder setOnPlatformClickListener(ShareUtil.OnPlatformClickListener onPlatformClickListener) {
            super.setOnPlatformClickListener(onPlatformClickListener);
            return this;
        }

        @Override
        public ShareCenterDialogV2 build() {
            return new ShareCenterDialogV2(this);
        }

        @Override
        public void show() {
            // Each show() builds a fresh dialog, so calling it twice opens two dialogs.
            build().show();
        }
    }
}
