package com.veldaro.pastelkeyboard;

import static com.veldaro.fragment.ShopSteps.shown;
import static com.veldaro.fragment.ShopSteps.step;
import static com.veldaro.fragment.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.fragment.ShopSteps;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The cart keeps each line within the shop's limits: the shop refuses more than a product's max_qty, the cart's
 * picker stops at it (and says so when reached), and 0 only asks whether to remove the line.
 */
@RunWith(AppTestRunner.class)
public class CartProductFragmentTest {

    @Test
    public void quantityStaysWithinTheShopsLimits() throws Exception {
        StoreActivity store = ShopSteps.openShop(true);
        ShopSteps.openProduct(store, "Pastel Mug");
        View quantity = store.findViewById(R.id.number_picker);
        step(quantity, true);
        step(quantity, true);
        ShopSteps.addToCart(store);

        // Three is the mug's max_qty: one more is refused by the shop.
        step(quantity, false);
        step(quantity, false);
        assertEquals("1", shown(quantity));
        ShopSteps.addToCart(store);
        assertEquals("ไม่สามารถเพิ่มจำนวนสินค้าได้", message());

        View cart = ShopSteps.openCart(store);
        AppTestRunner.waitFor(() -> "฿870".equals(text(store, R.id.sumPrice)));
        View line = ((RecyclerView) cart.findViewById(R.id.recyclerViewCart)).getChildAt(0).findViewById(R.id.number_picker);
        assertEquals("3", shown(line));
        step(line, true);
        assertEquals("ไม่สามารถเพิ่มจำนวนสินค้าได้", message());
        assertEquals("3", shown(line));

        step(line, false);
        AppTestRunner.waitFor(() -> "฿580".equals(text(store, R.id.sumPrice)));
        step(line, true);
        assertEquals("Maximam Selected !", message());
        AppTestRunner.waitFor(() -> "฿870".equals(text(store, R.id.sumPrice)));

        // 0 asks first; "No" keeps the line, at 1.
        step(line, false);
        step(line, false);
        AppTestRunner.waitFor(() -> "฿290".equals(text(store, R.id.sumPrice)));
        step(line, false);
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove this product?", shadowOf(remove).getMessage().toString());
        remove.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestRunner.waitFor(() -> "1".equals(shown(line)));
        assertEquals(1, ((RecyclerView) cart.findViewById(R.id.recyclerViewCart)).getAdapter().getItemCount());
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
