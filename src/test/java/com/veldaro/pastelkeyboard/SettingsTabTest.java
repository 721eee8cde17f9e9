package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelapp.ArrangeBuddyBarAppsActivity;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.pastelapp.QuickTextDetailActivity;
import com.veldaro.pastelapp.QuickTextListActivity;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Settings tab of the app (SettingFragment and its pages) changes what the running keyboard does: the keyboard is
 * set up and in use (KeyboardHost), the user opens the app, changes a setting, and goes back to a text field.
 */
@RunWith(AppTestRunner.class)
public class SettingsTabTest {

    /** Settings → Sound picks "Wood", Settings → Input turns auto capitalization off; the keyboard follows both. */
    @Test
    public void settingsChangedInAppReachKeyboard() throws Exception {
        Activity main = openSettings();
        open(main, "Sound");
        KeyboardHost.rowWithText(main.findViewById(R.id.list_sound), "Wood").performClick();
        // The page has loaded its samples before the user leaves it (its loading tasks need the page when they end).
        Fragment soundPage = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("setting_sound");
        AsyncTask<?, ?, ?> notes = ReflectionHelpers.getField(soundPage, "loadSongAsyncTask");
        AppTestRunner.waitFor(() -> notes.getStatus() == AsyncTask.Status.FINISHED);
        back(main);
        open(main, "Input");
        CompoundButton autoCapital = KeyboardHost.rowWithText(main.findViewById(R.id.input_setting_list), "Auto Capitalization")
                .findViewById(R.id.input_setting_switch);
        autoCapital.performClick();

        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        HashMap<?, ?> clickSound = ReflectionHelpers.getField(host.keyboard, "clickSound");
        assertEquals("Wood", clickSound.get("soundName"));
        host.type("hi");
        host.tap(-2);
        host.tap('.');
        host.tap(-2);
        host.type(" ok");
        assertEquals("hi. ok", host.text());
    }

    /** The other pages of the tab open: Selection Toolbar and Text Size in the tab, Languages, Tutorial and About on their own. */
    @Test
    public void otherSettingsPagesOpen() throws Exception {
        Activity main = openSettings();
        for (String[] page : new String[][]{{"Selection Toolbar", "setting_selection_bar"}, {"Text Size", "setting_text_size"}}) {
            open(main, page[0]);
            assertTrue(page[0], ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(page[1]).isResumed());
            back(main);
        }
        for (String page : new String[]{"Languages", "Tutorial", "About"}) {
            open(main, page);
            Intent intent = shadowOf(main).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            AppTestRunner.waitFor(() -> true);
            assertFalse(page, screen.isFinishing());
        }
    }

