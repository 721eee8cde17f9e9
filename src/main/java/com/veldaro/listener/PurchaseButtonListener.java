package com.veldaro.listener;

import com.veldaro.component.PurchaseItemViewHolder;

/**
 * Taps on a PurchaseButton, by the state it was in, and the end of a pack download. The view
 * holder is null when the button is not inside a list row.
 */
public interface PurchaseButtonListener {
    void onButtonPurchaseClick(PurchaseItemViewHolder viewHolder, int position);
    void onButtonDownloadClick(PurchaseItemViewHolder viewHolder, int position);
    void onButtonBrowseClick(PurchaseItemViewHolder viewHolder, int position);
    void onButtonFreeClick(PurchaseItemViewHolder viewHolder, int position);
    void downloadPackCompleted();
}
