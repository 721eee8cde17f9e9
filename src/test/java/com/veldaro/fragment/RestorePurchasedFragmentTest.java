/*
 * Checks that a pack owned on the Play side, but not yet recorded for the signed-in account, is
 * recovered by opening the store's Purchased page. The owned purchase is seeded under its Play
 * product id, and BillingManager is shown not to count the pack until the page has loaded. The
 * test then opens the pack's detail from that page and expects a download button in place of a
 * price.
 */
package com.veldaro.fragment;

import static com.veldaro.manager.PurchaseTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestStore;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.tabs.TabLayout;
import com.veldaro.manager.BillingManager;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class RestorePurchasedFragmentTest {

    /**
     * This is the app-side id that BillingManager is checked with. The seeded purchase uses a
     * different product id for the same pack.
     */
    private static final String SAKURA = "com.veldaro.pastelkeyboard.inapp3";

    /** A pack bought on Play (but never validated with this account) reappears on the Purchased page. */
    @Test
    public void purchaseOnPlayReappearsOnThePurchasedPage() throws Exception {
        launch();
        BillingTestStore.addOwnedPurchase("inapp", BillingTestStore.newPurchase("com.veldaro.pastelkeyboardfree.inapp3", false));
        signIn("mika@example.com", "pastel123");
        // Before the Purchased page is visited, the pack does not count as purchased.
        assertFalse(BillingManager.getInstance().isPackPurchased(SAKURA));

        StoreActivity store = openStore(null);
        ((AHBottomNavigation) store.findViewById(R.id.navigation)).setCurrentItem(1);
        ((TabLayout) store.findViewById(R.id.layout_tab_digital)).getTabAt(2).select();
        settle();
        tapRow(waitText(store.findViewById(R.id.layout_root_store_digital), store.getString(R.string.digital_other_purchased)));
        AppTestRunner.waitFor(() -> fragment(store, RestorePurchasedFragment.TAG_FRAGMENT_RESTORE_PURCHASE) != null);
        View page = fragment(store, RestorePurchasedFragment.TAG_FRAGMENT_RESTORE_PURCHASE).getView();
        waitText(page, "Sakura");
        // Only the pack that was seeded is listed, so another pack's name must not be shown.
        assertNull(shownText(page, "Cookie"));
        // Loading the page is what makes BillingManager count the pack as purchased.
        assertTrue(BillingManager.getInstance().isPackPurchased(SAKURA));

        // Its detail (opened in the theme tab's container) offers a download instead of a price.
        View row = shownText(page, "Sakura");
        // The matched view is the text itself, so the loop climbs its parents until it reaches the
        // view that holds the click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        click(row);
        // Both the fragment and its view must exist before the button is looked up.
        AppTestRunner.waitFor(() -> fragment(store, "tag_pack_detail_features") != null
                && fragment(store, "tag_pack_detail_features").getView() != null);
        settle();
        TextView button = fragment(store, "tag_pack_detail_features").getView().findViewById(R.id.button_purchase);
        assertEquals(store.getString(R.string.button_download_title), button.getText().toString());
    }
}
