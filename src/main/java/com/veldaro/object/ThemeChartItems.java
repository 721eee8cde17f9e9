/*
 * Wraps a list of theme chart items that starts empty and can be appended to or replaced.
 */
package com.veldaro.object;

import java.util.ArrayList;

public class ThemeChartItems {
    public ArrayList<ThemeChartItem> getItems() {
        return items;
    }

    private ArrayList<ThemeChartItem> items;

    public void setItems(ArrayList<ThemeChartItem> items) {
        this.items = items;
    }

    public ThemeChartItems() {
        items = new ArrayList<>();
    }

    /**
     * Copies the other object's items into a new list, so adding to either list leaves the other
     * unchanged, while the items themselves are shared.
     */
    public ThemeChartItems(ThemeChartItems poolItems) {
        items = new ArrayList<>();
        this.items.addAll(poolItems.getItems());
    }

    public void addItem(ThemeChartItem item) {
        this.items.add(item);
    }
}
