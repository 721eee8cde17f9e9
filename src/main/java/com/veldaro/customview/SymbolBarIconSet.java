package com.veldaro.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Symbol set bar. Like EmojiBarIconSet it takes every touch over its icons, and a finger dragged
 * along it scrolls the symbol list: each move reports its step to onBarTouchMove. A touch that
 * never travelled further than the touch slop is a click.
 */
public class SymbolBarIconSet extends EmojiBarIconSet {

    private float mDownX;
    private int mTouchSlop;

    public SymbolBarIconSet(Context context, BarIconSetListener listener) {
        super(context, listener);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEmojiBarIconSetListener.onBarTouchDown();
                isMoved = false;
                mDownX = event.getX();
                lastX = mDownX;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                if (!isMoved && Math.abs(x - mDownX) > mTouchSlop) {
                    isMoved = true;
                }
                if (isMoved) {
                    // the step since the last move, in bar pixels
                    mEmojiBarIconSetListener.onBarTouchMove(mDownX, x - lastX);
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMoved) {
                    mEmojiBarIconSetListener.onBarClicked(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }
}
