package com.veldaro.manager;

import static com.veldaro.manager.PurchaseTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingTestStore;
import com.veldaro.helper.Helper;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class BillingManagerTest {

    private static final String SAKURA = "com.veldaro.pastelkeyboard.inapp3";
    private static final String SAKURA_ON_PLAY = "com.veldaro.pastelkeyboardfree.inapp3";
    private static final String COOKIE = "com.veldaro.pastelkeyboard.inapp6";
    private static final String COOKIE_CONSUMABLE = "com.veldaro.pastelkeyboard.inapp6.pack";
    private static final String COOKIE_ON_PLAY = "com.veldaro.pastelkeyboardfree.inapp6.pack";

    /** A paid pack stays locked while unpaid; once Play reports the payment it is validated, acknowledged and downloaded. */
    @Test
    public void paidPackIsValidatedAcknowledgedAndDownloadedOnlyOncePaid() throws Exception {
        launch(inAppProduct(SAKURA_ON_PLAY, "$0.99", 990000));
        signIn("mika@example.com", "pastel123");
        Fragment detail = openPackDetail(3);
        StoreActivity store = (StoreActivity) detail.getActivity();
        TextView buy = detail.getView().findViewById(R.id.button_purchase);
        assertEquals("$0.99", buy.getText().toString());

        // Unpaid: the first purchase shows the subscription offer; closing it opens Play, which ends unpaid.
        click(buy);
        closeOffer(store);
        assertFalse(BillingManager.getInstance().isPackPurchased(SAKURA));
        assertEquals("$0.99", buy.getText().toString());

        BillingTestStore.payNextBillingFlow("inapp", BillingTestStore.newPurchase(SAKURA_ON_PLAY, false));
        click(buy);
        AppTestRunner.waitFor(() -> Helper.getDownloadedThemePack(app(), SAKURA) != null);
        assertTrue(BillingManager.getInstance().isPackPurchased(SAKURA));
        assertTrue(owned("inapp").get(0).isAcknowledged());
    }

    /**
     * A consumable pack: an unpaid Play flow leaves it locked with no payment pending; a paid one is validated with its
     * server payment reference, consumed (so it can be bought again) and downloaded. A subscription-only pack offers
     * the subscription instead of a price.
     */
    @Test
    public void consumablePackIsConsumedAndSubscriptionOnlyPackOffersVip() throws Exception {
        launch(inAppProduct(COOKIE_ON_PLAY, "$0.49", 490000));
        signIn("mika@example.com", "pastel123");
        Fragment detail = openPackDetail(6);
        TextView buy = detail.getView().findViewById(R.id.button_purchase);
        assertEquals("$0.49", buy.getText().toString());

        click(buy);
        closeOffer(detail.getActivity());
        assertNull(BillingManager.getPendingConsumableTransaction(app(), COOKIE_CONSUMABLE));
        assertFalse(BillingManager.getInstance().isPackPurchased(COOKIE));

        BillingTestStore.payNextBillingFlow("inapp", BillingTestStore.newPurchase(COOKIE_ON_PLAY, false));
        click(buy);
        AppTestRunner.waitFor(() -> Helper.getDownloadedThemePack(app(), COOKIE) != null);
        assertTrue(BillingManager.getInstance().isPackPurchased(COOKIE));
        assertTrue(owned("inapp").isEmpty());
        assertNull(BillingManager.getPendingConsumableTransaction(app(), COOKIE_CONSUMABLE));

        Fragment galaxy = openPackDetail(4);
        StoreActivity store = (StoreActivity) galaxy.getActivity();
        TextView vipOnly = galaxy.getView().findViewById(R.id.button_purchase);
        click(vipOnly);
        AppTestRunner.waitFor(() -> fragment(store, "InappPreview") != null);
        assertFalse(BillingManager.getInstance().isPackPurchased("com.veldaro.pastelkeyboard.inapp4"));
    }
}