    /** Settings → Buddy Bar → Edit Quick Text adds a quick text, then edits it; the keyboard's quick-text panel lists it. */
    @Test
    public void quickTextEditedInAppShowsInKeyboard() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        Activity main = openSettings();
        open(main, "Buddy Bar");
        KeyboardHost.rowWithText(main.findViewById(R.id.list_setting), "Edit Quick Text").findViewById(R.id.layout_main_content).performClick();
        ActivityController<QuickTextListActivity> list = Robolectric.buildActivity(QuickTextListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView titles = list.get().findViewById(R.id.recycler_view);

        list.get().findViewById(R.id.button_add_quick_text).performClick();
        save(list, "Home", "On my way home");
        AppTestRunner.waitFor(() -> titles.getAdapter().getItemCount() == 1);
        tap(titles, KeyboardHost.rowWithText(titles, "On my way home"));
        save(list, "Home", "On my way back home");
        AppTestRunner.waitFor(() -> titles.getAdapter().getItemCount() == 1);

        KeyboardHost.tap(host.find(4004));
        RecyclerView panel = host.find(7001).findViewById(R.id.recycler_view_quicktext);
        AppTestRunner.waitFor(() -> panel.getChildCount() == 1);
        assertEquals("On my way back home", ((TextView) panel.getChildAt(0).findViewById(R.id.textview_content)).getText().toString());
        assertEquals("Home", ((TextView) panel.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());
    }

    /**
     * Quick texts: in edit mode the first text dragged below the second gives it its place (orders swapped and stored);
     * a swipe asks, and Remove deletes the text from the keyboard's panel too.
     */
    @Test
    public void quickTextReorderAndDelete() throws Exception {
        Activity main = openSettings();
        open(main, "Buddy Bar");
        KeyboardHost.rowWithText(main.findViewById(R.id.list_setting), "Edit Quick Text").findViewById(R.id.layout_main_content).performClick();
        ActivityController<QuickTextListActivity> list = Robolectric.buildActivity(QuickTextListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView titles = list.get().findViewById(R.id.recycler_view);
        for (String text : new String[]{"First", "Second"}) {
            list.get().findViewById(R.id.button_add_quick_text).performClick();
            save(list, null, text);
        }
        AppTestRunner.waitFor(() -> titles.getAdapter().getItemCount() == 2);

        shadowOf(list.get()).clickMenuItem(R.id.menu_edit);
        View first = KeyboardHost.rowWithText(titles, "First");
        drag(titles, first.findViewById(R.id.imageview_reorder), first.getHeight() * 1.25f);
        assertEquals("Second", ((TextView) titles.getLayoutManager().findViewByPosition(0).findViewById(R.id.textview_title)).getText().toString());
        AppTestRunner.waitFor(() -> orders().equals(Arrays.asList("Second 1", "First 2")));

        swipe(titles, KeyboardHost.rowWithText(titles, "First"));
        // The row slides away before the list asks.
        AppTestRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4004));
        RecyclerView panel = host.find(7001).findViewById(R.id.recycler_view_quicktext);
        AppTestRunner.waitFor(() -> panel.getAdapter() != null && panel.getAdapter().getItemCount() == 1);
        assertEquals("Second", ((TextView) panel.getChildAt(0).findViewById(R.id.textview_content)).getText().toString());
    }

