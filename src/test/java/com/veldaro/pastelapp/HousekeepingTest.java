package com.veldaro.pastelapp;

import static com.veldaro.manager.PurchaseTestSupport.app;
import static com.veldaro.manager.PurchaseTestSupport.call;
import static com.veldaro.manager.PurchaseTestSupport.launch;
import static com.veldaro.manager.PurchaseTestSupport.openStore;
import static com.veldaro.manager.PurchaseTestSupport.owned;
import static com.veldaro.manager.PurchaseTestSupport.settle;
import static com.veldaro.manager.PurchaseTestSupport.shownText;
import static com.veldaro.manager.PurchaseTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.android.billingclient.api.BillingTestStore;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The app's housekeeping of packs and entitlements at its start, and an upgrade's migration of the bar. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HousekeepingTest {

    private static final Type BAR = new TypeToken<List<Map>>() {}.getType();
    private static final String SAKURA = "com.veldaro.pastelkeyboard.inapp3";
    private static final String GALAXY = "com.veldaro.pastelkeyboard.inapp4";
    private static final String CANDY_POP = "com.veldaro.pastelkeyboard.inapp2";

    /** Signed in, Play holds a subscription with translation, and these packs are taken with it. */
    private static void subscriberWithPacks(String... packs) throws Exception {
        launch();
        BillingTestStore.addOwnedPurchase("subs", BillingTestStore.newPurchase("com.veldaro.pastelkeyboardfree.subscription3", true));
        signIn("mika@example.com", "pastel123");
        for (String pack : packs) {
            call(l -> StoreManager.getInstance(app()).downloadPack(pack, "subscription", l));
            Setting.getUserProfile().addSubscriptionDownloadPack(pack);
            new PackDownloadTask(app(), pack, null, "1.0").execute("");
            AppTestRunner.waitFor(() -> Helper.getDownloadedThemePack(app(), pack) != null);
        }
        settle();
    }

    /** The list of discontinued packs the app keeps was fetched a day ago. */
    private static void listOfDiscontinuedPacksIsADayOld() {
        AppPreferences.defaultPreferences(app()).setString("KeyDiscontinuedSavedDate", Long.toString(System.currentTimeMillis() / 1000 - 86400));
    }

    /**
     * The store discontinues Sakura (its date has passed) and Galaxy (on 1 January 2031). A day after the subscriber
     * took both, the app starts: Sakura is removed, and Galaxy's themes in the favourites carry the date.
     */
    @Test
    public void discontinuedPackIsWarnedAndRemovedWhenDue() throws Exception {
        subscriberWithPacks(SAKURA, GALAXY);
        listOfDiscontinuedPacksIsADayOld();

        Activity main = Launch.start(Launch.launcher());
        View favourites = main.findViewById(R.id.recycler_view);
        AppTestRunner.waitFor(() -> shownText(favourites, "Nebula") != null);
        settle();

        assertFalse(new File(app().getFilesDir(), "downloaded_themepacks/inapp3").exists());
        assertTrue(new File(app().getFilesDir(), "downloaded_themepacks/inapp4").exists());
        assertNotNull(shownText(favourites, "This theme will be removed on 01 January 2031"));
    }

    /**
     * The start's billing pass sends the subscription Play holds unacknowledged to the server, then acknowledges it;
     * a pack installed at an older version than the store's gets the store's "New" badge.
     */
    @Test
    public void startValidatesPlaySubscriptionAndMarksPackUpdates() throws Exception {
        subscriberWithPacks();
        new PackDownloadTask(app(), CANDY_POP, null, "1.0").execute("");
        AppTestRunner.waitFor(() -> Helper.getDownloadedThemePack(app(), CANDY_POP) != null);
        assertFalse(owned("subs").get(0).isAcknowledged());

        Launch.start(Launch.launcher());
        AppTestRunner.waitFor(() -> owned("subs").get(0).isAcknowledged());
        assertTrue(StoreManager.isUserSubscriptionActive());
        StoreActivity store = openStore(null);
        assertNotNull(shownText(store.findViewById(R.id.navigation), "New"));
    }

    /** A discontinued pack the user owns, not one taken with the subscription, stays after its date. */
    @Test
    public void ownedPackStaysAfterItsDiscontinueDate() throws Exception {
        subscriberWithPacks(GALAXY);
        call(l -> StoreManager.getInstance(app()).redeemCode("SAKU-RA24-PACK-0001", "android", app(), l));
        call(l -> StoreManager.getInstance(app()).downloadPack(SAKURA, "purchased", l));
        new PackDownloadTask(app(), SAKURA, null, "1.0").execute("");
        AppTestRunner.waitFor(() -> Helper.getDownloadedThemePack(app(), SAKURA) != null);
        listOfDiscontinuedPacksIsADayOld();

        Activity main = Launch.start(Launch.launcher());
        View favourites = main.findViewById(R.id.recycler_view);
        AppTestRunner.waitFor(() -> shownText(favourites, "Blossom") != null);
        settle();
        assertTrue(new File(app().getFilesDir(), "downloaded_themepacks/inapp3").exists());
    }

    /**
     * Besides what AppUpdateTest checks: items new in this version join the bar kept from 2.10.0 after its theme
     * and weather-ad items (a new weather widget switches the bar on), and the user's choices stay.
     */
    @Test
    public void upgradeAddsTheVersionsNewBarItems() throws Exception {
        Launch.stockKeyboard();
        Launch.start(Launch.launcher());
        AppPreferences preferences = AppPreferences.defaultPreferences(app());
        List<Map> bar = preferences.getObject("SettingArrangeMenubar", BAR);
        int items = bar.size();
        bar.removeIf(item -> item.get("name").equals("sun") || item.get("name").equals("calculator"));
        for (Map item : bar) {
            if (item.get("name").equals("lotto")) {
                item.put("status", false);
            }
        }
        preferences.setObject("SettingArrangeMenubar", bar, BAR);
        preferences.setString("KeyCurrentAppVersion", "2.10.0");
        preferences.setBoolean("SettingBarEnable", false);

        Launch.start(Launch.launcher());
        List<String> names = new ArrayList<>();
        for (Map item : (List<Map>) preferences.getObject("SettingArrangeMenubar", BAR)) {
            names.add(item.get("name") + (Boolean.TRUE.equals(item.get("status")) ? "" : " off"));
        }
        assertEquals(items, names.size());
        assertEquals(Arrays.asList("theme", "adWeather", "calculator", "sun"), names.subList(0, 4));
        assertTrue(names.contains("lotto off"));
        assertTrue(preferences.getBoolean("SettingBarEnable", false));
    }
}
