package com.veldaro.pastelkeyboard;

import static com.veldaro.manager.PurchaseTestSupport.app;
import static com.veldaro.manager.PurchaseTestSupport.call;
import static com.veldaro.manager.PurchaseTestSupport.launch;
import static com.veldaro.manager.PurchaseTestSupport.settle;
import static com.veldaro.manager.PurchaseTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestStore;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.KeyboardSubscriptionLog;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.testing.AppTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** What a subscriber does with the keyboard is logged on the device, then sent to the store API and cleared. */
@RunWith(AppTestRunner.class)
public class UsageLogTest {

    private static final String GALAXY = "com.veldaro.pastelkeyboard.inapp4";
    private static final String CLAY = "com.veldaro.pastelkeyboard.inapp7";

    /** Signed in, Play holds a subscription with translation, and Galaxy is taken with it. */
    private static void subscriberWithGalaxy() throws Exception {
        launch();
        BillingTestStore.addOwnedPurchase("subs", BillingTestStore.newPurchase("com.veldaro.pastelkeyboardfree.subscription3", true));
        signIn("mika@example.com", "pastel123");
        takeWithSubscription(GALAXY);
    }

    private static void takeWithSubscription(String pack) throws Exception {
        call(l -> StoreManager.getInstance(app()).downloadPack(pack, "subscription", l));
        Setting.getUserProfile().addSubscriptionDownloadPack(pack);
        new PackDownloadTask(app(), pack, null, "1.0").execute("");
        AppTestRunner.waitFor(() -> Helper.getDownloadedThemePack(app(), pack) != null);
        settle();
    }

    /** The rows of a log table of the app, each as "col|col|...". */
    private static List<String> rows(String database, String table) {
        File file = app().getDatabasePath(database);
        if (!file.exists()) {
            return Arrays.asList();
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        String[] rows = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                row.append(i > 1 ? "|" : "").append(cursor.getString(i));
            }
            rows[cursor.getPosition()] = row.toString();
        }
        cursor.close();
        db.close();
        return Arrays.asList(rows);
    }

    private static List<String> usageRows() {
        return rows("PastelKeyboardSubscriptionLog", "keyboard_subscription_log");
    }

    private static List<String> translationRows() {
        return rows("PastelKeyboardSubscriptionTranslationLog", "keyboard_subscription_translation_log");
    }

    /** The last upload of each log was more than two hours ago. */
    private static void lastUploadHoursAgo(int hours) {
        Date then = new Date(System.currentTimeMillis() - hours * 3600000L);
        AppPreferences preferences = AppPreferences.defaultPreferences(app());
        preferences.setObject("ApplicationUsageLogTransferTime", then, new TypeToken<Date>() {}.getType());
        preferences.setObject("ApplicationTranslationUsageLogTransferTime", then, new TypeToken<Date>() {}.getType());
    }

    /**
     * With a Galaxy theme the subscriber types and translates; when the keyboard closes the use is written to the
     * logs. The next start of the app, two hours after the last upload, sends both logs and clears them.
     */
    @Test
    public void keyboardUseIsLoggedThenUploadedAtStart() throws Exception {
        subscriberWithGalaxy();
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        while (!GALAXY.equals(((KeyboardTheme) ReflectionHelpers.getField(host.keyboard, "mCurrentActiveTheme")).getPackInappId())) {
            host.tap(-9);
        }
        KeyboardTheme nebula = ReflectionHelpers.getField(host.keyboard, "mCurrentActiveTheme");
        host.type("hello ");
        KeyboardHost.tap(host.find(4017));
        host.tap(-2000);
        TextView translation = host.find(R.id.translation_output);
        AppTestRunner.waitFor(translation::isShown);
        settle();
        host.keyboard.requestHideSelf(0);
        AppTestRunner.waitFor(() -> !usageRows().isEmpty() && !translationRows().isEmpty());

        // Pack, theme and uses: six keys, the translation item of the bar and its translate key.
        assertEquals(1, usageRows().size());
        assertEquals(nebula.getPackOwnerId() + "|" + nebula.getThemeId() + "|8", usageRows().get(0).substring(0, usageRows().get(0).lastIndexOf('|')));
        assertEquals(1, translationRows().size());
        assertEquals("TranslateWord|2|6|en|th", translationRows().get(0).substring(0, translationRows().get(0).lastIndexOf('|')));

        lastUploadHoursAgo(3);
        Robolectric.buildActivity(MainActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        AppTestRunner.waitFor(() -> usageRows().isEmpty() && translationRows().isEmpty());
    }

    /** A crafter subscriber (the crafter redeem code) keeps the crafter pack taken with it; its use goes to the crafter log. */
    @Test
    public void crafterPackUseGoesToTheCrafterLog() throws Exception {
        launch();
        signIn("mika@example.com", "pastel123");
        call(l -> StoreManager.getInstance(app()).redeemCode("CRAF-TERM-2024-0004", "android", app(), l));
        call(l -> StoreManager.getInstance(app()).getProfileData(app(), l));
        takeWithSubscription(CLAY);
        StoreManager.getInstance(app()).removeNotInPackageSubscriptionDownloadedPack(app());
        assertEquals(Arrays.asList(CLAY), Setting.getUserProfile().getSubscriptionDownloadedPackInAppIdList());

        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        while (!CLAY.equals(((KeyboardTheme) ReflectionHelpers.getField(host.keyboard, "mCurrentActiveTheme")).getPackInappId())) {
            host.tap(-9);
        }
        host.type("hello ");
        host.keyboard.requestHideSelf(0);
        AppTestRunner.waitFor(() -> !usageRows().isEmpty());
        lastUploadHoursAgo(3);
        Robolectric.buildActivity(MainActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        AppTestRunner.waitFor(() -> usageRows().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("UploadUsageLogAsync").stream().anyMatch(log -> log.msg.equals("to api :keyboardCrafterUsage")));
    }

    /** One upload sends at most 200 rows, and the next waits until two hours have passed. */
    @Test
    public void uploadsAreBatchedAndSpaced() throws Exception {
        subscriberWithGalaxy();
        KeyboardSubscriptionLog log = KeyboardSubscriptionLog.getSharedInstance(app());
        for (int theme = 1; theme <= 201; theme++) {
            log.updateSubscriptionUsageData(4, theme, GALAXY);
        }
        // The updates run in turn on AsyncTask's serial executor; this task runs after the last of them.
        FutureTask<Void> updated = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(updated);
        updated.get(60, TimeUnit.SECONDS);
        log.addUsageLog();
        assertEquals(201, usageRows().size());

        lastUploadHoursAgo(3);
        log.uploadLogToServer();
        AppTestRunner.waitFor(() -> usageRows().size() == 1);
        log.uploadLogToServer();
        settle();
        assertEquals(1, usageRows().size());

        lastUploadHoursAgo(3);
        log.uploadLogToServer();
        AppTestRunner.waitFor(() -> usageRows().isEmpty());
    }
}
