package com.veldaro.object;

import java.util.ArrayList;

/**
 * One shelf of the store's feature page: its title, its set type (how the shelf is drawn, for
 * example "circle", "theme" or "advertisement"), the kind of product it holds and its items.
 */
public class StoreFeatureSection {

    private String mTitle;
    private String mType;
    private String mProductType;
    private ArrayList<StoreFeatureItem> mFeatureItems = new ArrayList<>();

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getProductType() {
        return mProductType;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    public ArrayList<StoreFeatureItem> getFeatureItems() {
        return mFeatureItems;
    }

    public void addItem(StoreFeatureItem item) {
        mFeatureItems.add(item);
    }
}
