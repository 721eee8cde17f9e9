package com.veldaro.pastelapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.veldaro.helper.Helper;
import com.veldaro.manager.BillingManager;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;
import com.veldaro.testing.AppTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the store screens as a user would: opening the store, tapping, signing in (as the login screen does). */
final class StoreTestSupport {

    private StoreTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for one StoreManager call made with the listener it is given. */
    interface Call {
        void run(StoreManager.APIManagerListener listener);
    }

    static Object call(Call call) throws Exception {
        final Object[] result = {null, null};
        call.run(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                result[0] = object == null ? "" : object;
            }

            @Override
            public void onError(APIError error) {
                result[1] = error;
            }
        });
        AppTestRunner.waitFor(() -> result[0] != null || result[1] != null);
        if (result[1] != null) {
            throw new AssertionError(((APIError) result[1]).getErrorDescription());
        }
        return result[0];
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Leaves the screens a test opened (the store keeps its tab stacks in a singleton until it is destroyed). */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * What the app has done on its first launch before the store opens: MainActivity's billing client, bundled starter
     * pack and store pack details, and the default favourite themes (set up by the favourites tab and the keyboard).
     */
    static void launched() throws Exception {
        BillingManager.getInstance().createBillingClient(app(), "billingClientMain");
        Helper.copyBundleAssetToStorage(app());
        Helper.setupDefaultThemes(app(), false);
        call(l -> StoreManager.getInstance(app()).getAllPackDetails(app(), l));
    }

    /**
     * Opens the store as the keyboard's news feed does (KEY_NEED_UPDATE_PACK: the store loads its packs itself) and
     * waits until the shelves are shown.
     */
    static StoreActivity openStore(Bundle extras) throws Exception {
        launched();
        Intent intent = new Intent(app(), StoreActivity.class).putExtra(StoreActivity.KEY_NEED_UPDATE_PACK, true);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The Today and the Digital shelves each announce their banners; deep links are followed on these.
        final int[] shelves = {0};
        Observer shelfLoaded = (o, arg) -> shelves[0]++;
        ObservingService.defaultService().addObserver("load_shelf_fragment_success", shelfLoaded);
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class, intent).setup();
        opened.add(controller);
        AppTestRunner.waitFor(() -> shelves[0] >= 2 && StoreManager.getInstance(app()).getGetTodayListStatus() == 2);
        ObservingService.defaultService().removeObserver("load_shelf_fragment_success", shelfLoaded);
        settle();
        return controller.get();
    }

    /** Signs in with an account of the stand-in server, as the login screen does (login, then the profile). */
    static void signIn(String email, String password) throws Exception {
        launched();
        call(l -> StoreManager.getInstance(app()).loginWithEmail(false, email, password, l));
        call(l -> StoreManager.getInstance(app()).getProfileData(app(), l));
    }

    /** Lets the looper and the background work run for a while. */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 600;
        AppTestRunner.waitFor(() -> System.currentTimeMillis() > end);
    }

    static void until(Callable<Boolean> done) throws Exception {
        AppTestRunner.waitFor(done);
    }

    static void selectTab(StoreActivity store, int position) throws Exception {
        ((AHBottomNavigation) store.findViewById(R.id.navigation)).setCurrentItem(position);
        settle();
    }

    /** Closes the subscription offer the store shows before a free download, as the user's "close" does. */
    static void closeSubscriptionOffer(FragmentActivity activity) throws Exception {
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("InappPreview") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InappPreview")).dismiss();
        settle();
    }

    /** A form POST straight to the stand-in server (for what the app has no call to read back). */
    static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
