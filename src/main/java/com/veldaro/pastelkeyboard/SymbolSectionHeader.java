package com.veldaro.pastelkeyboard;

import android.view.View;

/**
 * Symbol section header for the symbol recycler view.
 */
public class SymbolSectionHeader extends EmojiSectionHeader{

    /**
     * Passes the header view straight to EmojiSectionHeader and adds no behaviour.
     */
    public SymbolSectionHeader(View headerView) {
        super(headerView);
    }
}
