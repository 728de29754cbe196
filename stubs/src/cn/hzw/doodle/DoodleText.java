/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DoodleText, a line of
 * text of a given size and colour whose top-left corner is at x, y in image pixels.
 */
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleText implements IDoodleSelectableItem {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DoodleColor color;
    private final float size;
    private final float x;
    private final float y;
    private String text;

    public DoodleText(IDoodle doodle, String text, float size, DoodleColor color, float x, float y) {
        this.text = text;
        this.size = size;
        this.color = color;
        this.x = x;
        this.y = y;
        paint.setTextSize(size);
        paint.setColor(color.getColor());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public DoodleColor getColor() {
        return color;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public boolean contains(float px, float py) {
        return px >= x && px <= x + paint.measureText(text) && py >= y && py <= y + paint.descent() - paint.ascent();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(text, x, y - paint.ascent(), paint);
    }
}
