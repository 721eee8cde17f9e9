package com.veldaro.object;

public class SymbolItem extends EmojiItem {

    /**
     * The constructor passes both values to EmojiItem and leaves these two fields at their
     * defaults.
     */
    public int itemType;
    public String text;

    public SymbolItem(int type, String text) {
        super(type, text);
    }
}
