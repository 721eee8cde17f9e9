package com.veldaro.pastelkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingTestStore;
import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.StoreManager;
import com.veldaro.testing.AppTestRunner;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard's subscriber panels that use the web services, for a user whose Play subscription with translation
 * the app has validated on the stand-in server at its start.
 */
@RunWith(AppTestRunner.class)
public class OnlineSubscriberPanelsTest {

    private static KeyboardHost subscriber() throws Exception {
        BillingTestStore.reset();
        BillingTestStore.addOwnedPurchase("subs", BillingTestStore.newPurchase("com.veldaro.pastelkeyboardfree.subscription3", true));
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        AppTestRunner.waitFor(StoreManager::isUserSubscriptionActive);
        return host;
    }

    /** The selected text goes to the translation bar and is translated; a tap on the translation puts it in its place. */
    @Test
    public void selectedTextIsTranslatedAndInserted() throws Exception {
        KeyboardHost host = subscriber();
        host.type("hi thank you");
        host.select(3, 12);
        KeyboardHost.tap(host.find(4017));
        host.tap(-2000);
        TextView translation = host.find(R.id.translation_output);
        AppTestRunner.waitFor(translation::isShown);
        assertEquals("ขอบคุณ", translation.getText().toString().trim());
        translation.performClick();
        assertEquals("hi ขอบคุณ", host.text());

        // On an empty field there is nothing to put in the bar.
        host.focusNewField(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.tap(host.find(4017));
        assertEquals("", ((TextView) host.find(R.id.translation_input)).getText().toString());
    }

    /**
     * The target language picked in the bar's language list is the one used, also after the GIF search bar (which
     * shares the translation bar's language listener) has been open.
     */
    @Test
    public void pickedLanguageIsUsed() throws Exception {
        KeyboardHost host = subscriber();
        KeyboardHost.tap(host.find(4021));
        host.find(R.id.layout_category_list).findViewById(0).performClick();
        KeyboardHost.tap(host.find(R.id.button_keyboard));

        host.type("hi hello");
        host.select(3, 8);
        KeyboardHost.tap(host.find(4017));
        host.find(R.id.translation_language_group_before_translate).performClick();
        RecyclerView groups = host.find(R.id.recycler_view_translation_main);
        AppTestRunner.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
        tapLanguage(groups, "Japanese");
        host.tap(-2000);
        TextView translation = host.find(R.id.translation_output);
        AppTestRunner.waitFor(translation::isShown);
        assertEquals("こんにちは", translation.getText().toString());
    }

    private static void tapLanguage(RecyclerView groups, String name) {
        KeyboardHost.idle();
        for (int g = 0; g < groups.getChildCount(); g++) {
            RecyclerView languages = groups.getChildAt(g).findViewById(R.id.recycler_view_translation_language_selection_group_recycler);
            for (int i = 0; i < languages.getChildCount(); i++) {
                if (((TextView) languages.getChildAt(i).findViewById(R.id.textview_title)).getText().toString().equals(name)) {
                    OnlinePanelsTest.tapRow(languages, i);
                    return;
                }
            }
        }
        throw new AssertionError("no language " + name);
    }

    /** For a subscriber the weather-pack ad opens the weather pack in the store and leaves the bar. */
    @Test
    public void weatherAdOpensTheWeatherPack() throws Exception {
        KeyboardHost host = subscriber();
        KeyboardHost.tap(host.find(4030));
        host.find(R.id.ad_button).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("iappkeyboardpastelfree://?pack=1629", started.getDataString());
        List<Map> bar = AppPreferences.defaultPreferences().getObject("SettingArrangeMenubar", new TypeToken<List<Map>>() {}.getType());
        for (Map item : bar) {
            if (item.get("name").equals("adWeather")) {
                assertEquals(false, item.get("status"));
            }
        }
    }

    /** The temperature widget (from the bar's More panel) types today's weather of the store API and a store link. */
    @Test
    public void temperatureWidgetTypesTheWeather() throws Exception {
        KeyboardHost host = subscriber();
        OnlinePanelsTest.openFromMore(host, "temperature");
        assertTrue(host.text(), host.text().startsWith("Temperature: "));
        assertTrue(host.text(), host.text().endsWith("\n\nPastel Keyboard\nhttps://keyboard-app.example/download?store"));
    }
}
