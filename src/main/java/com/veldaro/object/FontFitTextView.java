/*
 * Resizes this TextView's font so its current text fits the view's width and a height limit. It
 * binary-searches pixel sizes between 2 and maxFontSize, measuring each trial on mTestPaint, a
 * private copy of the view's Paint. onMeasure, onTextChanged and onSizeChanged each pick one of
 * two refitText overloads: the per-row one when numberOfLines is above zero, otherwise the
 * whole-text one. Both overloads end by applying, in pixels, the largest size that fit. The
 * constructors supply the limits, and initialise creates mTestPaint.
 */
package com.veldaro.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontFitTextView extends TextView {


    /**
     * This value is in pixels. getDimension returns pixels and refitText applies its result with
     * COMPLEX_UNIT_PX, so the fallback upper bound of the search is 20 px.
     */
    private static final float MAX_FONT_SIZE_DEFAULT_VALUE = 20F;

    // Attributes
    private float maxFontSize;
    //max height for adjust text
    private int frameHeight;
    /**
     * A value above zero selects the per-row refit, which measures exactly this many rows. Only
     * the five-argument constructor sets it.
     */
    private int numberOfLines; // = 0 by default
    /**
     * Picks the placeholder used to measure blank rows in the per-row refit: "w" when true, "Wy1"
     * otherwise. A shorter placeholder lowers the summed height, so the search can settle on a
     * larger size.
     */
    private boolean needBigSize;
    // Internal stuff
    private Paint mTestPaint;

    // Constructors
    public FontFitTextView(final Context context) {
        super(context);
        initialise(context, null);
    }

    /**
     * maxFontSize is assigned after initialise because initialise, given no attribute set, resets
     * it to the default.
     */
    public FontFitTextView(final Context context, final float maxFontSize) {
        super(context);
        initialise(context, null);
        this.maxFontSize = maxFontSize;
    }

    /**
     * The limits are set before initialise, and maxFontSize after it, so the default that
     * initialise writes is overwritten.
     */
    public FontFitTextView(final Context context, final float maxFontSize, final int frameHeight, final int numberOfLines, final boolean needBigSize) {
        super(context);
        this.frameHeight = frameHeight;
        this.numberOfLines = numberOfLines;
        this.needBigSize = needBigSize;
        initialise(context, null);
        this.maxFontSize = maxFontSize;
    }

    public FontFitTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initialise(context, attributeSet);
    }

    public FontFitTextView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        initialise(context, attributeSet);
    }

    /**
     * Takes maxFontSize from index 0 of the FontFitTextView styleable when XML attributes are
     * given, or else uses the default. It then creates mTestPaint.
     */
    private void initialise(final Context context, final AttributeSet attributeSet) {
        if(attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FontFitTextView);

            // getDimension converts the attribute's unit (sp, dp and so on) to pixels. When the
            // attribute is absent, the default is returned as given.
            maxFontSize = typedArray.getDimension(0, MAX_FONT_SIZE_DEFAULT_VALUE);

            // recycle hands the TypedArray back for reuse, so it must not be read after this line.
            typedArray.recycle();
        }
        else {
            maxFontSize = MAX_FONT_SIZE_DEFAULT_VALUE;
        }

        mTestPaint = new Paint();
        // Trial sizes go on a separate Paint so that the search does not change the paint the view
        // draws with.
        mTestPaint.set(this.getPaint());
    }

    /*
     Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */


    private void refitText(String text, int textWidth, int textHeight) {
        // Before layout the width is 0, so no search runs and the text size stays as it was.
        if (textWidth <= 0)
            return;
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        int targetHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
        float hi = maxFontSize;
        float lo = 2;
        final Rect bounds = new Rect();
        // The copy is refreshed on every refit so that measurements use the view's current
        // typeface and other paint settings.
        mTestPaint.set(this.getPaint());
        // With maxFontSize 20 the gap shrinks 18, 9, 4.5, 2.25, 1.125, 0.5625, so there are five
        // trials, the first at 11. lo ends as the largest size that fit, or 2 if none fit.
        while ((hi - lo) > 1) {
            float size = (hi + lo) / 2;
            mTestPaint.setTextSize(size);
            mTestPaint.getTextBounds(text, 0, text.length(), bounds);
            // The whole string's bounding-box height is multiplied by the view's current line
            // count to estimate the wrapped height.
            int tempHeight = bounds.height() * this.getLineCount();
            int tempWidth = bounds.width();
            // Reaching either limit counts as too big. The height limit is frameHeight when
            // positive, otherwise the padded view height.
            if (tempWidth >= targetWidth || tempHeight >= (frameHeight > 0 ? frameHeight : targetHeight)) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }
        // lo is applied rather than hi because lo is the last size that fit.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    private void refitText(String text, int textWidth, int textHeight, int maxLines) {
        // Split the text into lines and pad the list with blank lines up to maxLines.
        List<String> textLines = new ArrayList<String>(
                Arrays.asList(text.split("\n", maxLines)));
        while (maxLines > textLines.size())
        {
            textLines.add(" ");
        }

        if (textWidth <= 0)
            return;

        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        int targetHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
        float hi = maxFontSize;
        float lo = 2;
        final Rect bounds = new Rect();
        mTestPaint.set(this.getPaint());
        while ((hi - lo) > 1) {
            float size = (hi + lo) / 2;

            int tempHeight = 0;
            int tempWidth = 0;

            // Each row is measured on its own at the trial size. Heights are summed and the widest
            // row counts. For example, rows 10 and 12 px tall and 80 and 60 px wide total 22 high
            // and 80 wide.
            for (int y = 0; y < textLines.size(); y++)
            {
                String textTmp = textLines.get(y);
                // blank lines are measured with a placeholder string
                if(textTmp.equals(" ")) {
                    // This holds for any row that is exactly one space, whether it came from
                    // padding or from the text itself.
                    if (needBigSize) {
                        textTmp = "w";
                    } else {
                        textTmp = "Wy1";
                    }
                }
                mTestPaint.setTextSize(size);
                mTestPaint.getTextBounds(textTmp, 0, textTmp.length(), bounds);
                tempHeight += bounds.height();
                tempWidth = Math.max(tempWidth, bounds.width());
            }
            // Height is checked only against frameHeight, strictly. So with frameHeight 0, any
            // measured height is too big and the size stays at 2.
            if (tempWidth >= targetWidth || tempHeight > frameHeight) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so that getMeasuredHeight returns the height TextView computed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is the spec's size, whatever the spec's mode.
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = getMeasuredHeight();

        // Resize font
        if(numberOfLines > 0) {
            refitText(getText().toString(), parentWidth, parentHeight, numberOfLines);
        }
        else {
            refitText(getText().toString(), parentWidth, parentHeight);
        }

        // Reports the full spec width and the height super measured before the refit.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    /**
     * Uses the view's current size, so it returns without refitting while the width is still 0.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Resize font
        if(numberOfLines > 0) {
            refitText(getText().toString(), this.getWidth(), this.getHeight(), numberOfLines);
        }
        else {
            refitText(getText().toString(), this.getWidth(), this.getHeight());
        }
    }

    /**
     * Only a width change triggers a refit; a change in height alone does not.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Resize font
        if (w != oldw) {
            if(numberOfLines > 0) {
                refitText(getText().toString(), w, h, numberOfLines);
            }
            else {
                refitText(getText().toString(), w, h);
            }
        }
    }

}
