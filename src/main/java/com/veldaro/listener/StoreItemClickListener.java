/*
 * Callbacks for item taps, with or without a tab index, and for a crown button tap.
 */
package com.veldaro.listener;

public interface StoreItemClickListener {
    void onItemClick(int tabSelect, int position);
    void onItemClick(int position);
    void onButtonCrownClick();
}
