package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.PurchaseTestSupport;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.WeatherInfo;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.testing.AppTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The rules the keyboard's online panels rest on: subscription gates, the feeds, the permission hand-over. */
@RunWith(AppTestRunner.class)
public class OnlinePanelRulesTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Without a subscription, translation and the subscriber-only weather widgets lead to the subscription page and
     * type nothing; the sun widget, open to everyone, types its text.
     */
    @Test
    public void subscriptionGatesHoldWithoutASubscription() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4017));
        assertNull(host.find(R.id.translation_input));
        host.find(R.id.button_free_trial).performClick();
        Intent upsell = nextStarted();
        assertTrue(upsell.getBooleanExtra(MainActivity.KEY_NEED_OPEN_INAPP_PREVIEW, false));
        assertTrue(upsell.getBooleanExtra("toTranslate", false));

        KeyboardHost.tap(host.find(R.id.button_keyboard));
        OnlinePanelsTest.openFromMore(host, "temperature");
        assertTrue(nextStarted().getBooleanExtra(MainActivity.KEY_NEED_OPEN_INAPP_PREVIEW, false));
        assertEquals("", host.text());

        KeyboardHost.tap(host.find(4034));
        assertTrue(host.text(), host.text().startsWith("Sunrise: "));
    }

    /** News the user closes stay away, also after the next day's fetch; with none left the bar's news item goes. */
    @Test
    public void closedNewsStayClosed() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        View news = host.find(4010);
        AppTestRunner.waitFor(() -> news.getVisibility() == View.VISIBLE);
        KeyboardHost.tap(news);
        RecyclerView list = host.find(R.id.recycler_view_new_feed);
        for (int left = 3; left > 0; left--) {
            KeyboardHost.idle();
            list.getChildAt(0).findViewById(R.id.new_feed_list_close_button).performClick();
        }
        assertEquals(View.GONE, news.getVisibility());

        host.keyboard.handleCallingApiGetNewsFeed();
        long asked = System.currentTimeMillis();
        AppTestRunner.waitFor(() -> System.currentTimeMillis() > asked + 1000);
        assertTrue(Helper.getNewsFeedItems(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(View.GONE, news.getVisibility());
    }

    /** A pack update the app found at its start is announced in the keyboard's news panel, which leads to the store. */
    @Test
    public void packUpdateIsAnnouncedAndLeadsToTheStore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PurchaseTestSupport.launch();
        PurchaseTestSupport.signIn("mika@example.com", "pastel123");
        // Mika got Candy Pop before its update to 1.1, as the store's get button does: recorded, then downloaded.
        PurchaseTestSupport.call(l -> StoreManager.getInstance(app).downloadPack("com.veldaro.pastelkeyboard.inapp2", "free", l));
        new PackDownloadTask(app, "com.veldaro.pastelkeyboard.inapp2", "Candy Pop", "1.0").execute("");
        AppTestRunner.waitFor(() -> Helper.getDownloadedThemePack(app, "com.veldaro.pastelkeyboard.inapp2") != null);
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        AppTestRunner.waitFor(() -> Helper.shouldShowUpdatePackNotification(app));
        host.focusNewField(InputType.TYPE_CLASS_TEXT);

        KeyboardHost.tap(host.find(4010));
        View update = host.find(R.id.layout_pack_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        host.find(R.id.button_go_to_app).performClick();
        Intent store = nextStarted();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getBooleanExtra(StoreActivity.KEY_NEED_UPDATE_PACK, false));
    }

    /** When the lottery feed can't be reached, the panel keeps showing the last results it got and says it's offline. */
    @Test
    public void lotteryKeepsTheLastResultsOffline() throws Exception {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4018));
        ViewPager pager = host.find(R.id.pager);
        AppTestRunner.waitFor(() -> pager.getAdapter() != null);
        KeyboardHost.tap(host.find(R.id.button_keyboard));

        // The device loses the way to the feed (nothing listens on the discard port).
        System.setProperty("pastel.lottery.url", "http://127.0.0.1:9/");
        KeyboardHost.tap(host.find(4018));
        View offline = host.find(R.id.layoutNoInterNet);
        AppTestRunner.waitFor(() -> offline.getVisibility() == View.VISIBLE);
        ViewPager cached = host.find(R.id.pager);
        assertEquals(3, cached.getAdapter().getCount());
        assertEquals("Draw 1 December 2024", ((TextView) cached.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
    }

    /**
     * The contacts panel asks for the contacts permission through the app, which on a phone goes on to ask for calls;
     * a call without that permission also goes through the app and dials once it is given.
     */
    @Test
    public void contactPermissionsAreAskedThroughTheApp() throws Exception {
        FeatureInfo telephony = new FeatureInfo();
        telephony.name = PackageManager.FEATURE_TELEPHONY;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(telephony);
        Robolectric.setupContentProvider(OnlinePanelsTest.DeviceContacts.class, android.provider.ContactsContract.AUTHORITY);
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        OnlinePanelsTest.openFromMore(host, "contact");
        host.find(R.id.button_allow).performClick();

        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        answer(app, Manifest.permission.READ_CONTACTS);
        app.pause().resume();
        answer(app, Manifest.permission.CALL_PHONE);
        assertTrue(app.get().isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        KeyboardHost.tap(host.find(R.id.button_keyboard));
        OnlinePanelsTest.openFromMore(host, "contact");
        RecyclerView contacts = host.find(R.id.recycleview_contact);
        AppTestRunner.waitFor(() -> contacts.findViewById(R.id.image_contact_call) != null);
        contacts.findViewById(R.id.image_contact_call).performClick();
        ActivityController<MainActivity> call = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        answer(call, Manifest.permission.CALL_PHONE);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0812345678", dial.getDataString());
    }

    /** The moon widget's next event: before a moonrise that comes earlier in the day than the moonset, it is the moonrise. */
    @Test
    public void moonriseIsNextBeforeTheMoonRises() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            long now = System.currentTimeMillis();
            // A zone where it is one in the morning now, so that moonrise at three and moonset at eleven fall on this day.
            long offset = ((60 - now / 60000 % 1440) % 1440 + 1440) % 1440;
            TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "test"));
            SimpleDateFormat server = new SimpleDateFormat(Utils.DEFAULT_SERVER_DATE_FORMAT, Locale.ENGLISH);
            server.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject weather = new JSONObject()
                    .put("moonrise", server.format(new Date(now + 2 * 3600000L)))
                    .put("moonset", server.format(new Date(now + 10 * 3600000L)));
            assertTrue(new WeatherInfo(weather).getIsRise(false));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The app has asked the system for the permission; the user allows it. */
    private static void answer(ActivityController<MainActivity> app, String permission) {
        ShadowActivity.PermissionsRequest asked = shadowOf(app.get()).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        app.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
