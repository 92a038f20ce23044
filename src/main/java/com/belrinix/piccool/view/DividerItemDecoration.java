/*
 * Draws a solid line of a fixed pixel width after each RecyclerView item. getItemOffsets reserves
 * that much space below each child, or to its right when not vertical, and onDraw paints a
 * rectangle into that gap with the single Paint. The rect and paint are reused on every draw, so
 * drawing allocates nothing.
 */
package com.belrinix.piccool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Defaults to 1 pixel; a size of zero or less in the constructor keeps this default.
     */
    private int dividerSize = 1;
    private int orientation;
    private Rect bounds = new Rect(0, 0, 0, 0);
    private Paint paint = new Paint();

    private DividerItemDecoration(Context context, int orientation, int color, int size) {
        this.orientation = orientation;
        if (size > 0)
            this.dividerSize = size;
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Any orientation other than LinearLayoutManager.VERTICAL draws sideways, matching the
        // same check in getItemOffsets.
        if (orientation == LinearLayoutManager.VERTICAL)
            drawVertical(c, parent);
        else
            drawHorizontal(c, parent);
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // The line spans the list's content width, between its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts just below the child's bottom margin; for a bottom of 300, a margin
            // of 8 and a size of 2 it covers y 308 to 310.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            bounds.set(left, top, right, bottom);
            canvas.drawRect(bounds, paint);
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Same layout turned sideways: the line starts right of the child's right margin and
            // spans the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            bounds.set(left, top, right, bottom);
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The space reserved here is exactly the rectangle onDraw fills, so every item, the last
        // one included, gets a gap of dividerSize.
        if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, dividerSize);
        else
            outRect.set(0, 0, dividerSize, 0);
    }

    /**
     * Always vertical. size is passed through unchanged, so it is a pixel count.
     */
    public static DividerItemDecoration create(Context context, int color, int size) {
        return new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, color,
                size);
    }
}
