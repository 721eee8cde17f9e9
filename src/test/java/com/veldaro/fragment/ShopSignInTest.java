/*
 * Drives a signed-out user through ShopSteps to the Bunny Plush page with the pink colour picked,
 * then checks that the add-to-cart and review buttons each lead through a dialog to
 * MainLoginActivity carrying the product. The add path passes the product by name, while the
 * review path passes a serializable PhysicalProductItem.
 */
package com.veldaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;

import com.veldaro.object.PhysicalProductItem;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a product page, adding to the cart (PackDetailPhysicalFragment) and reviewing (CommentProductFragment) need a
 * signed-in user: signed out, both lead to the sign-in page.
 */
@RunWith(AppTestRunner.class)
public class ShopSignInTest {

    @Test
    public void signedOutAddOrReviewAsksToSignIn() throws Exception {
        StoreActivity store = ShopSteps.openShop(false);
        ShopSteps.openProduct(store, "Bunny Plush");
        ShopSteps.pickColour(store, "pink");
        // The app's start queues activities of its own; without draining them,
        // getNextStartedActivity below would hand back one of those rather than the login screen.
        ShopSteps.clearStartedActivities(store);

        store.findViewById(R.id.button_add_to_cart).performClick();
        // The add-to-cart prompt is a platform AlertDialog, which ShadowAlertDialog tracks as its
        // latest.
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please sign in to continue", shadowOf(signIn).getTitle().toString());
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polling with peek leaves the intent queued, so the getNextStartedActivity call on the
        // next line still receives it.
        AppTestRunner.waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent login = shadowOf(store).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Bunny Plush", login.getStringExtra("physicalproduct"));

        // The review button: the sign-in page gets the product, which must survive the trip through a Parcel.
        store.findViewById(R.id.btnGiveScoreComment).performClick();
        // The review prompt is an androidx AlertDialog, not a platform one, so it is fetched as
        // ShadowDialog's latest dialog and cast.
        androidx.appcompat.app.AlertDialog review = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestRunner.waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        login = shadowOf(store).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        login.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0; otherwise createFromParcel would start reading
        // past the data just written.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The extras are read back from the parcel, so the test's class loader is set so that
        // getSerializableExtra can resolve PhysicalProductItem.
        received.setExtrasClassLoader(getClass().getClassLoader());
        assertEquals(101, ((PhysicalProductItem) received.getSerializableExtra("commentProduct")).getProductId());
        parcel.recycle();
    }
}
