/*
 * Tests how MainActivity routes the links and push taps it is started with. Most tests build an
 * ACTION_VIEW intent on the iappkeyboardpastelfree scheme. They start the app with it through
 * Launch, then check the extras of the intent it started for the screen they expect. The
 * subscription test instead looks for the "InappPreview" fragment, and its result depends on
 * KeyStatusOpenStore in the shared default preferences.
 */
package com.veldaro.pastelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.veldaro.manager.AppPreferences;
import com.veldaro.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules of MainActivity's links and push taps: which query parameter wins and what each one opens. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {

    @Before
    public void device() {
        // Runs before every test, so each one starts from the same keyboard setup.
        Launch.stockKeyboard();
    }

    @Test
    public void storeLinksCarryTheirPage() throws Exception {
        // A bare "store" parameter opens the store without the fromDeepLink extra, which only the
        // "page:" form sets below.
        Intent store = open("iappkeyboardpastelfree://?store", StoreActivity.class);
        assertFalse(store.hasExtra("fromDeepLink"));
        // The first parameter in the fixed order wins: store comes before pack.
        assertFalse(open("iappkeyboardpastelfree://?pack=12&store", StoreActivity.class).hasExtra("packId"));

        // "store_theme" opens the pack list: its packPage extra holds the string "packPage" and
        // names no pack.
        Intent themes = open("iappkeyboardpastelfree://?store_theme", StoreActivity.class);
        assertEquals("packPage", themes.getStringExtra("packPage"));
        assertFalse(themes.hasExtra("packId"));

        // physical=7 turns its value into the int extra productId 7, alongside the productPage
        // marker.
        Intent product = open("iappkeyboardpastelfree://?physical=7", StoreActivity.class);
        assertEquals(7, product.getIntExtra("productId", 0));
        assertEquals("productPage", product.getStringExtra("productPage"));
        assertEquals("productPage", open("iappkeyboardpastelfree://?store_physical", StoreActivity.class).getStringExtra("productPage"));

        // "page:<id>,<ref>" as the parameter's name: the ad-loop form.
        Intent pack = open("iappkeyboardpastelfree://?page:5,33", StoreActivity.class);
        // In "page:5,33" the number after the comma becomes packId, so this opens pack 33.
        assertEquals(33, pack.getIntExtra("packId", 0));
        assertTrue(pack.getBooleanExtra("fromDeepLink", false));
        // An unknown parameter starts no store, so the helper finds nothing and returns null.
        assertNull(open("iappkeyboardpastelfree://?foo=1", StoreActivity.class));
    }

    @Test
    public void pushTapOpensPackWithoutPackPage() throws Exception {
        // The push form carries the same "page:<id>,<ref>" value in a "goto" extra. It opens pack
        // 41 without the packPage marker that a link sets.
        Intent push = Launch.launcher().putExtra("goto", "page:9,41").putExtra("google.message_id", "0:1");
        Activity main = Launch.start(push);
        Intent store = Launch.startedOf(main, StoreActivity.class);
        assertEquals(41, store.getIntExtra("packId", 0));
        assertFalse(store.hasExtra("packPage"));
    }

    @Test
    public void redeemLinksOpenRedeemOrSignIn() throws Exception {
        // The redeem value is passed on unchanged as extraRedeemCode.
        assertEquals("ABC123", open("iappkeyboardpastelfree://?redeem=ABC123", RedeemCodeActivity.class).getStringExtra("extraRedeemCode"));
        // A web-store reference needs a signed-in user: signed out, sign-in comes first and carries it.
        assertEquals("R-77", open("iappkeyboardpastelfree://?referenceNumber=R-77", MainLoginActivity.class).getStringExtra("referenceNumber"));
    }

    @Test
    public void subscriptionLinkOpensUpsellOnlyAfterStoreWasShown() throws Exception {
        // While KeyStatusOpenStore is unset, the subscription link shows no InappPreview offer.
        FragmentActivity first = (FragmentActivity) Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iappkeyboardpastelfree://?subscription")));
        assertNull(first.getSupportFragmentManager().findFragmentByTag("InappPreview"));

        // Once the store counts as shown, the same link must bring the InappPreview offer up.
        AppPreferences.defaultPreferences(RuntimeEnvironment.getApplication()).setBoolean("KeyStatusOpenStore", true);
        FragmentActivity again = (FragmentActivity) Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iappkeyboardpastelfree://?subscription")));
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("InappPreview"));
    }

    /**
     * Starts the app with the link and returns the intent it started for the given screen.
     */
    private static Intent open(String link, Class<?> screen) throws Exception {
        return Launch.startedOf(Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))), screen);
    }
}
