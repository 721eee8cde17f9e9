/*
 * Lets a user redeem either a typed coupon code or a phone-number purchase through the store
 * service, and shows each outcome in a dialog. The code field is rewritten on every edit into
 * upper-case groups of four joined by dashes, and the action-bar redeem item is enabled only when
 * the text matches that full pattern. Redeeming needs a logged-in user: without one, a login
 * screen is started with a request code, and onActivityResult resumes the matching flow when it
 * returns OK. The phone flow passes through an OTP confirmation screen, whose returned reference
 * number is synced with the web store and listed in a download dialog.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldaro.component.PopupDialog;
import com.veldaro.component.PopupLoading;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.pastelapp.ConfirmOperatorBillingActivity;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for both redeem buttons, so onClick tells them apart by each view's
 * tag.
 */
public class RedeemCodeFragment extends Fragment implements View.OnClickListener
{
    /**
     * Platform identifier sent with every redeem-code request.
     */
    private final String PLATFORM = "android";
    private View buttonTermCondition;
    private TextView buttonPrivacyCondition;
    private Context mCurrentContext;

    /**
     * Action-bar redeem item; it stays null until onCreateOptionsMenu runs, so the text watcher
     * checks for null before toggling it.
     */
    private MenuItem menuItem;
    /**
     * Loading popup for the code-redeem flow; the web-store sync creates its own popup instead.
     */
    private PopupLoading loadingIndicator;

    private EditText editText;
    private EditText editTextPhoneNumber;
    private Button buttonRedeemCode;
    private Button buttonRedeemPhoneNumber;

    private boolean isStartRedeemCodeFlow;
    private boolean isStartRedeemPhoneFlow;

    /**
     * Code handed in through the constructor; onCreateView writes it into the field once and then
     * clears it, so a recreated view does not refill it.
     */
    private String mTempCouponCode;

    public RedeemCodeFragment(){
    }

