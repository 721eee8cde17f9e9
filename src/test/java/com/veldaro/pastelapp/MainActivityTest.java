/*
 * Runs the main screen as a user would, through touches dispatched at computed view centres, menu
 * clicks and deep-link intents. Results are checked in what the app persists and in what it
 * starts: saved favourites in default preferences, the intents of started activities, and private
 * fields of the keyboard service and the activity read by reflection. The favourites list is
 * expected to hold two themes followed by a footer row, so tests wait for more than two children
 * before touching it. Permission prompts are answered by granting through the shadow application
 * and feeding the result back to the activity. The prompts must come in the order the activity
 * asks for them.
 */
package com.veldaro.pastelapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.eventanimation.HalloweenAnimation;
import com.veldaro.eventanimation.SnowAnimation;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.object.EventInfo;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelkeyboard.MainKeyboard;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The fixed screen size and density keep the row sizes, and with them the drag and swipe distances
 * computed from them, the same on every run.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * Each test starts with animations off and another keyboard as the default.
     */
    @Before
    public void device() {
        Launch.stockKeyboard();
    }

    /**
     * In the favourites tab, drag Pastel Sky above Pastel Pink and tap it: the keyboard cycles in the new order
     * and uses it.
     */
    @Test
    public void favouritesReorderAndSetActiveTheme() throws Exception {
        // Only this test makes the app's keyboard enabled and default, so that the keyboard
        // service built later reads the saved order.
        Launch.ourKeyboard();
        Activity main = Launch.start(Launch.launcher());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        AppTestRunner.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);
        // Edit mode shows the reorder handle on each row; the wait below makes sure the handle is
        // laid out before it is grabbed.
        shadowOf(main).clickMenuItem(R.id.menu_edit);
        AppTestRunner.waitFor(() -> list.getChildAt(0).findViewById(R.id.imageview_reorder).getVisibility() == View.VISIBLE);

        // The drag starts on the first row's handle. Ten moves of an eighth of a row each end 1.25
        // rows lower, past the second row's midpoint, so the two rows swap.
        float[] handle = Launch.centre(list, list.getChildAt(0).findViewById(R.id.imageview_reorder));
        float rowHeight = list.getChildAt(0).getHeight();
        Launch.touch(list, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        for (int step = 1; step <= 10; step++) {
            Launch.touch(list, MotionEvent.ACTION_MOVE, handle[0], handle[1] + rowHeight * step / 8);
        }
        Launch.touch(list, MotionEvent.ACTION_UP, handle[0], handle[1] + rowHeight * 10 / 8);
        // Done saves the new order under "data_Keyboard_Favorites", which is read straight back.
        shadowOf(main).clickMenuItem(R.id.menu_done);
        KeyboardThemes favourites = AppPreferences.defaultPreferences(main).getObject("data_Keyboard_Favorites", new TypeToken<KeyboardThemes>() {}.getType());
        assertEquals(Arrays.asList("Pastel Sky", "Pastel Pink"), Arrays.asList(favourites.get(0).getThemeName(), favourites.get(1).getThemeName()));

        // Rows leave edit mode before the tap, because a tap on a row in edit mode is not expected
        // to open the preview.
        AppTestRunner.waitFor(() -> list.getChildAt(0).findViewById(R.id.imageview_reorder).getVisibility() != View.VISIBLE);
        Launch.tap(list, list.getChildAt(0));
        Intent preview = Launch.startedOf(main, PreviewKeyboardActivity.class);
        assertNotNull(preview);
        // Setting up the preview activity is what makes the tapped theme the active one.
        Robolectric.buildActivity(PreviewKeyboardActivity.class, preview).setup();

        // A freshly created keyboard service loads the active theme and the cycling list from what
        // was saved, so its private fields show the stored state.
        MainKeyboard keyboard = Robolectric.buildService(MainKeyboard.class).create().get();
        KeyboardTheme active = ReflectionHelpers.getField(keyboard, "mCurrentActiveTheme");
        KeyboardThemes cycle = ReflectionHelpers.getField(keyboard, "mCurrentActiveThemesList");
        assertEquals("Pastel Sky", active.getThemeName());
        assertEquals("Pastel Pink", cycle.get(1).getThemeName());

        // The footer leads to every downloaded theme, to choose more.
        Launch.tap(list, list.getChildAt(2));
        // The footer is the third child; it opens the theme packs screen with the id that stands
        // for every downloaded pack.
        assertEquals(MyPackActivity.ALL_PACKS_ID, Launch.startedOf(main, ThemePackActivity.class).getIntExtra("selectedPackId", 0));
    }

    /** A favourite swiped away and then kept with Cancel stays among the favourites. */
    @Test
    public void swipedFavouriteKeptOnCancel() throws Exception {
        Activity main = Launch.start(Launch.launcher());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        AppTestRunner.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);
        // The first row is swiped right by its full width in ten equal steps, which asks whether
        // to remove it.
        View item = list.getChildAt(0);
        float[] at = Launch.centre(list, item);
        Launch.touch(list, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int step = 1; step <= 10; step++) {
            Launch.touch(list, MotionEvent.ACTION_MOVE, at[0] + item.getWidth() * step / 10f, at[1]);
        }
        Launch.touch(list, MotionEvent.ACTION_UP, at[0] + item.getWidth(), at[1]);
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        KeyboardThemes favourites = AppPreferences.defaultPreferences(main).getObject("data_Keyboard_Favorites", new TypeToken<KeyboardThemes>() {}.getType());
        // Both favourites remain, so Cancel undid the swipe.
        assertEquals(2, favourites.items.size());
    }

    /**
     * The keyboard asks the app for the phone permission to call a number. The app first asks for notifications
     * (API 33+), then for the phone; both allowed, the dialler opens on the number and the app closes.
     */
    @Test
    public void grantsCallPermissionForKeyboard() throws Exception {
        // These are the extras the keyboard sends when it needs the phone permission.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("RequireCallContactPermission", true).putExtra("phoneNumber", "0812345678")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, request).setup();
        MainActivity main = controller.get();
        // The notification request comes first; the phone request only follows after the activity
        // resumes.
        allow(main, Manifest.permission.POST_NOTIFICATIONS);
        // Pausing and resuming makes the activity run its permission check again, which now moves
        // on to the phone permission.
        controller.pause().resume();
        allow(main, Manifest.permission.CALL_PHONE);

        // Once both are granted, the dialler intent carries the number as a "tel:" URI.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0812345678", dial.getDataString());
        assertTrue(main.isFinishing());
    }

    /** The user allows the permission in the system's permission dialog the activity opened last. */
    private static void allow(Activity activity, String permission) {
        // Started activities that are not permission requests are skipped until the request dialog
        // is found.
        ShadowActivity.IntentForResult dialog;
        do {
            dialog = shadowOf(activity).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.intent.getAction()));
        // The dialog must ask for exactly this one permission.
        assertArrayEquals(new String[]{permission}, dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Granting in the shadow application makes later permission checks pass, not just the
        // delivered result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The result is delivered as the system dialog would return it: the names asked for and a
        // granted result for each.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /**
     * The main screen asks the stand-in server for the event schedule; in an event's season (the real date, as
     * on a device) its animation runs over the main screen, out of season none does.
     */
    @Test
    public void seasonalAnimationFollowsEventSchedule() throws Exception {
        Activity main = Launch.start(Launch.launcher());
        // Waiting for "eventInfoList" in the app config means the schedule has been fetched and
        // stored.
        AppTestRunner.waitFor(() -> Setting.appConfig.contains("eventInfoList"));
        // A second of main-looper time lets work the activity has posted run, so the animation
        // field is settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        EventInfo event = Setting.getActiveEventInfo();
        Map<String, Class<?>> animations = new HashMap<>();
        animations.put("snow", SnowAnimation.class);
        animations.put("halloween", HalloweenAnimation.class);
        // With no active event, or an event name that has no animation, no animation is expected.
        Class<?> expected = event == null ? null : animations.get(event.getEventName());
        Object animation = ReflectionHelpers.getField(main, "eventAnimation");
        // The result turns on the real current date, so each case compares the animation's class
        // against the event that is active now.
        assertEquals(expected, animation == null ? null : animation.getClass());
        // Only the snow animation also needs the confetti manager.
        if (animation instanceof SnowAnimation) {
            assertNotNull(ReflectionHelpers.getField(main, "confettiManager"));
        }
    }

    /** A link to a pack (iappkeyboardpastelfree://?pack=12) opens the store on that pack. */
    @Test
    public void packLinkOpensStoreOnPack() throws Exception {
        // The deep link is resolved through the manifest, as a tapped link would be.
        Activity main = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iappkeyboardpastelfree://?pack=12")));
        Intent store = Launch.startedOf(main, StoreActivity.class);
        assertTrue(store.getBooleanExtra("fromDeepLink", false));
        assertEquals(12, store.getIntExtra("packId", 0));
        // The store is told it came from a deep link and which pack to show.
        assertEquals("packPage", store.getStringExtra("packPage"));
    }
}
