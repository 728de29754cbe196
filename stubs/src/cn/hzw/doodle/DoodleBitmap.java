/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DoodleBitmap, a sticker
 * drawn size pixels wide (its height keeps the bitmap's ratio) with its top-left corner at x, y in
 * image pixels.
 */
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleBitmap implements IDoodleSelectableItem {

    private final Bitmap bitmap;
    private final DoodleColor color;
    private final float size;
    private final RectF bounds;

    public DoodleBitmap(IDoodle doodle, Bitmap bitmap, float size, float x, float y) {
        this.bitmap = bitmap;
        this.color = doodle.getColor() == null ? null : doodle.getColor().copy();
        this.size = size;
        bounds = new RectF(x, y, x + size, y + size * bitmap.getHeight() / bitmap.getWidth());
    }

    /** The pen's colour when the sticker was made. */
    @Override
    public DoodleColor getColor() {
        return color;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, bounds, null);
    }
}
