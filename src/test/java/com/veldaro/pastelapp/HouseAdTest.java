package com.veldaro.pastelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.veldaro.adlooplibrary.AdLoopPopup;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The house-ad popup, shown from the ad server on every fifth launch counted from the third after the welcome. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HouseAdTest {

    @Before
    public void device() throws Exception {
        Launch.stockKeyboard();
        Launch.ourKeyboard();
        // The first launch shows the welcome; the user goes on from it and closes the VIP offer that follows. Later
        // launches are counted.
        Activity main = Launch.start(Launch.launcher());
        Intent welcome = Launch.startedOf(main, WelcomeActivity.class);
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get().findViewById(R.id.button_success_next).performClick();
        shadowOf(main).receiveResult(welcome, Activity.RESULT_CANCELED, null);
        AppTestRunner.waitFor(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("InappPreview") != null);
        DialogFragment offer = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("InappPreview");
        AppTestRunner.waitFor(() -> offer.getView() != null);
        offer.getView().findViewById(R.id.button_close).performClick();
        AppTestRunner.waitFor(() -> AppPreferences.defaultPreferences(main).getBoolean("KeyStatusOpenStoreFirstTime", false));
        // The store the offer opened on closing is behind the user now.
        Launch.started(main);
    }

    /** The third launch after the welcome shows the ad with its image; a tap on it opens the pack it advertises. */
    @Test
    public void thirdLaunchShowsAdThatOpensItsPack() throws Exception {
        assertNull(adOnLaunch(false));
        assertNull(adOnLaunch(false));
        AdLoopPopup ad = adOnLaunch(true);
        ImageView image = ad.getView().findViewById(R.id.image_view_ad);
        assertNotNull(image.getDrawable());

        image.performClick();
        Intent store = Launch.startedOf(ad.getActivity(), StoreActivity.class);
        assertEquals(2, store.getIntExtra("packId", 0));
        assertEquals("packPage", store.getStringExtra("packPage"));
        AppTestRunner.waitFor(() -> !ad.isAdded());
    }

    /** Ticking "don't show" closes the ad and no ad shows five launches later; without it, the next one shows. */
    @Test
    public void optedOutUserSeesNoMoreAds() throws Exception {
        adOnLaunch(false);
        adOnLaunch(false);
        AdLoopPopup ad = adOnLaunch(true);
        ad.getView().findViewById(R.id.button_close).performClick();
        for (int launch = 0; launch < 4; launch++) {
            adOnLaunch(false);
        }
        ad = adOnLaunch(true);
        ad.getView().findViewById(R.id.checkbox_accept_news).performClick();
        AppTestRunner.waitFor(() -> true);
        assertFalse(AppPreferences.defaultPreferences(ad.getContext()).getBoolean("SettingAcceptNews", true));
        for (int launch = 0; launch < 5; launch++) {
            assertNull(adOnLaunch(false));
        }
    }

    /** The app started again from the launcher; the ad popup it shows, waited for when one is due. */
    private static AdLoopPopup adOnLaunch(boolean due) throws Exception {
        FragmentActivity main = (FragmentActivity) Launch.start(Launch.launcher());
        long end = System.currentTimeMillis() + 1500;
        AppTestRunner.waitFor(() -> (due && main.getSupportFragmentManager().findFragmentByTag("AdLoopPopup") != null)
                || (!due && System.currentTimeMillis() > end));
        return (AdLoopPopup) main.getSupportFragmentManager().findFragmentByTag("AdLoopPopup");
    }
}
