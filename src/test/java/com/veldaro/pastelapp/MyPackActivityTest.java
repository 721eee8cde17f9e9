/*
 * Checks that deleting a downloaded theme pack in My packs removes its folder under
 * downloaded_themepacks, drops its themes from the saved favourites and leaves other packs
 * untouched. The test downloads a pack and waits until its themes reach the favourites. It then
 * opens My packs from the menu and swipes the pack's row. Pack order in the list is not fixed, so
 * the row is chosen from the activity's loaded pack list, read by reflection. The delete is
 * confirmed with the dialog's positive button. Favourites are read back from default preferences
 * by the helper at the end.
 */
package com.veldaro.pastelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyPackActivityTest {

    @Before
    public void device() {
        Launch.stockKeyboard();
    }

    /** A downloaded pack is swiped away in My packs: its folder and its favourite themes go. */
    @Test
    public void swipeDeletesDownloadedPack() throws Exception {
        Activity main = Launch.start(Launch.launcher());
        File candyPop = new File(main.getFilesDir(), "downloaded_themepacks/inapp2");
        // Downloading the pack adds its themes to the favourites, so the wait below knows the
        // download has finished once the count reaches four.
        new PackDownloadTask(main.getApplicationContext(), "com.veldaro.pastelkeyboard.inapp2", "Candy Pop", "1.1").execute();
        AppTestRunner.waitFor(() -> favourites(main).items.size() == 4);

        shadowOf(main).clickMenuItem(R.id.menu_my_packs);
        // My packs is built from the intent the menu click started, so it gets the same extras as
        // on a device.
        Activity myPacks = Robolectric.buildActivity(MyPackActivity.class, Launch.startedOf(main, MyPackActivity.class)).setup().get();
        RecyclerView list = myPacks.findViewById(R.id.recycler_view_my_packs);
        // At least three rows are expected before the downloaded pack's row is looked up.
        AppTestRunner.waitFor(() -> list.getChildCount() >= 3);
        KeyboardPacks packs = ReflectionHelpers.getField(myPacks, "mDownloadedKeyboardPacks");
        // List rows follow the order of the loaded packs. If the pack at index 1 is the downloaded
        // one, its row is 1; otherwise it is 2.
        int row = packs.getPacks().get(1).getPackInappId().endsWith("inapp2") ? 1 : 2;

        View item = list.getChildAt(row);
        float[] at = Launch.centre(list, item);
        // The swipe runs one full row width to the right. It starts a third of the width left of
        // centre and ends two thirds right of it, so it stays inside the row until the end.
        Launch.touch(list, MotionEvent.ACTION_DOWN, at[0] - item.getWidth() / 3f, at[1]);
        for (int step = 1; step <= 10; step++) {
            Launch.touch(list, MotionEvent.ACTION_MOVE, at[0] - item.getWidth() / 3f + item.getWidth() * step / 10f, at[1]);
        }
        Launch.touch(list, MotionEvent.ACTION_UP, at[0] + item.getWidth() * 2 / 3f, at[1]);
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The folder disappearing marks the end of the delete, so the checks below run after it.
        AppTestRunner.waitFor(() -> !candyPop.exists());

        // Two packs remain, and the other pack's folder is still there.
        assertEquals(2, packs.getTotalPacks());
        assertTrue(new File(main.getFilesDir(), "downloaded_themepacks/inapp1").exists());
        for (KeyboardTheme theme : favourites(main).items) {
            assertFalse(theme.getPackInappId().endsWith("inapp2"));
        }
    }

    /**
     * Reads the favourites as saved; each call reads them afresh, so the wait above sees the
     * download's changes.
     */
    private static KeyboardThemes favourites(Activity activity) {
        return AppPreferences.defaultPreferences(activity).getObject("data_Keyboard_Favorites", new TypeToken<KeyboardThemes>() {}.getType());
    }
}
