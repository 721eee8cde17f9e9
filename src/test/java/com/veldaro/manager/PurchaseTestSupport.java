package com.veldaro.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingTestStore;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.veldaro.object.APIError;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** What the purchase tests do as the device, the user and Play: start the app, sign in, tap, pay. */
public final class PurchaseTestSupport {

    private PurchaseTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does; Play lists these products and holds no purchase yet. */
    public static Activity launch(Object... playProducts) throws Exception {
        BillingTestStore.reset();
        for (Object product : playProducts) {
            if (product instanceof SkuDetails) {
                BillingTestStore.addSkuDetails((SkuDetails) product);
            } else {
                BillingTestStore.addProductDetails((ProductDetails) product);
            }
        }
        Context app = app();
        // A device always has a default keyboard: its own, before the user sets this one up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> main = Class.forName(app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(main.asSubclass(Activity.class), launch).setup().get();
        settle();
        return activity;
    }

    /** A one-time product as Play lists it. */
    public static SkuDetails inAppProduct(String productId, String price, long micros) throws Exception {
        return new SkuDetails("{productId:'" + productId + "', type:'inapp', price:'" + price + "', price_amount_micros:" + micros
                + ", price_currency_code:'USD'}");
    }

    /** A subscription as Play lists it, with one base offer. */
    public static ProductDetails subscriptionProduct(String productId, String price, long micros) {
        ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                Collections.singletonList(new ProductDetails.PricingPhase(price, micros)));
        return new ProductDetails(productId, "subs", Collections.singletonList(
                new ProductDetails.SubscriptionOfferDetails(productId + ".base", Collections.<String>emptyList(), phases)));
    }

    public interface Call {
        void run(StoreManager.APIManagerListener listener);
    }

    /** Runs one StoreManager call and waits for its answer; an error answer is returned as the APIError. */
    public static Object call(Call call) throws Exception {
        final Object[] result = {null};
        call.run(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                result[0] = object == null ? "" : object;
            }

            @Override
            public void onError(APIError error) {
                result[0] = error;
            }
        });
        AppTestRunner.waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Signs in with an account of the stand-in server as the login screen does: login, then the profile. */
    public static void signIn(String email, String password) throws Exception {
        call(l -> StoreManager.getInstance(app()).loginWithEmail(false, email, password, l));
        call(l -> StoreManager.getInstance(app()).getProfileData(app(), l));
    }

    public static StoreActivity openStore(Intent extras) throws Exception {
        Intent intent = new Intent(app(), StoreActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        AppTestRunner.waitFor(() -> StoreManager.getInstance(app()).getGetPackListStatus() == StoreManager.GET_PACK_STATUS_DONE);
        settle();
        return store;
    }

    /** Opens the store on a pack's detail, as a link to the pack does. */
    public static Fragment openPackDetail(int packId) throws Exception {
        Intent link = new Intent().putExtra(StoreActivity.ARG_IS_DEEP_LINK, true).putExtra(StoreActivity.ARG_PACK_ID, packId)
                .putExtra(StoreActivity.ARG_PACK_PAGE, "packPage");
        StoreActivity store = openStore(link);
        AppTestRunner.waitFor(() -> fragment(store, "tag_pack_detail_features") != null
                && fragment(store, "tag_pack_detail_features").getView() != null);
        settle();
        return fragment(store, "tag_pack_detail_features");
    }

    public static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Closes the subscription offer the store shows (before a first purchase), as its close button does. */
    public static void closeOffer(FragmentActivity activity) throws Exception {
        AppTestRunner.waitFor(() -> fragment(activity, "InappPreview") != null && fragment(activity, "InappPreview").getView() != null);
        settle();
        click(fragment(activity, "InappPreview").getView().findViewById(R.id.button_close));
    }

    /** Lets the looper and the background work run for a while. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        AppTestRunner.waitFor(() -> System.currentTimeMillis() > end);
    }

    public static TextView shownText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && view instanceof TextView) {
                return (TextView) view;
            }
        }
        return null;
    }

    public static TextView waitText(View root, String text) throws Exception {
        AppTestRunner.waitFor(() -> shownText(root, text) != null);
        return shownText(root, text);
    }

    /** Taps the list row holding the view, as a finger does. */
    public static void tapRow(View inRow) throws Exception {
        View row = inRow;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public static void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    /** The intent with which the activity started that screen, or null. */
    public static Intent started(Activity from, Class<?> screen) {
        Intent intent;
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The texts shown in the dialog on top, joined with new lines ("" with no dialog). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on top. */
    public static void clickDialogButton(int which) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which));
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The first list (RecyclerView) under the view. */
    public static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = list(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** What Play holds for the user now (its own query, as any client of it sees it). */
    public static List<Purchase> owned(String productType) throws Exception {
        BillingClient client = BillingClient.newBuilder(app()).setListener((result, purchases) -> { }).build();
        final List<Purchase> owned = new ArrayList<>();
        final boolean[] done = {false};
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(productType).build(), (r, list) -> {
                    owned.addAll(list);
                    done[0] = true;
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        AppTestRunner.waitFor(() -> done[0]);
        return owned;
    }
}
