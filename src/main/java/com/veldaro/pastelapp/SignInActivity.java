/*
 * Signs a user in by email and password or through Facebook, and closes the screen with RESULT_OK
 * once a profile has also been fetched. onCreate binds the views in setLayout, attaches listeners
 * in setEvent and registers the Facebook callback in initFaceBook. That order matters, because the
 * listeners use the bound fields and onActivityResult uses the callback manager. Both sign-in
 * paths go through StoreManager: a login request, then getProfileData, with one shared loading
 * popup shown before each request and dismissed on every outcome. Error code 507 and
 * ERROR_USER_SUGGEST_USER_TO_LOGIN open a confirm dialog: its positive button repeats or extends
 * the request, and its negative button logs out of Facebook.
 */
package com.veldaro.pastelapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.veldaro.component.PopupDialog;
import com.veldaro.component.PopupLoading;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.APIServices;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers get a result only through setResult(RESULT_OK), which runs just before finish on the
 * success paths. A back press or any failure leaves the caller with the platform's default
 * canceled result.
 */
public class SignInActivity extends AppCompatActivity {


    private TextView                buttonTermCondition;
    private TextView                buttonPrivacyCondition;
    private TextView                mButtonForgetPassword;
    private EditText                mEditTextEmail;
    private EditText                mEditTextPassword;
    private Button                  mButtonShowPassword;
    private Button                  mButtonSignIn;
    private LinearLayout            mLayoutContent;
    /**
     * Holds this activity so the anonymous listeners and callbacks can reach it, because inside
     * them "this" refers to the listener object.
     */
    private SignInActivity          currentActivity;
    /**
     * One loading popup is shared by every request. Each path that shows it must dismiss it on
     * both success and error, including the nested retries started from dialogs.
     */
    private PopupLoading            loadingIndicator;
    /**
     * Replaced by each showDialog or showConfirmDialog call, so it refers only to the most
     * recently built dialog.
     */
    private PopupDialog             popupDialog;
    /**
     * Created in initFaceBook during onCreate. onActivityResult dereferences it, so it must exist
     * before any activity result arrives.
     */
    private CallbackManager         mCallbackManager;

    /**
     * Static flag set to true in onCreate and again in onResume. It is shared by all instances and
     * other classes can read it without a reference to this activity.
     */
    public static boolean           STATUS_LOGIN_PAGE;

    // ------------------------------------------------------------------------------------------------------------
    //                                                  Overrides
    // ------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singin);

        // getSupportActionBar() is non-null on the next line only because the toolbar was just
        // installed as the action bar. Swapping these two lines would leave setTitle called on
        // null.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.toolbar_sign_in));

        // The orientation lock comes from a boolean resource, so it can differ by resource
        // qualifier without code changes.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        currentActivity = this;
        loadingIndicator = new PopupLoading(this);

        // Setting is constructed only when its static appConfig is still null.
        if (Setting.appConfig == null) { new Setting(this); }

        STATUS_LOGIN_PAGE = true;

