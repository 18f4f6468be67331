/*
 * Draws the theme's list divider as a vertical bar to the right of every visible RecyclerView
 * item, and reserves that bar's width as a right-side offset so items and bars sit side by side.
 */
package com.valratro.library.category;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 添加分隔线
 */

public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = {android.R.attr.listDivider};

    private Drawable mDivider;


    public MyItemDecoration(Context context) {
        mDivider = context.obtainStyledAttributes(ATTRS).getDrawable(0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each bar spans the parent's padded height and starts past the child's right margin:
            // a child ending at 100 with rightMargin 4 and a 2-pixel divider gets bounds 104 to
            // 106.
            int left = child.getRight() + params.rightMargin;
            int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Matches the bar width drawn in onDraw, so the bars fall into this gap rather than over
        // the next item.
        outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
    }

}
