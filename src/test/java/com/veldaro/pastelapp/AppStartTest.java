package com.veldaro.pastelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.EmojiSuggestionManager;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the launcher does it: the stand-in server runs (AppTestRunner), the launcher intent of the
 * package is resolved through the manifest, its activity is created and shown, and the first screen is drawn into
 * target/app-start.png. On a fresh install this is the first run: the bundled pack, dictionaries and emoji
 * databases are copied, the default bar and selection tools are built, and the welcome page leads to the system's
 * input-method settings and on to the store.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenAndFirstRun() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Launch.stockKeyboard();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        AppTestRunner.waitFor(() -> true);
        screenshot(main, new File("target/app-start.png"));

        // The main screen and its tabs (not subscribed: favourites, VIP, store, settings).
        assertEquals(MainActivity.class, launcher);
        AHBottomNavigation tabs = main.findViewById(R.id.navigation);
        assertEquals(Arrays.asList("Favorites", "VIP", "Store", "Settings"),
                Arrays.asList(tabs.getItem(0).getTitle(main), tabs.getItem(1).getTitle(main), tabs.getItem(2).getTitle(main), tabs.getItem(3).getTitle(main)));
        assertEquals(0, tabs.getCurrentItem());

        // First-run setup.
        assertTrue(new File(app.getFilesDir(), "downloaded_themepacks/inapp1/itemtheme.plist").exists());
        List<String> databases = Arrays.asList(app.databaseList());
        assertTrue(databases.containsAll(Arrays.asList("eng_dict.db", "thai_dict.db", "sg_emo.db", "sg_emo_th.db")));
        // On a later start the emoji database is already there, and opens at once.
        EmojiSuggestionManager emoji = new EmojiSuggestionManager(app);
        emoji.copyAttachedDatabase("sg_emo.db");
        assertNotNull(emoji.getRoomDatabase());
        AppPreferences preferences = AppPreferences.defaultPreferences(app);
        assertFalse(preferences.isObjectNull("SettingArrangeMenubar"));
        assertFalse(preferences.isObjectNull("SettingArrangeSelectionBar"));
        assertEquals("2.11.0", preferences.getString("KeyCurrentAppVersion", null));

        // The welcome page: enable the keyboard in the system settings, pick it, then go on to the store.
        Intent welcomeIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        welcome.findViewById(R.id.button_enable_keyboard).performClick();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        // Back from the system's settings, the store opens.
        shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(StoreActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreferences.defaultPreferences(app).getBoolean("KeyStatusOpenStoreFirstTime", false));

        Launch.ourKeyboard();
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        AppTestRunner.waitFor(() -> true);

        View next = welcome.findViewById(R.id.button_success_next);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layout_button_success_next).getVisibility());
        next.performClick();
        assertTrue(welcome.isFinishing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
    }

    /** The welcome page is built again when the system recreates the screen, as after a rotation. */
    @Test
    public void welcomePageSurvivesRecreation() {
        Launch.stockKeyboard();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().recreate().get();
        assertNotNull(welcome.findViewById(R.id.button_enable_keyboard));
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
