/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DoodleView, the drawing
 * board. It shows the image fitted to the view with its items (strokes, texts, stickers) on top, hands
 * touches to its touch detector, undoes the last items, and save() draws the items onto a copy of the
 * image and passes it to IDoodleListener.onSaved on the main looper. No zoom or drag of the image.
 */
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleView extends FrameLayout implements IDoodle {

    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private final List<IDoodleItem> items = new ArrayList<>();
    private DoodleTouchDetector touchDetector;
    private DoodleColor color;
    private float size;
    private DoodlePen pen = DoodlePen.BRUSH;
    private boolean ready;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        setWillNotDraw(false);
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    /** The image is never dragged here, so this has nothing to limit. */
    public void setIsDrawableOutside(boolean isDrawableOutside) {
    }

    /** No magnifier is shown here. */
    public void enableZoomer(boolean enable) {
    }

    @Override
    public void refresh() {
        invalidate();
    }

    @Override
    public DoodleColor getColor() {
        return color;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public DoodlePen getPen() {
        return pen;
    }

    public void setPen(DoodlePen pen) {
        this.pen = pen;
    }

    /**
     * The shape argument is ignored in this stub, whereas in the library it chooses the brush's
     * shape, such as line, arrow, circle or rectangle.
     */
    public void setShape(DoodleShape shape) {
    }

    public void addItem(IDoodleItem item) {
        items.add(item);
    }

    /** Removes the last step items; false when there was none. */
    public boolean undo(int step) {
        if (items.isEmpty()) {
            return false;
        }
        for (int i = 0; i < step && !items.isEmpty(); i++) {
            items.remove(items.size() - 1);
        }
        refresh();
        return true;
    }

    public void save() {
        final Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSaved(DoodleView.this, result, new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        });
    }

    /** The topmost selectable item at the point in image pixels, or null. */
    IDoodleSelectableItem findItemAt(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            IDoodleItem item = items.get(i);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).contains(x, y)) {
                return (IDoodleSelectableItem) item;
            }
        }
        return null;
    }

    /** View pixels per image pixel. */
    private float scale() {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        return scale > 0 ? scale : 1;
    }

    float toImageX(float viewX) {
        return (viewX - (getWidth() - bitmap.getWidth() * scale()) / 2) / scale();
    }

    float toImageY(float viewY) {
        return (viewY - (getHeight() - bitmap.getHeight() * scale()) / 2) / scale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!ready && w > 0 && h > 0) {
            ready = true;
            listener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = scale();
        canvas.save();
        canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector != null) {
            return touchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
