package com.veldaro.customview;

import android.content.Context;

/**
 * Command button of the symbol bar: iconType 0 draws the backspace icon (delete), any other value
 * the ABC icon (back to the keyboard), in iconColor.
 */
public class SymbolCommandButton extends EmojiCommandButton {

    public SymbolCommandButton(Context context, int iconType, int iconColor) {
        super(context, iconType, iconColor);
    }
}
