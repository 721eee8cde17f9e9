/*
 * Adds fixed insets around each RecyclerView item. The four values are fixed when the decoration
 * is built, either as raw pixels or resolved once from dimension resources, and getItemOffsets
 * writes the same rect for every item.
 */
package com.veldaro.component;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item the same left, top, right and bottom offsets, either in pixels or read from
 * dimension resources.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public ItemOffsetDecoration(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public ItemOffsetDecoration(Context context, int leftDimenId, int topDimenId, int rightDimenId, int bottomDimenId) {
        // Resources are resolved only here and never read again, so changing the dimension values
        // needs a new decoration; getDimensionPixelSize rounds each value to whole pixels.
        this(context.getResources().getDimensionPixelSize(leftDimenId),
                context.getResources().getDimensionPixelSize(topDimenId),
                context.getResources().getDimensionPixelSize(rightDimenId),
                context.getResources().getDimensionPixelSize(bottomDimenId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // set replaces whatever the super call left in outRect, so items never get the default
        // offsets.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
