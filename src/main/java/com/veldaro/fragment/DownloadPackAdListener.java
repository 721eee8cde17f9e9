/*
 * Ad-close callback that continues a pack download once the ad goes away, whether it closed
 * normally or with an error. It restarts the row's button animation when a holder was given, then
 * asks the fragment to download the pack with the stored type, name and version.
 */
package com.veldaro.fragment;

import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.manager.AdManager;
import com.veldaro.object.KeyboardPack;

class DownloadPackAdListener implements AdManager.AdManagerListener {
    final StoreUniversalListFragment fragment;
    final PurchaseItemViewHolder viewHolder;
    final KeyboardPack packItem;
    final String downloadType;

    DownloadPackAdListener(final StoreUniversalListFragment fragment, final PurchaseItemViewHolder viewHolder, final KeyboardPack packItem, final String downloadType) {
        this.fragment = fragment;
        this.viewHolder = viewHolder;
        this.packItem = packItem;
        this.downloadType = downloadType;
    }

    @Override
    public void adClose(boolean withError, String errorMsg) {
        if (viewHolder != null){
            viewHolder.startButtonAnimation();
        }
        fragment.startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
    }
}
