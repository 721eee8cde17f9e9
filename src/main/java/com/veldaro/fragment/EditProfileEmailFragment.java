/*
 * Shows the account email and its verification state, and links to the change-email screen. On
 * view creation the fragment asks StoreManager whether the email is verified. A progress bar stays
 * visible until either callback returns; a successful reply then reveals one of two layouts. The
 * not-verified layout carries a resend link, and the server's reply to a resend is shown in a
 * dialog. The change button pushes the change-email fragment onto the settings back stack.
 */
package com.veldaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldaro.component.PopupLoading;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.MainFragmentBackStackNavigation;

import org.json.JSONObject;

public class EditProfileEmailFragment extends Fragment {

    /**
     * Tag under which the change-email screen is pushed onto the back stack.
     */
    public static final String TAG_FRAGMENT_CHANGE_PROFILE_EMAIL = "setting_change_profile_email";

    private TextView emailText;
    private LinearLayout layoutVerify, layoutNotVerify;
    private TextView resendVerify;
    private Button changeEmailButton;
    private ProgressBar progressbar;
    /**
     * Starts false, so a reply whose "verified" field is missing or not boolean leaves the
     * not-verified layout shown.
     */
    private boolean isEmailVerify = false;

    public EditProfileEmailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_detail, container, false);
        bindView(view);
        // Asynchronous; the layouts are switched later in the callback, so bindView must already
        // have run.
        checkIsEmailVerified();
        setViewValue();
        return view;
    }

    private void bindView (View view) {
        emailText = (TextView) view.findViewById(R.id.text_email);
        layoutVerify = (LinearLayout) view.findViewById(R.id.layout_verified);
        layoutNotVerify = (LinearLayout) view.findViewById(R.id.layout_not_verified);
        resendVerify = (TextView) view.findViewById(R.id.textview_resend_verify);
        changeEmailButton = (Button) view.findViewById(R.id.button_change_email);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar_email_verify);
    }

    private void setViewValue () {
        emailText.setText(Setting.getUserProfile().getEmail());
        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEmail();
            }
        });
    }

    /**
     * Afterwards exactly one of the two layouts is visible. The resend listener is set only in the
     * not-verified branch, so the link does nothing until the check has answered false.
     */
    private void setVerifyText (boolean isVerify) {
        if (isVerify) {
            layoutVerify.setVisibility(View.VISIBLE);
            layoutNotVerify.setVisibility(View.GONE);
        } else {
            layoutVerify.setVisibility(View.GONE);
            layoutNotVerify.setVisibility(View.VISIBLE);
            resendVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendVerifyEmail();
                }
            });
        }
    }

    private void resendVerifyEmail () {
        StoreManager manager = StoreManager.getInstance(getContext());
        final PopupLoading popupLoading = new PopupLoading(getContext());
        popupLoading.showPopup();
        manager.resendEmailVerify(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                popupLoading.dismiss();
                // Expects a JSONObject with a "message" object holding "title", "message" and
                // "button". If any key is missing, the exception is only printed and no dialog
                // appears, though the popup is already closed.
                JSONObject jsonObject = (JSONObject) object;
                try {
                    JSONObject messageObject = jsonObject.getJSONObject("message");
                    Utils.showDialog(getContext(), messageObject.getString("title"), messageObject.getString("message"), messageObject.getString("button"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(APIError error) {
                popupLoading.dismiss();
                Utils.showDialog(getContext(), error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
            }
        });
    }

    private void checkIsEmailVerified () {
        StoreManager manager = StoreManager.getInstance(getContext());
        manager.getIsEmailVerify(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                // Hidden on both outcomes so the spinner never outlasts the answer.
                progressbar.setVisibility(View.GONE);
                JSONObject jsonObject = (JSONObject) object;
                try {
                    isEmailVerify = jsonObject.getBoolean("verified");
                } catch (Exception e) {

                   e.printStackTrace();
                }

                // Reached even when parsing failed, in which case the default false is used.
                setVerifyText(isEmailVerify);
            }

            @Override
            public void onError(APIError error) {
                progressbar.setVisibility(View.GONE);
                // On error this code switches neither layout, so both keep whatever visibility the
                // layout file gives them.
                Utils.showDialog(getContext(), error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
            }
        });
    }

    private void changeEmail () {
        EditProfileChangeEmailFragment editProfileChangeEmailFragment = new EditProfileChangeEmailFragment();
        // Pushes onto stack 2 when the subscription is active and 3 otherwise, into
        // R.id.layout_root_setting, with the email string as the title. No arguments are passed to
        // the new fragment from here.
        MainFragmentBackStackNavigation.getInstance()
                .pushFragmentTagStack(getActivity(), (StoreManager.isUserSubscriptionActive()) ? 2 : 3, TAG_FRAGMENT_CHANGE_PROFILE_EMAIL, editProfileChangeEmailFragment, R.id.layout_root_setting, getString(R.string.text_email));
    }
}
