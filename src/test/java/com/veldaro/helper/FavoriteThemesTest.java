/*
 * Checks Helper.saveThemeFavorite against the favourites list and the in-use theme, which it reads
 * back from AppPreferences after each step as Gson JSON typed by TypeTokens. Each test first seeds
 * storage, and the assertions show the defaults are Pastel Pink then Pastel Sky, with Pink in use.
 * Removal returns false and keeps the theme when it is the last favourite, or when the only other
 * entry is an auto-change theme made from it. autoTheme makes those entries by a Gson round trip,
 * so changing a copy leaves the stored original untouched.
 */
package com.veldaro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules of the favourite list the keyboard cycles through: its defaults, adding, removing and the theme in use. */
@RunWith(AppTestRunner.class)
public class FavoriteThemesTest {

    @Test
    public void favouritesKeepOrderAndNeverEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        Helper.copyBundleAssetToStorage(app);
        // Both calls seed the default favourites and in-use theme that every read below relies on.
        Helper.setupDefaultThemes(app, false);
        KeyboardThemes defaults = favourites(app);
        assertEquals(Arrays.asList("Pastel Pink", "Pastel Sky"), names(defaults));
        assertEquals("Pastel Pink", inUse(app).getThemeName());
        KeyboardTheme pink = defaults.get(0);
        KeyboardTheme sky = defaults.get(1);

        // Removing the theme in use hands the keyboard the first one left.
        assertTrue(Helper.saveThemeFavorite(app, pink, false));
        // Pink was both first and in use, so its removal moves the keyboard to Sky, the only theme
        // left.
        assertEquals(Arrays.asList("Pastel Sky"), names(favourites(app)));
        assertEquals("Pastel Sky", inUse(app).getThemeName());
        // The last favourite stays.
        assertFalse(Helper.saveThemeFavorite(app, sky, false));
        assertEquals(Arrays.asList("Pastel Sky"), names(favourites(app)));

        // A new favourite goes to the end, once.
        Helper.saveThemeFavorite(app, pink, true);
        // Adding Pink a second time leaves the list unchanged, and because new favourites are
        // appended, Pink now follows Sky.
        Helper.saveThemeFavorite(app, pink, true);
        assertEquals(Arrays.asList("Pastel Sky", "Pastel Pink"), names(favourites(app)));
    }

    @Test
    public void packAutoThemesGoWithTheirThemeButOneFavouriteStays() {
        Context app = RuntimeEnvironment.getApplication();
        Helper.copyBundleAssetToStorage(app);
        Helper.setupDefaultThemes(app, false);
        KeyboardTheme pink = favourites(app).get(0);
        KeyboardTheme sky = favourites(app).get(1);
        // Each copy keeps every field of Pink except id, name and the auto-change flag, so the
        // copies count as separate favourites tied to Pink.
        Helper.saveThemeFavorite(app, autoTheme(pink, 9001, "Pink Morning"), true);
        Helper.saveThemeFavorite(app, autoTheme(pink, 9002, "Pink Night"), true);

        // Both auto-change themes of the pack go with the theme.
        assertTrue(Helper.saveThemeFavorite(app, pink, false));
        // Only Sky is left, so Pink's two auto-change copies (ids 9001 and 9002) were removed
        // along with it.
        assertEquals(Arrays.asList("Pastel Sky"), names(favourites(app)));

        // The theme in use stays when only its pack's auto-change theme is beside it.
        Helper.saveThemeFavorite(app, autoTheme(sky, 9003, "Sky Night"), true);
        // Sky Night, an auto-change copy of Sky, is the only other entry, so Sky is kept and stays
        // in use.
        assertFalse(Helper.saveThemeFavorite(app, sky, false));
        assertEquals(Arrays.asList("Pastel Sky", "Sky Night"), names(favourites(app)));
        assertEquals("Pastel Sky", inUse(app).getThemeName());
    }

    private static KeyboardTheme autoTheme(KeyboardTheme of, int id, String name) {
        KeyboardTheme theme = new Gson().fromJson(new Gson().toJson(of), KeyboardTheme.class);
        theme.setThemeId(id);
        theme.setThemeName(name);
        theme.setAutoChangeTheme(true);
        return theme;
    }

    /**
     * Key under which the favourites are stored, decoded as a KeyboardThemes object.
     */
    private static KeyboardThemes favourites(Context context) {
        return AppPreferences.defaultPreferences(context).getObject("data_Keyboard_Favorites", new TypeToken<KeyboardThemes>() {}.getType());
    }

    /**
     * Key under which the theme in use is stored.
     */
    private static KeyboardTheme inUse(Context context) {
        return AppPreferences.defaultPreferences(context).getObject("CurrentUseTheme", new TypeToken<KeyboardTheme>() {}.getType());
    }

    private static List<String> names(KeyboardThemes themes) {
        List<String> names = new ArrayList<>();
        for (KeyboardTheme theme : themes.items) {
            names.add(theme.getThemeName());
        }
        return names;
    }
}
