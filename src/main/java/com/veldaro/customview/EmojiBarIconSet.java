/*
 * Captures each touch on a horizontal bar and turns it into three listener callbacks: touch down,
 * horizontal drag with the change in x, and tap. Intercepting every event keeps child views from
 * handling them, and the isMoved flag set during a drag decides whether lifting the finger counts
 * as a tap.
 */
package com.veldaro.customview;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class EmojiBarIconSet extends LinearLayout {

    /**
     * Called on every ACTION_DOWN without a null check, so it has to be supplied.
     */
    protected BarIconSetListener mEmojiBarIconSetListener;

    /**
     * X of the last reported position; drag deltas are measured from it.
     */
    protected float lastX = 0f;
    protected boolean isMoved;

    public EmojiBarIconSet(Context context, BarIconSetListener listener) {
        super(context);
        this.mEmojiBarIconSetListener = listener;
    }

    // Intercept all touches so this view handles them instead of its children
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEmojiBarIconSetListener.onBarTouchDown();
                isMoved = false;
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("action", String.format("ACTION_MOVE | x:%s y:%s", "a", "b"));
                // A finger that stays within the touch slop is still a tap.
                if (!isMoved && Math.abs(event.getX() - lastX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                isMoved = true;
                // Example: with lastX 100 and a slop of 8, a move to 105 is ignored, a move to 112
                // reports delta 12 and sets lastX to 112, and from then on every move reports.
                mEmojiBarIconSetListener.onBarTouchMove(event.getX(), event.getX() - lastX);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up with no drag before it; after a drag the up triggers no callback.
                if (!this.isMoved) {
                    mEmojiBarIconSetListener.onBarClicked(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN keeps the rest of the gesture's events coming to this
        // view.
        return true;
    }

    /**
     * onBarTouchMove receives the current x and the horizontal delta as its two arguments.
     */
    public interface BarIconSetListener {
        void onBarClicked(float x, float y);
        void onBarTouchMove(float x, float y);
        void onBarTouchDown();
    }
}
