/*
 * Lets the user edit the profile biography, shows a live length counter, and saves it from the
 * options menu. The flow matches the display-name screen: bind the views, fill the field from
 * Setting's profile, attach the watcher, and on save send the text through StoreManager with field
 * code "1". Only a successful reply updates the local biography and pops the screen from the back
 * stack. An error shows the server's dialog and keeps the screen open.
 */
package com.veldaro.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldaro.component.PopupLoading;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.MainFragmentBackStackNavigation;

public class EditProfileStatusFragment extends Fragment {

    private TextView limitText;
    private EditText statusEditText;
    private int maxWord;

    public EditProfileStatusFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_edit_status, container, false);
        // Needed so onCreateOptionsMenu runs and the save item appears.
        setHasOptionsMenu(true);

        bindView (view);
        setViewValue();
        // Attached after setViewValue, so filling the field does not trigger the watcher;
        // setViewValue writes the initial counter itself.
        setEditTextChangeListener();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; any other item goes to the default handling.
        if (item.getItemId() == R.id.menu_save) {
            updateStatus();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindView (View view) {
        limitText = (TextView) view.findViewById(R.id.textview_word_limit);
        statusEditText = (EditText) view.findViewById(R.id.edittext_profile_status);
        // Set here because setViewValue reads it right after; a 37-character biography shows
        // "37/100". The counter counts characters and only displays them.
        maxWord = 100;
    }

    private void setViewValue () {
        statusEditText.setText(Setting.getUserProfile().getBiography());
        String text = statusEditText.length() + "/" + maxWord;
        limitText.setText(text);
    }

    private void setEditTextChangeListener () {
        statusEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed after every change, so pasting or deleting keeps the counter in step.
                String text = editable.length() + "/" + maxWord;
                limitText.setText(text);
            }
        });
    }

    private void closeFragment() {
        // Pops stack 2 when the subscription is active and 3 otherwise, as on the other profile
        // screens.
        MainFragmentBackStackNavigation.getInstance()
                .popFragmentTagStack(getActivity(), (StoreManager.isUserSubscriptionActive()) ? 2 : 3);
    }

    private void updateStatus(){
        StoreManager manager = StoreManager.getInstance(getContext());
        final PopupLoading popupLoading = new PopupLoading(getContext());
        popupLoading.showPopup();
        manager.changeProfileData(statusEditText.getText().toString(), "1", new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                popupLoading.dismiss();
                // The biography is read again from the field at callback time and stored through
                // Setting, and only after the server accepted it.
                UserProfile userProfile = Setting.getUserProfile();
                userProfile.setBiography(statusEditText.getText().toString());
                Setting.setUserProfile(userProfile);
                closeFragment();
            }

            @Override
            public void onError(APIError apiError) {
                popupLoading.dismiss();
                // On failure the local profile is left unchanged and the screen stays open.
                Utils.showDialog(getContext(), apiError.getErrorTitle(), apiError.getErrorDescription(), apiError.getErrorButtonTitle());
            }
        });
    }

}
