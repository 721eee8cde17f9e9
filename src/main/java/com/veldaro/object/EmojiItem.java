package com.veldaro.object;

/**
 * One cell of the emoji or symbol list. itemType 0 is a section header with empty text; 1 is an
 * emoji or symbol whose text is typed when tapped.
 */
public class EmojiItem {
    public int itemType;
    public String text;

    public EmojiItem(int type, String text) {
        this.itemType = type;
        this.text = text;
    }
}
