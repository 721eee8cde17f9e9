package com.veldaro.stylekit;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/**
 * A shadow: colour, offset dx/dy and blur radius. get fills in the values and returns the same
 * object; the blur filter is rebuilt only when the radius changes.
 */
class PaintCodeShadow {
    int color;
    float dx;
    float dy;
    private float radius;
    private BlurMaskFilter blurMaskFilter;

    PaintCodeShadow get(int color, float dx, float dy, float radius) {
        this.color = color;
        this.dx = dx;
        this.dy = dy;
        if (this.radius != radius) {
            this.radius = radius;
            blurMaskFilter = null;
        }
        return this;
    }

    /**
     * Puts the blur on paint. A radius of 0 leaves the paint sharp.
     */
    void setBlurOfPaint(Paint paint) {
        if (radius <= 0) {
            paint.setMaskFilter(null);
            return;
        }
        if (blurMaskFilter == null) {
            blurMaskFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
        }
        paint.setMaskFilter(blurMaskFilter);
    }
}