        // setLayout must run before setEvent, because setEvent attaches listeners to the fields
        // that setLayout fills. In reverse order the first setOn...Listener call would throw
        // NullPointerException.
        setLayout();
        setEvent();
        initFaceBook();
    }


    // ----------------------------------
    //                  LAYOUTS
    // ----------------------------------
    private void setLayout(){
        mButtonForgetPassword = (TextView) findViewById(R.id.button_forget_password);
        mEditTextEmail = (EditText) findViewById(R.id.edit_text_email);
        mEditTextPassword = (EditText) findViewById(R.id.edit_text_password);
        mButtonShowPassword = (Button) findViewById(R.id.button_show_password);
        mButtonSignIn = (Button) findViewById(R.id.button_sign_in);
        mLayoutContent = (LinearLayout) findViewById(R.id.layout_sign_in_content);
        buttonTermCondition = (TextView) findViewById(R.id.button_term_condition);
        buttonPrivacyCondition = (TextView) findViewById(R.id.button_privacy_condition);
    }



    // ----------------------------------
    //                  EVENTS
    // ----------------------------------
    private void setEvent(){
        // The password is shown in plain text only while the button is held down
        mButtonShowPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so this button never fires a click. The
                // password shows as plain text from ACTION_DOWN until ACTION_UP or ACTION_CANCEL
                // and is masked again on release or cancel.
                switch (event.getAction()) {
                    // Plain TYPE_CLASS_TEXT drops the password variation, so the typed characters
                    // become visible.
                    case MotionEvent.ACTION_DOWN: mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT); break;
                    case MotionEvent.ACTION_UP:
                    // Restores the password variation. Other actions, such as ACTION_MOVE, match
                    // no case and leave the current input type in place.
                    case MotionEvent.ACTION_CANCEL: mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); break;
                }
                return true;
            }
        });

        mButtonForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ForgetPasswordActivity on top of this screen without finishing it, so back
                // returns here.
                Intent i = new Intent(SignInActivity.this, ForgetPasswordActivity.class);
                startActivity(i);
            }
        });
        mButtonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are removed only for the emptiness check below. A field holding "  "
                // counts as empty, while "a b" passes.
                String email = mEditTextEmail.getText().toString().replaceAll(" ", "");
                String password = mEditTextPassword.getText().toString().replaceAll(" ","");

                // If either field is empty after spaces are stripped, a Thai-language toast is
                // shown and no request is sent.
                if (email.length() == 0 || password.length() == 0){
                    CharSequence text = "กรุณากรอกข้อมูลให้ครบถ้วน";
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();
                } else {
                    // The request gets the field text as typed, spaces included, not the stripped
                    // copies used in the check above.
                    String emailInput = mEditTextEmail.getText().toString();
                    String passwordInput = mEditTextPassword.getText().toString();
                    callEmailLoginAPI(emailInput, passwordInput);
                }
            }
        });

        mLayoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the content layout starts Facebook login with the public_profile and
                // email permissions. The outcome returns through onActivityResult to the callback
                // registered in initFaceBook.
                LoginManager.getInstance().logInWithReadPermissions(currentActivity, Arrays.asList("public_profile", "email"));
            }
        });
        buttonTermCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms and privacy links open a URL from string resources through
                // ACTION_VIEW, and the system picks the app that handles it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.term_condition_url)));
                startActivity(browserIntent);
            }
        });
        buttonPrivacyCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(browserIntent);
            }
        });
    }


    // ------------------------------------------------------------------------------------------------------------
    //                                                  Emails
    // ------------------------------------------------------------------------------------------------------------
    public void callEmailLoginAPI(final String email, final String password){

        // When there is no connection, only a toast appears and the loading popup is never shown,
        // so this branch has nothing to dismiss.
        if (Setting.isNetworkConnected(this)) {
            loadingIndicator.showPopup();
            final StoreManager storeManager = StoreManager.getInstance(getApplicationContext());
            // On success getProfileData runs before the screen finishes, so it closes with
            // RESULT_OK only after both requests succeed. A profile error keeps the user here and
            // shows a toast.
            storeManager.loginWithEmail(false, email, password, new StoreManager.APIManagerListener() {
                @Override
                public void onResult(Object object) {
                    storeManager.getProfileData(getApplicationContext(), new StoreManager.APIManagerListener() {
                        @Override
                        public void onResult(Object object) {
                        loadingIndicator.dismiss();
                        currentActivity.setResult(RESULT_OK);
                        finish();
                        }
                        @Override
                        public void onError(APIError error) {
                            loadingIndicator.dismiss();
                            Toast.makeText(SignInActivity.this, error.getErrorDescription(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onError(final APIError error) {
                    // The loading popup is dismissed first on every error. The 507 positive button
                    // shows it again for its retry.
                    loadingIndicator.dismiss();
                    // Code 507 asks the user to confirm. OK repeats loginWithEmail with the same
                    // captured email and password and the first argument set to true, then fetches
                    // the profile exactly as on the first success.
                    if (error.getErrorCode() == 507) {
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadingIndicator.showPopup();
                                storeManager.loginWithEmail(true, email, password, new StoreManager.APIManagerListener() {
                                    @Override
                                    public void onResult(Object object) {
                                        storeManager.getProfileData(getApplicationContext(), new StoreManager.APIManagerListener() {
                                            @Override
                                            public void onResult(Object object) {
                                                loadingIndicator.dismiss();
                                                currentActivity.setResult(RESULT_OK);
                                                finish();
                                            }
                                            @Override
                                            public void onError(APIError error) {
                                                loadingIndicator.dismiss();
                                                Toast.makeText(SignInActivity.this, error.getErrorDescription(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                    @Override
                                    public void onError(APIError error) {
                                        loadingIndicator.dismiss();
                                        Toast.makeText(SignInActivity.this, error.getErrorDescription(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        };
                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only logs out of the Facebook LoginManager and leaves
                                // stored email login state alone.
                                LoginManager.getInstance().logOut();
                            }
                        };
                        String buttonOk = getString(R.string.button_title_ok);
                        String buttonCancel = getString(R.string.dialog_cancel_button_title);
                        showConfirmDialog(error.getErrorTitle(), error.getErrorDescription(),
                                buttonOk, buttonCancel, positiveListener, negativeListener);

                    } else {
                        // For any other code, a single-button dialog shows a title, text and
                        // button label that all come from the error.
                        showDialog(error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
                    }
                }
            });

        } else {
            CharSequence text = "ไม่สามารถเชื่อมต่อกับเซิร์ฟเวอร์ได้";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
    }



    // ------------------------------------------------------------------------------------------------------------
    //                                                  Facebook
    // ------------------------------------------------------------------------------------------------------------

    public void initFaceBook(){
        // The same CallbackManager instance is registered here and fed by onActivityResult. A
        // second instance would never receive the login result.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("loginFacebook", "onSuccess");
                // Success only logs and then calls callFacebookLoginAPI. The LoginResult itself is
                // not read.
                callFacebookLoginAPI();
            }
            @Override
            public void onCancel() {
                // Cancel logs out of LoginManager before logging the event.
                LoginManager.getInstance().logOut();
                Log.i("loginFacebook", "onCancel");
            }
            @Override
            public void onError(FacebookException exception) {
                // Errors are only logged. The loading popup is not showing at this point, and the
                // user sees no message.
                Log.i("loginFacebook", exception.toString());
            }
        });
    }
    public void callFacebookLoginAPI(){
        // The popup is shown before the network check, so each branch below dismisses it: offline,
        // API error and thrown exception.
        loadingIndicator.showPopup();
        try {
            if (Setting.isNetworkConnected(this)) {
                final StoreManager storeManager = StoreManager.getInstance(getApplicationContext());
                // facebookLogin is called with its first argument false. On success the profile is
                // fetched and returnIntent closes the screen.
                storeManager.facebookLogin(false, new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object object) {
                        storeManager.getProfileData(getApplicationContext(), new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object object) {
                                loadingIndicator.dismiss();
                                returnIntent();
                            }

                            @Override
                            public void onError(APIError error) {
                                loadingIndicator.dismiss();
                                // A profile error after a successful login calls loginFailed,
                                // which logs out and resets the stored login state to guest.
                                loginFailed();
                                Toast.makeText(SignInActivity.this, error.getErrorDescription(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    @Override
                    public void onError(final APIError error) {

                        loadingIndicator.dismiss();

                        // For ERROR_USER_SUGGEST_USER_TO_LOGIN, the positive button calls
                        // facebookLink(true). On success it restarts this whole method, so the
                        // login request, error checks and dialogs can run again from the top.
                        if (error.getErrorCode() == APIServices.ERROR_USER_SUGGEST_USER_TO_LOGIN) {
                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadingIndicator.showPopup();
                                    storeManager.facebookLink(true, new StoreManager.APIManagerListener() {
                                        @Override
                                        public void onResult(Object object) {
                                            loadingIndicator.dismiss();
                                            callFacebookLoginAPI();
                                        }
                                        @Override
                                        public void onError(APIError error) {
                                            loadingIndicator.dismiss();
                                            Toast.makeText(getApplicationContext(), error.getErrorDescription(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }};
                            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LoginManager.getInstance().logOut();
                                }
                            };
                            String buttonCancel = getString(R.string.dialog_cancel_button_title);
                            // Unlike in the 507 branch, the positive label here comes from the
                            // error's button title, not from a string resource.
                            showConfirmDialog(error.getErrorTitle(), error.getErrorDescription(),
                                    error.getErrorButtonTitle(), buttonCancel, positiveListener, negativeListener);

                        } else if (error.getErrorCode() == 507) {
                            // Code 507 retries facebookLogin with its first argument true. If that
                            // retry fails, LoginManager logs out before the toast, whereas a
                            // facebookLink failure above only shows a toast.
                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadingIndicator.showPopup();
                                    storeManager.facebookLogin(true, new StoreManager.APIManagerListener() {
                                        @Override
                                        public void onResult(Object object) {
                                            storeManager.getProfileData(getApplicationContext(), new StoreManager.APIManagerListener() {
                                                @Override
                                                public void onResult(Object object) {
                                                    loadingIndicator.dismiss();
                                                    returnIntent();
                                                }
                                                @Override
                                                public void onError(APIError error) {
                                                    loadingIndicator.dismiss();
                                                    loginFailed();
                                                    Toast.makeText(SignInActivity.this, error.getErrorDescription(), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                        @Override
                                        public void onError(APIError error) {
                                            loadingIndicator.dismiss();
                                            LoginManager.getInstance().logOut();
                                            Toast.makeText(getApplicationContext(), error.getErrorDescription(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            };
                            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LoginManager.getInstance().logOut();
                                }
                            };                            String buttonOk = getString(R.string.button_title_ok);
                            String buttonCancel = getString(R.string.dialog_cancel_button_title);
                            showConfirmDialog(error.getErrorTitle(), error.getErrorDescription(),
                                    buttonOk, buttonCancel, positiveListener, negativeListener);

                        } else {
                            // Other errors log out of Facebook before the single-button dialog, so
                            // the next tap on the layout starts a new Facebook login.
                            LoginManager.getInstance().logOut();
                            showDialog(error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
                        }
                    }
                });
            } else {
                // Offline: logs out, dismisses the popup shown above, then shows a Thai-language
                // toast.
                CharSequence text = "ไม่สามารถเชื่อมต่อกับเซิร์ฟเวอร์ได้";
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(this, text, duration);
                LoginManager.getInstance().logOut();
                loadingIndicator.dismiss();
                toast.show();
            }
        } catch (Exception e) {
            // An exception thrown while the first request is being set up logs out and dismisses
            // the popup. Exceptions raised in callbacks that run after this method returns are not
            // caught here.
            LoginManager.getInstance().logOut();
            loadingIndicator.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Ends the same way as the email path: RESULT_OK, then finish.
     */
    private void returnIntent(){
        currentActivity.setResult(RESULT_OK);
        finish();
    }
    /**
     * Builds a flat string map from a Facebook profile JSON object. "id" is required and maps to
     * userId; each other field is added only when it is present. If "id" is missing, getString
     * throws, and the map comes back empty. A later throw keeps the entries already added.
     * Example: {"id":"42","age_range":{"min":21}} gives userId=42 and ageRangeMin=21, with no
     * ageRangeMax.
     */
    private Map<String, String> collectFacebookParameter(JSONObject object){
        Map<String, String> params = new HashMap<>();
        try {
            params.put("userId", object.getString("id"));

            if (object.has("first_name"))
                params.put("firstname", object.getString("first_name"));

            if (object.has("last_name"))
                params.put("lastname", object.getString("last_name"));

            if (object.has("gender"))
                params.put("gender", object.getString("gender"));

            if (object.has("name"))
                params.put("name", object.getString("name"));

            if (object.has("email"))
                params.put("email", object.getString("email"));

            if (object.has("age_range")) {
                // getJSONObject throws if age_range is present but is not an object, which ends
                // parsing with the entries added so far.
                JSONObject ageJson = object.getJSONObject("age_range");
                if (ageJson.has("min")) {
                    params.put("ageRangeMin", String.valueOf(ageJson.getInt("min")));
                }
                if (ageJson.has("max")) {
                    params.put("ageRangeMax", String.valueOf(ageJson.getInt("max")));
                }
            }

        } catch (JSONException e){
            e.printStackTrace();
        }
        return params;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager whatever its requestCode. The manager
        // delivers the login outcome to the callback registered in initFaceBook.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    // ------------------------------------------------------------------------------------------------------------
    //                                                  Dialog
    // ------------------------------------------------------------------------------------------------------------
    public void showDialog (String title, String message, String buttonTitle){
        popupDialog = new PopupDialog(currentActivity, message);
        popupDialog.alertDialogBuilder.setTitle(title);
        // The listener does nothing, yet the button still closes the dialog, because AlertDialog
        // buttons dismiss it by default.
        popupDialog.alertDialogBuilder.setPositiveButton(buttonTitle,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
            }
        });
        popupDialog.DialogShow();
    }
    /**
     * Resets stored login to guest: Facebook logout, stored login and token cleared, guest flag
     * set, login type set to 0.
     */
    private void loginFailed(){
        LoginManager.getInstance().logOut();
        Setting.destroyLogin();
        Setting.destroyToken();
        Setting.setGuestLogin(true);
        Setting.setLoginType(0);
    }
    public void showConfirmDialog (String title, String message, String buttonPositiveTitle, String buttonNegativeTitle,
                           DialogInterface.OnClickListener positiveClickEvent, DialogInterface.OnClickListener negativeClickEvent){
        popupDialog = new PopupDialog(currentActivity, message);
        popupDialog.alertDialogBuilder.setTitle(title);
        // A null title skips that button, so passing null for both titles produces a dialog with
        // no buttons.
        if(buttonPositiveTitle != null) {
            popupDialog.alertDialogBuilder.setPositiveButton(buttonPositiveTitle, positiveClickEvent);
        }
        if (buttonNegativeTitle != null) {
            popupDialog.alertDialogBuilder.setNegativeButton(buttonNegativeTitle, negativeClickEvent);
        }
        popupDialog.DialogShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume, so returning from ForgetPasswordActivity or the browser
        // restores it to true if anything cleared it in the meantime.
        STATUS_LOGIN_PAGE = true;
    }
}
