/*
 * Keeps an ordered list of keyboard themes and looks them up, removes them and de-duplicates them
 * by theme id only. Reads by position hand back either the stored theme or a new
 * KeyboardThemeColor built from it.
 */
package com.veldaro.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class KeyboardThemes implements Serializable {
    public List<KeyboardTheme> items;

    public KeyboardThemes(){
        items = new ArrayList<KeyboardTheme>();
    }

    public KeyboardThemes(List<KeyboardTheme> list){
        // Stores the given list itself, not a copy, so later changes through either reference show
        // in both. A null list makes every later call except indexOf throw.
        items = list;
    }

    public void addTheme(KeyboardTheme theme){
        items.add(theme);
    }

    /**
     * Compares ids with equals across the whole list and appends the theme only when no id
     * matches, so a second theme with an existing id is ignored.
     */
    public void addThemeCheckExist(KeyboardTheme theme){
        boolean isExist = false;
        for (KeyboardTheme keyboardTheme : items){
            if (keyboardTheme.getThemeId().equals(theme.getThemeId())){
                isExist = true;
            }
        }
        if (!isExist){
            items.add(theme);
        }
    }

    public void removeTheme(KeyboardTheme theme){
        this.removeTheme(theme.getThemeId());
    }

    public void removeTheme(Integer themeId){
        KeyboardTheme theTheme = null;
        for (KeyboardTheme theme : items){
            if (theme.getThemeId().equals(themeId)){
                theTheme = theme;
                break;
            }
        }
        // If no id matched, theTheme is still null, and remove(null) removes nothing unless the
        // list holds a null entry.
        items.remove(theTheme);
    }

    public int count(){
        return items.size();
    }

    public KeyboardTheme get(int position){
        return items.get(position);
    }

    public KeyboardThemeColor getThemeColor(int position){
        return new KeyboardThemeColor(items.get(position));
    }

    public int indexOf(KeyboardTheme theme){
        KeyboardThemeColor themeColor = new KeyboardThemeColor(theme);
        int index;
        index = indexOf(themeColor);
        return index;
    }

    public int indexOf(KeyboardThemeColor themeColor){
        int index = -1;
        if (items != null){
            for(int i = 0 ; i < items.size(); i++){
                int lookupId = themeColor.getThemeId();
                // getThemeId is unboxed for ==, so ids compare by value, and a stored theme with a
                // null id throws here.
                if (items.get(i).getThemeId() == lookupId){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public int size(){
        return items.size();
    }

    public HashSet<Integer> getAllThemeIdList(){
        HashSet<Integer> resultIds = new HashSet<>();
        for (KeyboardTheme keyboardTheme : items){
            resultIds.add(keyboardTheme.getThemeId());
        }
        return resultIds;
    }

    public void addToFirstIndex(KeyboardTheme theme){
        items.add(0,theme);
    }

}
