/*
 * RecyclerView decoration that reserves space after each row and paints the theme's listDivider
 * drawable into it. getItemOffsets adds the drawable's intrinsic height below each row of a
 * vertical list, or its intrinsic width to the right of each row of a horizontal one. onDraw then
 * paints the drawable across that gap, inset by the margin. When the theme supplies no divider
 * drawable, both methods do nothing.
 */
package com.welrotix.socialapp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the rows of a list. margin (dp) is left free at the
 * start of each divider: at the left of a vertical list, at the top of a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final int marginPx;

    public DividerItemDecoration(Context context, int orientation, int margin) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        // Converts dp to pixels. For example, margin 16 at density 2.0 gives 32 px, and 15 at
        // density 1.5 gives 22.5, which rounds to 23.
        this.marginPx = Math.round(margin * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without this check, a theme without listDivider would make setBounds throw a
        // NullPointerException.
        if (divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts just below the row's bottom margin. It spans the parent's
                // width inside its padding, with marginPx left free on the left.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft() + marginPx, top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                // In a horizontal list the divider sits right of the row's right margin. It runs
                // from the top padding plus marginPx down to the bottom padding.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + marginPx,
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every row gets this offset, the last one included, so the space always matches the
            // size onDraw fills.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
