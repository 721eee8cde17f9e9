package com.veldaro.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.veldaro.component.RoundedImageView;
import com.veldaro.manager.PurchaseTestSupport;
import com.veldaro.manager.StoreManager;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.pastelapp.SignInActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a user does in the shop, shared by the shop tests. */
public final class ShopSteps {

    private ShopSteps() {
    }

    /** Starts the app as the launcher does, signs in as mika if asked, opens the store and its Shop tab. */
    public static StoreActivity openShop(boolean signIn) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestRunner.waitFor(() -> StoreManager.getInstance(app).getGetTodayListStatus() == 2
                && StoreManager.getInstance(app).getGetProductListStatus() == 2);
        if (signIn) {
            SignInActivity signInActivity = Robolectric.buildActivity(SignInActivity.class).setup().get();
            ((EditText) signInActivity.findViewById(R.id.edit_text_email)).setText("mika@example.com");
            ((EditText) signInActivity.findViewById(R.id.edit_text_password)).setText("pastel123");
            signInActivity.findViewById(R.id.button_sign_in).performClick();
            AppTestRunner.waitFor(signInActivity::isFinishing);
        }
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        AppTestRunner.waitFor(() -> store.findViewById(R.id.navigation).getVisibility() == View.VISIBLE);
        ((AHBottomNavigation) store.findViewById(R.id.navigation)).setCurrentItem(4);
        AppTestRunner.waitFor(() -> text(store, "New in the shop") != null);
        return store;
    }

    /** Taps a product on the shop's shelf and waits for its page. */
    public static void openProduct(StoreActivity store, String name) throws Exception {
        PurchaseTestSupport.tapRow(text(store, name));
        AppTestRunner.waitFor(() -> store.findViewById(R.id.textview_pack_name) != null
                && name.equals(((TextView) store.findViewById(R.id.textview_pack_name)).getText().toString()));
    }

    /** Taps the option with this slug in the product's colour picker. */
    public static void pickColour(StoreActivity store, String slug) {
        ViewGroup options = store.findViewById(R.id.layout_type_color);
        for (int i = 0; i < options.getChildCount(); i++) {
            RoundedImageView option = (RoundedImageView) ((ViewGroup) options.getChildAt(i)).getChildAt(0);
            if (slug.equals(option.getViewId())) {
                option.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + slug);
    }

    /** Taps "Add to cart" on the product page on top and waits for the shop's answer. */
    public static void addToCart(StoreActivity store) throws Exception {
        store.findViewById(R.id.button_add_to_cart).performClick();
        PackDetailPhysicalFragment product = (PackDetailPhysicalFragment) store.getSupportFragmentManager()
                .findFragmentById(R.id.layout_root_store_physical);
        AppTestRunner.waitFor(() -> !product.popupLoading.isShowing);
    }

    /** The number picker's "+" (or "-") button. */
    public static void step(View picker, boolean up) {
        ((ViewGroup) picker).getChildAt(up ? 2 : 0).performClick();
    }

    public static String shown(View picker) {
        return ((TextView) ((ViewGroup) picker).getChildAt(1)).getText().toString();
    }

    public static String text(StoreActivity store, int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    /** The shown text view with exactly this text, or null. */
    public static TextView text(StoreActivity store, String text) {
        ArrayList<View> found = new ArrayList<>();
        store.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Forgets the activities started so far (the app's start opens some), so the next one is the user's. */
    public static void clearStartedActivities(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /** Taps the cart icon of the store's toolbar and waits for the server's cart. */
    public static View openCart(StoreActivity store) throws Exception {
        store.optionMenu.findItem(R.id.menu_cart).getActionView().findViewById(R.id.menu_cart).performClick();
        AppTestRunner.waitFor(() -> store.findViewById(R.id.recyclerViewCart) != null
                && ((RecyclerView) store.findViewById(R.id.recyclerViewCart)).getAdapter() != null);
        View cart = store.findViewById(R.id.layout_cart);
        assertNotNull(cart);
        return cart;
    }
}
