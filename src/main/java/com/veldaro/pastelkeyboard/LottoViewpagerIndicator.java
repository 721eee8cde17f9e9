/*
 * Subclasses the library ViewPagerIndicator so callers can set its unselected and selected item
 * colours at runtime, which LottoApp does from the keyboard theme.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;

public class LottoViewpagerIndicator extends ViewPagerIndicator {
    /**
     * Both setters only assign the inherited fields and request no redraw; LottoApp calls them
     * before setupWithViewPager.
     */
    public void setItemColor(int mItemColor) {
        this.mItemColor = mItemColor;
    }

    public void setItemSelectedColor(int mItemSelectedColor) {
        this.mItemSelectedColor = mItemSelectedColor;
    }

    public LottoViewpagerIndicator(Context context) {
        super(context);
    }

    public LottoViewpagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottoViewpagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
