/*
 * A decoration for a vertical RecyclerView that reserves space under each row and paints a colored
 * bar in that space. getItemOffsets and onDraw both skip the last adapter position, so the list
 * ends with no divider.
 */
package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain line of one colour below each row of a vertical list but the last.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * Both the offsets and the drawing read this value, so the space and the bar always have the
     * same height.
     */
    private int dividerHeight = 1;

    public ColorDividerDecoration(Context context) {
        paint.setColor(0x1f000000);
    }

    /**
     * Height in pixels.
     */
    public void setDividerHeight(int height) {
        dividerHeight = height;
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // For example, with 5 items, positions 0 to 3 get dividerHeight below them and position 4
        // gets 0.
        outRect.set(0, 0, 0, position < state.getItemCount() - 1 ? dividerHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // This is the same test as in getItemOffsets, so no bar is drawn where no space was
            // reserved.
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            int top = child.getBottom();
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
