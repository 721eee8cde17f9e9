package com.veldaro.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The text-size slider of the settings screen and the keyboard's setting panel, inflated from
 * their layouts.
 */
public class CustomSeekBar extends SeekBar {

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