    /** The stored quick texts as "content order", by order. */
    private static List<String> orders() throws Exception {
        List<String> orders = new ArrayList<>();
        for (QuickTextItem item : Executors.newSingleThreadExecutor().submit(
                () -> AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication()).quickTextDao().getAllQuickText()).get()) {
            orders.add(item.getContent() + " " + item.getItemOrder());
        }
        Collections.sort(orders, (a, b) -> a.substring(a.indexOf(' ')).compareTo(b.substring(b.indexOf(' '))));
        return orders;
    }

    /**
     * Arrangement: Settings → Buddy Bar → Buddy Bar Apps; "Change Theme" dragged below "Weather" and "Translate" switched
     * off. The keyboard's bar shows its apps in the new order, without Translate.
     */
    @Test
    public void arrangedBarOrderIsKeyboardBarOrder() throws Exception {
        Activity main = openSettings();
        open(main, "Buddy Bar");
        KeyboardHost.rowWithText(main.findViewById(R.id.list_setting), "Buddy Bar Apps").findViewById(R.id.layout_main_content).performClick();
        Activity arrange = Robolectric.buildActivity(ArrangeBuddyBarAppsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView apps = arrange.findViewById(R.id.recycler_view_arrange_app);
        View theme = KeyboardHost.rowWithText(apps, "Change Theme");
        drag(apps, theme.findViewById(R.id.imageview_reorder), theme.getHeight() * 1.25f);
        KeyboardHost.rowWithText(apps, "Translate").findViewById(R.id.switch_status).performClick();

        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        ViewGroup bar = ReflectionHelpers.getField(host.keyboard, "mLayoutBuddyBarMenuContent");
        // Weather (4030), Change Theme (4020), Sunrise & Sunset (4034), Moon (4035), then GIFs (4021).
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            tags.add(bar.getChildAt(i).getTag());
        }
        assertEquals(Arrays.asList(4030, 4020, 4034, 4035, 4021), tags);
    }

    /**
     * Reset: with auto capitalization, the Buddy Bar and the keyboard sound off, Reset Settings → Cancel keeps them;
     * Reset Settings → Reset brings back the defaults with the sound rows, and the keyboard shows its bar and
     * capitalizes sentences again.
     */
    @Test
    public void resetSettingsRestoresDefaults() throws Exception {
        AppPreferences.defaultPreferences(RuntimeEnvironment.getApplication()).setBoolean("SettingKeyboardSoundEnable", false);
        Activity main = openSettings();
        open(main, "Input");
        KeyboardHost.rowWithText(main.findViewById(R.id.input_setting_list), "Auto Capitalization").findViewById(R.id.input_setting_switch).performClick();
        back(main);
        open(main, "Buddy Bar");
        KeyboardHost.rowWithText(main.findViewById(R.id.list_setting), "Buddy Bar").findViewById(R.id.switch_setting).performClick();
        back(main);

        open(main, "Reset Settings");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Off", detailValue(main, "Buddy Bar"));
        open(main, "Reset Settings");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("On", detailValue(main, "Buddy Bar"));
        KeyboardHost.rowWithText(main.findViewById(R.id.list_setting), "Sound");

        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(host.keyboard, "mViewBar")).getVisibility());
        host.type("hi");
        host.tap(-2);
        host.tap('.');
        host.tap(-2);
        host.type(" ok");
        assertEquals("hi. Ok", host.text());
    }

    private static String detailValue(Activity main, String title) {
        return ((TextView) KeyboardHost.rowWithText(main.findViewById(R.id.list_setting), title).findViewById(R.id.textview_detail_value)).getText().toString();
    }

    /** The detail screen the list opened: type the title and content, save, and come back to the list. */
    private static void save(ActivityController<QuickTextListActivity> list, String title, String content) throws Exception {
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        list.pause();
        ActivityController<QuickTextDetailActivity> detail = Robolectric.buildActivity(QuickTextDetailActivity.class, intent).setup();
        list.stop();
        AppTestRunner.waitFor(() -> true);
        ((EditText) detail.get().findViewById(R.id.edit_text_quick_text_title)).setText(title);
        ((EditText) detail.get().findViewById(R.id.edit_text_quick_text_content)).setText(content);
        detail.get().findViewById(R.id.button_save_quick_text).performClick();
        AppTestRunner.waitFor(() -> detail.get().isFinishing());
        detail.pause();
        list.restart().start().resume();
        detail.stop().destroy();
    }

    /**
     * The user opens the app from the launcher and goes to its last tab, Settings. The device: animations off, and a
     * keyboard picked as the input method (the stock one, unless KeyboardHost has set this app's).
     */
    private static Activity openSettings() throws Exception {
        ValueAnimator.setDurationScale(0f);
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD) == null) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                    "com.android.inputmethod.latin/.LatinIME");
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppTestRunner.waitFor(() -> true);
        AHBottomNavigation tabs = main.findViewById(R.id.navigation);
        tabs.setCurrentItem(tabs.getItemsCount() - 1);
        AppTestRunner.waitFor(() -> true);
        return main;
    }

    /** A tap on the row of the main settings list with this title. */
    private static void open(Activity main, String title) throws Exception {
        KeyboardHost.rowWithText(main.findViewById(R.id.list_setting), title).findViewById(R.id.layout_main_content).performClick();
        AppTestRunner.waitFor(() -> true);
    }

    private static void back(Activity main) throws Exception {
        main.onBackPressed();
        AppTestRunner.waitFor(() -> true);
    }
    /** A finger on the handle moves down by dy in small steps and lifts. */
    private static void drag(RecyclerView list, View handle, float dy) throws Exception {
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        KeyboardHost.touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        for (int step = 1; step <= 10; step++) {
            KeyboardHost.touch(list, MotionEvent.ACTION_MOVE, x, y + dy * step / 10, down);
        }
        KeyboardHost.touch(list, MotionEvent.ACTION_UP, x, y + dy, down);
        // The row settles and the screen is drawn again, which is when the list lets go of the finished drag.
        AppTestRunner.waitFor(() -> true);
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger slides the row to the right, off the list. */
    private static void swipe(RecyclerView list, View row) {
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        KeyboardHost.touch(list, MotionEvent.ACTION_DOWN, 20, y, down);
        for (int step = 1; step <= 10; step++) {
            KeyboardHost.touch(list, MotionEvent.ACTION_MOVE, 20 + list.getWidth() * 0.09f * step, y, down);
        }
        KeyboardHost.touch(list, MotionEvent.ACTION_UP, 20 + list.getWidth() * 0.9f, y, down);
    }

    /** A finger down and up on a row of a list that listens to touches. */
    private static void tap(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        KeyboardHost.touch(list, MotionEvent.ACTION_DOWN, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, down);
        KeyboardHost.touch(list, MotionEvent.ACTION_UP, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, down);
    }

}
