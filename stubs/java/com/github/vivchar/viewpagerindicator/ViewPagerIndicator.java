// Stand-in for the view-pager indicator library's ViewPagerIndicator (com.github.vivchar.viewpagerindicator, not
// served here): one dot per page of the pager it is set up with, the current page's dot in the selected color,
// redrawn as the pager moves.
package com.github.vivchar.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerIndicator extends View {

    private static final float DOT_DIAMETER_DP = 8;
    private static final float DOT_SPACING_DP = 8;

    protected int mItemColor = Color.LTGRAY;
    protected int mItemSelectedColor = Color.DKGRAY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotDiameter;
    private final float dotSpacing;
    private ViewPager viewPager;

    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set only goes on to View. No custom XML attributes for dot size, spacing or
     * colors are read, so every dot is 8dp, 8dp apart, in the two fixed colors. The library reads
     * such settings from the layout.
     */
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotDiameter = DOT_DIAMETER_DP * density;
        dotSpacing = DOT_SPACING_DP * density;
    }

    /**
     * Follows this pager from now on, instead of any pager set up before.
     */
    public void setupWithViewPager(@NonNull ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        int width = Math.round(count * dotDiameter + Math.max(0, count - 1) * dotSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = Math.round(dotDiameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * dotDiameter + (count - 1) * dotSpacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = dotDiameter / 2f;
        float x = getPaddingLeft() + (contentWidth - rowWidth) / 2f + radius;
        float y = getPaddingTop() + contentHeight / 2f;
        int selected = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == selected ? mItemSelectedColor : mItemColor);
            canvas.drawCircle(x, y, radius, dotPaint);
            x += dotDiameter + dotSpacing;
        }
    }
}
