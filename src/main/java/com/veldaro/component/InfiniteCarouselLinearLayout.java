package com.veldaro.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a carousel page. The pager scales it evenly on both axes, so the centred page is shown
 * full size and its neighbours smaller.
 */
public class InfiniteCarouselLinearLayout extends LinearLayout {

    public InfiniteCarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
