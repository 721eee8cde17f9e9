/*
 * Drives the VIP subscription page (the "InappPreview" dialog) through real taps and checks what
 * each purchase path leaves behind. The checks cover the subscription state in StoreManager, the
 * acknowledgement of the owned purchase and the congratulation dialog. Each test starts the app
 * with the subscription products the billing store should list, then reaches the page from the
 * store's crown or the settings row. Payment is armed with BillingTestStore.payNextBillingFlow
 * before the button is tapped. The congratulation dialog is a child of the VIP dialog, so it is
 * looked up in the VIP dialog's child fragment manager.
 */
package com.veldaro.pastelapp;

import static com.veldaro.manager.PurchaseTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingTestStore;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class InAppPreviewDialogTest {

    private static final String MONTHLY = "com.veldaro.pastelkeyboardfree.subscription1";
    private static final String YEARLY = "com.veldaro.pastelkeyboardfree.subscription2";

    /**
     * The VIP page from the store's crown; a plan Play does not list, or unpaid, nothing changes; paid the server
     * validates it and congratulates.
     */
    @Test
    public void subscribeFromVipPageIsValidatedAndCongratulated() throws Exception {
        // Only the monthly plan is listed. The number beside "$2.99" is the same price in
        // millionths: 2.99 × 1,000,000 = 2990000.
        launch(subscriptionProduct(MONTHLY, "$2.99", 2990000));
        signIn("mika@example.com", "pastel123");
        // A null intent opens the store with no extras, so the crown is the only way in.
        StoreActivity store = openStore(null);
        click(store.findViewById(R.id.image_button_logo_vip));
        AppTestRunner.waitFor(() -> fragment(store, "InappPreview") != null);
        DialogFragment vip = (DialogFragment) fragment(store, "InappPreview");
        // Waiting for the formatted price means the product details have come back from billing
        // and been bound to the buttons.
        waitText(vip.getView(), "Monthly $2.99");
        // The top button is kept because the same view is tapped again after payment is armed.
        View button = vip.getView().findViewById(R.id.button_top);

        // The bottom button's plan is not among the launched products, and the top button is
        // tapped with no payment armed, so neither tap may activate a subscription.
        click(vip.getView().findViewById(R.id.button_bottom));
        click(button);
        assertFalse(StoreManager.isUserSubscriptionActive());

        // Only the next billing flow for "subs" pays, so the purchase lands on the following tap.
        BillingTestStore.payNextBillingFlow("subs", BillingTestStore.newPurchase(MONTHLY, true));
        click(button);
        // The congratulation dialog is shown only once validation has finished, so it is the
        // signal to check the result.
        AppTestRunner.waitFor(() -> vip.getChildFragmentManager().findFragmentByTag(InAppCongratDialog.TAG) != null);
        assertTrue(StoreManager.isUserSubscriptionActive());
        // The purchase must be acknowledged after validation.
        assertTrue(owned("subs").get(0).isAcknowledged());
        // The monthly button now shows the plan the user is on.
        waitText(vip.getView(), store.getString(R.string.subscription_text_month));
        DialogFragment congrat = (DialogFragment) vip.getChildFragmentManager().findFragmentByTag(InAppCongratDialog.TAG);
        click(congrat.getView().findViewById(R.id.button_ok));
        // Pressing OK on the congratulation dialog closes the VIP page as well, not just the
        // congratulation.
        assertFalse(vip.isAdded());
    }

    /** A guest's subscription (from the settings' Subscription row) is checked by the server without an account and kept on the device. */
    @Test
    public void guestSubscriptionIsValidatedWithoutAnAccount() throws Exception {
        // Both plans are listed here, so the page can show both prices, but only the monthly one
        // is bought. No sign-in happens, so the user stays a guest.
        Activity main = launch(subscriptionProduct(MONTHLY, "$2.99", 2990000), subscriptionProduct(YEARLY, "$29.99", 29990000));
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(3);
        settle();
        // The row is found by its visible text, which must finish laying out before it can be
        // tapped.
        tapRow(waitText(main.findViewById(R.id.layout_root_setting), main.getString(R.string.text_setting_subscription)));
        Fragment settings = fragment((FragmentActivity) main, "TAG_FRAGMENT_SETTING_MAIN");
        // Opened from settings, the VIP dialog belongs to the settings fragment's child fragment
        // manager, not to the activity.
        AppTestRunner.waitFor(() -> settings.getChildFragmentManager().findFragmentByTag("InappPreview") != null);
        DialogFragment vip = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("InappPreview");
        waitText(vip.getView(), "Monthly $2.99");

        BillingTestStore.payNextBillingFlow("subs", BillingTestStore.newPurchase(MONTHLY, true));
        click(vip.getView().findViewById(R.id.button_top));
        AppTestRunner.waitFor(() -> vip.getChildFragmentManager().findFragmentByTag(InAppCongratDialog.TAG) != null);
        // The purchase is validated and kept while the user is still logged out.
        assertFalse(Setting.isUserLoggedIn());
        assertTrue(StoreManager.isUserSubscriptionActive());
        assertTrue(owned("subs").get(0).isAcknowledged());
    }

    /** An operator-billed (".ais.") plan shows as such on the VIP page, with a cancel link that asks the operator to stop it. */
    @Test
    public void operatorBilledSubscriptionCanBeCancelledFromVipPage() throws Exception {
        // No products are listed. The subscription comes from redeeming a code, not from a billing
        // flow.
        launch();
        signIn("mika@example.com", "pastel123");
        // call waits for the listener passed to webStoreRedeem.
        call(l -> StoreManager.getInstance(app()).webStoreRedeem("AIS0001", l));
        // ARG_FROM_REDEEM_PAGE makes the store open as it does after a redeem.
        StoreActivity store = openStore(new Intent().putExtra(StoreActivity.ARG_FROM_REDEEM_PAGE, true));
        AppTestRunner.waitFor(StoreManager::isUserSubscriptionActive);

        click(store.findViewById(R.id.image_button_logo_vip));
        AppTestRunner.waitFor(() -> fragment(store, "InappPreview") != null);
        View vip = fragment(store, "InappPreview").getView();
        // The cancel link only exists for this kind of plan, so finding it by text already checks
        // that the page shows the plan as operator-billed.
        click(waitText(vip, store.getString(R.string.button_cancel_subscription)));
        // The positive button confirms the cancellation request.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The confirmation message is the point at which the operator's reply has been handled.
        AppTestRunner.waitFor(() -> dialogText().contains(store.getString(R.string.ais_confirm_cancel_subscription_message)));
        assertTrue(StoreManager.getUserSubscriptionDetail().isAISSubscriptionCancelled());
        // Cancelling only marks the plan as cancelled; the subscription stays active.
        assertTrue(StoreManager.isUserSubscriptionActive());
    }
}
