/*
 * Spreads a fixed horizontal spacing evenly across the columns of a grid RecyclerView and adds a
 * top gap to every row after the first; spanCount must equal the layout's column count and must
 * not be zero.
 */
package com.cytavan.video.edit.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 间距
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    private int topSpacing;

    public GridSpacingItemDecoration(int spanCount, int topSpacing,int spacing ) {
        this.spanCount = spanCount;
        this.topSpacing = topSpacing;
        this.spacing = spacing;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);

        int column = position % spanCount;

        // With spanCount 3 and spacing 30, the columns get left/right offsets of 0/20, 10/10 and
        // 20/0, so each gap between neighbours adds up to 30 and the outer edges get none.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = topSpacing;
        }
    }
}
