package com.veldaro.component;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line TextView that shrinks its text, one pixel at a time from the maximum size down to
 * the minimum size, until the text fits the view's width and height. Both sizes are in pixels and
 * start at the text size the view was created with.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private float mMinTextSize;
    private float mMaxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        mMinTextSize = mMaxTextSize;
    }

    public void setMaxTextSize(int maxTextSize) {
        mMaxTextSize = maxTextSize;
        resizeText();
    }

    public void setMinTextSize(int minTextSize) {
        mMinTextSize = minTextSize;
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resizeText();
        }
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Nothing to fit before the first layout, nor while the TextView constructor is running.
        if (width <= 0 || height <= 0 || mMaxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        while (size > mMinTextSize) {
            paint.setTextSize(size);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            if (paint.measureText(text) <= width && metrics.descent - metrics.ascent <= height) {
                break;
            }
            size -= 1;
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
