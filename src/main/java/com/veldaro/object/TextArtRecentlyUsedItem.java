package com.veldaro.object;

/**
 * A recently used text art, kept by its place in the text art sets rather than by its text.
 */
public class TextArtRecentlyUsedItem {
    private int categoryIndex;
    private int itemIndex;

    public TextArtRecentlyUsedItem(int categoryIndex, int itemIndex) {
        this.categoryIndex = categoryIndex;
        this.itemIndex = itemIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }
}
