/*
 * Draws a full-width hue gradient with a white thumb line and maps the touch position to a colour.
 * Every touch event, whether down, move or up, moves the thumb, redraws and calls the listener,
 * which also gets the action and the position.
 */
package com.mirezo.freemeso.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal hue strip. Touching or dragging along it picks the fully saturated colour under
 * the finger.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        /**
         * @param color  the picked colour
         * @param what   the MotionEvent action that picked it
         * @param offset the touch position along the strip, 0 at the left to 1 at the right
         */
        void onColorChanged(int color, int what, float offset);
    }

    /**
     * Seven evenly spaced stops from red round to red again, since the gradient gets no positions;
     * the middle stop, cyan, sits at half the width.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    private float offset;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb.setColor(Color.WHITE);
        thumb.setStrokeWidth(4);
    }

    public void setOnColorChangedListenner(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilt on each size change so the gradient spans exactly the new width.
        paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        canvas.drawLine(offset * getWidth(), 0, offset * getWidth(), getHeight(), thumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped to 0..1 even when the finger is dragged past either end; the width floor of 1
        // avoids a division by zero before layout.
        offset = Math.max(0, Math.min(1, event.getX() / Math.max(1, getWidth())));
        invalidate();
        if (listener != null) {
            // The hue is offset times 360, so 0.5 gives 180, cyan, matching the gradient; at 1 the
            // modulo turns 360 into 0, red again.
            listener.onColorChanged(Color.HSVToColor(new float[]{offset * 360 % 360, 1, 1}), event.getAction(), offset);
        }
        return true;
    }
}
