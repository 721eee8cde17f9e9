/*
 * Drives PurchaseButton.updatePurchaseButton through each kind of pack and user, and checks both
 * the state constant and the label shown on the wrapped CircularProgressButton. The first test
 * runs as a guest and changes only the inputs that the button reads: pack flags, the StoreManager
 * price map and needs-update list, and a pack folder on the device. The second test signs in,
 * claims and redeems through StoreManager, and replaces the stored profile. It waits on each
 * request through the call helper, so every step finishes before the next state is asserted.
 * StoreManager is used through getInstance, so a price or update list set earlier in a test is
 * still in place for its later assertions.
 */
package com.veldaro.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.veldaro.manager.BillingManager;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.UserProfile;
import com.veldaro.testing.AppTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The store button's state (and so its label and what a tap does) for each kind of pack and user. */
@RunWith(AppTestRunner.class)
public class PurchaseButtonTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final CircularProgressButton view = new CircularProgressButton(context);
    private final PurchaseButton button = new PurchaseButton(context, view);

    /**
     * Each test instance attaches the view to a new ConstraintLayout with fixed 100 by 40 layout
     * params, so the button has a parent and layout params before any update.
     */
    public PurchaseButtonTest() {
        new ConstraintLayout(context).addView(view, new ConstraintLayout.LayoutParams(100, 40));
    }

    /**
     * The in-app id ends in the folder name. The starter-pack check depends on this, because the
     * folder it creates under downloaded_themepacks uses that same suffix.
     */
    private static KeyboardPack pack(String folder) {
        KeyboardPack pack = new KeyboardPack();
        pack.setPackInappId("com.veldaro.pastelkeyboard." + folder);
        return pack;
    }

    /**
     * The last three arguments are the same for every case. The expected label doubles as the
     * failure message of the state check, so a wrong state reports which label was expected.
     */
    private void assertState(int state, String label, KeyboardPack pack, boolean purchased, boolean downloaded) {
        button.updatePurchaseButton(purchased, downloaded, pack, 0, 14, false);
        assertEquals(label, state, button.getButtonPurchaseState());
        assertEquals(label, view.getText().toString());
    }

    @Test
    public void guestSeesFreeSubscriptionPriceOrOwnState() {
        KeyboardPack free = pack("inapp2");
        free.setFreePack(true);
        assertState(PurchaseButton.STATE_FREE, "Free", free, false, false);
        KeyboardPack limitedTime = pack("inapp5");
        limitedTime.setLimitTimePack(true);
        assertState(PurchaseButton.STATE_FREE, "Free", limitedTime, false, false);
        KeyboardPack limitedDate = pack("inapp8");
        limitedDate.setLimitDatePack(true);
        assertState(PurchaseButton.STATE_FREE, "Free", limitedDate, false, false);
        KeyboardPack membersOnly = pack("inapp4");
        membersOnly.setForSubScriptionOnly(true);
        assertState(PurchaseButton.STATE_SUBSCRIPTION_ONLY, "Try VIP Free", membersOnly, false, false);

        KeyboardPack paid = pack("inapp3");
        // No price is registered yet under this pack's id, so a paid pack shows the blank state
        // with an empty label.
        assertState(PurchaseButton.STATE_BLANK, "", paid, false, false);
        Map<String, Object> price = new HashMap<>();
        price.put("display_price", "$2.00");
        // The price goes into the map under the pack's full in-app id. The display price "$2.00"
        // comes back as the label "$2".
        StoreManager.getInstance(context).getAllItemPrice().put("com.veldaro.pastelkeyboard.inapp3", price);
        assertState(PurchaseButton.STATE_PURCHASE, "$2", paid, false, false);
        KeyboardPack consumable = pack("inapp6");
        consumable.setPackInAppIdConsumable("com.veldaro.pastelkeyboardfree.inapp6.pack");
        // No price is registered under either of this pack's ids, so it stays blank even though a
        // price for another pack now exists.
        assertState(PurchaseButton.STATE_BLANK, "", consumable, false, false);

        // Purchased but not downloaded gives Download. Downloaded as well gives Browse. Being
        // listed in the needs-update list then gives Update, even though both flags are unchanged.
        assertState(PurchaseButton.STATE_DOWNLOAD, "Download", paid, true, false);
        assertState(PurchaseButton.STATE_BROWSE, "Browse", paid, true, true);
        StoreManager.getInstance(context).setNeedUpdatePackList(Collections.singletonList("com.veldaro.pastelkeyboard.inapp3"));
        assertState(PurchaseButton.STATE_UPDATE, "Update", paid, true, true);

        // The starter pack is the bundled one: Download until its folder is on the device, whatever is owned.
        KeyboardPack starter = pack("inapp1");
        starter.setFreePack(true);
        assertState(PurchaseButton.STATE_DOWNLOAD, "Download", starter, false, false);
        // Only the folder on the device changes here, and both flags stay false. This shows that
        // for the starter pack the button reads the folder itself.
        new File(context.getFilesDir(), "downloaded_themepacks/inapp1").mkdirs();
        assertState(PurchaseButton.STATE_BROWSE, "Browse", starter, false, false);
    }

    @Test
    public void signedInOwnerExpiryAndSubscriptions() throws Exception {
        // The billing client is created first, before any of the StoreManager requests that
        // follow.
        BillingManager.getInstance().createBillingClient(context, "billingClientMain");
        // Signs in, claims the free pack and refreshes the profile. Each call blocks until its
        // listener answers.
        call(l -> StoreManager.getInstance(context).loginWithEmail(false, "mika@example.com", "pastel123", l));
        call(l -> StoreManager.getInstance(context).downloadPack("com.veldaro.pastelkeyboard.inapp2", "free", l));
        call(l -> StoreManager.getInstance(context).getProfileData(context, l));
        KeyboardPack gotFree = pack("inapp2");
        gotFree.setFreePack(true);
        // The pack is free and the user has claimed it, but with the downloaded flag false the
        // button offers Download.
        assertState(PurchaseButton.STATE_DOWNLOAD, "Download", gotFree, false, false);

        UserProfile profile = Setting.getUserProfile();
        FreeDownloadItem ended = new FreeDownloadItem();
        ended.setPackInAppId("com.veldaro.pastelkeyboard.inapp7");
        // The record was downloaded 8 days back (8 × 86,400,000 ms) and expired a day ago. The
        // singleton list replaces the whole free-download list, so it is the only record left.
        ended.setDownloadedDate(new Date(System.currentTimeMillis() - 8 * 86400000L));
        ended.setExpireDate(new Date(System.currentTimeMillis() - 86400000L));
        profile.setFreePackDownloadList(Collections.singletonList(ended));
        Setting.setUserProfile(profile);
        KeyboardPack limitedTime = pack("inapp7");
        limitedTime.setLimitTimePack(true);
        // A limited-time pack whose record has expired shows Expired, even with the downloaded
        // flag set.
        assertState(PurchaseButton.STATE_EXPIRED, "Expired", limitedTime, false, true);

        KeyboardPack paid = pack("inapp9");
        KeyboardPack membersOnly = pack("inapp4");
        membersOnly.setForSubScriptionOnly(true);
        KeyboardPack crafter = pack("inapp10");
        crafter.setCrafterPack(true);
        redeem("VIPM-ONTH-2024-0003");
        // After the first plan code, both a priced pack and a subscription-only pack offer
        // Download without being purchased.
        assertState(PurchaseButton.STATE_DOWNLOAD, "Download", paid, false, false);
        assertState(PurchaseButton.STATE_DOWNLOAD, "Download", membersOnly, false, false);
        // A crafter subscription unlocks crafter packs only; other packs keep their price.
        redeem("CRAF-TERM-2024-0004");
        assertState(PurchaseButton.STATE_DOWNLOAD, "Download", crafter, false, false);
        // No price is registered for this pack, so once it is no longer unlocked it falls back to
        // the blank state.
        assertState(PurchaseButton.STATE_BLANK, "", paid, false, false);
    }

    /**
     * The profile is refreshed after redeeming, so the stored profile carries the new plan before
     * the button is updated.
     */
    private void redeem(String code) throws Exception {
        call(l -> StoreManager.getInstance(context).redeemCode(code, "android", context, l));
        call(l -> StoreManager.getInstance(context).getProfileData(context, l));
    }

    private interface Call {
        void run(StoreManager.APIManagerListener listener);
    }

    /**
     * The listener writes "done" or the APIError into a one-element array, because the anonymous
     * class cannot assign a local variable. The helper waits until the slot is filled, then turns
     * an error into a failed assertion that carries its description.
     */
    private static void call(Call call) throws Exception {
        final Object[] result = {null};
        call.run(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                result[0] = "done";
            }

            @Override
            public void onError(APIError error) {
                result[0] = error;
            }
        });
        AppTestRunner.waitFor(() -> result[0] != null);
        if (result[0] instanceof APIError) {
            throw new AssertionError(((APIError) result[0]).getErrorDescription());
        }
    }
}
