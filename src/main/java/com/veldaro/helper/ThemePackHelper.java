/*
 * Holds shared state for the keyboard theme pack in use: the chosen theme, a list of its pack's
 * themes, their ids and the pack's auto-change theme, if it has one. getInstance creates one
 * instance lazily and returns it on every later call. A setTheme overload has to run before the
 * favorites queries, because they read currentTheme, currentPack and autoTheme. The queries then
 * match a favorites list against the pack by pack in-app id and by theme id.
 */
package com.veldaro.helper;

import android.content.Context;
import android.os.Build;

import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;

import java.util.ArrayList;
import java.util.List;

public class ThemePackHelper {
    public KeyboardTheme autoTheme;
    public boolean hasAutoTheme;
    public KeyboardTheme currentTheme;
    public ArrayList<KeyboardTheme> currentPack;
    /**
     * Ids of the themes in currentPack, rebuilt by each setTheme.
     */
    private ArrayList<Integer> packThemeIDs;
    private static ThemePackHelper mInstance;

    protected ThemePackHelper() {}

    public static ThemePackHelper getInstance() {
        if(mInstance == null) {
            mInstance = new ThemePackHelper();
        }
        return mInstance;
    }

    /**
     * Resets all earlier state, then copies the pack's theme list as given; autoTheme is the first
     * auto-changing theme in it.
     */
    public void setTheme(Context context, KeyboardTheme theme, KeyboardPack pack) {
        hasAutoTheme = false;
        autoTheme = null;
        packThemeIDs = new ArrayList<>();
        currentTheme = theme;
        currentPack = new ArrayList<>(pack.getThemes().items);
        for(KeyboardTheme keyboardTheme : currentPack) {
            packThemeIDs.add(keyboardTheme.getThemeId());
            if(!hasAutoTheme && keyboardTheme.isAutoChangeTheme()) {
                autoTheme = keyboardTheme;
                hasAutoTheme = true;
            }
        }
    }

    /**
     * Builds the pack by filtering all themes on the chosen theme's pack in-app id; unlike the
     * other overload, a later auto-changing theme replaces an earlier one, so autoTheme is the
     * last match.
     */
    public void setTheme(Context context, KeyboardTheme theme, KeyboardThemes themes) {
        hasAutoTheme = false;
        autoTheme = null;
        packThemeIDs = new ArrayList<>();
        currentTheme = theme;
        currentPack = new ArrayList<>();
        for(KeyboardTheme keyboardTheme : themes.items) {
            if(keyboardTheme.getPackInappId().equals(theme.getPackInappId())) {
                if(keyboardTheme.isAutoChangeTheme()) {
                    hasAutoTheme = true;
                    autoTheme = keyboardTheme;
                }
                currentPack.add(keyboardTheme);
                packThemeIDs.add(keyboardTheme.getThemeId());
            }
        }
    }

    public boolean isAutoAddedInFavorites(KeyboardThemes favs) {
        List<KeyboardTheme> list = favs.items;
        // False for empty favorites or when the pack has no auto theme; otherwise true if any
        // favorite has the auto theme's id.
        if(list.size() <= 0 || autoTheme == null) { return false; }
        for(KeyboardTheme element : list) {
            if(element.getThemeId().equals(autoTheme.getThemeId())) { return true; }
        }
        return false;
    }

    public boolean isAllAddedInFavorites(KeyboardThemes favs) {
        List<KeyboardTheme> list = favs.items;
        ArrayList<KeyboardTheme> _temp = new ArrayList<>();
        for(KeyboardTheme element : list) {
            if(element.getPackInappId().equals(currentTheme.getPackInappId())) {
                _temp.add(element);
            }
        }
        // True when the favorites hold exactly one fewer theme from this pack than the pack holds:
        // with a pack of 5, four matching favorites give true.
        return _temp.size() + 1 == currentPack.size();
    }

    /**
     * Returns a copy of currentPack without each theme whose id appears among favorites from the
     * same pack; clone gives a new list, so currentPack is not changed.
     */
    public ArrayList<KeyboardTheme> notAddedInListInPack(KeyboardThemes favs) {
        List<KeyboardTheme> list = favs.items;
        ArrayList<Integer> _temp = new ArrayList<>();
        String backupPackId = currentTheme.getPackInappId();
        for(KeyboardTheme element : list) {
            if(element.getPackInappId().equals(backupPackId)) {
                _temp.add(element.getThemeId());
            }
        }
        ArrayList<KeyboardTheme> _temp2 = (ArrayList<KeyboardTheme>) currentPack.clone();

        for(Integer id : _temp) {
            // removeIf needs API 24; the older path removes only the first theme matching each id.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _temp2.removeIf(e -> e.getThemeId().equals(id));
            } else {
                KeyboardTheme theme = getKeyboardThemeFromArray(id, _temp2);
                if(theme != null) {
                    _temp2.remove(theme);
                }
            }
        }

        return _temp2;
    }

    /**
     * Linear search by theme id; returns null when nothing matches.
     */
    private KeyboardTheme getKeyboardThemeFromArray(Integer id, ArrayList<KeyboardTheme> list) {
        for (KeyboardTheme item : list) {
            if (item.getThemeId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
