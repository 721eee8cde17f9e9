/*
 * Binds one RecyclerView row to a PurchaseButton: the constructor finds the row's button_purchase
 * view, wraps it and registers the holder as its listener. Update, animation and progress calls
 * forward to the wrapper. Its listener callbacks drop the null view holder argument and forward to
 * position-only hooks that do nothing here, so subclasses override those hooks. Download
 * completion reaches updateDownloadedPackData.
 */
package com.veldaro.component;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.object.KeyboardPack;
import com.veldaro.pastelkeyboard.R;

public class PurchaseItemViewHolder extends RecyclerView.ViewHolder implements PurchaseButtonListener {
    /**
     * Set to blank here and not updated by this class; the state that drives clicks lives in
     * buttonPurchaseParent.
     */
    public int buttonPurchaseState;
    public CircularProgressButton getButtonPurchase() {
        return buttonPurchase;
    }

    public CircularProgressButton buttonPurchase;
    public PurchaseButton buttonPurchaseParent;
    protected Context mContext;

    public PurchaseItemViewHolder(Context context, View view) {
        super(view);
        this.mContext = context;
        buttonPurchase = (CircularProgressButton) view.findViewById(R.id.button_purchase);
        buttonPurchaseState = PurchaseButton.STATE_BLANK;
        buttonPurchaseParent = new PurchaseButton(context, buttonPurchase);
        buttonPurchaseParent.setPurchaseButtonListener(this);
    }

    /**
     * Writes the wrapper's state, not buttonPurchaseState above.
     */
    public void setButtonPurchaseState(int state) {
        buttonPurchaseParent.setButtonPurchaseState(state);
    }

    /**
     * Always passes false for the media-detail flag, so subscription-only packs get the list
     * labels.
     */
    public void updatePurchaseButton(boolean isPurchased, boolean isDownloaded, KeyboardPack pack, final int position, int fontSize) {
        buttonPurchaseParent.updatePurchaseButton(isPurchased, isDownloaded, pack, position,fontSize,false);
    }

    public void startButtonAnimation() {
        buttonPurchaseParent.startButtonAnimation();
    }

    public void stopButtonAnimation() {
        buttonPurchaseParent.stopButtonAnimation();
    }

    public void updateDownloadProgress(final int progress) {
        buttonPurchaseParent.updateDownloadProgress(progress);
    }

    public void updateDownloadedPackData() {
    }

    public void onButtonPurchaseClick(int position){

    }

    public void onButtonBrowseClick(int position){

    }

    public void onButtonDownloadClick(int position){

    }

    public void onButtonFreeClick(int position){

    }

    public void onButtonBlankClick(int position){

    }
    /**
     * PurchaseButton passes null as viewHolder, so only position is forwarded.
     */
    @Override
    public void onButtonPurchaseClick(PurchaseItemViewHolder viewHolder, int position){
        onButtonPurchaseClick(position);
    }
    @Override
    public void onButtonFreeClick(PurchaseItemViewHolder viewHolder, int position){
        onButtonFreeClick(position);
    }
    @Override
    public void onButtonDownloadClick(PurchaseItemViewHolder viewHolder, int position){
        onButtonDownloadClick(position);
    }
    @Override
    public void onButtonBrowseClick(PurchaseItemViewHolder viewHolder, int position){
        onButtonBrowseClick(position);
    }
    /**
     * Routed to updateDownloadedPackData once the progress revert animation has finished.
     */
    @Override
    public void downloadPackCompleted(){
        updateDownloadedPackData();
    }
}
