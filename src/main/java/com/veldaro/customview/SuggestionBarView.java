/*
 * Draws a row of strings in one view and scrolls it by hand with scrollTo instead of a scrolling
 * container. measureItems stores each entry's left edge in mItemLeft, and both onDraw and
 * getIndexAt rely on those edges, so they must be remeasured whenever the list or the bold entry
 * changes. Every setter goes through resetContent for this. onTouchEvent tells a tap from a drag
 * by the touch slop: a drag scrolls, and a tap picks the entry under the finger.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.veldaro.helper.Utils;
import com.veldaro.pastelkeyboard.MainKeyboard;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of suggestions above the keyboard. Entries are drawn one after another with a
 * thin divider and scroll sideways with the finger; a tap on an entry clicks like a key and reports
 * the entry's index to the listener.
 * <p>
 * An entry "key:::value" (text statistics, selection tools) shows as "Title: value", or just the
 * value when the key is empty. While a word is being composed, entry 0 is the typed word; it is
 * drawn bold when typedWordValid, otherwise entry 1, the word that would replace it, is bold.
 */
public class SuggestionBarView extends View {

    /**
     * Converted with dpToPixel, so the text follows screen density but not the user's font scale.
     */
    private static final int TEXT_SIZE_DP = 16;
    /**
     * Added on both sides of each entry: an entry's width is its text width plus twice this.
     */
    private static final int ITEM_PADDING_DP = 12;

    private MainKeyboard mService;
    private SuggestionBarListener mListener;

    private List<String> mSuggestions = new ArrayList<>();
    /**
     * -1 means no entry is bold.
     */
    private int mBoldIndex = -1;

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDividerPaint = new Paint();
    private int mTextColor;
    private int mItemPadding;

    /**
     * Left edge of each entry in content coordinates, plus the total content width at the end.
     */
    private float[] mItemLeft = new float[1];

    /**
     * mDownX and mDownScrollX are taken on ACTION_DOWN and a drag is measured from them.
     * mScrolling stays set until the next down. mPressedIndex is the highlighted entry, or -1.
     */
    private int mTouchSlop;
    private float mDownX;
    private int mDownScrollX;
    private boolean mScrolling;
    private int mPressedIndex = -1;

    public interface SuggestionBarListener {
        void suggestionBarPickSuggestionManually(Integer index);
    }

    public SuggestionBarView(Context context, int textColor) {
        super(context);
        mTextPaint.setTextSize(Utils.dpToPixel(context, TEXT_SIZE_DP));
        mItemPadding = Utils.dpToPixel(context, ITEM_PADDING_DP);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setTextColor(textColor);
    }

    /**
     * The keyboard service; a picked entry plays its key click sound.
     */
    public void setService(MainKeyboard service) {
        mService = service;
    }

    public void setListener(SuggestionBarListener listener) {
        mListener = listener;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mDividerPaint.setColor(color);
        // Dividers use alpha 80 of 255; onDraw briefly lowers it to 60 for the pressed background.
        mDividerPaint.setAlpha(80);
        invalidate();
    }

