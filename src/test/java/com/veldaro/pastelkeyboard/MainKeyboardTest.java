package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.media.SoundPool;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.testing.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The keyboard's jobs, each from the system bringing the keyboard up on a text field (KeyboardHost) to its result. */
@RunWith(AppTestRunner.class)
public class MainKeyboardTest {

    /** Shift, letters, space, the symbols layout and back, then the bar's hide button. */
    @Test
    public void typesWithShiftAndSymbolsThenHides() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.type("hi ");
        host.tap(-2);
        assertEquals("symbol", host.layout());
        host.tap('1');
        host.tap(-2);
        assertEquals("text", host.layout());
        assertEquals("Hi 1", host.text());

        KeyboardHost.tap(host.find(4001));
        assertFalse(host.keyboard.isInputViewShown());
    }

    /** A key press plays the click sound (the default tock until the user picks another). */
    @Test
    public void keyPressPlaysTheClickSound() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        AppTestRunner.waitFor(() -> !((List<?>) ReflectionHelpers.getField(host.keyboard, "soundId")).isEmpty());
        host.tap('a');
        SoundPool sounds = ReflectionHelpers.getField(host.keyboard, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.default_tock_sound));
    }

    /** With auto-correct switched on in the keyboard's settings, a dictionary word is suggested and picked. */
    @Test
    public void picksADictionarySuggestion() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4013));
        host.settingsRow("Buddy Bar").findViewById(R.id.layout_main_content).performClick();
        host.settingsRow("Auto Correct").findViewById(R.id.switch_setting).performClick();
        KeyboardHost.tap(host.find(R.id.button_keyboard));

        host.type("hel");
        AppTestRunner.waitFor(() -> host.suggestions() != null && host.suggestions().contains("hello"));
        host.keyboard.suggestionBarPickSuggestionManually(host.suggestions().indexOf("hello"));
        assertEquals("hello ", host.text());
    }

    /** The emoji key opens the emoji keyboard; an emoji from a set is sent and moves to the front of the recents. */
    @Test
    public void sendsAnEmojiAndKeepsItInRecents() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.tap(-601);
        EmojiKeyboard emojiKeyboard = host.find(33);
        RecyclerView grid = (RecyclerView) emojiKeyboard.getChildAt(0);
        View cell = null;
        for (int i = 0; i < grid.getChildCount() && cell == null; i++) {
            // past the recents (20) and the first set's header
            if (grid.getChildAdapterPosition(grid.getChildAt(i)) > 20) {
                cell = grid.getChildAt(i);
            }
        }
        String emoji = ((TextView) cell.findViewById(R.id.textview_emoji_item)).getText().toString();
        cell.findViewById(R.id.view_root).performClick();
        KeyboardHost.idle();

        assertEquals(emoji, host.text());
        List<String> recents = AppPreferences.defaultPreferences().getObject("EmojiRecentlyUsed",
                new TypeToken<List<String>>() {}.getType());
        assertEquals(emoji, recents.get(0));
    }

    /** The bar's share item writes a link to the theme in use. */
    @Test
    public void sharesTheThemeInUse() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4019));
        assertEquals("I'm using the Pastel Pink theme from the Pastel Starter pack. "
                + "Get it here: https://keyboard-app.example/download?pack=1&theme=93", host.text());
    }

    /** With text selected the selection bar replaces the menu; its tools act on the field. */
    @Test
    public void selectionToolsActOnTheField() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.type("hi you ");
        ViewGroup tools = ReflectionHelpers.getField(host.keyboard, "mLayoutSelectionBar");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        host.select(3, 6);
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(host.keyboard, "mScrollViewSelection")).getVisibility());
        tools.findViewWithTag(FeatureButtonItem.MENU_SELECTION_COPY).performClick();
        assertEquals("you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.select(0, 2);
        tools.findViewWithTag(FeatureButtonItem.MENU_SELECTION_PASTE).performClick();
        assertEquals("you you ", host.text());
        assertEquals(3, host.field.getSelectionStart());
        host.select(0, 4);
        tools.findViewWithTag(FeatureButtonItem.MENU_SELECTION_CUT).performClick();
        assertEquals("you ", host.text());
        assertEquals("you ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.select(0, 3);
        tools.findViewWithTag(FeatureButtonItem.MENU_SELECTION_COPY_ALL).performClick();
        assertEquals("you ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.select(0, 3);
        tools.findViewWithTag(FeatureButtonItem.MENU_SELECTION_DUPLICATE).performClick();
        assertEquals("youyou ", host.text());
        tools.findViewWithTag(FeatureButtonItem.MENU_SELECTION_DELETE_ALL).performClick();
        assertEquals("", host.text());

        host.type("hello ");
        host.select(0, 5);
        tools.findViewWithTag(FeatureButtonItem.MENU_SELECTION_ADD_QT).performClick();
        AppTestRunner.waitFor(() -> host.find(7001) != null && !host.texts(host.find(7001), "hello").isEmpty());
    }

    /** The keyboard's info panel (shown for a theme the user can no longer use) leads to the companion app. */
    @Test
    public void infoPanelGoesToTheApp() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.keyboardView().showSubscriptionExpiredInfo();
        KeyboardHost.idle();
        host.find(R.id.button_go_to_app).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
