/*
 * Growable list wrapper for FavoriteTheme entries that creates its list lazily in add.
 */
package com.veldaro.object;

import java.util.ArrayList;
import java.util.List;

public class FavoriteThemes {
    private List<FavoriteTheme> items;
    private int totalFavorites;

    public int size() {
        // A null list, possible through the list constructor, counts as empty.
        if (items == null) return 0;
        else return items.size();
    }


    public List<FavoriteTheme> getAllItems() {
        return items;
    }

    public void add(FavoriteTheme item){
        if (items == null) items = new ArrayList<FavoriteTheme>();
        items.add(item);
    }

    /**
     * Needs a non-null list. An index at or past the end gives null, and a negative one is passed
     * to the list.
     */
    public FavoriteTheme get(int index) {
        if (index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    public int indexOf(FavoriteTheme item) {
        return items.indexOf(item);
    }

    public FavoriteThemes(List<FavoriteTheme> items) {
        this.items = items;
    }

    public FavoriteThemes() {
        items = new ArrayList<FavoriteTheme>();
    }
}