    /**
     * Suggestions for the word being composed.
     */
    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        setSuggestions(suggestions, completions, typedWordValid, false);
    }

    /**
     * noTypedWord: nothing is being composed, so entry 0 is an ordinary entry and none is bold.
     */
    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid, boolean noTypedWord) {
        // The list is copied, so later changes to the caller's list cannot move entries away from
        // their measured edges; null gives an empty bar.
        mSuggestions = suggestions != null ? new ArrayList<>(suggestions) : new ArrayList<String>();
        // With fewer than two entries there is no replacing word, so nothing is bold.
        if (noTypedWord || mSuggestions.size() < 2) {
            mBoldIndex = -1;
        } else {
            // Example: typed "teh" with suggestions ["teh", "the"] and typedWordValid false puts
            // "the", index 1, in bold.
            mBoldIndex = typedWordValid ? 0 : 1;
        }
        resetContent();
    }

    /**
     * Entries for selected text (":::Title" tools); none is bold.
     */
    public void setSelectedToolbarData(List<String> suggestions, boolean navigation, boolean typedWordValid, String textSelected) {
        // noTypedWord is passed as true, so entry 0 is not treated as a typed word and no entry is
        // bold.
        setSuggestions(suggestions, false, typedWordValid, true);
    }

    public void clear() {
        mSuggestions = new ArrayList<>();
        mBoldIndex = -1;
        resetContent();
    }

    private void resetContent() {
        mPressedIndex = -1;
        // The scroll goes back to 0 first, because a shorter new list could otherwise leave the
        // view scrolled past its end.
        scrollTo(0, 0);
        measureItems();
        invalidate();
    }

    private String getDisplayText(String entry) {
        // Only the first ":::" splits. Example: "number-sum:::42" shows the sum title followed by
        // ": 42", while ":::Copy" and an unknown key such as "foo:::bar" have no title and show
        // just "Copy" or "bar".
        int separator = entry.indexOf(":::");
        if (separator < 0) {
            return entry;
        }
        String key = entry.substring(0, separator);
        String value = entry.substring(separator + 3);
        String title = getTitleForKey(key);
        return title.isEmpty() ? value : title + ": " + value;
    }

    private String getTitleForKey(String key) {
        switch (key) {
            case "number-sum":
                return getResources().getString(R.string.suggestion_auto_sum);
            case "number-max":
                return getResources().getString(R.string.suggestion_auto_max);
            case "number-min":
                return getResources().getString(R.string.suggestion_auto_min);
            case "number-average":
                return getResources().getString(R.string.suggestion_auto_average);
            case "text-word_count":
                return getResources().getString(R.string.suggestion_auto_word_count);
            case "text-number_count":
                return getResources().getString(R.string.suggestion_auto_num_count);
            case "text-character_count":
                return getResources().getString(R.string.suggestion_auto_char_count);
            default:
                return "";
        }
    }

    /**
     * Example: entries 60 and 100 px wide with 36 px padding give edges [0, 132, 304], 304 being
     * the content width. The typeface is set per entry because a bold entry is wider.
     */
    private void measureItems() {
        int count = mSuggestions.size();
        mItemLeft = new float[count + 1];
        float x = 0;
        for (int i = 0; i < count; i++) {
            mItemLeft[i] = x;
            setTypeface(i);
            x += mTextPaint.measureText(getDisplayText(mSuggestions.get(i))) + mItemPadding * 2;
        }
        mItemLeft[count] = x;
    }

    private void setTypeface(int index) {
        mTextPaint.setTypeface(index == mBoldIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    private int getMaxScrollX() {
        // The last edge is the content width; when it fits the view the maximum is 0. Before
        // layout getWidth is 0, so the whole content width counts.
        return Math.max(0, (int) mItemLeft[mItemLeft.length - 1] - getWidth());
    }

    /**
     * Index of the entry under x (view coordinates), or -1.
     */
    private int getIndexAt(float x) {
        // The scroll offset turns a touch position into content coordinates. Edges are half-open,
        // so a point on a boundary belongs to the entry on its right; a point past the last edge
        // gives -1.
        float contentX = x + getScrollX();
        for (int i = 0; i < mSuggestions.size(); i++) {
            if (contentX >= mItemLeft[i] && contentX < mItemLeft[i + 1]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // ascent is negative, so this centres the text box vertically. Example: height 120, ascent
        // -45 and descent 12 give 60 + 16.5 = 76.5.
        float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2f;

        for (int i = 0; i < mSuggestions.size(); i++) {
            float left = mItemLeft[i];
            float right = mItemLeft[i + 1];

            if (i == mPressedIndex) {
                mDividerPaint.setAlpha(60);
                canvas.drawRect(left, 0, right, height, mDividerPaint);
                mDividerPaint.setAlpha(80);
            }

            setTypeface(i);
            mTextPaint.setColor(mTextColor);
            // Positions are in content coordinates; the view's scroll offset moves the canvas, so
            // no scroll is subtracted here.
            canvas.drawText(getDisplayText(mSuggestions.get(i)), left + mItemPadding, baseline, mTextPaint);

            // A 1 px divider covers the middle half of the height at each entry's right edge, and
            // none follows the last entry.
            if (i < mSuggestions.size() - 1) {
                canvas.drawRect(right - 1, height * 0.25f, right, height * 0.75f, mDividerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownScrollX = getScrollX();
                mScrolling = false;
                mPressedIndex = getIndexAt(event.getX());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = mDownX - event.getX();
                // Once the finger passes the slop, the press highlight is dropped and the gesture
                // stays a scroll until the finger lifts.
                if (!mScrolling && Math.abs(distance) > mTouchSlop) {
                    mScrolling = true;
                    mPressedIndex = -1;
                }
                if (mScrolling) {
                    // The drag is measured from the down position, not from the last move.
                    // Example: down at scroll 100 and a finger moved 50 px left gives 150, clamped
                    // to 0..getMaxScrollX.
                    int scrollX = (int) Math.max(0, Math.min(getMaxScrollX(), mDownScrollX + distance));
                    scrollTo(scrollX, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The entry is found where the finger lifts, not where it went down. The click
                // sound plays before the listener is told the index.
                if (!mScrolling) {
                    int index = getIndexAt(event.getX());
                    if (index != -1) {
                        if (mService != null) {
                            mService.playClickSound(null);
                        }
                        if (mListener != null) {
                            mListener.suggestionBarPickSuggestionManually(index);
                        }
                    }
                }
                mPressedIndex = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                mPressedIndex = -1;
                invalidate();
                break;
            default:
                break;
        }
        // Every event is consumed, so the view keeps receiving the whole gesture after
        // ACTION_DOWN.
        return true;
    }
}
