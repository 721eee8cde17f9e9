/*
 * Checks three rules on a keyboard bound by KeyboardHost: how selected text is split into words
 * and numbers and summed up, that a locked cute font starts the upsell instead of applying, and
 * that a saved quick text's shortcut is offered as a suggestion. Each test builds its own host,
 * drives the keyboard through touches, clicks and reflection on its private fields, and reads the
 * result from those fields, the preferences or the text field.
 */
package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.manager.AppPreferences;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;
import com.veldaro.testing.AppTestRunner;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the keyboard's own panels rest on, on the running keyboard. */
@RunWith(AppTestRunner.class)
public class KeyboardPanelRulesTest {

    /** Words split on any run of white space; numbers are plain digits with commas and one point at most. */
    @Test
    public void selectedTextIsCounted() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        host.field.append("Got 1,200 eggs,  2.5 kg and 1.2.3 or 12abc\tnow!");
        // The whole text is selected first; select also reports the change to the keyboard's
        // session.
        host.select(0, host.text().length());
        ViewGroup tools = ReflectionHelpers.getField(host.keyboard, "mLayoutSelectionBar");
        tools.findViewWithTag(FeatureButtonItem.MENU_SELECTION_SUGGEST).performClick();
        KeyboardHost.idle();

        TextProcessingItem counts = ReflectionHelpers.getField(host.keyboard, "textProcessingItem");
        // Ten words, because the double space and the tab each count as one gap: Got, 1,200,
        // eggs,, 2.5, kg, and, 1.2.3, or, 12abc, now!.
        assertEquals(10, counts.getWordCount());
        assertEquals(host.text().length(), counts.getCharCount());
        // Only 1,200 (read as 1200) and 2.5 are numbers: 1.2.3 has two points and 12abc has
        // letters. So the sum is 1202.5, the min 2.5, the max 1200 and the average 1202.5 / 2 =
        // 601.25.
        assertEquals(2, counts.getNumberSize());
        assertEquals(1202.5, counts.getSum(), 0);
        assertEquals(2.5, counts.getMin(), 0);
        assertEquals(1200, counts.getMax(), 0);
        assertEquals(601.25, counts.getAverage(), 0);

        host.field.setText("no numbers here");
        host.select(0, 15);
        tools.findViewWithTag(FeatureButtonItem.MENU_SELECTION_SUGGEST).performClick();
        // Read from the keyboard again instead of reusing the earlier reference.
        counts = ReflectionHelpers.getField(host.keyboard, "textProcessingItem");
        assertEquals(3, counts.getWordCount());
        assertEquals(0, counts.getNumberSize());
        // With no numbers the average is 0, not a division by zero.
        assertEquals(0, counts.getAverage(), 0);
    }

    /** Without a subscription only the free fonts apply; a locked one leads to the upsell and leaves the font as it was. */
    @Test
    public void lockedCuteFontLeadsToTheUpsell() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4005));
        RecyclerView fonts = host.find(7002).findViewById(R.id.recycler_view_cutefont);
        KeyboardHost.idle();
        assertEquals(View.GONE, fonts.getLayoutManager().findViewByPosition(1).findViewById(R.id.imageview_lock).getVisibility());
        // findViewByPosition only returns rows that are laid out, so row 4 is scrolled in and the
        // list is idled before it is read.
        fonts.scrollToPosition(4);
        KeyboardHost.idle();
        assertEquals(View.VISIBLE, fonts.getLayoutManager().findViewByPosition(4).findViewById(R.id.imageview_lock).getVisibility());

        tapRow(fonts, 4);
        Intent upsell = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("iappkeyboardpastelfree://inapppreview", upsell.getDataString());
        // The stored font id is still 0, so the tap on the locked row changed nothing.
        assertEquals(0, AppPreferences.defaultPreferences().getInt("SettingSelectedCuteFontId", 0));
        KeyboardHost.tap(host.find(R.id.button_keyboard));
        // Plain letters come back once the keys return, which shows that no cute font applies.
        host.type("ok");
        assertEquals("ok", host.text());
    }

    /** A quick text's shortcut is offered when its start is typed, in the case of the typed start. */
    @Test
    public void quickTextShortcutIsSuggested() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        QuickTextItem item = new QuickTextItem();
        item.setQuickTextId("1");
        item.setTitle("Way");
        item.setContent("On my way!");
        item.setShortcut("omw");
        item.setHaveShortcut(true);
        // saved by the app's quick-text editor
        Executors.newSingleThreadExecutor().submit(
                () -> AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication()).quickTextDao().addQuickText(item)).get();
        KeyboardHost.tap(host.find(4013));
        host.settingsRow("Buddy Bar").findViewById(R.id.layout_main_content).performClick();
        host.settingsRow("Auto Correct").findViewById(R.id.switch_setting).performClick();
        KeyboardHost.tap(host.find(R.id.button_keyboard));

        // Key code -1 is the Keyboard class's shift code, so the next letter is upper case and
        // "om" becomes "Om". The offered shortcut follows that case as "Omw".
        host.tap(-1);
        host.type("om");
        AppTestRunner.waitFor(() -> host.suggestions() != null && host.suggestions().contains("Omw"));
        host.keyboard.suggestionBarPickSuggestionManually(host.suggestions().indexOf("Omw"));
        // Picking the suggestion replaces the typed start and adds a space after it.
        assertEquals("Omw ", host.text());
    }

    /**
     * Unlike the helper in KeyboardPanelsTest, this one does not idle first, so the caller must
     * already have laid out the row at this position. Coordinates come from the row's position
     * inside the list, because the events go to the list.
     */
    private static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        KeyboardHost.touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        KeyboardHost.touch(list, MotionEvent.ACTION_UP, x, y, down);
    }
}
