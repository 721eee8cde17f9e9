package com.veldaro.fragment;

import static com.veldaro.fragment.ShopSteps.shown;
import static com.veldaro.fragment.ShopSteps.step;
import static com.veldaro.fragment.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldaro.pastelapp.ReviewPagePhysicalActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The product page's rules: the picked options choose a variation, whose price, stock and quantity limits apply;
 * a product without options uses its own.
 */
@RunWith(AppTestRunner.class)
public class PackDetailPhysicalFragmentTest {

    @Test
    public void pickedOptionsChooseTheVariationAndItsLimits() throws Exception {
        StoreActivity store = ShopSteps.openShop(false);
        ShopSteps.openProduct(store, "Bunny Plush");
        FragmentManager plush = store.getSupportFragmentManager().findFragmentById(R.id.layout_root_store_physical).getChildFragmentManager();
        View quantity = store.findViewById(R.id.number_picker);

        // Nothing picked yet: the cart button only asks for an option.
        store.findViewById(R.id.button_add_to_cart).performClick();
        assertEquals("Please select an option.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // White matches a variation that is out of stock: its price, at most 1.
        ShopSteps.pickColour(store, "white");
        assertEquals("ราคา ฿420", text(store, R.id.total_price));
        assertEquals(" Out of stock", text(store, R.id.stock));
        step(quantity, true);
        assertEquals("1", shown(quantity));

        // Pink is in stock, up to its max_qty of 5.
        ShopSteps.pickColour(store, "pink");
        assertEquals("ราคา ฿390", text(store, R.id.total_price));
        assertEquals("20 in stock", text(store, R.id.stock));
        for (int i = 0; i < 5; i++) {
            step(quantity, true);
        }
        assertEquals("5", shown(quantity));

        // "You may like" opens the mug, which has no options: its own price, stock and max_qty of 3.
        ViewGroup youMayLike = store.findViewById(R.id.layout_you_may_like);
        AppTestRunner.waitFor(() -> youMayLike.getChildCount() == 2);
        View mug = ((ViewGroup) ((ViewGroup) youMayLike.getChildAt(0)).getChildAt(0)).getChildAt(0);
        mug.performClick();
        AppTestRunner.waitFor(() -> "Pastel Mug".equals(text(store, R.id.textview_pack_name)));
        assertEquals("ราคา ฿290", text(store, R.id.total_price));
        assertEquals("8 in stock", text(store, R.id.stock));
        View mugQuantity = store.findViewById(R.id.number_picker);
        for (int i = 0; i < 4; i++) {
            step(mugQuantity, true);
        }
        assertEquals("3", shown(mugQuantity));

        // Back on the plush, its page is fetched again and still shows one review section.
        Fragment reviews = plush.findFragmentByTag("fragment_comment");
        store.onBackPressed();
        AppTestRunner.waitFor(() -> plush.findFragmentByTag("fragment_comment") != reviews);
        assertEquals(1, plush.getFragments().size());
    }

    /** The page of all reviews is built again when the system recreates it, as after a rotation. */
    @Test
    public void reviewPageSurvivesRecreation() throws Exception {
        StoreActivity store = ShopSteps.openShop(false);
        ActivityController<ReviewPagePhysicalActivity> page = Robolectric.buildActivity(ReviewPagePhysicalActivity.class,
                new Intent(store, ReviewPagePhysicalActivity.class).putExtra("packId", 101)).setup();
        AppTestRunner.waitFor(() -> page.get().findViewById(R.id.recycler_comments_more) != null);
        page.recreate();
        AppTestRunner.waitFor(() -> true);
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.comment_content_more).getVisibility());
    }
}
