/*
 * A FrameLayout that paints a single icon through StyleKitCommandButtonIcon, fitted into the
 * view's full bounds with AspectFit resizing and drawn in the given colour. The icon type chosen
 * at construction selects which of two fixed values is passed to drawIcon.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.veldaro.stylekit.StyleKitCommandButtonIcon;

public class EmojiCommandButton extends FrameLayout {

    private int mIconColor;
    /**
     * 0 passes 3 to drawIcon and any other value passes 7; constructors without an iconType keep 0
     * and an icon colour of 0.
     */
    private int mIconType = 0;
    
    public EmojiCommandButton(Context context, int iconType, int iconColor) {
        super(context);
        mIconColor = iconColor;
        mIconType = iconType;
        // A FrameLayout with no background skips onDraw by default; clearing this flag lets the
        // icon draw.
        setWillNotDraw(false);
    }

    public EmojiCommandButton(Context context) {
        super(context);
    }

    public EmojiCommandButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiCommandButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The bounds are rebuilt on each draw from the current width and height, so the icon
        // follows layout size changes.
        RectF into = new RectF( 0, 0, this.getWidth(), this.getHeight() );
        if(mIconType == 0) {
            StyleKitCommandButtonIcon.drawIcon(canvas, into, StyleKitCommandButtonIcon.ResizingBehavior.AspectFit, mIconColor, 3);
        } else {
            StyleKitCommandButtonIcon.drawIcon(canvas, into, StyleKitCommandButtonIcon.ResizingBehavior.AspectFit, mIconColor, 7);
        }
    }
}
