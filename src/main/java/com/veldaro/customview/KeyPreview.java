/*
 * A bare View that only stores the preview text and two colors given to its constructor, without
 * overriding any drawing.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class KeyPreview extends View {
    private String mPreviewText;
    private Color mTextColor;
    private Color mBackgroundColor;

    public KeyPreview(Context context, String text, Color bgColor, Color textColor) {
        super(context);
        mPreviewText = text;
        mBackgroundColor = bgColor;
        mTextColor = textColor;
    }
}
