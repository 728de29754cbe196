/*
 * Insets grid items by column. An item's column is its adapter position modulo the span count, and
 * the left and right insets are split so that every cell gives up the same width. Layouts that are
 * not grids count as one column.
 */
package com.mirezo.freemeso.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of space pixels between the cells of a grid, and below each row.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public GridSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int column = parent.getChildAdapterPosition(view) % spanCount;
        // Each cell gives up the same width: the first column keeps its left edge, the last its right.
        outRect.left = column * space / spanCount;
        // Example with 3 spans and space 30: the left and right insets are 0/20, 10/10 and 20/0,
        // so every gap between cells is 30 and every cell gives up 20.
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.bottom = space;
    }
}
