package com.veldaro.object;

public class SymbolItem extends EmojiItem {

    /**
     * The constructor passes both values to EmojiItem and also stores them in these two
     * fields.
     */
    public int itemType;
    public String text;

    public SymbolItem(int type, String text) {
        super(type, text);
        this.itemType = type;
        this.text = text;
    }
}
