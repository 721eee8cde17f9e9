package com.veldaro.component;

/**
 * Callbacks for drag-to-move, swipe-to-dismiss and the end of a move.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemFinishMoved();
}
