package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.InputType;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingTestStore;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.PurchaseTestSupport;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.testing.AppTestRunner;

import java.lang.reflect.Type;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The keyboard's animated weather themes, for a signed-in subscriber who has taken the weather pack from the store. */
@RunWith(AppTestRunner.class)
public class WeatherThemeTest {

    /**
     * With a theme of the animated weather pack the keyboard takes the pack's theme for today's weather of the store
     * API (condition and time of day) and loads its animation.
     */
    @Test
    public void weatherThemeFollowsTheWeather() throws Exception {
        String weatherPack = "com.veldaro.pastelkeyboard.inapp1629";
        Context app = RuntimeEnvironment.getApplication();
        PurchaseTestSupport.launch();
        BillingTestStore.addOwnedPurchase("subs", BillingTestStore.newPurchase("com.veldaro.pastelkeyboardfree.subscription3", true));
        PurchaseTestSupport.signIn("mika@example.com", "pastel123");
        // What the store's get button does for a subscriber: the server records the pack, then it is downloaded.
        PurchaseTestSupport.call(l -> StoreManager.getInstance(app).downloadPack(weatherPack, "subscription", l));
        Setting.getUserProfile().addSubscriptionDownloadPack(weatherPack);
        new PackDownloadTask(app, weatherPack, "Weather Sky", "1.0").execute("");
        AppTestRunner.waitFor(() -> Helper.getDownloadedThemePack(app, weatherPack) != null);

        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        Type json = new TypeToken<JSONObject>() {}.getType();
        AppTestRunner.waitFor(() -> AppPreferences.defaultPreferences().getObject("WeatherInfoFromAPI", json) != null);
        while (!weatherPack.equals(((KeyboardTheme) ReflectionHelpers.getField(host.keyboard, "mCurrentActiveTheme")).getPackInappId())) {
            host.tap(-9);
        }
        KeyboardTheme theme = ReflectionHelpers.getField(host.keyboard, "mCurrentActiveTheme");
        JSONObject weather = AppPreferences.defaultPreferences().getObject("WeatherInfoFromAPI", json);
        assertEquals(weather.getString("conditionCodeDisplay"), theme.getMatchCondition());
        assertEquals(weather.getBoolean("daylight"), theme.isForDaylight());
        LottieAnimationView animation = ReflectionHelpers.getField(host.keyboard, "animationView");
        // Loaded from the pack's animation file of that theme (the host's animations are off, so it doesn't run).
        AppTestRunner.waitFor(() -> animation.getComposition() != null);
    }
}
