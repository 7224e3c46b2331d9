/*
 * Reserves a strip of size pixels after every list child and paints it in one colour, so
 * RecyclerView first leaves the gap and then fills it. getItemOffsets widens each child's slot on
 * the right (VERTICAL) or at the bottom, and onDraw paints a rectangle in exactly that strip for
 * each child that is currently attached, so the two methods must keep using the same edge.
 */
package com.cytavan.video.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A solid gap after each entry of a list: a horizontal line under each row (orientation
 * HORIZONTAL, for vertical lists) or a vertical line right of each entry (VERTICAL, for rows).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation value other than VERTICAL, not only HORIZONTAL, takes the bottom offset
        // here and the bottom strip in onDraw.
        if (orientation == VERTICAL) outRect.set(0, 0, size, 0);
        else outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == VERTICAL) {
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            } else {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
        }
    }
}
