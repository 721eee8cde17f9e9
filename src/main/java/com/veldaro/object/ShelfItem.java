/*
 * Groups cover items under a title and a type, letting callers append items one at a time and read
 * back the whole list.
 */
package com.veldaro.object;

import java.util.ArrayList;

public class ShelfItem {

    String mTitle;
    String mType;
    ArrayList<CoverItem> mItems;

    public ShelfItem() {
        mItems = new ArrayList<>();
    }

    /**
     * Uses the given list as the backing list, so items added later also appear in the caller's
     * list.
     */
    public ShelfItem(String title, String type, ArrayList<CoverItem> items) {
        mTitle = title;
        mType = type;
        mItems = items;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void addItem(String apiUrl, String thumbnailUrl, String name, String id){
        CoverItem item = new CoverItem(apiUrl, thumbnailUrl, name, id);
        mItems.add(item);
    }

    public void addItem(CoverItem item) {
        mItems.add(item);
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public ArrayList<CoverItem> getAllCoverItems() {
        return mItems;
    }
}
