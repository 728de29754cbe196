/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DoodlePath, a free-hand
 * brush stroke in image pixels, drawn with the pen's colour and size when it was started.
 */
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.hzw.doodle.core.IDoodleItem;

class DoodlePath implements IDoodleItem {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    DoodlePath(DoodleColor color, float size, float x, float y) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        paint.setColor(color.getColor());
        path.moveTo(x, y);
    }

    void lineTo(float x, float y) {
        path.lineTo(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
