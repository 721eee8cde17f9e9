/*
 * Lets the user edit the profile email: the field is pre-filled from the stored profile, and the
 * save menu item sends the new value through StoreManager. On success the stored profile takes the
 * new email and the screen is popped from the shared back stack. On failure a dialog shows the
 * server's error and the screen stays open.
 */
package com.veldaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.veldaro.component.PopupLoading;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.MainFragmentBackStackNavigation;

public class EditProfileChangeEmailFragment extends Fragment {
    private EditText emailEditText;

    /**
     * Enables the options menu so onCreateOptionsMenu adds the save item.
     */
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_profile_edit_email, container, false);
        setHasOptionsMenu(true);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        emailEditText = (EditText) view.findViewById(R.id.edittext_profile_email);
        // Pre-fills the field with the email from the stored profile, so Setting must already hold
        // a profile.
        emailEditText.setText(Setting.getUserProfile().getEmail());
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item starts a request; every item is still passed on to the superclass.
        if (item.getItemId() == R.id.menu_save) {
            changeEmail();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the screen through the shared back-stack navigation. The value passed is the settings
     * tab's index, which depends on whether a subscription is active.
     */
    private void closeFragment() {
        MainFragmentBackStackNavigation navigation = MainFragmentBackStackNavigation.getInstance();
        int settingsTabIndex;
        if (StoreManager.isUserSubscriptionActive()) {
            settingsTabIndex = 2;
        } else {
            settingsTabIndex = 3;
        }
        navigation.popFragmentTagStack(getActivity(), settingsTabIndex);
    }

    /**
     * Shows a loading popup, then sends the field's text with the fixed argument "4". Both
     * callbacks dismiss the popup before doing anything else.
     */
    private void changeEmail() {
        StoreManager storeManager = StoreManager.getInstance(getContext());
        final PopupLoading popupLoading = new PopupLoading(getContext());
        popupLoading.showPopup();
        storeManager.changeProfileData(
                emailEditText.getText().toString(),
                "4",
                new StoreManager.APIManagerListener() {
                    public void onResult(Object response) {
                        popupLoading.dismiss();
                        // Reads the field again instead of keeping the sent value, then saves the
                        // updated profile back to Setting before leaving the screen.
                        UserProfile userProfile = Setting.getUserProfile();
                        userProfile.setEmail(emailEditText.getText().toString());
                        Setting.setUserProfile(userProfile);
                        closeFragment();
                    }

                    public void onError(APIError error) {
                        // Leaves the field as typed so the user can correct it and save again.
                        popupLoading.dismiss();
                        Utils.showDialog(
                                EditProfileChangeEmailFragment.this.getContext(),
                                error.getErrorTitle(),
                                error.getErrorDescription(),
                                error.getErrorButtonTitle());
                    }
                });
    }
}
