/*
 * Ad-close callback that hands the stored pack to the fragment's downloadFreePack; withError and
 * errorMsg are ignored, so the download starts either way.
 */
package com.veldaro.fragment;

import com.veldaro.manager.AdManager;
import com.veldaro.object.KeyboardPack;

class FreePackAdListener implements AdManager.AdManagerListener {
    final StoreUniversalListFragment fragment;
    final KeyboardPack packItem;

    FreePackAdListener(final StoreUniversalListFragment fragment, final KeyboardPack packItem) {
        this.fragment = fragment;
        this.packItem = packItem;
    }

    @Override
    public void adClose(boolean withError, String errorMsg) {
        fragment.downloadFreePack(packItem);
    }
}
