/*
 * Runs the store's main user paths under Robolectric: the Today and Digital shelves, a pack's
 * detail and reviews, getting packs, the wish list, search and a designer's packs. Each test opens
 * StoreActivity through openStore, sometimes after signIn. It finds views by their text with
 * waitText and shownText, and lets the looper and background work run through settle and until
 * before it checks anything. Results are read from shown text, the action bar title, started
 * intents, saved favourites, the downloaded pack list and one direct POST to the store API. The
 * @After step closes every screen that was opened, because store state outlives a single test.
 */
package com.veldaro.pastelapp;

import static com.veldaro.manager.PurchaseTestSupport.click;
import static com.veldaro.manager.PurchaseTestSupport.shownText;
import static com.veldaro.manager.PurchaseTestSupport.tapRow;
import static com.veldaro.manager.PurchaseTestSupport.waitText;
import static com.veldaro.pastelapp.StoreTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The store's jobs, each from StoreActivity's start to its result, against the stand-in server's data. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StoreActivityTest {

    /**
     * Runs after every test, failing ones included, so the controllers that openStore recorded are
     * destroyed and the list is emptied before the next test.
     */
    @After
    public void leaveStore() {
        closeAll();
    }

    /** Today shelves and their "more" page, Digital shelves, their "more" page and the top chart. */
    @Test
    public void browseTodayAndDigitalShelves() throws Exception {
        // With no extras, the Today root is read without choosing a tab; openStore has already
        // waited for both shelves to load.
        StoreActivity store = openStore(null);

        View today = store.findViewById(R.id.layout_root_store_today);
        assertNotNull(waitText(today, "Today's pick"));
        assertNotNull(shownText(today, "Sakura"));
        // The "more" button is looked up in the parent of the shelf title, so the button belongs
        // to the "Free to start" shelf and not to another shelf.
        click(((View) waitText(today, "Free to start").getParent()).findViewById(R.id.buttonMore));
        for (String pack : new String[]{"Pastel Basic", "Candy Pop", "Bubble"}) {
            assertNotNull(pack, shownText(today, pack));
        }

        // Index 1 of the bottom navigation is the Digital tab; selectTab also waits a while after
        // the change.
        selectTab(store, 1);
        View digital = store.findViewById(R.id.layout_root_store_digital);
        // The feature banner pager must hold at least one page.
        assertTrue(((ViewPager) digital.findViewById(R.id.viewPagerFeature)).getAdapter().getCount() > 0);
        for (String pack : new String[]{"Popular", "Pastel Basic", "Candy Pop", "Sakura", "Galaxy", "New"}) {
            assertNotNull(pack, waitText(digital, pack));
        }
        // Opening the "New" shelf's more page puts the shelf name in the action bar title.
        click(((View) shownText(digital, "New").getParent()).findViewById(R.id.buttonMore));
        assertEquals("New", store.getSupportActionBar().getTitle());
        for (String pack : new String[]{"Cookie", "Bubble", "Galaxy"}) {
            assertNotNull(pack, shownText(digital, pack));
        }

        // Back leaves the more page for the Digital shelves; the Digital tab layout's second tab
        // is the top chart, shown as page 1 of its pager.
        store.onBackPressed();
        settle();
        ((TabLayout) store.findViewById(R.id.layout_tab_digital)).getTabAt(1).select();
        settle();
        ViewPager pages = store.findViewById(R.id.view_pager_digital);
        assertEquals(1, pages.getCurrentItem());
        // The top chart's content is read from the pager's second child view.
        View topChart = pages.getChildAt(1);
        assertNotNull(waitText(topChart, "Top Free"));
        assertNotNull(shownText(topChart, "Rose"));
    }

    /** A pack's detail with its thumbnails, rating and reviews; a review written by an owner is listed; a review reported. */
    @Test
    public void packDetailReviewWrittenAndReported() throws Exception {
        // signIn runs the first-launch setup, the login and then the profile fetch, each waited
        // for; a failed call throws with the error's description.
        signIn("mika@example.com", "pastel123");
        // Mika owns Candy Pop: its free download is recorded by the server, as getting the pack does.
        call(l -> StoreManager.getInstance(app()).downloadPack("com.veldaro.pastelkeyboard.inapp2", "free", l));
        // Opened on the pack's page as MainActivity opens a pack link (iappkeyboardpastelfree://?pack=2).
        Bundle link = new Bundle();
        // Pack id 2 matches the inapp2 download recorded above, so the page that opens shows the
        // lemon and grape pack.
        link.putBoolean("fromDeepLink", true);
        link.putInt("packId", 2);
        link.putString("packPage", "packPage");
        StoreActivity store = openStore(link);
        View digital = store.findViewById(R.id.layout_root_store_digital);

        // The detail shows the description, two thumbnails, the average "4.0 from 1" from the one
        // existing review, and that review's text.
        assertNotNull(waitText(digital, "Lemon and grape colours"));
        assertEquals(2, ((RecyclerView) digital.findViewById(R.id.recycler_thumbnail)).getAdapter().getItemCount());
        assertNotNull(waitText(digital, "4.0 from 1"));
        assertNotNull(waitText(digital, "Love the grape one."));

        // Robolectric only records started activities, so the review screen is built by hand from
        // the started intent.
        click(digital.findViewById(R.id.btnGiveScoreComment));
        Intent write = nextStarted(store);
        assertEquals(CommentRatingActivity.class.getName(), write.getComponent().getClassName());
        ActivityController<CommentRatingActivity> review = Robolectric.buildActivity(CommentRatingActivity.class, write).setup();
        // The third heart sets the score, the menu item sends the review, and the new text must
        // appear on the detail page once the screen finishes.
        review.get().findViewById(R.id.rating_heart3).performClick();
        ((EditText) review.get().findViewById(R.id.editTextReview)).setText("Bright and happy.");
        shadowOf(review.get()).clickMenuItem(R.id.menu_sent_review);
        until(() -> review.get().isFinishing());
        assertNotNull(waitText(digital, "Bright and happy."));

        // The long press goes to the review's row, the parent of its text. The positive button
        // confirms, the first item of the list dialog that follows is chosen, and the test waits
        // for the thank-you title.
        View nokReview = shownText(digital, "Love the grape one.");
        ((View) nokReview.getParent()).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until(() -> "Thanks for your report".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** A free pack and a limited-time pack are got from their detail pages; their themes become the keyboard's. */
    @Test
    public void getFreeAndLimitedTimePacks() throws Exception {
        // The Candy Pop row opens its detail; getPackShownAs expects the button to read "Free" and
        // the pack to bring its Lemon and Grape themes.
        signIn("mika@example.com", "pastel123");
        StoreActivity store = openStore(null);
        selectTab(store, 1);
        View digital = store.findViewById(R.id.layout_root_store_digital);
        tapRow(waitText(digital, "Candy Pop"));
        getPackShownAs(store, digital, "com.veldaro.pastelkeyboard.inapp2", "Free", "Lemon", "Grape");

        store.onBackPressed();
        settle();
        // Bubble is reached from the "New" shelf's more page; "7 days" on its detail marks a
        // limited-time pack.
        click(((View) waitText(digital, "New").getParent()).findViewById(R.id.buttonMore));
        click((View) waitText(digital, "Bubble").getParent());
        assertNotNull(waitText(digital, "7 days"));
        getPackShownAs(store, digital, "com.veldaro.pastelkeyboard.inapp5", "Free", "Soap", "Foam");
        // Once the pack is got, the user profile lists it as a limited-time pack under its inapp
        // id.
        assertNotNull(Setting.getUserProfile().getLimitedTimePack("com.veldaro.pastelkeyboard.inapp5"));
    }

    /** A pack's wish button adds it to the Wishlist tab and removes it again. */
    @Test
    public void wishListToggles() throws Exception {
        signIn("nok@example.com", "candy456");
        StoreActivity store = openStore(null);
        selectTab(store, 1);
        View digital = store.findViewById(R.id.layout_root_store_digital);
        tapRow(waitText(digital, "Sakura"));
        // The wish button is found once and tapped again after the tab changes, so it must still
        // be the Digital tab's detail view.
        View wish = digital.findViewById(R.id.image_button_wish_list);

        click(wish);
        selectTab(store, 2);
        View wishList = store.findViewById(R.id.layout_root_store_wish_list);
        assertNotNull(waitText(wishList, "Sakura"));
        // The title counts the wish list, one pack here.
        assertEquals("Wish List (1)", store.getSupportActionBar().getTitle());

        selectTab(store, 1);
        click(wish);
        selectTab(store, 2);
        // After the second tap the list shows its empty message and Sakura is gone.
        assertNotNull(waitText(wishList, "Your wish list is empty"));
        assertNull(shownText(wishList, "Sakura"));
    }

    /** The Search tab matches names, keywords and designers as typed; a submitted term is ranked on the server. */
    @Test
    public void searchPacksAndRankTerm() throws Exception {
        StoreActivity store = openStore(null);
        selectTab(store, 3);
        View search = store.findViewById(R.id.layout_root_universal_search);
        SearchView field = search.findViewById(R.id.search_view);

        // Submitting "pink" (second argument true) lists Pastel Basic and Sakura but not Candy
        // Pop.
        field.setQuery("pink", true);
        assertNotNull(waitText(search, "Pastel Basic"));
        assertNotNull(shownText(search, "Sakura"));
        assertNull(shownText(search, "Candy Pop"));

        // "hana" is only typed, not submitted, yet the results still change to Galaxy and drop
        // Pastel Basic, so matching runs on each change of the text.
        field.setQuery("hana", false);
        assertNotNull(waitText(search, "Galaxy"));
        assertNull(shownText(search, "Pastel Basic"));

        // The store counted "pink" once; this request counts it again.
        JSONObject rank = new JSONObject(post(Setting.getStoreAPIURL() + "searchRank", "term=pink"));
        assertEquals(2, rank.getJSONObject("result").getInt("count"));
    }

    /** A designer's packs, opened from the designer's link (MyThemes) with the store's designer extras. */
    @Test
    public void designerPacks() throws Exception {
        // Designer extras: Storeindex as the string "1", the all-packs flag, creator id 1002, and
        // the name that becomes the action bar title.
        Bundle designer = new Bundle();
        designer.putString("Storeindex", "1");
        designer.putBoolean("allPackCreator", true);
        designer.putInt("creatorId", 1002);
        designer.putString("designerName", "Hana Lab");
        StoreActivity store = openStore(designer);

        // Only that designer's packs are listed: Sakura, Galaxy and Cookie are there and Candy Pop
        // is not.
        View list = store.findViewById(R.id.list_pack_creator);
        for (String pack : new String[]{"Sakura", "Galaxy", "Cookie"}) {
            assertNotNull(pack, waitText(list, pack));
        }
        assertNull(shownText(list, "Candy Pop"));
        assertEquals("Hana Lab", store.getSupportActionBar().getTitle());

        // The footer of a pack (the starter pack, kept for good) that holds the designer's link shows no end.
        ThemePackActivity pack = Robolectric.buildActivity(ThemePackActivity.class, new Intent().putExtra("selectedPackId", 1)).setup().get();
        until(() -> pack.findViewById(R.id.text_info_expire_date) != null
                && "-".equals(((TextView) pack.findViewById(R.id.text_info_expire_date)).getText().toString()));
    }

    /** Taps the detail page's button, closes the subscription offer and waits until the pack is on the device. */
    private static void getPackShownAs(StoreActivity store, View detail, String inappId, String label, String... themes) throws Exception {
        // Waits for the expected label, taps the button, dismisses the InappPreview dialog, then
        // waits for "Browse", which is when the pack is on the device.
        TextView button = detail.findViewById(R.id.button_purchase);
        until(() -> label.equals(button.getText().toString()));
        click(button);
        closeSubscriptionOffer(store);
        until(() -> "Browse".equals(button.getText().toString()));

        // The pack's inapp id must be among the downloaded ones, and every named theme must be in
        // the saved favourites.
        assertTrue(Helper.getDownloadedPackInappId(app()).contains(inappId));
        KeyboardThemes favourites = AppPreferences.defaultPreferences(app())
                .getObject("data_Keyboard_Favorites", new TypeToken<KeyboardThemes>() {}.getType());
        List<String> names = new ArrayList<>();
        for (KeyboardTheme theme : favourites.items) {
            names.add(theme.getThemeName());
        }
        // The full list of saved theme names is the assertion message, so a failure shows what was
        // actually saved.
        assertTrue(names.toString(), names.containsAll(Arrays.asList(themes)));
    }
}
