/*
 * Watches every global layout of the activity's content layout. While the keyboard is up, it sets
 * the layout's height to the bottom of the visible window frame, and it returns the height to
 * MATCH_PARENT once the keyboard is gone.
 */
package com.mirezo.freemeso.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A window laid out behind the status bar ignores adjustResize, so the soft keyboard covers the
 * content. This keeps the content view as tall as the part of the window that the keyboard leaves
 * visible. Call it after setContentView.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        // The first child of the content frame is the layout given to setContentView, which is why
        // that call must come first.
        final View child = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                // Example: a 2000 px window with visible.bottom at 1200 leaves a gap of 800, more
                // than 500, so the height becomes 1200; a 100 px navigation bar gap leaves
                // MATCH_PARENT.
                int full = child.getRootView().getHeight();
                // A keyboard takes more than a quarter of the window; smaller gaps are system bars.
                int height = full - visible.bottom > full / 4 ? visible.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
                // Setting the height and requesting layout fires this listener again, and the
                // comparison ends that cycle once the height matches.
                if (child.getLayoutParams().height != height) {
                    child.getLayoutParams().height = height;
                    child.requestLayout();
                }
            }
        });
    }
}
