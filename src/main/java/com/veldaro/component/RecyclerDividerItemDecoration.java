/*
 * Draws a supplied drawable after each child of a RecyclerView: below it in vertical mode, or to
 * its right in horizontal mode. Through getItemOffsets it reserves the drawable's thickness after
 * every item. The margin, given in dp, is converted to pixels and insets the divider from both
 * ends. An optional removeLast flag skips drawing after the last attached child, in vertical mode
 * only.
 */
package com.veldaro.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    /**
     * Its intrinsic height (vertical) or width (horizontal) sets both the drawn thickness and the
     * reserved gap.
     */
    private Drawable mDivider;

    private int mOrientation;

    private Context context;

    /**
     * Inset in dp applied at each end of every divider, converted by dpToPx at draw time.
     */
    private int margin;
    private boolean removeLast = false;

    public RecyclerDividerItemDecoration(Context context, int orientation, int margin, Drawable divider) {
        this.context = context;
        this.margin = margin;
        this.mDivider = divider;

        setOrientation(orientation);
    }

    public RecyclerDividerItemDecoration(Context context, int orientation, int margin, Drawable divider, boolean removeLast) {
        this.context = context;
        this.margin = margin;
        this.mDivider = divider;
        this.removeLast = removeLast;

        setOrientation(orientation);
    }

    /**
     * Anything but LinearLayoutManager.HORIZONTAL or VERTICAL throws IllegalArgumentException, so
     * both constructors fail at once on a bad value.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
            throw new IllegalArgumentException("invalid orientation");
        mOrientation = orientation;
    }

    /**
     * Drawing in onDrawOver paints the dividers on top of the item views after they are drawn.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL)
            drawVertical(c, parent, removeLast);
        else
            drawHorizontal(c, parent);

    }

    public void drawVertical(Canvas c, RecyclerView parent, boolean removeLast) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount;
        // Counts attached children only, so the divider is hidden after the last child on screen,
        // which may not be the adapter's last item. With no children the count is -1 and the loop
        // is skipped.
        if (removeLast){
            childCount = parent.getChildCount() - 1;
        }else {
            childCount = parent.getChildCount();
        }


        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            // Example: margin 8 at density 2.0 gives 16 px, so the line runs from left+16 to
            // right-16 just under the child's bottom margin.
            mDivider.setBounds(left + dpToPx(margin), top, right - dpToPx(margin), bottom);
            mDivider.draw(c);
        }
    }




    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            // In horizontal mode the margin insets the top and bottom instead, and the line sits
            // right of the child's right margin.
            mDivider.setBounds(left, top + dpToPx(margin), right, bottom - dpToPx(margin));
            mDivider.draw(c);
        }
    }

    /**
     * Space is reserved after every item, including the last, whether or not removeLast hides its
     * drawn line.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        else
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
    }

    /**
     * Rounds to the nearest pixel using the current display density.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

}
