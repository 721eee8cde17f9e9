package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.veldaro.fragment.SoundFragment;
import com.veldaro.manager.AppPreferences;
import com.veldaro.testing.AppTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the keyboard's jobs rest on: layout per field, shift state, languages, touch gestures, suggestions, sound. */
@RunWith(AppTestRunner.class)
public class MainKeyboardRulesTest {

    /** The focused field's input type picks the layout: phone pad for numbers, symbols for dates, @ keys for email. */
    @Test
    public void layoutFollowsTheFocusedField() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        assertEquals("text", host.layout());
        host.focusNewField(InputType.TYPE_CLASS_PHONE);
        assertEquals("phone", host.layout());
        host.focusNewField(InputType.TYPE_CLASS_NUMBER);
        assertEquals("phone", host.layout());
        host.focusNewField(InputType.TYPE_CLASS_DATETIME);
        assertEquals("symbol", host.layout());
        host.focusNewField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertEquals("text_email", host.layout());
        host.focusNewField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        assertEquals("text_web", host.layout());
        EditText phone = host.focusNewField(InputType.TYPE_CLASS_PHONE);
        host.tap('5');
        assertEquals("5", phone.getText().toString());
    }

    /** The user holds still for a second (the caps-lock double tap is timed on the wall clock, key holds on the looper's). */
    private static void pause() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Shift capitalises one letter; a quick double shift locks capitals; a new sentence starts shifted. */
    @Test
    public void shiftCapsLockAndSentenceStart() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.type("ab");
        pause();
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.type("cd");
        pause();
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.tap('e');
        host.tap(-2);
        host.tap('.');
        host.tap(-2);
        host.tap(' ');
        assertTrue(host.keyboardView().isShifted());
        host.type("f");
        assertEquals("AbCDe. F", host.text());
    }

    /** The language key switches to the Thai layout, whose keys type Thai and whose shift swaps in the shifted layout. */
    @Test
    public void languageKeySwitchesToThai() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.tap(-101);
        assertEquals("th_th", AppPreferences.defaultPreferences().getString("SettingUserSelectedLanguage"));
        host.tap(-1005);
        Keyboard unshifted = host.keyboardView().getKeyboard();
        host.tap(Keyboard.KEYCODE_SHIFT);
        assertTrue(unshifted != host.keyboardView().getKeyboard());
        host.tap(-101);
        host.tap(' ');
        host.type("ok");
        assertEquals("ค ok", host.text());
    }

    /**
     * Pressing a key shows its preview; holding it opens its accented letters, and the one under the finger is typed
     * at the end of the word being typed.
     */
    @Test
    public void keyPreviewAndLongPressPopup() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.type("caf");
        Keyboard.Key e = host.key('e');
        long down = SystemClock.uptimeMillis();
        KeyboardHost.touch(host.keyboardView(), MotionEvent.ACTION_DOWN, e.x + e.width / 2f, e.y + e.height / 2f, down);
        assertNotNull(host.find(556644));
        pause();
        assertTrue(host.keyboardView().isShowingKeyPopup());
        assertNull(host.find(556644));
        KeyboardHost.touch(host.keyboardView(), MotionEvent.ACTION_MOVE, 0, e.y + e.height / 2f, down);
        KeyboardHost.touch(host.keyboardView(), MotionEvent.ACTION_UP, 0, e.y + e.height / 2f, down);
        assertEquals("cafè", host.text());
        host.type(" ");
        assertEquals("cafè ", host.text());
    }

    /** Holding the space bar and sliding moves the cursor, one step per few pixels. */
    @Test
    public void spaceBarSlideMovesTheCursor() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.type("abc");
        Keyboard.Key space = host.key(' ');
        float x = space.x + space.width / 2f;
        float y = space.y + space.height / 2f;
        long down = SystemClock.uptimeMillis();
        KeyboardHost.touch(host.keyboardView(), MotionEvent.ACTION_DOWN, x, y, down);
        pause();
        KeyboardHost.touch(host.keyboardView(), MotionEvent.ACTION_MOVE, x - 15, y, down);
        KeyboardHost.touch(host.keyboardView(), MotionEvent.ACTION_MOVE, x - 30, y, down);
        KeyboardHost.touch(host.keyboardView(), MotionEvent.ACTION_UP, x - 30, y, down);
        assertEquals("abc", host.text());
        assertEquals(1, host.field.getSelectionStart());
    }

    /**
     * A word with emoji tags gets emoji suggestions; with "Show Emoji Preview" on, picking one shows it large first,
     * and a tap on the preview sends it in place of the word.
     */
    @Test
    public void emojiSuggestionWithPreview() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4013));
        host.settingsRow("Buddy Bar").findViewById(R.id.layout_main_content).performClick();
        host.settingsRow("Show Emoji Preview").findViewById(R.id.switch_setting).performClick();
        KeyboardHost.tap(host.find(R.id.button_keyboard));

        host.type("cat");
        AppTestRunner.waitFor(() -> host.suggestions() != null && host.suggestions().contains("🐱"));
        host.keyboard.suggestionBarPickSuggestionManually(host.suggestions().indexOf("🐱"));
        assertEquals("cat", host.text());
        List<View> preview = KeyboardHost.texts(host.window(), "🐱");
        assertEquals(1, preview.size());
        preview.get(0).performClick();
        assertEquals("🐱 ", host.text());
    }

    /**
     * The free version plays only the free click sounds: a sound picked while subscribed that is not among them
     * falls back to the default tock; a free one is loaded as picked.
     */
    @Test
    public void freeVersionFallsBackToTheDefaultClick() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        List<HashMap> packs = new SoundFragment().loadSoundPackJSON(RuntimeEnvironment.getApplication());
        for (String[] pick : new String[][]{{"Wood", "wood.wav"}, {"Bubble", "Default"}}) {
            for (HashMap sound : packs) {
                if (sound.get("soundName").equals(pick[0])) {
                    AppPreferences.defaultPreferences().setObject("SettingKeyboardClickSound", sound, new TypeToken<HashMap>() {}.getType());
                }
            }
            host.focusNewField(InputType.TYPE_CLASS_TEXT);
            AppTestRunner.waitFor(() -> !((List<?>) ReflectionHelpers.getField(host.keyboard, "soundId")).isEmpty());
            List<HashMap> loaded = ReflectionHelpers.getField(host.keyboard, "soundId");
            assertEquals(pick[1], loaded.get(0).get("name"));
        }
    }
}
