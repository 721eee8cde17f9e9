package com.veldaro.object;

import java.util.ArrayList;

/**
 * All shelves of a store feature page, plus the shorter copies of them that hold only the items
 * marked to be seen first. A shelf with no such item has no short copy.
 */
public class StoreFeatureSections {

    private ArrayList<StoreFeatureSection> mItems = new ArrayList<>();
    private ArrayList<StoreFeatureSection> mSeeFirstItems = new ArrayList<>();

    public ArrayList<StoreFeatureSection> getItems() {
        return mItems;
    }

    public void addItem(StoreFeatureSection section) {
        mItems.add(section);
    }

    public ArrayList<StoreFeatureSection> getSeeFirstItems() {
        return mSeeFirstItems;
    }

    public void addSeeFirstItem(StoreFeatureSection section) {
        mSeeFirstItems.add(section);
    }
}
