package com.veldaro.stylekit;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Keeps the last StaticLayout and lays the text out again only when the width, alignment, text or
 * the paint's size or typeface changes.
 */
class PaintCodeStaticLayout {
    private StaticLayout layout;
    private int width;
    private Layout.Alignment alignment;
    private CharSequence source;
    private float textSize;
    private Typeface typeface;

    StaticLayout get(int width, Layout.Alignment alignment, CharSequence source, TextPaint paint) {
        if (layout == null || this.width != width || this.alignment != alignment
                || !source.equals(this.source) || textSize != paint.getTextSize()
                || typeface != paint.getTypeface()) {
            this.width = width;
            this.alignment = alignment;
            this.source = source;
            this.textSize = paint.getTextSize();
            this.typeface = paint.getTypeface();
            layout = new StaticLayout(source, paint, width, alignment, 1, 0, false);
        }
        return layout;
    }
}
