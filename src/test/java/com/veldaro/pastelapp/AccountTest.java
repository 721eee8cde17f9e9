/*
 * Drives the account screens end to end under Robolectric. Each test launches MainActivity from
 * the launcher, reaches login or the profile through the Settings tab, and checks both the screens
 * and the state kept in Setting. Activities started for a result are only recorded, not run, so
 * the helpers build each one from its intent and hand its result back with receiveResult in the
 * order a device would. Server work is asynchronous, so steps wait with AppTestRunner.waitFor and
 * let the main looper run with settle(). send() calls the store API directly to play another
 * device or the web side of the same account.
 */
package com.veldaro.pastelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.veldaro.manager.Setting;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;
import com.veldaro.testing.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account from the app's own start: Settings → Sign In opens MainLoginActivity (Facebook, email sign-in, register),
 * Settings → Profile opens ProfileFragment and its edit screens; all against the stand-in store API.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    /**
     * The opening of a successful store API answer. Checks use startsWith, so the rest of the body
     * may vary.
     */
    private static final String OK = "{\"error\":false";

    /**
     * The application context, used for strings, the database and the cache directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch(). A test that launches again replaces both this and main.
     */
    private ActivityController<MainActivity> mainController;
    private Activity main;
    /**
     * The intent Settings used to open MainLoginActivity, kept so closeLogin() returns the result
     * against that same request.
     */
    private Intent loginRequest;

    @Before
    public void device() {
        // Runs before every test, so each one starts from the device state Launch.stockKeyboard()
        // sets.
        Launch.stockKeyboard();
    }

    @Test
    public void registerWithEmail() throws Exception {
        launch();
        MainLoginActivity login = openLogin();
        // Mixed case on purpose. The checks below expect the email stored in lower case and a
        // display name taken from the part before the @.
        type(login, R.id.edit_text_register_email, "Fern@Example.com");
        type(login, R.id.edit_text_register_password, "secret99");
        login.findViewById(R.id.button_register).performClick();
        // closeLogin fails the test unless login ended with RESULT_OK, and then passes that result
        // to the Settings tab.
        closeLogin(login);

        assertTrue(Setting.isUserLoggedIn());
        assertEquals("fern@example.com", Setting.getUserProfile().getEmail());
        assertEquals("fern", Setting.getUserProfile().getDisplayName());
        // A Profile row in the Settings tab shows that the tab took up the signed-in state.
        assertNotNull(settingsRow(R.string.text_profile));
    }

    // A new user edits the profile, signs out and in again, and finds it kept.
    @Test
    public void profileEditsAreKept() throws Exception {
        launch();
        register("fern@example.com", "secret99");
        openProfile();

        // Each edit screen replaces the profile inside main. Saving through the menu item and
        // waiting for the edit field to leave the view tree shows that the screen closed after the
        // server accepted the change.
        main.findViewById(R.id.layout_display_name).performClick();
        settle();
        type(main, R.id.edittext_change_name, "Fern Green");
        shadowOf(main).clickMenuItem(R.id.menu_save);
        AppTestRunner.waitFor(() -> main.findViewById(R.id.edittext_change_name) == null);
        // Back on the profile, the toolbar names it again.
        assertEquals(main.getString(R.string.text_profile), text(R.id.textview_title));
        main.findViewById(R.id.layout_status).performClick();
        settle();
        type(main, R.id.edittext_profile_status, "Typing in pastel");
        shadowOf(main).clickMenuItem(R.id.menu_save);
        AppTestRunner.waitFor(() -> main.findViewById(R.id.edittext_profile_status) == null);
        // Runs the whole camera and cropper path and waits until the profile carries an image URL.
        takeProfilePicture();

        // Signing out and back in makes the checks below read what a fresh sign-in loads, not what
        // the edit screens left in memory.
        signOut();
        assertFalse(Setting.isUserLoggedIn());
        signIn("fern@example.com", "secret99");
        openProfile();

        assertEquals("Fern Green", text(R.id.textview_display_name_content));
        assertEquals("Typing in pastel", text(R.id.textview_status));
        // The photo went up cropped square by the cropper and scaled to 200 px by the presenter.
        Bitmap picture = BitmapFactory.decodeStream(new URL(Setting.getUserProfile().getProfileImageURL()).openStream());
        // The 640 by 480 photo from takeProfilePicture comes back 200 by 200.
        assertEquals(200, picture.getWidth());
        assertEquals(200, picture.getHeight());
    }

    // When the system recreates the screen under the picture sheet, as after a rotation, the settings start over
    // and the sheet closes.
    @Test
    public void pictureSheetClosesWhenTheScreenIsRecreated() throws Exception {
        launch();
        signIn("mika@example.com", "pastel123");
        openProfile();
        main.findViewById(R.id.image_view_profile).performClick();
        settle();
        // recreate() returns a new activity instance. main must point to it, or later lookups
        // would hit the destroyed one.
        main = mainController.recreate().get();
        settle();
        // The latest dialog is still the sheet opened before the recreate, so this checks that it
        // is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The other rows of the profile: email verification and change, change password, the Facebook link.
    @Test
    public void profileEmailPasswordAndFacebook() throws Exception {
        launch();
        signIn("nok@example.com", "candy456");
        openProfile();

        main.findViewById(R.id.layout_email).performClick();
        settle();
        // The email screen asks the server about verification, and the progress bar going away
        // marks the answer.
        AppTestRunner.waitFor(() -> main.findViewById(R.id.progressbar_email_verify).getVisibility() == View.GONE);
        // This account answers as unverified, so the not-verified row with the resend link shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_not_verified).getVisibility());
        main.findViewById(R.id.textview_resend_verify).performClick();
        // awaitDialog waits for a dialog newer than the one showing now, so it catches the
        // server's answer and not an earlier dialog.
        assertEquals("We sent a verification link to nok@example.com.", awaitDialog());
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.button_change_email).performClick();
        settle();
        // Another account already uses mika's address, so the save is refused and the edit screen
        // stays open for the retry below.
        type(main, R.id.edittext_profile_email, "mika@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_save);
        assertEquals("Another account uses this email address.", awaitDialog());
        ShadowDialog.getLatestDialog().dismiss();
        type(main, R.id.edittext_profile_email, "nok.sweet@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_save);
        // The screen closes only after the server accepts the new address, and the stored profile
        // then holds it.
        AppTestRunner.waitFor(() -> main.findViewById(R.id.edittext_profile_email) == null);
        assertEquals("nok.sweet@example.com", Setting.getUserProfile().getEmail());

        // Back to the profile, where the change-password row is.
        main.onBackPressed();
        settle();
        main.findViewById(R.id.layout_change_password).performClick();
        // The link goes to the new address, so the change of email took effect for later requests.
        assertEquals("We sent a link to change your password to nok.sweet@example.com.", awaitDialog());
        ShadowDialog.getLatestDialog().dismiss();
        // Linking Facebook starts in the Facebook SDK's own login screen.
        ((CompoundButton) main.findViewById(R.id.switch_facebook)).setChecked(true);
        // Only the class name of the started screen is checked, because Robolectric records the
        // request and never runs the Facebook screen.
        assertEquals("com.facebook.FacebookActivity", shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // The account is signed in on another device (limit 1): the server refuses with 507, the user signs in anyway.
    @Test
    public void signInWithEmailOverAnotherDevicesSession() throws Exception {
        launch();
        // Signs the account in first with Basic credentials and forceLogin=0, as another device
        // would, before the app tries to sign in.
        assertTrue(send("POST", "login", basic("mika@example.com", "pastel123"), "deviceType=phone&forceLogin=0").startsWith(OK));
        MainLoginActivity login = openLogin();
        // Facebook sign-in starts in the Facebook SDK's own login screen.
        login.findViewById(R.id.button_facebook_sign_in).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

        login.findViewById(R.id.button_email_sign_in).performClick();
        // The request is kept so the sign-in result can be handed back to the login screen against
        // it.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        type(signIn, R.id.edit_text_email, "mika@example.com");
        type(signIn, R.id.edit_text_password, "pastel123");
        signIn.findViewById(R.id.button_sign_in).performClick();
        assertEquals("This account is signed in on another device. Sign in here to sign out there.", awaitDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestRunner.waitFor(signIn::isFinishing);
        // The first of two result hops: SignInActivity to MainLoginActivity here, then closeLogin
        // passes MainLoginActivity's result on to main.
        shadowOf(login).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        closeLogin(login);

        assertEquals(1, Setting.getLoginType());
        assertEquals("Mika", Setting.getUserProfile().getDisplayName());
        // The display name comes from the server's profile, not from the typed email.
        assertNotNull(settingsRow(R.string.text_profile));
    }

    @Test
    public void forgottenPasswordSendsTheResetLink() throws Exception {
        launch();
        MainLoginActivity login = openLogin();
        login.findViewById(R.id.button_email_sign_in).performClick();
        // SignInActivity is started for a result, so it is read with the for-result variant.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        signIn.findViewById(R.id.button_forget_password).performClick();
        // The reset screen is started with plain startActivity, so it is read with
        // getNextStartedActivity.
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        // Mixed case is accepted here as typed.
        type(forgot, R.id.singin_email_et, "Nok@example.com");
        forgot.findViewById(R.id.singin_singin_bt).performClick();
        // The screen finishes after the server answers, and the toast is read after that.
        AppTestRunner.waitFor(forgot::isFinishing);

        assertEquals(app.getString(R.string.text_sent_change_password_email), ShadowToast.getTextOfLatestToast());
    }

    // A signed-in user's profile is fetched again when the app is launched again (here: renamed on the web).
    @Test
    public void profileIsFetchedAgainOnLaunch() throws Exception {
        launch();
        signIn("mika@example.com", "pastel123");
        // The session token from Setting authorises a direct PUT that renames the profile on the
        // server only. The app's stored name stays "Mika".
        assertTrue(send("PUT", "profile", Setting.getToken(), "data=Mika+Web&mode=2").startsWith(OK));
        // Destroying the first MainActivity lets launch() build a new one, so the next profile
        // fetch happens on a real relaunch.
        mainController.pause().stop().destroy();

        launch();
        // The stored name changes only when the relaunch fetches the profile, so the test waits
        // for it and does not assert at once.
        AppTestRunner.waitFor(() -> "Mika Web".equals(Setting.getUserProfile().getDisplayName()));
    }

    // Quick texts go to the account when the app is left, and come back in their order with the next sign-in.
    @Test
    public void quickTextsFollowTheAccount() throws Exception {
        launch();
        signIn("mika@example.com", "pastel123");
        // The two quick texts are added in this order through the add screen, which finishes after
        // each save.
        for (String[] text : new String[][]{{"Later", "See you at five"}, {"Bus", "On the bus"}}) {
            QuickTextDetailActivity add = Robolectric.buildActivity(QuickTextDetailActivity.class,
                    new Intent(app, QuickTextDetailActivity.class).putExtra(QuickTextDetailActivity.ARG_MODE, QuickTextDetailActivity.MODE_ADD)).setup().get();
            type(add, R.id.edit_text_quick_text_title, text[0]);
            type(add, R.id.edit_text_quick_text_content, text[1]);
            add.findViewById(R.id.button_save_quick_text).performClick();
            AppTestRunner.waitFor(add::isFinishing);
        }
        // After main is stopped, the test polls the server's quick text list, read with the
        // session token, until the second text is there.
        mainController.pause().stop();
        AppTestRunner.waitFor(() -> send("GET", "quicktextItems/android/com.veldaro.pastelkeyboardfree", Setting.getToken(), null).contains("On the bus"));
        // main is brought back to the foreground so the profile can be opened.
        mainController.start().resume();
        settle();

        openProfile();
        signOut();
        // The sign-out may empty the local table later, so the test waits on the database for it.
        AppTestRunner.waitFor(() -> quickTexts().isEmpty());
        signIn("mika@example.com", "pastel123");
        AppTestRunner.waitFor(() -> quickTexts().size() == 2);
        List<QuickTextItem> back = quickTexts();
        // The rows are sorted by item order, so the checks compare the order saved with the
        // account and not the order Room returns rows in.
        back.sort((a, b) -> a.getItemOrder() - b.getItemOrder());
        assertEquals("See you at five", back.get(0).getContent());
        assertEquals("Later", back.get(0).getTitle());
        assertEquals("Bus", back.get(1).getTitle());
    }

    // The messages the screens give for an empty field and for what the server refuses.
    @Test
    public void emptyFieldsAndRefusalsGetTheirMessages() throws Exception {
        // The message the sign-in and reset screens show for an empty field, given here as a
        // literal, not a string resource.
        String fillAll = "กรุณากรอกข้อมูลให้ครบถ้วน";
        launch();
        MainLoginActivity login = openLogin();
        type(login, R.id.edit_text_register_email, "fern@example.com");
        // A password of spaces only counts as empty, and the toast comes before any server call.
        type(login, R.id.edit_text_register_password, "   ");
        login.findViewById(R.id.button_register).performClick();
        assertEquals(app.getString(R.string.login_text_fill_all_fields), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_text_register_email, "mika@example.com");
        type(login, R.id.edit_text_register_password, "another1");
        // An address that already has an account gets the server's refusal as a dialog, not a
        // toast.
        login.findViewById(R.id.button_register).performClick();
        assertEquals("An account with this email already exists.", awaitDialog());

        login.findViewById(R.id.button_email_sign_in).performClick();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        type(signIn, R.id.edit_text_email, "mika@example.com");
        // The password is left empty this time.
        signIn.findViewById(R.id.button_sign_in).performClick();
        assertEquals(fillAll, ShadowToast.getTextOfLatestToast());
        // One character off the right password, so the server refuses it.
        type(signIn, R.id.edit_text_password, "pastel124");
        signIn.findViewById(R.id.button_sign_in).performClick();
        assertEquals("The email or password is incorrect.", awaitDialog());
        // A refused sign-in leaves the screen open for another try.
        assertFalse(signIn.isFinishing());

        signIn.findViewById(R.id.button_forget_password).performClick();
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        // A single space counts as empty on the reset screen too.
        type(forgot, R.id.singin_email_et, " ");
        forgot.findViewById(R.id.singin_singin_bt).performClick();
        assertEquals(fillAll, ShadowToast.getTextOfLatestToast());
        // No step of this test signed the user in.
        assertFalse(Setting.isUserLoggedIn());
    }

    // ---------------------------------------------------------------------------------------------------------------

    private void launch() throws Exception {
        // setup() takes the activity through create, start and resume, with the intent
        // Launch.launcher() supplies.
        mainController = Robolectric.buildActivity(MainActivity.class, Launch.launcher()).setup();
        main = mainController.get();
        // The looper runs first, so Launch.started() sees the screen after its startup animations.
        settle();
        Launch.started(main);
    }

    /** The message of the next dialog shown, once the server has answered. */
    private static String awaitDialog() throws Exception {
        // The dialog showing now is recorded first, so it is not mistaken for the next one.
        Dialog before = ShadowDialog.getLatestDialog();
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Reads the standard message view of the dialog, which only works for dialogs that use
        // android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** What another device or the web does with the same account, straight to the server: the answer's text. */
    private static String send(String method, String path, String authorization, String form) throws Exception {
        // The same store API base the app uses, read from Setting, so both sides reach one server.
        HttpURLConnection c = (HttpURLConnection) new URL(Setting.getStoreAPIURL() + path).openConnection();
        c.setRequestMethod(method);
        // The header is sent exactly as given: Basic credentials for login, the session token
        // elsewhere.
        c.setRequestProperty("Authorization", authorization);
        // A null form sends no body, as the GET call does.
        if (form != null) {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setDoOutput(true);
            // The body is written before the answer is read. A status of 400 or more makes
            // getInputStream throw and fail the test.
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner answer = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole body as one token. An empty body would make next()
            // throw NoSuchElementException.
            return answer.useDelimiter("\\A").next();
        }
    }

    private static String basic(String email, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    private List<QuickTextItem> quickTexts() throws Exception {
        // Room answers off the main thread only.
        return Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getAppDatabase(app).quickTextDao().getAllQuickText()).get();
    }

    /** Lets the screen's animations run to their end, as a second of the user's time does. */
    private static void settle() {
        // idleFor moves the paused main looper's clock on by one second and runs every post due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sets the text directly, without key events, and throws ClassCastException if the id is not
     * an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        // Reads from main, so the id must be on the current screen of main.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The row of the Settings tab with this title, or null. */
    private View settingsRow(int title) {
        // The last bottom tab is Settings. Selecting it and settling lets its list lay out.
        AHBottomNavigation tabs = main.findViewById(R.id.navigation);
        tabs.setCurrentItem(tabs.getItemsCount() - 1);
        settle();
        RecyclerView list = main.findViewById(R.id.list_setting);
        // Only rows laid out as children are searched, so a row scrolled off screen reads as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textview_list_name);
            if (name != null && name.getText().toString().equals(app.getString(title))) {
                // Returns the row's clickable container, not its title, so callers can tap it.
                return list.getChildAt(i).findViewById(R.id.layout_main_content);
            }
        }
        return null;
    }

    private MainLoginActivity openLogin() {
        // settingsRow gives null when no Sign In row is on screen, and the click then throws.
        settingsRow(R.string.text_sign_in).performClick();
        // The request is kept in the field so closeLogin can reply to it.
        loginRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MainLoginActivity.class, loginRequest).setup().get();
    }

    /** Waits for the login screen to finish and hands its result to the settings tab that opened it. */
    private void closeLogin(MainLoginActivity login) throws Exception {
        AppTestRunner.waitFor(login::isFinishing);
        // Any result other than RESULT_OK fails the test here, before the result reaches the
        // Settings tab.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(loginRequest, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Lets the Settings tab rebuild its rows after the result.
        settle();
    }

    private void register(String email, String password) throws Exception {
        // Follows the same steps as registerWithEmail, for tests that only need a new account.
        MainLoginActivity login = openLogin();
        type(login, R.id.edit_text_register_email, email);
        type(login, R.id.edit_text_register_password, password);
        login.findViewById(R.id.button_register).performClick();
        closeLogin(login);
    }

    private void signIn(String email, String password) throws Exception {
        MainLoginActivity login = openLogin();
        login.findViewById(R.id.button_email_sign_in).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        type(signIn, R.id.edit_text_email, email);
        type(signIn, R.id.edit_text_password, password);
        signIn.findViewById(R.id.button_sign_in).performClick();
        // The screen finishes once the server has accepted the sign-in, and only then is its
        // result ready to pass on.
        AppTestRunner.waitFor(signIn::isFinishing);
        shadowOf(login).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        closeLogin(login);
    }

    private void openProfile() {
        // Throws if no Profile row is on screen, so it needs a signed-in user.
        settingsRow(R.string.text_profile).performClick();
        settle();
    }

    private void signOut() {
        // The sign-out row is on the profile screen, so openProfile must come first.
        main.findViewById(R.id.layout_signout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The label is checked before the click, so the tap on the negative button is the sign-out
        // and not a cancel.
        assertEquals(app.getString(R.string.dialog_sign_out_negative_button), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /** Profile picture → Take photo: the camera writes its picture where the app asked, the cropper's OK crops it. */
    private void takeProfilePicture() throws Exception {
        // The camera feature and the permissions are granted so the take-photo path goes straight
        // to the camera intent without asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.image_view_profile).performClick();
        settle();
        // Picks Take photo from the bottom sheet that the image tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_profile_sheet_take_photo).performClick();
        settle();

        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A plain 640 by 480 image, not square, so the crop has to cut it down.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.rgb(255, 182, 193));
        // The file behind the FileProvider uri (external_cache path) the app handed over.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the file behind the uri, so the app finds it where it asked the
        // camera to save.
        try (OutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK without data, because the picture is in the file and not in the result intent.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();

        // The app's answer to the camera result is to start the cropper for a result.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The OK button is found by its text, which is the platform's OK string.
        findButton(cropper.getWindow().getDecorView(), app.getString(android.R.string.ok)).performClick();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload is done once the profile holds an image URL.
        AppTestRunner.waitFor(() -> Setting.getUserProfile().getProfileImageURL() != null);
        settle();
    }

    private static Button findButton(View view, String text) {
        // Depth-first search: a Button with matching text returns at once.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The first match in child order wins. Null means no button in this subtree has
                // the text.
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
