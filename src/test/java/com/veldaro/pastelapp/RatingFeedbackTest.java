package com.veldaro.pastelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app asks for a rating every fifth theme added to the favourites; the user rates it or sends feedback. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RatingFeedbackTest {

    @Before
    public void device() throws Exception {
        Launch.stockKeyboard();
        Launch.ourKeyboard();
    }

    /** The fifth favourite asks "enjoying it?"; No, then Leave Feedback: the text typed is sent and thanked for. */
    @Test
    public void fifthFavouriteAsksAndFeedbackIsSent() throws Exception {
        Activity preview = Launch.preview();
        ShadowAlertDialog.reset();
        addFavourite(preview, 4);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        addFavourite(preview, 1);

        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent feedback = shadowOf(preview).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup();
        ((EditText) screen.get().findViewById(R.id.feedback_edittext)).setText("More pastel greens, please.");
        screen.get().findViewById(R.id.sent_feedback_btn).performClick();
        AppTestRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && screen.get().getString(R.string.feedback_thankyou).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.get().isFinishing());
        assertTrue(AppPreferences.defaultPreferences(preview).getBoolean("NeverShowRating", false));
    }

    /** Yes, then Rate Now opens the app's store page; after that the fifth favourite asks no more. */
    @Test
    public void rateNowOpensStorePageAndStopsAsking() throws Exception {
        Activity preview = Launch.preview();
        ShadowAlertDialog.reset();
        addFavourite(preview, 5);
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains(preview.getPackageName()));

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        addFavourite(preview, 5);
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(asked.isShowing());
    }

    /** The heart tapped off and on again, times over: each time the theme is added to the favourites anew. */
    private static void addFavourite(Activity preview, int times) {
        for (int i = 0; i < times; i++) {
            preview.findViewById(R.id.layout_btn_fav).performClick();
            preview.findViewById(R.id.layout_btn_fav).performClick();
        }
    }

    /** A tap on a button of the dialog on screen; the dialog answers it from the main looper. */
    private static void click(int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppTestRunner.waitFor(() -> true);
    }
}
