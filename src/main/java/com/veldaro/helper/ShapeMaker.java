/*
 * Builds rectangle GradientDrawables with a fill color, a border stroke and rounded corners.
 */
package com.veldaro.helper;

import android.graphics.drawable.GradientDrawable;

public class ShapeMaker {
    public GradientDrawable roundedSquare(int backgroundColor, int borderColor, int borderWidth, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(borderWidth, borderColor);
        // borderWidth and cornerRadius are pixel values, not dp.
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }
}
