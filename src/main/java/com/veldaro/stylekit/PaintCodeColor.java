package com.veldaro.stylekit;

import android.graphics.Color;

/**
 * Colour helpers for the drawing classes.
 */
class PaintCodeColor {

    /**
     * The same colour with its alpha replaced by newAlpha (0–255).
     */
    static int colorByChangingAlpha(int color, int newAlpha) {
        return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
