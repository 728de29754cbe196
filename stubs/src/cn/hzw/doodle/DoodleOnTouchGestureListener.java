/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served):
 * DoodleOnTouchGestureListener. With the BRUSH pen a drag draws a stroke. With another pen a tap on
 * an item selects it, and a tap elsewhere drops the selection and asks the ISelectionListener to
 * create an item there (image pixels). Items are not dragged, scaled or rotated.
 */
package cn.hzw.doodle;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleOnTouchGestureListener {

    private final DoodleView doodleView;
    private final ISelectionListener selectionListener;
    private IDoodleSelectableItem selectedItem;
    private DoodlePath currentPath;
    private float downX, downY;
    private boolean moved;

    public DoodleOnTouchGestureListener(DoodleView doodleView, ISelectionListener selectionListener) {
        this.doodleView = doodleView;
        this.selectionListener = selectionListener;
    }

    /** Selects the item (null: none); the listener hears of the item left and of the one taken. */
    public void setSelectedItem(IDoodleSelectableItem item) {
        IDoodleSelectableItem previous = selectedItem;
        selectedItem = item;
        if (previous != null && previous != item) {
            selectionListener.onSelectedItem(doodleView, previous, false);
        }
        if (item != null) {
            selectionListener.onSelectedItem(doodleView, item, true);
        }
        doodleView.refresh();
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                currentPath = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(doodleView.getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved && doodleView.getPen() == DoodlePen.BRUSH) {
                    if (currentPath == null) {
                        currentPath = new DoodlePath(doodleView.getColor(), doodleView.getSize(),
                                doodleView.toImageX(downX), doodleView.toImageY(downY));
                        doodleView.addItem(currentPath);
                    }
                    currentPath.lineTo(doodleView.toImageX(event.getX()), doodleView.toImageY(event.getY()));
                    doodleView.refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && doodleView.getPen() != DoodlePen.BRUSH) {
                    onTap(doodleView.toImageX(event.getX()), doodleView.toImageY(event.getY()));
                }
                currentPath = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void onTap(float x, float y) {
        IDoodleSelectableItem item = doodleView.findItemAt(x, y);
        if (item != null) {
            setSelectedItem(item);
        } else {
            setSelectedItem(null);
            selectionListener.onCreateSelectableItem(doodleView, x, y);
        }
    }

    public interface ISelectionListener {

        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }
}
