/*
 * Stacks two child views so that clicking the dimmed one brings it forward. That view goes to the
 * top of the drawing order, shifted 80dp down at full size and opacity, while the other shrinks to
 * 80% size and opacity behind it with no offset. onFinishInflate picks up the children and
 * registers this layout as their click listener. onClick passes only dimmed views on to
 * isChangeView.
 */
package com.mirezo.freemeso.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirezo.freemeso.util.DeviceUtil;

/**
 * 竖直滑动效果布局
 */

public class VerticalSlideLayout extends RelativeLayout implements View.OnClickListener {
    private View mViewOne;
    private View mViewTwo;

    public VerticalSlideLayout(Context context) {
        this(context, null);
    }

    public VerticalSlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        // Expects at least two inflated children; with fewer, getChildAt returns null and
        // registering the listener fails.
        mViewOne = getChildAt(0);
        mViewTwo = getChildAt(1);

        mViewOne.setOnClickListener(this);
        mViewTwo.setOnClickListener(this);
    }

    /**
     * 改变视图
     * @param view 被点击的视图
     */
    private void isChangeView(View view) {

        //如果点击的是视图一
        if (view == mViewOne) {
            // Re-adding the children puts mViewOne last, so it is drawn above mViewTwo.
            removeAllViews();
            addView(mViewTwo);
            addView(mViewOne);

            mViewOne.setTranslationY(DeviceUtil.dp2px(80));
            mViewOne.setScaleX(1.0f);
            mViewOne.setScaleY(1.0f);
            mViewOne.setAlpha(1.0f);

            mViewTwo.setTranslationY(DeviceUtil.dp2px(0));
            mViewTwo.setScaleX(0.8f);
            mViewTwo.setScaleY(0.8f);
            mViewTwo.setAlpha(0.8f);

            requestLayout();
        }

        //如果点击的是视图二
        if (view == mViewTwo) {
            removeAllViews();
            addView(mViewOne);
            addView(mViewTwo);

            mViewOne.setTranslationY(DeviceUtil.dp2px(0));
            mViewOne.setScaleX(0.8f);
            mViewOne.setScaleY(0.8f);
            mViewOne.setAlpha(0.8f);

            mViewTwo.setTranslationY(DeviceUtil.dp2px(80));
            mViewTwo.setScaleX(1.0f);
            mViewTwo.setScaleY(1.0f);
            mViewTwo.setAlpha(1.0f);

            requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // A view at full alpha, the one in front, is ignored; only a dimmed view such as one at
        // 0.8 reaches isChangeView.
        if (v.getAlpha() < 0.99) {
            isChangeView(v);
        }
    }
}
