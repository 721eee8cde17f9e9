/*
 * Lets the user edit the profile display name, shows a live length counter, and saves the name
 * from the options menu. onCreateView binds the views, fills the field from the profile kept in
 * Setting, then attaches the counter watcher. The save item sends the text through StoreManager.
 * The local profile is updated and the fragment popped from the back stack only after the server
 * reports success. On error the loading popup is closed, the server's message is shown, and the
 * fragment stays open.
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

public class EditProfileDisplayNameFragment extends Fragment {

    private TextView textWordLimit;
    private EditText editTextChangeName;
    private int maxWord;

    public EditProfileDisplayNameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_edit_display_name, container, false);
        // Without this call onCreateOptionsMenu is not invoked for this fragment, so the save item
        // would never appear.
        setHasOptionsMenu(true);

        bindView(view);
        // Runs before the watcher is attached, so the initial setText does not fire
        // afterTextChanged; that is why setViewValue writes the first counter value itself.
        setViewValue();
        setEditTextChangeNameListener();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is consumed here; every other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.menu_save) {
            updateDisplayName();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void bindView (View rootView) {
        textWordLimit = (TextView) rootView.findViewById(R.id.textview_word_limit);
        editTextChangeName = (EditText) rootView.findViewById(R.id.edittext_change_name);
    }

    private void setViewValue () {
        editTextChangeName.setText(Setting.getUserProfile().getDisplayName());
        // The counter uses length(), so it counts characters, not words: a stored name "Alex"
        // shows "4/20". The code here only displays the count.
        maxWord = 20;
        String text = editTextChangeName.length() + "/" + maxWord;
        textWordLimit.setText(text);
    }

    private void setEditTextChangeNameListener () {
        editTextChangeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, deletions included, so the counter follows the current
                // length.
                String text = s.length() + "/" + maxWord;
                textWordLimit.setText(text);
            }

        });
    }

    private void closeFragment() {
        // The stack index depends on subscription state, 2 when active and 3 otherwise, the same
        // choice the sibling profile screens make.
        MainFragmentBackStackNavigation.getInstance()
                .popFragmentTagStack(getActivity(), (StoreManager.isUserSubscriptionActive()) ? 2 : 3);
    }

    private void updateDisplayName(){
        StoreManager manager = StoreManager.getInstance(getContext());
        final PopupLoading popupLoading = new PopupLoading(getContext());
        popupLoading.showPopup();
        // "2" is the field code sent with the display name; the status screen sends "1" through
        // the same call.
        manager.changeProfileData(editTextChangeName.getText().toString(), "2", new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                popupLoading.dismiss();
                // The name is read again from the field at callback time and written into the
                // profile through Setting, and only after the server accepted it.
                UserProfile userProfile = Setting.getUserProfile();
                userProfile.setDisplayName(editTextChangeName.getText().toString());
                Setting.setUserProfile(userProfile);
                closeFragment();
            }

            @Override
            public void onError(APIError apiError) {
                popupLoading.dismiss();
                Utils.showDialog(getContext(), apiError.getErrorTitle(), apiError.getErrorDescription(), apiError.getErrorButtonTitle());
            }
        });
    }
}