    public RedeemCodeFragment(String couponCode){
        this.mTempCouponCode = couponCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this false, the fragment takes no part in the options menu, so menuItem stays null
        // and the watcher skips its enable check.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_redeem_code, container, false);

        // Condition
        buttonTermCondition = (View)view.findViewById(R.id.button_term_condition);
        buttonPrivacyCondition = (TextView)view.findViewById(R.id.button_privacy_condition);

        buttonTermCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms URL from string resources in whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.term_condition_url)));
                startActivity(intent);
            }
        });

        buttonPrivacyCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(intent);
            }
        });

        loadingIndicator = new PopupLoading(getContext());

        editText = (EditText)view.findViewById(R.id.edit_text_redeem_code);
        editTextPhoneNumber = (EditText)view.findViewById(R.id.edit_text_redeem_phone_number);

        buttonRedeemCode = (Button)view.findViewById(R.id.button_redeem_code);
        buttonRedeemPhoneNumber = (Button)view.findViewById(R.id.button_redeem_phone_number);

        // Rewrites the field's content in place on each edit rather than rejecting characters as
        // they are typed.
        editText.addTextChangedListener(new TextWatcher() {
                    Boolean isDelete = false;
                    Integer previousCursorPosition = 0;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Detached before s is cleared and refilled, and reattached afterwards,
                        // because editing s here would otherwise call this watcher again
                        // recursively.
                        editText.removeTextChangedListener(this);
                        String enteredText = s.toString();
                        // Drops every run of characters other than letters, digits and underscore,
                        // including earlier dashes, so "ab c-12!d" becomes "abc12d".
                        String formattedText = enteredText.replaceAll("[^\\w\\d]+", "");
                        // Adds a dash after each group of four unless that group ends the text, so
                        // "ABCD1234WXYZ" becomes "ABCD-1234-WXYZ" with no trailing dash.
                        formattedText = formattedText.replaceAll("(.{4})(?!$)", "$1-");

                        // 19 is four groups of four plus three dashes; 17 raw characters give
                        // "AAAA-BBBB-CCCC-DDDD-E", which is cut back to the first 19.
                        if (formattedText.length() > 19){
                            Integer stringCount = formattedText.length();
                            formattedText = formattedText.substring(0,19);
                        }

                        formattedText = formattedText.toUpperCase();

                        // The whole text is replaced and the cursor is placed at the end, so an
                        // edit made mid-text still leaves the cursor after the last character.
                        s.clear();
                        s.append(formattedText);
                        Integer cursorPosition = formattedText.length();

                        editText.setSelection(cursorPosition);

                        editText.addTextChangedListener(this);

                        // Enables the menu redeem action only for a complete code, as checked by
                        // checkFormatCode.
                        if (menuItem != null){
                            if (checkFormatCode(formattedText)){
                                menuItem.setEnabled(true);
                            } else {
                                menuItem.setEnabled(false);
                            }
                        }
                    }
                });

        buttonRedeemCode.setOnClickListener(this);
        buttonRedeemPhoneNumber.setOnClickListener(this);

        // Setting the text fires the watcher above, so a code passed to the constructor is
        // formatted and validated like typed input.
        if (mTempCouponCode!=null){
            editText.setText(mTempCouponCode);
            mTempCouponCode = null;
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_redeem_code, menu);

        menuItem = menu.findItem(R.id.menu_redeem_code);
        // Starts disabled until the watcher sees a complete code.
        menuItem.setEnabled(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int action_id = item.getItemId();

        if (action_id == R.id.menu_redeem_code){
            // Redeems whatever the field currently holds; the item can only be enabled while that
            // text is a full code.
            String code = editText.getText().toString();
            redeemCode(code);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a login, starts login with request code 19 so that onActivityResult retries with the
     * field's text; otherwise it shows the loading popup and asks StoreManager to redeem. A
     * successful result is a map whose "redeem_type" entry picks the branch: "pack" shows its
     * dialog right away, while "subscription" first makes a second store call.
     */
    public void redeemCode(String code){
        if (!Setting.isUserLoggedIn()) {
            startLoginActivity();
        } else {
            loadingIndicator.showPopup();
            StoreManager.getInstance(getActivity().getApplicationContext()).redeemCode(code, PLATFORM, getContext(), new StoreManager.APIManagerListener() {
                @Override
                public void onResult(Object result) {
                    HashMap hashMap = (HashMap) result;
                    String redeem_type = (String) hashMap.get("redeem_type");

                    // For a pack, the success message embeds the server's "redeem_detail" text,
                    // and the positive button later opens the purchased-items page.
                    if (redeem_type.equals("pack")) {
                        String redeemDetail = (String) hashMap.get("redeem_detail");
                        String successTitle = getString(R.string.dialog_success_redeem_code_title);
                        String successMessage = getString(R.string.dialog_success_redeem_code_message, redeemDetail);

                        successRedeemDialog(successTitle, successMessage, "pack");
                        loadingIndicator.dismiss();
                    } else if (redeem_type.equals("subscription")) {
                        // Validates subscriptions, passing an empty JSON array, and keeps the
                        // loading popup up until this second call returns.
                        StoreManager.getInstance(getContext()).validateSubscription("[]", new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object result) {
                                loadingIndicator.dismiss();

                                Map<String, Boolean> map = (Map) result;

                                boolean isSubscriptionActive = map.get("isSubscriptionActive");
                                boolean isCanSubscribe = map.get("isCanSubscribe");
                                boolean isStatusChanged = map.get("isStatusChanged");

                                // The success dialog is shown only when the stored profile has
                                // subscription detail; otherwise the popup is dismissed with no
                                // message.
                                if (Setting.getUserProfile().getSubscriptionDetail() != null) {
                                    // "product_name" comes from the outer redeem result map, which
                                    // this inner callback captures.
                                    String product_name = (String) hashMap.get("product_name");
                                    String successTitle = getString(R.string.dialog_subscription_success_redeem_code_title);
                                    String successMessage = getString(R.string.dialog_subscription_success_redeem_code_subtitle, product_name);

                                    successRedeemDialog(successTitle, successMessage, "subscription");
                                    loadingIndicator.dismiss();
                                }
                            }

                            @Override
                            public void onError(APIError error) {
                                loadingIndicator.dismiss();
                                Utils.showDialog(getContext(), error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
                            }
                        });
                    }
                }

                @Override
                public void onError(APIError err) {
                    Log.e("ResponseRedeemCode", err.getErrorDescription());
                    loadingIndicator.dismiss();
                    // Error code 513 gets a two-button dialog whose server-titled button opens the
                    // in-app preview, while "later" simply closes it.
                    if (err.getErrorCode() == 513){
                        DialogInterface.OnClickListener useInAppPreview = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startInAppPreviewDialog();
                            }
                        };

                        DialogInterface.OnClickListener later = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };

                        Utils.showConfirmDialog(getContext(), err.getErrorTitle(), err.getErrorDescription(), err.getErrorButtonTitle(), useInAppPreview, getString(R.string.redeem_error_dialog_later), later);
                    } else {
                        // Other errors show the server's description under the default title and
                        // button text.
                        Utils.showDialog(getContext(), getString(R.string.default_error_dialog_title), err.getErrorDescription(), getString(R.string.default_error_dialog_button));
                    }
                }
            });
        }
    }

    public void storePage(){
        startActivity(new Intent(getContext(), StoreActivity.class));
    }

    /**
     * Uses its own loading popup rather than the shared one. A successful result is a list of
     * purchase maps: an empty list shows nothing, and otherwise the dialog's positive button opens
     * the purchased-items page.
     */
    public void syncWebStoreRedeem(String referenceNumber) {
        final PopupLoading popupLoading = new PopupLoading(getContext());
        popupLoading.showPopup();

        StoreManager.getInstance(getContext()).webStoreRedeem(referenceNumber, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                popupLoading.dismiss();
                if (((ArrayList) result).size() > 0) {
                    showRedeemDialog((ArrayList) result, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRestorePurchasedPage();
                        }
                    });
                }
            }

            @Override
            public void onError(APIError error) {
                popupLoading.dismiss();
                handleRedeemWebStoreError(error);
            }
        });
    }

    /**
     * A null error is ignored, and a dialog appears only when the description is non-null; the
     * title and button text are passed as they are, even if null.
     */
    protected void handleRedeemWebStoreError(APIError err) {
        if (err == null) {
            return;
        }

        String errorTitle = err.getErrorTitle();
        String errorMessage = err.getErrorDescription();
        String errorButtonTitle = err.getErrorButtonTitle();

        if (errorMessage != null) {
            Utils.showDialog(getContext(), errorTitle, errorMessage, errorButtonTitle);
        }
    }

    /**
     * Picks the single-item title for one entry, or the plural title with the count for more. Each
     * entry's "product_name" goes on its own line, so ["A","B"] gives "A\nB\n" and a title built
     * with "2". Any exception thrown while showing the dialog is caught and printed, not passed
     * on.
     */
    protected void showRedeemDialog(ArrayList purchaseList, DialogInterface.OnClickListener onClickListener) {
        if (purchaseList.size() > 0) {
            String titleMessage = "";
            if (purchaseList.size() == 1) {
                titleMessage = getResources().getString(R.string.dialog_success_redeem_code_title);
            } else if (purchaseList.size() > 1) {
                titleMessage = getResources().getString(R.string.dialog_success_redeem_codes_title, Integer.toString(purchaseList.size()));
            }

            String packString = "";
            for (int i = 0; i < purchaseList.size(); i++) {
                packString = packString.concat((String) ((HashMap) purchaseList.get(i)).get("product_name") + "\n");
            }
            String redeemCodeMessage = getResources().getString(R.string.dialog_success_redeem_code_message, packString);

            PopupDialog popUp = new PopupDialog(getContext(), redeemCodeMessage);
            popUp.alertDialogBuilder.setTitle(titleMessage);
            popUp.alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel_button_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            popUp.alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_redeem_download_button), onClickListener);

            try {
                popUp.DialogShow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The subject picks the positive button: "pack" clears the field and opens the purchased-items
     * page, and "subscription" clears it and opens the store. Any other subject gets only the
     * cancel button.
     */
    private void successRedeemDialog(String title, String message, String subject){
        PopupDialog popUp = new PopupDialog(getContext(), message);
        popUp.alertDialogBuilder.setTitle(title);

        popUp.alertDialogBuilder.setNegativeButton(getString(R.string.dialog_cancel_button_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        if (subject.equals("pack")){
            popUp.alertDialogBuilder.setPositiveButton(getString(R.string.dialog_redeem_download_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editText.getText().clear();
                    startRestorePurchasedPage();
                }
            });
        } else if (subject.equals("subscription")){
            popUp.alertDialogBuilder.setPositiveButton(getString(R.string.button_go_to_store), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editText.getText().clear();
                    storePage();
                }
            });
        }

        popUp.DialogShow();
    }

    /**
     * matches() must cover the whole string, so only a 19-character text such as
     * "ABCD-1234-WXYZ-5678" passes, while a partial "ABCD-1234" fails.
     */
    private Boolean checkFormatCode(String text){
        String formatRegEx = "[\\w\\d]{4}-[\\w\\d]{4}-[\\w\\d]{4}-[\\w\\d]{4}";
        String inputRegEx = text;
        Pattern pattern = Pattern.compile(formatRegEx);
        Matcher matcher = pattern.matcher(inputRegEx);
        if(matcher.matches()){
            return true;
        }
        return false;
    }

    /**
     * Request code 19 makes onActivityResult retry the code redeem after login.
     */
    private void startLoginActivity(){
        Intent intent = new Intent(getContext(), MainLoginActivity.class);
        startActivityForResult(intent,19);
    }

    /**
     * Takes the caller's request code; onClick passes 22 so the phone flow resumes after login.
     */
    private void startLoginActivity(int requestCode){
        Intent intent = new Intent(getContext(), MainLoginActivity.class);
        startActivityForResult(intent,requestCode);
    }

    private void startInAppPreviewDialog(){
        InAppPreviewDialog inapDialog = new InAppPreviewDialog();

        // Attached to the child fragment manager, so the dialog is tied to this fragment.
        inapDialog.show(getChildFragmentManager(), "InappPreview");
    }

    /**
     * Request code 40 routes the OTP result back to onActivityResult, and the number is passed
     * under the "phoneNumber" extra.
     */
    private void startWebConfirmOTP(String phoneNumber){
        Intent confirmOTPintent = new Intent(getContext(), ConfirmOperatorBillingActivity.class);
        confirmOTPintent.putExtra("phoneNumber", phoneNumber);

        startActivityForResult(confirmOTPintent, 40);
    }

    /**
     * Opens the same store screen as storePage, but with the boolean extra "fromRedeemPage" set to
     * true.
     */
    private void startRestorePurchasedPage(){
        Intent intent = new Intent(getContext(), StoreActivity.class);
        intent.putExtra("fromRedeemPage", true);
        startActivity(intent);
    }

    /**
     * Acts only on RESULT_OK. Code 19 retries the code redeem with the field's current text, 22
     * checks the login again before starting OTP, and 40 syncs the web-store redeem.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            String code = editText.getText().toString();
            redeemCode(code);
        } else if (requestCode == 22 && resultCode == Activity.RESULT_OK){
            if (Setting.isUserLoggedIn()) {
                String phoneNumber = editTextPhoneNumber.getText().toString();
                startWebConfirmOTP(phoneNumber);
            }
        } else if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
            // Without result data, or with a "success" extra that is false or absent, nothing is
            // synced.
            if (data != null) {
                boolean success = data.getBooleanExtra("success", false);
                String referenceNumber = data.getStringExtra("referenceNumber");

                if (success) {
                    syncWebStoreRedeem(referenceNumber);
                }
            }
        }
    }

    /**
     * Empty inputs are ignored. The phone path checks login here, while the code path leaves that
     * check to redeemCode.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag().equals("redeemCode")){
            String code = editText.getText().toString();

            if (code != null && !code.equals("")){
                redeemCode(code);
            }
        } else if (v.getTag().equals("redeemPhone")){
            if (!Setting.isUserLoggedIn()){
                // Request code 22 makes onActivityResult continue to OTP confirmation once login
                // succeeds.
                startLoginActivity(22);
            } else {
                String phoneNumber = editTextPhoneNumber.getText().toString();
                if (phoneNumber != null && !phoneNumber.equals("")) {
                    startWebConfirmOTP(phoneNumber);
                }
            }
        }
    }
}
