/*
 * Checks that the preview screen shows the favourite theme in use, and that its heart button takes
 * that theme out of the saved favourites and puts it back. Both the test and its two helpers read
 * what the app keeps in its default preferences: the current theme under "CurrentUseTheme" and the
 * favourite list under "data_Keyboard_Favorites". The device is set up by two Launch calls before
 * each test, and then the preview is opened.
 */
package com.veldaro.pastelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelkeyboard.LayoutKeyboardView;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewKeyboardActivityTest {

    /**
     * Runs before every test, calling Launch.stockKeyboard and then Launch.ourKeyboard.
     */
    @Before
    public void device() throws Exception {
        Launch.stockKeyboard();
        Launch.ourKeyboard();
    }

    /** Tap a favourite to try it: the keyboard takes the theme; the heart takes it out of the favourites and back. */
    @Test
    public void tryThemeAndToggleFavourite() throws Exception {
        Activity preview = Launch.preview();

        // Before any tap, the stored current theme and the theme drawn by the keyboard view are
        // both "Pastel Sky", and the text field holds focus.
        assertEquals("Pastel Sky", theme(preview, "CurrentUseTheme").getThemeName());
        assertEquals("Pastel Sky", ((LayoutKeyboardView) preview.findViewById(R.id.keyboard_view)).getCurrentActiveTheme().getThemeName());
        assertTrue(preview.findViewById(R.id.edit_text_content).hasFocus());

        // The first tap leaves one favourite and moves the current theme to "Pastel Pink", and the
        // label turns to the add string.
        preview.findViewById(R.id.layout_btn_fav).performClick();
        assertEquals(1, favourites(preview).items.size());
        assertEquals("Pastel Pink", theme(preview, "CurrentUseTheme").getThemeName());
        assertEquals(preview.getString(R.string.fav_add), ((TextView) preview.findViewById(R.id.btn_fav)).getText().toString());

        // The second tap returns "Pastel Sky" at index 1, after the one remaining favourite rather
        // than in front of it.
        preview.findViewById(R.id.layout_btn_fav).performClick();
        assertEquals("Pastel Sky", favourites(preview).get(1).getThemeName());
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type at runtime, so getObject is told to
     * rebuild a KeyboardTheme.
     */
    private static KeyboardTheme theme(Context context, String key) {
        return AppPreferences.defaultPreferences(context).getObject(key, new TypeToken<KeyboardTheme>() {}.getType());
    }

    private static KeyboardThemes favourites(Context context) {
        return AppPreferences.defaultPreferences(context).getObject("data_Keyboard_Favorites", new TypeToken<KeyboardThemes>() {}.getType());
    }
}
