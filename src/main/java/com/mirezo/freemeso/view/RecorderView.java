/*
 * Draws a vertical level meter: a column of white rounded bars stacked up from the bottom edge,
 * overlaid by as many blue bars as the current level fills. onMeasure stores the size that onDraw
 * lays the column out in. setCurrentDB stores the level and schedules a redraw, so each new
 * reading repaints the whole column.
 */
package com.mirezo.freemeso.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mirezo.freemeso.util.DeviceUtil;

public class RecorderView extends View {
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    /**
     * Level in the same units callers pass to setCurrentDB; onDraw treats 150 as a full column.
     */
    private float currentDb;
    private int padding = DeviceUtil.dp2px(8);

    public RecorderView(Context context) {
        super(context);
        currentDb = 0;
        init();
    }

    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentDb = 0;
        init();
    }

    public RecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentDb = 0;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        postInvalidate();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Each slot is an 8dp bar plus a 12dp gap, so a 200dp tall view holds 10 slots, and any
        // remainder stays empty at the top.
        int allCount = mHeight / DeviceUtil.dp2px(8 + 12);
        int currentTop = mHeight;
        for (int i = 0; i < allCount; i++) {
            // The bar spans padding (8dp) upward from currentTop, and the step below then moves
            // 20dp up to the next slot.
            RectF rectf = new RectF(0, currentTop, mWidth, currentTop - padding);
            canvas.save();
            mPaint.setColor(0xffffffff);
            canvas.drawRoundRect(rectf, DeviceUtil.dp2px(4), DeviceUtil.dp2px(4), mPaint);
            canvas.restore();
            currentTop = currentTop - DeviceUtil.dp2px(12) - padding;
        }

        // The level as a fraction of 150, times the slot count, rounded down: with 10 slots a
        // level of 75 lights 5 bars and 74 lights only 4.
        int currentDbCount = (int) (currentDb / 150 * mHeight / DeviceUtil.dp2px(8 + 12));
        int dbCurrentTop = mHeight;
        for (int i = 0; i < currentDbCount; i++) {
            RectF rectf = new RectF(0, dbCurrentTop, mWidth, dbCurrentTop - padding);
            canvas.save();
            mPaint.setColor(0xff0f73ee);
            canvas.drawRoundRect(rectf, DeviceUtil.dp2px(4), DeviceUtil.dp2px(4), mPaint);
            canvas.restore();
            dbCurrentTop = dbCurrentTop - DeviceUtil.dp2px(12) - padding;
        }
    }

    /**
     * postInvalidate lets readings arrive from a thread other than the UI thread.
     */
    public void setCurrentDB(float db) {
        currentDb = db;
        postInvalidate();
    }

}
