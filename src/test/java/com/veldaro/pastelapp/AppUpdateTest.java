/*
 * Tests MainActivity's start on an installed app: each test starts the app once through Launch to
 * set up the stored state, changes that state, starts it again, and checks what the second start
 * did. The two tests share the default AppPreferences and the static Setting counters and profile,
 * read back after the second start. The upgrade test keys on KeyCurrentAppVersion: it is set older
 * than "2.11.0" before the second start and must read "2.11.0" after it.
 */
package com.veldaro.pastelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.Setting;
import com.veldaro.testing.AppTestRunner;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The rules of MainActivity's start after the first run: an upgrade from an older version, and a plain relaunch. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppUpdateTest {

    /**
     * A raw Map element type, so Gson reads each selection tool as a map with "name" and "status"
     * keys; the same Type is used for reading and writing, so the stored form keeps its shape.
     */
    private static final Type TOOLS = new TypeToken<List<Map>>() {}.getType();

    @Before
    public void device() {
        // Runs before both tests, so each starts from the same keyboard setup.
        Launch.stockKeyboard();
    }

    @Test
    public void upgradeResetsCountersAndMergesSelectionTools() throws Exception {
        // This first start writes the default SettingArrangeSelectionBar that is read back below.
        Activity first = Launch.start(Launch.launcher());
        AppPreferences preferences = AppPreferences.defaultPreferences(first);
        // As 2.10.0 left it: counters running, a cached upsell, two selection tools of which the user turned one off.
        preferences.setString("KeyCurrentAppVersion", "2.10.0");
        // Non-zero counts, 7 and 9, so the upgrade's reset to 0 can be seen.
        Setting.setAdLoopAppLaunchCount(7);
        Setting.setSubscriptionPageAppLaunchCount(9);
        preferences.setString("KeyInAppPreviewItemsCache", "[]");
        List<Map> tools = preferences.getObject("SettingArrangeSelectionBar", TOOLS);
        // subList is a view backed by tools, so turning off kept.get(1) also changes tools.get(1);
        // the test later uses tools only for its size and the first name.
        List<Map> kept = tools.subList(0, 2);
        kept.get(1).put("status", false);
        preferences.setObject("SettingArrangeSelectionBar", kept, TOOLS);

        Launch.start(Launch.launcher());

        assertEquals("2.11.0", preferences.getString("KeyCurrentAppVersion", null));
        assertEquals(0, Setting.getAdLoopAppLaunchCount());
        assertEquals(0, Setting.getSubscriptionPageAppLaunchCount());
        // The old cache is dropped; the new launch may already have stored the server's fresh list.
        assertNotEquals("[]", preferences.getString("KeyInAppPreviewItemsCache", null));
        List<Map> merged = preferences.getObject("SettingArrangeSelectionBar", TOOLS);
        // With N default tools and only 2 stored, the merge must bring the list back to N, keep
        // the user's choices in place, and add the missing tools switched on.
        assertEquals(tools.size(), merged.size());
        assertEquals(tools.get(0).get("name"), merged.get(0).get("name"));
        assertEquals(false, merged.get(1).get("status"));
        assertEquals(true, merged.get(2).get("status"));
    }

    @Test
    public void relaunchSignedOutKeepsOnlyStarterPack() throws Exception {
        Activity first = Launch.start(Launch.launcher());
        File candyPop = new File(first.getFilesDir(), "downloaded_themepacks/inapp2");
        new PackDownloadTask(first.getApplicationContext(), "com.veldaro.pastelkeyboard.inapp2", "Candy Pop", "1.1").execute();
        AppTestRunner.waitFor(candyPop::exists);
        AppTestRunner.waitFor(() -> new File(candyPop, "itemtheme.plist").exists());

        Launch.start(Launch.launcher());

        assertFalse(candyPop.exists());
        assertTrue(new File(first.getFilesDir(), "downloaded_themepacks/inapp1").exists());
        assertNull(Setting.getUserProfile());
    }
}
