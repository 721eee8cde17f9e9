package com.veldaro.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * TextView that draws an outline around its text: the text is drawn once as a stroke in the
 * stroke colour, then filled in its own colour on top. Without setStroke it draws like a plain
 * TextView.
 */
public class CustomTextViewStroke extends TextView {
    private float mStrokeWidth;
    private int mStrokeColor;
    private Paint.Join mStrokeJoin;
    private float mStrokeMiter;
    /**
     * True while onDraw swaps the text colour, so the redraw requests that causes are ignored.
     */
    private boolean mDrawingStroke;

    public CustomTextViewStroke(Context context) {
        super(context);
    }

    /**
     * width is in pixels; miter limits the spikes of MITER joins.
     */
    public void setStroke(float width, int color, Paint.Join join, float miter) {
        mStrokeWidth = width;
        mStrokeColor = color;
        mStrokeJoin = join;
        mStrokeMiter = miter;
        invalidate();
    }

    @Override
    public void invalidate() {
        if (mDrawingStroke) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStrokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }

        mDrawingStroke = true;
        ColorStateList textColors = getTextColors();
        TextPaint paint = getPaint();

        // outline
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(mStrokeJoin);
        paint.setStrokeMiter(mStrokeMiter);
        paint.setStrokeWidth(mStrokeWidth);
        setTextColor(mStrokeColor);
        super.onDraw(canvas);

        // fill
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColors);
        super.onDraw(canvas);
        mDrawingStroke = false;
    }
}
