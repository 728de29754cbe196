/*
 * Stand-in for DoubleHeadedDragonBar (cn.bar, a copied-in view library; not served): a range bar
 * from 0 to 100 with two thumbs. A touch moves the nearer thumb (the low one never passes the high
 * one); on release the callback gets both thumbs' values.
 */
package cn.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DoubleHeadedDragonBar extends View {

    private static final float MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float minValue = 0;
    private float maxValue = MAX;
    private boolean movingMin;
    private DhdBarCallBack callBack;

    public DoubleHeadedDragonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 3);
    }

    public void setCallBack(DhdBarCallBack callBack) {
        this.callBack = callBack;
    }

    /** Puts the low thumb at value (0 to 100). */
    public void setMinValue(int value) {
        minValue = Math.max(0, Math.min(value, maxValue));
        invalidate();
    }

    /** Puts the high thumb at value (0 to 100). */
    public void setMaxValue(int value) {
        maxValue = Math.min(MAX, Math.max(value, minValue));
        invalidate();
    }

    private float toX(float value) {
        return radius + (getWidth() - 2 * radius) * value / MAX;
    }

    private float toValue(float x) {
        float width = getWidth() - 2 * radius;
        return width <= 0 ? 0 : Math.max(0, Math.min(MAX, (x - radius) * MAX / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(2 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(MAX), y, paint);
        paint.setColor(Color.rgb(0x0F, 0x73, 0xEE));
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        canvas.drawCircle(toX(minValue), y, radius, paint);
        canvas.drawCircle(toX(maxValue), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                movingMin = Math.abs(value - minValue) < Math.abs(value - maxValue)
                        || (value < minValue && minValue == maxValue);
                moveThumb(value);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                break;
            case MotionEvent.ACTION_UP:
                moveThumb(value);
                if (callBack != null) {
                    callBack.onEndTouch(minValue, maxValue);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveThumb(float value) {
        if (movingMin) {
            minValue = Math.min(value, maxValue);
        } else {
            maxValue = Math.max(value, minValue);
        }
        invalidate();
    }

    public static class DhdBarCallBack {

        /** Both thumbs' values, 0 to 100, when a touch ends. */
        public void onEndTouch(float minPercentage, float maxPercentage) {
        }
    }
}
