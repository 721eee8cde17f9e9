/*
 * Opens the keyboard's panels one at a time from their bar items on a keyboard bound by
 * KeyboardHost, uses each panel, and checks where its result lands: the text field, the clipboard,
 * the keyboard's private fields or the stored preferences. Each test builds a fresh host. Bar
 * items and panels are looked up by numeric id in the keyboard window. Some lists respond only to
 * raw touches, so tapRow and swipeLeft send down, move and up events at computed points, while
 * other views are simply clicked. first and languageCodes dig nested views and private lists out
 * of the keyboard.
 */
package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelcalculator.CalculatorWidgetItem;
import com.veldaro.testing.AppTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The keyboard's own panels, each from its bar item on the running keyboard to its result in the field or the keyboard. */
@RunWith(AppTestRunner.class)
public class KeyboardPanelsTest {

    /** 12 + 7 = on the calculator, then a tap on the result writes it. */
    @Test
    public void calculatorWritesItsResult() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4009));
        // The calculator sits nested inside the panel, so the first view of its class in the
        // panel's tree is used.
        CalculatorWidgetItem calculator = first(host.find(7006), CalculatorWidgetItem.class);
        // Pressing 1, 2, +, 7, = leaves 12 + 7 = 19 in the result view. A tap on that view then
        // writes the result into the field.
        for (int id : new int[]{R.id.button_1, R.id.button_2, R.id.button_plus, R.id.button_7, R.id.button_equal}) {
            calculator.findViewById(id).performClick();
        }
        KeyboardHost.tap(calculator.textViewResult);
        assertEquals("19", host.text());
    }

    /** A cute font picked in its panel turns the letters typed next into its characters. */
    @Test
    public void cuteFontTurnsTypedLetters() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4005));
        RecyclerView fonts = host.find(7002).findViewById(R.id.recycler_view_cutefont);
        // Font row 1 is free, so it applies. The letters h and i come out as that font's
        // characters, and the space passes through unchanged.
        tapRow(fonts, 1);
        host.type("hi ");
        assertEquals("ⓗⓘ ", host.text());
    }

    /** A text art of the first set is written. */
    @Test
    public void textArtIsWritten() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4007));
        tapRow(host.find(7004).findViewById(R.id.recycler_view_textart), 0);
        assertEquals("Hello! (^_^)/", host.text());
    }

    /** The date moved one day on, then written. */
    @Test
    public void dateIsWritten() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4011));
        View panel = host.find(7008);
        // The up button is touched and then the date is clicked. The expected text is tomorrow's
        // date in the default locale's short format, plus a trailing space.
        KeyboardHost.tap(panel.findViewById(R.id.button_date_up));
        panel.findViewById(R.id.button_date).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(tomorrow.getTime()) + " ", host.text());
    }

    /** Text copied elsewhere shows as the quick-add row; saved with a tap, then written from the list. */
    @Test
    public void quickAddFromClipboardThenWrite() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries spaces on both ends. The text written at the end has none, so they are
        // trimmed on the way.
        clipboard.setPrimaryClip(ClipData.newPlainText("", " See you at five "));
        KeyboardHost.idle();
        KeyboardHost.tap(host.find(4004));
        RecyclerView list = host.find(7001).findViewById(R.id.recycler_view_quicktext);
        // The one child here is the quick-add row built from the clipboard.
        AppTestRunner.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.quick_add_layout_background).performClick();
        // After saving, the list still holds one child, but it now shows layout_background,
        // meaning the saved quick text has taken the quick-add row's place.
        AppTestRunner.waitFor(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.layout_background).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.layout_background).performClick();
        assertEquals("See you at five", host.text());
    }

    /** A symbol from a set is written. */
    @Test
    public void symbolIsWritten() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4016));
        // In the grid, only children holding a view_root count as cells, and the first such cell
        // is the one used. Its shown text is kept so it can be compared with what lands in the
        // field.
        RecyclerView grid = (RecyclerView) ((ViewGroup) host.find(7013).findViewById(34)).getChildAt(0);
        View cell = null;
        for (int i = 0; i < grid.getChildCount() && cell == null; i++) {
            if (grid.getChildAt(i).findViewById(R.id.view_root) != null) {
                cell = grid.getChildAt(i);
            }
        }
        String symbol = ((TextView) cell.findViewById(R.id.textview_emoji_item)).getText().toString();
        cell.findViewById(R.id.view_root).performClick();
        assertEquals(symbol, host.text());
    }

    /** The text of the field counted; a tap on a count copies it. */
    @Test
    public void textProcessingCountsAndCopies() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        // "Buy 3 apples and 12 pears" splits into six words, so the Word Count row shows 6, and a
        // tap copies the text "Word Count: 6".
        host.field.append("Buy 3 apples and 12 pears");
        KeyboardHost.tap(host.find(4022));
        View row = KeyboardHost.rowWithText(host.find(7021).findViewById(R.id.recycler_view_text_processing), "Word Count");
        assertEquals("6", ((TextView) row.findViewById(R.id.txtValue)).getText().toString());
        row.findViewById(R.id.layoutText).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Word Count: 6", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A sticker goes to a messaging app's field as a PNG the app may read through the keyboard's file provider. */
    @Test
    public void stickerIsSent() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        List<InputContentInfoCompat> received = new ArrayList<>();
        // After focusChatField, received is read for the content the field was sent.
        OnlinePanelsTest.focusChatField(host, received);
        KeyboardHost.tap(host.find(4008));
        tapRow(host.find(7005).findViewById(R.id.recyclerview_content), 1);
        assertEquals("image/png", received.get(0).getDescription().getMimeType(0));
        Context context = RuntimeEnvironment.getApplication();
        // The sticker is first copied to files/images/image.png. The URI the app gets is that
        // file's FileProvider URI under the keyboard's authority.
        File copy = new File(context.getFilesDir(), "images/image.png");
        assertEquals(FileProvider.getUriForFile(context, "com.veldaro.pastelkeyboardfree.inputcontent", copy),
                received.get(0).getContentUri());
        // Row 1 of the sticker list is Sticker2.png of the set, so the copy must match that asset
        // byte for byte.
        try (InputStream sticker = context.getAssets().open("sticker_set_macachan/Sticker2.png")) {
            assertArrayEquals(sticker.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    /** The period shortcut switched off in the keyboard's input settings; a double space stays two spaces. */
    @Test
    public void periodShortcutSwitchedOff() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.type("hi  ");
        // With the shortcut on, the second space of "hi  " turns into a period and a space.
        assertEquals("hi. ", host.text());
        KeyboardHost.tap(host.find(4013));
        host.settingsRow("Input").findViewById(R.id.layout_main_content).performClick();
        host.settingsRow("Period Shortcut").findViewById(R.id.switch_setting).performClick();
        KeyboardHost.tap(host.find(R.id.button_keyboard));
        host.type("ok  ");
        // With it off, "ok  " keeps both of its spaces after the earlier "hi. ".
        assertEquals("hi. ok  ", host.text());
    }

    /** A quick double tap on the input settings' title bar closes them. */
    @Test
    public void inputSettingsClosedByADoubleTap() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4013));
        host.settingsRow("Input").findViewById(R.id.layout_main_content).performClick();
        View input = null;
        for (View view : KeyboardHost.allViews(host.find(7010))) {
            if (view instanceof SettingBuddyBarApp) {
                input = view;
            }
        }
        input.findViewById(R.id.layout_top_bar).performClick();
        input.findViewById(R.id.layout_top_bar).performClick();
        // The main looper is idled a second ahead so any delayed work from the two taps can run.
        // Afterwards the settings view has been taken out of its parent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(input.getParent());
    }

    /** Thai taken off the keyboard's languages in its settings, then added back. */
    @Test
    public void removesAndAddsAKeyboardLanguage() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4013));
        host.settingsRow("Languages").findViewById(R.id.layout_main_content).performClick();
        RecyclerView languages = first(host.find(7010), LanguageSettingBuddyBarApp.class).findViewById(R.id.recycler_view_setting);
        // The swipe removes Thai and leaves only en_us. Tapping the add icon on the same row then
        // puts th_th back after it.
        swipeLeft(KeyboardHost.rowWithText(languages, "Thai"));
        assertEquals("[en_us]", languageCodes(host));
        KeyboardHost.rowWithText(languages, "Thai").findViewById(R.id.imageview_add_language).performClick();
        assertEquals("[en_us, th_th]", languageCodes(host));
    }

    /** The theme panel lists the server's recommendations before the favourites; a favourite becomes the keyboard's theme. */
    @Test
    public void changesThemeFromTheBar() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4020));
        RecyclerView themes = host.find(7018).findViewById(R.id.recycler_view_change_theme);
        // The server's recommendations arrive asynchronously, so the test waits until more than
        // three themes are listed. It then scrolls to the end, where the favourites are, before
        // looking for Pastel Sky.
        AppTestRunner.waitFor(() -> themes.getAdapter().getItemCount() > 3);
        themes.scrollToPosition(themes.getAdapter().getItemCount() - 1);
        KeyboardHost.rowWithText(themes, "Pastel Sky").findViewById(R.id.image_theme_list).performClick();
        KeyboardHost.idle();
        // Id 94 must show up in two places: the theme active on the keyboard and the
        // CurrentUseTheme preference.
        assertEquals(94, (int) ((KeyboardThemeColor) ReflectionHelpers.getField(host.keyboard, "mCurrentActiveTheme")).getThemeId());
        KeyboardTheme inUse = AppPreferences.defaultPreferences().getObject("CurrentUseTheme", new TypeToken<KeyboardTheme>() {}.getType());
        assertEquals(94, (int) inUse.getThemeId());
    }

    /** The More grid lists the apps left off the bar; one opens from there. */
    @Test
    public void opensAnAppFromTheMoreGrid() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4012));
        // The bar's arrangement is stored as a list of maps with a name and a status. Entries
        // whose status is false are the ones missing from the bar.
        List<Map> bar = AppPreferences.defaultPreferences().getObject("SettingArrangeMenubar", new TypeToken<List<Map>>() {}.getType());
        List<String> offBar = new ArrayList<>();
        for (Map item : bar) {
            if (!(Boolean) item.get("status")) {
                offBar.add((String) item.get("name"));
            }
        }
        RecyclerView grid = host.find(7009).findViewById(R.id.recycler_view_app);
        assertEquals(offBar.size(), grid.getAdapter().getItemCount());
        // The adapter position of contact is taken as its index among the missing entries, so the
        // grid is expected to keep the stored order.
        tapRow(grid, offBar.indexOf("contact"));
        assertEquals(7012, ((MiniAppManager) ReflectionHelpers.getField(host.keyboard, "mMiniAppManager")).getCurrentActiveKeyboardApp());
    }

    /** A finger drawn from the row's right edge most of the way to its left. */
    private static void swipeLeft(View row) throws Exception {
        // The row's coordinates are relative to its RecyclerView, and the events go to that list.
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getY() + row.getHeight() / 2f;
        // The swipe starts 5 pixels in from the row's right edge. Ten moves, each 20 ms apart,
        // shift the finger by 8% of the width each time, so after the tenth move it is 80% of the
        // width further left. The finger lifts there at 220 ms.
        float x = row.getX() + row.getWidth() - 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x - step * row.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        AppTestRunner.waitFor(() -> true);
    }

    private static String languageCodes(KeyboardHost host) {
        List<String> codes = new ArrayList<>();
        // usableLanguageList holds one map per language, and each map's code is collected.
        // List.toString gives a string like "[en_us, th_th]".
        for (HashMap language : (List<HashMap>) ReflectionHelpers.getField(host.keyboard, "usableLanguageList")) {
            codes.add((String) language.get("code"));
        }
        return codes.toString();
    }

    /**
     * allViews lists the root first and then each child's subtree in order, so the first match in
     * that order wins. If nothing matches, an AssertionError is thrown.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        for (View view : KeyboardHost.allViews(root)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
    /** A finger down and up on the row at this adapter position (lists that listen to touches, not clicks). */
    private static void tapRow(RecyclerView list, int position) {
        // Idling first lets pending layout finish. Without it, findViewByPosition returns null for
        // a row that is not laid out yet.
        KeyboardHost.idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        KeyboardHost.touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        KeyboardHost.touch(list, MotionEvent.ACTION_UP, x, y, down);
    }
}
