package com.veldaro.fragment;

import static com.veldaro.fragment.ShopSteps.openCart;
import static com.veldaro.fragment.ShopSteps.shown;
import static com.veldaro.fragment.ShopSteps.step;
import static com.veldaro.fragment.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelapp.WebVewCartActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The merchandise shop, the store's Shop tab, against the stand-in shop API.
 */
@RunWith(AppTestRunner.class)
public class StorePhysicalFragmentTest {

    @Test
    public void browseBuyChangeQuantityCheckOutAndRemove() throws Exception {
        StoreActivity store = ShopSteps.openShop(true);

        // The shelf shows the first products of the shop's section; "Other" holds "My orders" (the shop's web
        // page, signed in with a one-time token).
        assertNotNull(text(store, "Bunny Plush"));
        assertNotNull(text(store, "Pastel Mug"));
        TabLayout tabs = store.findViewById(R.id.layout_tab_physical);
        tabs.getTabAt(1).select();
        AppTestRunner.waitFor(() -> text(store, "My Orders") != null);
        ShopSteps.clearStartedActivities(store);
        ((View) text(store, "My Orders").getParent()).performClick();
        AppTestRunner.waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent orders = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, orders.getAction());
        assertTrue(orders.getDataString(), orders.getDataString().matches(".*/application-signin/\\?token=[^&]+&expire=\\d+&request_url=/my-account/orders/"));
        tabs.getTabAt(0).select();

        // "More" lists the whole section; back returns to the shelf.
        text(store, "More").performClick();
        AppTestRunner.waitFor(() -> text(store, "Sticker Sheet") != null);
        store.onBackPressed();
        AppTestRunner.waitFor(() -> text(store, "Sticker Sheet") == null);

        // The product page: its price range, then the pink variation with its own price and stock.
        ShopSteps.openProduct(store, "Bunny Plush");
        assertEquals("฿390 - ฿420", text(store, R.id.priceBetween));
        ShopSteps.pickColour(store, "pink");
        assertEquals("ราคา ฿390", text(store, R.id.total_price));
        assertEquals("20 in stock", text(store, R.id.stock));

        // Two of them into the cart.
        step(store.findViewById(R.id.number_picker), true);
        ShopSteps.addToCart(store);

        // The cart, with the totals the shop computed.
        View cart = openCart(store);
        AppTestRunner.waitFor(() -> "฿780".equals(text(store, R.id.sumPrice)));
        assertEquals("Bunny Plush", text(store, R.id.productName));
        assertEquals("pink", text(store, R.id.txtVariation));
        View quantity = ((RecyclerView) cart.findViewById(R.id.recyclerViewCart)).getChildAt(0).findViewById(R.id.number_picker);
        assertEquals("2", shown(quantity));
        step(quantity, true);
        AppTestRunner.waitFor(() -> "฿1170".equals(text(store, R.id.sumPrice)));

        // Checkout: the web cart signs in on the shop's page with a fresh token and goes on to /checkout/.
        store.findViewById(R.id.button_pay).performClick();
        Intent checkout = shadowOf(store).getNextStartedActivity();
        assertEquals(WebVewCartActivity.class.getName(), checkout.getComponent().getClassName());
        WebVewCartActivity web = Robolectric.buildActivity(WebVewCartActivity.class, checkout).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        AppTestRunner.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.matches(".*/application-signin/\\?token=[^&]+&expire=\\d+&request_url=/checkout/"));
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("Signed in as mika@example.com"));
        }
        web.finish();

        // Down to 0 asks to remove the line; yes removes it on the shop.
        step(quantity, false);
        step(quantity, false);
        AppTestRunner.waitFor(() -> "฿390".equals(text(store, R.id.sumPrice)));
        step(quantity, false);
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove this product?", shadowOf(remove).getMessage().toString());
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestRunner.waitFor(() -> ((RecyclerView) cart.findViewById(R.id.recyclerViewCart)).getAdapter().getItemCount() == 0);
        assertEquals("0", text(store, R.id.sumPrice));

        // Back leads through the product page to the shelf.
        store.onBackPressed();
        AppTestRunner.waitFor(() -> text(store, "Bunny Plush") != null && store.findViewById(R.id.layout_cart) == null);
        store.onBackPressed();
        AppTestRunner.waitFor(() -> store.findViewById(R.id.textview_pack_name) == null);
        assertNotNull(text(store, "New in the shop"));
    }

    /** A paid checkout closes the cart on the product page; back from there leads to the shelf. */
    @Test
    public void paidCheckoutThenBackToTheShelf() throws Exception {
        StoreActivity store = ShopSteps.openShop(true);
        ShopSteps.openProduct(store, "Bunny Plush");
        ShopSteps.pickColour(store, "pink");
        ShopSteps.addToCart(store);
        openCart(store);
        AppTestRunner.waitFor(() -> "฿390".equals(text(store, R.id.sumPrice)));
        ShopSteps.clearStartedActivities(store);
        store.findViewById(R.id.button_pay).performClick();
        shadowOf(store).receiveResult(shadowOf(store).getNextStartedActivity(), Activity.RESULT_OK, null);
        AppTestRunner.waitFor(() -> store.findViewById(R.id.layout_cart) == null && text(store, "Bunny Plush") != null);

        store.onBackPressed();
        AppTestRunner.waitFor(() -> store.findViewById(R.id.textview_pack_name) == null);
        assertNotNull(text(store, "New in the shop"));
    }
}
