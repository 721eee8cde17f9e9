/*
 * Walks a signed-in user from the settings tab to the redeem page and checks both ways of
 * redeeming. A pack code unlocks its pack, leads on to the store and is refused the second time,
 * while a plan code activates a subscription. A phone number opens the operator confirmation page;
 * the result of that page is handed back by hand and is expected to produce a subscription dialog.
 * Robolectric does not launch started activities itself, so each page is built from the intent its
 * caller recorded.
 */
package com.veldaro.fragment;

import static com.veldaro.manager.PurchaseTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.pastelapp.ConfirmOperatorBillingActivity;
import com.veldaro.pastelapp.RedeemCodeActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Both tests begin with openRedeemPage, so each one starts from a fresh launch and sign-in.
 */
@RunWith(AppTestRunner.class)
public class RedeemCodeFragmentTest {

    /** Signed in, the user opens the settings tab of the main screen and taps "Redeem code". */
    private static RedeemCodeActivity openRedeemPage() throws Exception {
        Activity main = launch();
        signIn("mika@example.com", "pastel123");
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(3);
        settle();
        RecyclerView menu = list(main.findViewById(R.id.layout_root_setting));
        // Scrolling to the last item lays out the end of the list, so that the redeem row exists
        // as a view before the test searches for its text.
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        settle();
        tapRow(waitText(main.findViewById(R.id.layout_root_setting), main.getString(R.string.profile_redeem_code)));
        // The intent that the main screen recorded is used to build and set up the redeem page.
        RedeemCodeActivity page = Robolectric.buildActivity(RedeemCodeActivity.class, started(main, RedeemCodeActivity.class)).setup().get();
        settle();
        return page;
    }

    /** A code unlocks its pack once (its Download leads to the restored purchases), is refused the second time; a plan code starts the plan. */
    @Test
    public void codeUnlocksItsPackOnceAndIsRefusedTheSecondTime() throws Exception {
        RedeemCodeActivity page = openRedeemPage();
        ((EditText) page.findViewById(R.id.edit_text_redeem_code)).setText("saku ra24 pack 0001");
        click(page.findViewById(R.id.button_redeem_code));
        AppTestRunner.waitFor(() -> dialogText().contains("Sakura"));
        assertTrue(Setting.getUserProfile().getRedeemPackInAppIdList().contains("com.veldaro.pastelkeyboard.inapp3"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens the store, flagged as coming from the redeem page.
        assertTrue(started(page, StoreActivity.class).getBooleanExtra(StoreActivity.ARG_FROM_REDEEM_PAGE, false));

        ((EditText) page.findViewById(R.id.edit_text_redeem_code)).setText("SAKU-RA24-PACK-0001");
        click(page.findViewById(R.id.button_redeem_code));
        AppTestRunner.waitFor(() -> dialogText().contains("already been used"));

        // A subscription code starts the plan at once.
        ((EditText) page.findViewById(R.id.edit_text_redeem_code)).setText("CRAF-TERM-2024-0004");
        click(page.findViewById(R.id.button_redeem_code));
        AppTestRunner.waitFor(() -> dialogText().contains("You now have Crafter Monthly."));
        assertTrue(StoreManager.isUserSubscriptionActive());
    }

    /** The operator's confirmation page hands its reference number back, and the server syncs the subscription. */
    @Test
    public void operatorBillingReferenceIsSyncedToTheServer() throws Exception {
        RedeemCodeActivity page = openRedeemPage();
        ((EditText) page.findViewById(R.id.edit_text_redeem_phone_number)).setText("0812345678");
        click(page.findViewById(R.id.button_redeem_phone_number));
        // The confirmation page is started for a result, so its intent is taken from the redeem
        // page's started-for-result record.
        Intent confirm = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity operator = Robolectric.buildActivity(ConfirmOperatorBillingActivity.class, confirm).setup().get();

        // The page's script calls the bridge: init, then the OTP outcome.
        ConfirmOperatorBillingActivity.WebAppInterface bridge = (ConfirmOperatorBillingActivity.WebAppInterface)
                shadowOf((WebView) operator.findViewById(R.id.webview)).getJavascriptInterface("pastelAppConfirmOneTimePasswordAndroid");
        // init returns JSON that carries the number typed on the redeem page.
        assertEquals("0812345678", new JSONObject(bridge.init()).getString("mobile_number"));
        // A successful response with a reference number finishes the confirmation page.
        bridge.confirmOneTimePasswordResponse("{\"success\":true,\"referenceNumber\":\"AIS0001\"}");
        assertTrue(operator.isFinishing());

        // The result code and intent that the operator page set are passed back to the redeem page
        // by hand; the test then waits for its subscription dialog.
        shadowOf(page).receiveResult(confirm, shadowOf(operator).getResultCode(), shadowOf(operator).getResultIntent());
        AppTestRunner.waitFor(() -> dialogText().contains("VIP Monthly (operator billing)"));
    }
}
