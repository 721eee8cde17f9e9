package com.veldaro.component;

/**
 * Implemented by row holders that react when the touch helper picks them up for a drag or swipe
 * and when it lets them go.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
