/*
 * Exercises StoreManager's subscription gates through the signed-in profile. plan() parses a
 * server-shaped answer into a SubscriptionDetail and writes it into the profile kept by Setting,
 * and the static StoreManager checks then read it back from there. The first test signs in and
 * loads the profile before setting any plan, so every later check works on that user. The second
 * test steers the promo gates only through the last-subscription-active date and the bubble state
 * that StoreManager keeps between calls. Its steps therefore depend on the order in which they
 * run.
 */
package com.veldaro.manager;

import static com.veldaro.manager.PurchaseTestSupport.app;
import static com.veldaro.manager.PurchaseTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldaro.object.OfferItemDetail;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.UserProfile;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The subscription gates: which plan is active, which unlocks crafter packs, when a lapsed subscriber gets a promo price. */
@RunWith(AppTestRunner.class)
public class SubscriptionGateTest {

    /**
     * Milliseconds in one day, 86,400,000, used to date each lapse back from the current clock.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The signed-in profile as the server's answer for this plan leaves it. */
    private static void plan(String productId, long expiresInSeconds) throws Exception {
        // The only fields set are subscription_active, product_id and expire_date, so the gates
        // below can differ only by the product suffix and the expiry.
        SubscriptionDetail detail = new SubscriptionDetail();
        // expire_date is in seconds, so the clock is divided by 1000 before the offset is added.
        // An offset of -3600 gives a plan that ended an hour ago.
        detail.getDetail(new JSONObject("{subscription_active:true, product_id:'com.veldaro.pastelkeyboardfree" + productId
                + "', expire_date:" + (System.currentTimeMillis() / 1000 + expiresInSeconds) + "}"));
        // The profile is read, changed and written back, so the stored profile carries the new
        // detail for the static checks.
        UserProfile profile = Setting.getUserProfile();
        profile.setSubscriptionDetail(detail);
        Setting.setUserProfile(profile);
    }

    @Test
    public void crafterPlansAreTheirOwnAndEveryPlanEndsAtItsExpiry() throws Exception {
        // call() runs the asynchronous StoreManager request with a listener and returns once it
        // answers, so the profile exists before plan() changes it.
        call(l -> StoreManager.getInstance(app()).loginWithEmail(false, "mika@example.com", "pastel123", l));
        call(l -> StoreManager.getInstance(app()).callGetProfileData(app(), "[]", l));
        // Right after sign-in and the profile load, this account has no active plan and no detail
        // at all.
        assertFalse(StoreManager.isUserSubscriptionActive());
        assertNull(StoreManager.getUserSubscriptionDetail());

        plan(".subscription1", 3600);
        assertTrue(StoreManager.isUserSubscriptionActive());
        // An active subscription1 plan passes the general gate but not the crafter gate.
        assertFalse(StoreManager.isUserSubscriptionCrafterUnlimitedActive());
        plan(".subscription9", 3600);
        // The subscription9 and subscription10 products both open the crafter gate.
        assertTrue(StoreManager.isUserSubscriptionCrafterUnlimitedActive());
        plan(".subscription10", 3600);
        assertTrue(StoreManager.isUserSubscriptionCrafterUnlimitedActive());
        // The same product with an expiry in the past closes both gates, and the detail reads back
        // as null.
        plan(".subscription10", -3600);
        assertFalse(StoreManager.isUserSubscriptionActive());
        assertFalse(StoreManager.isUserSubscriptionCrafterUnlimitedActive());
        assertNull(StoreManager.getUserSubscriptionDetail());
    }

    @Test
    public void promoPriceOnlyForALapsedSubscriberInsideItsWindows() throws Exception {
        StoreManager store = StoreManager.getInstance(app());
        // This is the smallest structure getActivePromoOffer is given here: price_details holds a
        // promo1 entry with an offer_token, and the offer list names promo1.
        HashMap<String, Object> promo1 = new HashMap<>();
        promo1.put("offer_token", "promo-token");
        HashMap<String, Object> priceDetails = new HashMap<>();
        priceDetails.put("promo1", promo1);
        HashMap<String, Object> monthly = new HashMap<>();
        monthly.put("price_details", priceDetails);
        ArrayList<OfferItemDetail> offers = new ArrayList<>(Collections.singletonList(new OfferItemDetail("promo1")));

        // Never subscribed: no promo.
        assertFalse(store.canOfferPromoOffer());
        // With no lapse date stored, no promo is returned even when one is offered.
        assertNull(store.getActivePromoOffer(offers, monthly));

        // Lapsed 10 days ago: the main offer opens only 30 days after; the one-day bubble offer opens now, once.
        store.updateLastSubscriptionActiveDate(System.currentTimeMillis() - 10 * DAY);
        // Ten days after the lapse, the main offer still returns null.
        assertNull(store.getActivePromoOffer(offers, monthly));
        assertTrue(store.shouldActivateBubblePromoOffer());
        // A second call for the same lapse answers false, so the bubble opens only once.
        assertFalse(store.shouldActivateBubblePromoOffer());
        // Once the bubble has been taken, the same lookup that gave null above now returns the
        // promo token.
        assertEquals("promo-token", store.getActivePromoOffer(offers, monthly).getOfferToken());

        // A later lapse starts over: the bubble can open again.
        store.updateLastSubscriptionActiveDate(System.currentTimeMillis() - 5 * DAY);
        // Storing a newer lapse date makes the bubble answer true again.
        assertTrue(store.shouldActivateBubblePromoOffer());

        // Lapsed 40 days ago: inside the 90-day main window. Lapsed 200 days ago: the window has closed.
        store.removeLastSubscriptionActiveDate();
        // The stored date is removed before each window case sets its own, so each lookup runs
        // against that one lapse date.
        store.updateLastSubscriptionActiveDate(System.currentTimeMillis() - 40 * DAY);
        assertEquals("promo-token", store.getActivePromoOffer(offers, monthly).getOfferToken());
        store.removeLastSubscriptionActiveDate();
        store.updateLastSubscriptionActiveDate(System.currentTimeMillis() - 200 * DAY);
        // At 200 days the lookup gives null again, although the offer and prices are unchanged.
        assertNull(store.getActivePromoOffer(offers, monthly));
    }
}
