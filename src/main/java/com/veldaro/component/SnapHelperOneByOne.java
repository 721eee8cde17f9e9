/*
 * Overrides the fling target of LinearSnapHelper to choose among the first visible, last visible
 * and current snap positions by horizontal velocity, so a fling never targets an item outside the
 * visible range.
 */
package com.veldaro.component;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SnapHelperOneByOne extends LinearSnapHelper {
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Layout managers without a scroll vector, or lists with no snap view, get NO_POSITION.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);

        if( currentView == null ){
            return RecyclerView.NO_POSITION;
        }

        final LinearLayoutManager myLayoutManager = (LinearLayoutManager) layoutManager;
        int position1 = myLayoutManager.findFirstVisibleItemPosition();
        int position2 = myLayoutManager.findLastVisibleItemPosition();

        int currentPosition = layoutManager.getPosition(currentView);

        // The default target is the first visible item; velocityX above 400 picks the last visible
        // item and exactly 400 picks the current snap view's position. velocityY is not used.
        int targetPosition = position1;


        if (velocityX > 400) {
            targetPosition = position2;
        } else if (velocityX >= 400) {
            targetPosition = currentPosition;
        }


        // -1 here means no visible item was found.
        if( targetPosition == -1 ){
            return RecyclerView.NO_POSITION;
        }

        return targetPosition;

    }


}
