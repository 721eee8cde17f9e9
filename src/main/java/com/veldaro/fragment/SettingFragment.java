/*
 * Builds a settings screen whose rows are localized strings, with the row set chosen by the tag
 * the fragment was added under: main settings, buddy bar, selection bar or selection apps.
 * prepareMenuList fills mListMenu, which the SettingDataAdapter shares by reference, and row
 * clicks are dispatched by matching the row text (main list) or the row position (buddy bar list).
 * A click either pushes a child fragment through MainFragmentBackStackNavigation or starts an
 * activity. The list is rebuilt through updateMenuList after sign-in, input method changes, tip
 * status changes, setting resets and sign-in results, and reloadTableData sends those refreshes to
 * the fragment tagged as the main page. The fragment also resets stored preferences to their
 * defaults and runs the read-contacts permission flow for the contact suggestion row.
 */
package com.veldaro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.SettingDataAdapter;
import com.veldaro.component.PopupDialog;
import com.veldaro.component.PopupLoading;
import com.veldaro.component.RecyclerDividerItemDecoration;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.EventInfo;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.AboutActivity;
import com.veldaro.pastelapp.ArrangeBuddyBarAppsActivity;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelapp.LanguageSettingsActivity;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.QuickTextListActivity;
import com.veldaro.pastelapp.RedeemCodeActivity;
import com.veldaro.pastelapp.TutorialActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.MainFragmentBackStackNavigation;
import com.veldaro.services.ObservingService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Also serves as the adapter's permission callback, so the adapter can ask this fragment to
 * request the contacts permission.
 */
public class SettingFragment extends Fragment implements SettingDataAdapter.RequestPermissionListener {

    //fragment arguments key
    public static final String ARG_SETTING_PARENT ="setting_parent";
    /**
     * Values for ARG_SETTING_PARENT; every child page pushed from the main list is given
     * SETTING_PARENT_MAIN, and a fragment with no arguments keeps SETTING_PARENT_HOME.
     */
    public static final String SETTING_PARENT_MAIN = "setting_parent_setting_main";
    public static final String SETTING_PARENT_HOME = "setting_parent_home";
    public static final String SETTING_PARENT_BUDDY_BAR = "setting_parent_buddy_bar";

    //fragment tag
    public static final String TAG_FRAGMENT_SETTING_MAIN = "TAG_FRAGMENT_SETTING_MAIN";
    public static final String TAG_FRAGMENT_SETTING_BUDDY_BAR = "setting_buddy_bar";
    public static final String TAG_FRAGMENT_SETTING_SELECTION_BAR = "setting_selection_bar";
    public static final String TAG_FRAGMENT_SETTING_SELECTION_APPS = "setting_selection_apps";
    public static final String TAG_FRAGMENT_SETTING_SOUND = "setting_sound";
    public static final String TAG_FRAGMENT_SETTING_TEXT_SIZE = "setting_text_size";
    public static final String TAG_FRAGMENT_SETTING_PROFILE = "TAG_FRAGMENT_SETTING_PROFILE";
    public static final String TAG_FRAGMENT_SETTING_THEME_LANGUAGE = "setting_theme_language";
    public static final String TAG_FRAGMENT_SETTING_INPUT_SETTING = "setting_input_setting";
    public static final String TAG_FRAGMENT_SETTING_SPECIAL_EFFECT = "setting_text_size";
    public static final String TAG_FRAGMENT_SETTING_QUICK_TEXT = "setting_quicktext";

    /**
     * Row titles shown by the adapter and also the keys for click dispatch in the main list; the
     * adapter receives this same list object, so clearing and refilling it changes what the
     * adapter sees.
     */
    private ArrayList<String> mListMenu;
    private String mParentPage;

    /**
     * Set when the user is sent to the system app settings page from the contacts dialog; onResume
     * consumes it once to redraw the contact suggestion row.
     */
    private boolean fromSettingPage = false;

    private RecyclerView mRecyclerViewSetting;
    private SettingDataAdapter mSettingDataAdapter;

    /**
     * Created in onCreate.
     */
    private PopupLoading loadingIndicator;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired
     * across the same lifecycle.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Both observers are added to ObservingService in onCreate and removed under the same keys in
     * onDestroy.
     */
    private Observer permissionObserve, observeTipsUpdateStatus;
    /**
     * True only when the stored profile has a non-empty email that matches the platform email
     * pattern; stays false when no profile exists.
     */
    private boolean isFacebookEmailAvailable;
    /**
     * The three sound sub-rows, inserted into the main list only while keyboard sound is enabled.
     */
    private ArrayList<String> soundSettingList;

    private ActionBar mActionBar;
    /**
     * The host activity, cast in onAttach; signOutSuccessFromProfilePage notifies it.
     */
    OnSignOutSuccessListener mListener;

    public interface OnSignOutSuccessListener {
        void onSignOutSuccess();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (OnSignOutSuccessListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets onOptionsItemSelected receive the action bar's up button.
        setHasOptionsMenu(true);
        // Constructs a Setting when its static appConfig is null, so the static Setting reads
        // below run only after that construction.
        if (Setting.appConfig ==null){
            new Setting(this.getActivity());
        }
        loadingIndicator = new PopupLoading(getContext());
        mParentPage = SETTING_PARENT_HOME;
        // Assumes the host is an AppCompatActivity; the action bar is kept to toggle the up arrow
        // as pages are pushed and popped.
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        UserProfile userProfile = Setting.getUserProfile();
        if(userProfile != null){
            isFacebookEmailAvailable = !TextUtils.isEmpty(userProfile.getEmail()) && Patterns.EMAIL_ADDRESS.matcher(userProfile.getEmail()).matches();
        }

        Log.d("---setting fragment---", "tag --> " + getTag());

        mListMenu = new ArrayList<>();
        soundSettingList = new ArrayList<>();
        // The sound list must be filled before prepareMenuList, because the main list copies it
        // with addAll.
        soundSettingList.add(getString(R.string.text_sound));
        soundSettingList.add(getString(R.string.text_sound_same_as_alert));
        soundSettingList.add(getString(R.string.text_sound_volume));

        // A parent passed in the arguments replaces the home default; a missing key also falls
        // back to home.
        if(getArguments() != null){
            mParentPage = getArguments().getString(ARG_SETTING_PARENT, SETTING_PARENT_HOME);
        }

        // First fill of the freshly created list; prepareMenuList calls getTag(), so the fragment
        // must already have a tag here.
        prepareMenuList();

        mReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadTableData();
            }
        };
        // Any change of the system input method rebuilds the main settings list.
        IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        getContext().registerReceiver(mReceiver, filter);

        permissionObserve = new Observer(){
            @Override
            public void update(Observable observable, Object o) {
                // Only the fragment tagged as the main page reacts to a login success, since only
                // that list holds the sign-in or profile row.
                if(getTag() != null && getTag().equals(TAG_FRAGMENT_SETTING_MAIN)){
                    updateMenuList(true);
                }
            }
        };

        ObservingService.defaultService().addObserver("OBSERVING_LOGIN_SUCCESS", permissionObserve);

        observeTipsUpdateStatus = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                reloadTableData();
            }
        };
        ObservingService.defaultService().addObserver("observing_update_tips_setting_status", observeTipsUpdateStatus);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(fromSettingPage){
            mSettingDataAdapter.notifyItemChanged(mListMenu.indexOf(getString(R.string.text_buddybar_settings_suggest_contacts)));
            fromSettingPage = false;
        }
        mSettingDataAdapter.notifyItemChanged(mListMenu.indexOf(getString(R.string.text_tutorial)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
        ObservingService.defaultService().removeObserver("OBSERVING_LOGIN_SUCCESS", permissionObserve);
        ObservingService.defaultService().removeObserver("observing_update_tips_setting_status", observeTipsUpdateStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        mRecyclerViewSetting = (RecyclerView)view.findViewById(R.id.list_setting);
        // Passes the tag so the adapter can draw rows for the right page, and passes this fragment
        // as the listener for contact permission requests.
        mSettingDataAdapter = new SettingDataAdapter(this.getContext(), mListMenu, getTag(), soundSettingList, this);

        //create layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        //assign it to recyclerView
        mRecyclerViewSetting.setLayoutManager(layoutManager);
        // The list never changes the RecyclerView's own size, which lets it skip re-measuring when
        // rows change.
        mRecyclerViewSetting.setHasFixedSize(true);

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.list_divider);
        //add divider
        mRecyclerViewSetting.addItemDecoration(new RecyclerDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL, 0, drawable));

        mRecyclerViewSetting.setAdapter(mSettingDataAdapter);

        mSettingDataAdapter.setOnItemClickListener(new SettingDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String item, Integer position) {
                if (getTag().equals(TAG_FRAGMENT_SETTING_MAIN)){
                    // Ignores a position past the end of the list, for example a click that lands
                    // after the list shrank.
                    if (position > mListMenu.size()-1){
                        return;
                    }
                    String dataItem = mListMenu.get(position);
                    if(dataItem.equals(getString(R.string.text_sign_in))) {
                        Intent intent = new Intent(getContext(), MainLoginActivity.class);
                        // Request code 19 is the only one onActivityResult acts on; a successful
                        // sign-in rebuilds the main list there.
                        startActivityForResult(intent, 19);
                    } else if(dataItem.equals(getString(R.string.text_profile))){
                        ProfileFragment profileFragment = new ProfileFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_SETTING_PARENT, SETTING_PARENT_MAIN);
                        profileFragment.setArguments(bundle);
                        // Each child page is pushed onto the back stack of the settings tab index
                        // into layout_root_setting, with the row text as its title, and the up
                        // arrow is shown so onOptionsItemSelected can pop it.
                        MainFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), getCurrentSettingTabIndex(), TAG_FRAGMENT_SETTING_PROFILE, profileFragment, R.id.layout_root_setting, getString(R.string.text_profile));
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    else if(dataItem.equals(getString(R.string.text_pastel_buddybar))){
                        // The buddy bar page is another SettingFragment; the tag
                        // TAG_FRAGMENT_SETTING_BUDDY_BAR given to the push makes it build the
                        // buddy bar rows instead of the main list.
                        SettingFragment buddybarSettingFragment = new SettingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_SETTING_PARENT, SETTING_PARENT_MAIN);
                        buddybarSettingFragment.setArguments(bundle);
                        MainFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), getCurrentSettingTabIndex(), TAG_FRAGMENT_SETTING_BUDDY_BAR, buddybarSettingFragment, R.id.layout_root_setting, getString(R.string.text_pastel_buddybar));
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    else if(dataItem.equals(getString(R.string.text_selection_tool_bar))){
                        // Same pattern as the buddy bar page, but the selection bar tag makes the
                        // new fragment build the two selection bar rows.
                        SettingFragment buddybarSettingFragment = new SettingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_SETTING_PARENT, SETTING_PARENT_MAIN);
                        buddybarSettingFragment.setArguments(bundle);
                        MainFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), getCurrentSettingTabIndex(), TAG_FRAGMENT_SETTING_SELECTION_BAR, buddybarSettingFragment, R.id.layout_root_setting, getString(R.string.text_selection_tool_bar));
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    else if (dataItem.equals(getString(R.string.text_click_sound))){

                    }
                    else if (dataItem.equals(getString(R.string.text_sound))){
                        // The sound page is pushed under the sound tag, but its rows and behavior
                        // come from SoundFragment rather than this class.
                        SoundFragment soundFragment = new SoundFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_SETTING_PARENT, SETTING_PARENT_MAIN);
                        soundFragment.setArguments(bundle);
                        MainFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), getCurrentSettingTabIndex(), TAG_FRAGMENT_SETTING_SOUND, soundFragment, R.id.layout_root_setting, getString(R.string.text_sound));
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    else if (dataItem.equals(getString(R.string.text_sound_same_as_alert))){

                    }
                    else if (dataItem.equals(getString(R.string.text_theme_and_language))){
                        ThemeLanguageSettingFragment themeLanguageSettingFragment = new ThemeLanguageSettingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_SETTING_PARENT, SETTING_PARENT_MAIN);
                        themeLanguageSettingFragment.setArguments(bundle);
                        MainFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), getCurrentSettingTabIndex(), TAG_FRAGMENT_SETTING_THEME_LANGUAGE, themeLanguageSettingFragment, R.id.layout_root_setting, getString(R.string.text_theme_and_language));
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    else if (dataItem.equals(getString(R.string.text_language_setting))){
                        // Opens a separate activity instead of pushing a page, so the up arrow is
                        // hidden rather than shown.
                        Intent intent = new Intent(getContext(), LanguageSettingsActivity.class);
                        startActivity(intent);
                        mActionBar.setDisplayHomeAsUpEnabled(false);
                    }
                    else if (dataItem.equals(getString(R.string.text_input_setting))){
                        InputSettingFragment inputSettingFragment = new InputSettingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_SETTING_PARENT, SETTING_PARENT_MAIN);
                        inputSettingFragment.setArguments(bundle);
                        MainFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), getCurrentSettingTabIndex(), TAG_FRAGMENT_SETTING_INPUT_SETTING, inputSettingFragment, R.id.layout_root_setting, getString(R.string.text_input_setting));
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    else if (dataItem.equals(getString(R.string.text_text_size))){
                        TextSizeFragment textSizeFragment = new TextSizeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_SETTING_PARENT, SETTING_PARENT_MAIN);
                        textSizeFragment.setArguments(bundle);
                        MainFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), getCurrentSettingTabIndex(), TAG_FRAGMENT_SETTING_TEXT_SIZE, textSizeFragment, R.id.layout_root_setting, getString(R.string.text_text_size));
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    else if (dataItem.equals(getString(R.string.text_special_effect))){

                        // Pushed under TAG_FRAGMENT_SETTING_SPECIAL_EFFECT; this row only exists
                        // when prepareMenuList found a qualifying active event.
                        SpecialEffectSettingFragment specialEffectFragment = new SpecialEffectSettingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_SETTING_PARENT, SETTING_PARENT_MAIN);
                        specialEffectFragment.setArguments(bundle);
                        MainFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), getCurrentSettingTabIndex(), TAG_FRAGMENT_SETTING_SPECIAL_EFFECT, specialEffectFragment, R.id.layout_root_setting, getString(R.string.text_special_effect));
                        mActionBar.setDisplayHomeAsUpEnabled(true);

                    }
                    else if(dataItem.equals(getString(R.string.text_tutorial))){
                        Intent intent = new Intent(getContext(), TutorialActivity.class);
                        // Starts the tutorial with mode 1; onResume redraws the tutorial row on
                        // return whatever the result.
                        intent.putExtra("tutorial_mode", 1);
                        startActivityForResult(intent, 6009);
                    }
                    else if (dataItem.equals(getString(R.string.menu_about))){
                        Intent intent = new Intent(getContext(), AboutActivity.class);
                        startActivity(intent);
                    }
                    else if (dataItem.equals(getString(R.string.text_setting_subscription))){
                        DialogFragment dialogFragment = new InAppPreviewDialog();
                        // Shown through the child fragment manager, so the dialog belongs to this
                        // fragment rather than to the activity.
                        dialogFragment.show(getChildFragmentManager(), "InappPreview");
                    }
                    else if(dataItem.equals(getString(R.string.profile_redeem_code))){
                        startRedeemActivity();
                    }
                    else if(dataItem.equals(getString(R.string.text_reset_setting))){
                        // The confirmation text is passed as the dialog title with an empty
                        // message; the cancel label becomes the button that does nothing.
                        showDialogResetSetting(getString(R.string.text_reset_setting_dialog_message), "", getString(R.string.button_title_cancel));
                    }
                }else if (getTag().equals(TAG_FRAGMENT_SETTING_BUDDY_BAR)){
                    // Positions follow the buddy bar order in prepareMenuList: 1 is the apps row
                    // and 2 is the quick text row. Reordering those rows requires updating these
                    // cases.
                    switch (position){
                        case 0:
                            break;
                        case 1:
                            Intent intent = new Intent(getActivity(), ArrangeBuddyBarAppsActivity.class);
                            intent.putExtra("isArrangeBuddyBar", true);
                            startActivity(intent);
                            break;
                        case 2:
                            Intent normalQuickTextIntent = new Intent(getActivity(), QuickTextListActivity.class);
                            startActivity(normalQuickTextIntent);
                            break;
                    }
                }else if (getTag().equals(TAG_FRAGMENT_SETTING_SELECTION_BAR)){
                    // Only the apps row acts here; it opens the same arrange activity as the buddy
                    // bar apps row, with isArrangeBuddyBar false to select the selection bar list.
                    String selectedData = mListMenu.get(position);
                    if(selectedData.equals(getString(R.string.text_selection_tool_apps))){
                        Intent intent = new Intent(getActivity(), ArrangeBuddyBarAppsActivity.class);
                        intent.putExtra("isArrangeBuddyBar", false);
                        startActivity(intent);
                    }
                }
            }
        });

        // The adapter can ask for a rebuild; refilling the shared list in place is enough for the
        // adapter to see the new rows, and any redraw is left to the adapter.
        mSettingDataAdapter.setOnUpdateItemListListener(new SettingDataAdapter.OnUpdateItemListListener() {
            @Override
            public void onUpdateItemList() {
                mListMenu.clear();
                prepareMenuList();
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mActionBar.setDisplayHomeAsUpEnabled(false);
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Tab index used for every push from the main list: 2 while the user's subscription is active,
     * otherwise 3.
     */
    private int getCurrentSettingTabIndex() {
        if (StoreManager.isUserSubscriptionActive()){
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Appends rows for the current tag without clearing, so every caller after onCreate must clear
     * mListMenu first. A tag matching none of the four pages leaves the list empty, and a null tag
     * throws on getTag().equals.
     */
    private void prepareMenuList(){
        AppPreferences appPreferences = AppPreferences.defaultPreferences(this.getContext());
        if (getTag().equals(TAG_FRAGMENT_SETTING_MAIN)){
            mListMenu.add(getString(R.string.text_tutorial_status));
            // A user marked as logged in but with no stored profile is signed out on the spot and
            // shown the sign-in row, so the profile row only appears when a profile can be shown.
            if(!Setting.isUserLoggedIn()){
                mListMenu.add(getString(R.string.text_sign_in));
            }
            else {
                if (Setting.getUserProfile() == null){
                    Setting.userSignOut(getContext());
                    mListMenu.add(getString(R.string.text_sign_in));
                } else {
                    mListMenu.add(getString(R.string.text_profile));
                }
            }
            mListMenu.add(getString(R.string.text_setting_subscription));
            mListMenu.add(getString(R.string.text_pastel_buddybar));
            mListMenu.add(getString(R.string.text_selection_tool_bar));
            mListMenu.add(getString(R.string.text_click_sound));
            // Sound sub-rows default to shown. For example, with sound enabled the click sound row
            // sits at index 5, followed by sound, same-as-alert and volume at 6 to 8, and the
            // language row moves from 6 to 9.
            if (appPreferences.getBoolean("SettingKeyboardSoundEnable", true)){
                mListMenu.addAll(soundSettingList);
            }
            mListMenu.add(getString(R.string.text_language_setting));
            mListMenu.add(getString(R.string.text_input_setting));
            mListMenu.add(getString(R.string.text_text_size));
            mListMenu.add(getString(R.string.text_theme_and_language));
            // The special effect row is added only when the event list is loaded, an active event
            // exists, its status is "active" and its name is not "newyear".
            if (Setting.getEventInfoList() != null){
                EventInfo eventInfo = Setting.getActiveEventInfo();
                if (eventInfo != null && eventInfo.getStatus().equals("active") && !eventInfo.getEventName().equals("newyear"))
                    mListMenu.add(getString(R.string.text_special_effect));
            }
            mListMenu.add(getString(R.string.text_tutorial));
            mListMenu.add(getString(R.string.menu_about));
            mListMenu.add(getString(R.string.profile_redeem_code));
            mListMenu.add(getString(R.string.text_news));
            mListMenu.add(getString(R.string.text_reset_setting));

        } else if (getTag().equals(TAG_FRAGMENT_SETTING_BUDDY_BAR)){
            // The order here fixes the positions the buddy bar click switch relies on.
            mListMenu.add(getString(R.string.text_pastel_buddybar));
            mListMenu.add(getString(R.string.text_buddybar_apps));
            mListMenu.add(getString(R.string.text_quicktext));
            mListMenu.add(getString(R.string.buddybar_settings_quick_add));
            mListMenu.add(getString(R.string.buddybar_settings_auto_add));
            mListMenu.add(getString(R.string.text_buddybar_setting_auto_translate));

            mListMenu.add(getString(R.string.buddybar_settings_auto_correct));
            mListMenu.add(getString(R.string.text_buddybar_settings_suggest_contacts));
            mListMenu.add(getString(R.string.auto_suggest_select_text));
            mListMenu.add(getString(R.string.text_buddybar_setting_emoji_suggestion));
            mListMenu.add(getString(R.string.text_buddybar_setting_emoji_replace_word));
            mListMenu.add(getString(R.string.text_buddybar_setting_emoji_show_preview));
        } else if (getTag().equals(TAG_FRAGMENT_SETTING_SELECTION_BAR)){
            mListMenu.add(getString(R.string.text_selection_tool_bar));
            mListMenu.add(getString(R.string.text_selection_tool_apps));

        } else if (getTag().equals(TAG_FRAGMENT_SETTING_SELECTION_APPS)){
            mListMenu.add(getString(R.string.text_selection_suggest));
            mListMenu.add(getString(R.string.text_selection_cut));
            mListMenu.add(getString(R.string.text_selection_copy));
            mListMenu.add(getString(R.string.text_selection_paste));
            mListMenu.add(getString(R.string.text_selection_select_all));
            mListMenu.add(getString(R.string.text_selection_duplicate));
            mListMenu.add(getString(R.string.text_selection_translate));
            mListMenu.add(getString(R.string.text_selection_add_qt));
            mListMenu.add(getString(R.string.text_selection_settings));
        }
    }

    /**
     * Rebuilds the list and fully redraws it; this uses mSettingDataAdapter, which exists only
     * after onCreateView has run.
     */
    public void updateMenuList(Boolean isSignIn){
        mListMenu.clear();
        prepareMenuList();
        mSettingDataAdapter.setListSettingMenu(mListMenu);
        mSettingDataAdapter.notifyDataSetChanged();
    }

    /**
     * The host is told about the sign-out before the stored settings are reset and the list
     * rebuilt.
     */
    public void signOutSuccessFromProfilePage(){
        mListener.onSignOutSuccess();
        setDefaultSetting();
    }

    /**
     * Single-button dialog whose button only dismisses it.
     */
    protected void showDialog(String title, String msg, String buttonTitle) {
        PopupDialog dialog = new PopupDialog(getActivity(), msg);
        dialog.alertDialogBuilder.setTitle(title);
        dialog.alertDialogBuilder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialog.DialogShow();
    }

    protected void showDialogResetSetting(String title, String msg, String buttonTitle) {
        PopupDialog dialog = new PopupDialog(getActivity(), msg);
        dialog.alertDialogBuilder.setTitle(title);
        // The reset action is attached to the negative button, labelled with the reset text, while
        // the positive button carries the cancel label and does nothing.
        dialog.alertDialogBuilder.setNegativeButton(getString(R.string.text_reset_setting_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                setDefaultSetting();
            }
        });
        dialog.alertDialogBuilder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialog.DialogShow();
    }

    /**
     * Removing these keys makes each preference getter fall back to its default.
     * initialPreferenceValue then writes back the values that need explicit seeding, and the list
     * is rebuilt, so removing SettingKeyboardSoundEnable brings the sound sub-rows back through
     * the default true in prepareMenuList.
     */
    private void setDefaultSetting(){
        AppPreferences.defaultPreferences().removeKey("SettingUserSelectedLanguage");
        AppPreferences.defaultPreferences().removeKey("SettingBarEnable");
        AppPreferences.defaultPreferences().removeKey("SettingArrangeMenubar");
        AppPreferences.defaultPreferences().removeKey("SettingArrangeSelectionBar");
        AppPreferences.defaultPreferences().removeKey("SettingEmojiSuggestion");
        AppPreferences.defaultPreferences().removeKey("SettingEmojiReplaceWord");
        AppPreferences.defaultPreferences().removeKey("SettingEmojiShowPreview");
        AppPreferences.defaultPreferences().removeKey("SettingAcceptNews");
        AppPreferences.defaultPreferences().removeKey("SettingKeyboardSelectionEnable");
        AppPreferences.defaultPreferences().removeKey("SettingKeyboardSoundEnable");
        AppPreferences.defaultPreferences().removeKey("SettingKeyboardClickSound");
        AppPreferences.defaultPreferences().removeKey("SettingClickSoundVolume");
        AppPreferences.defaultPreferences().removeKey("SettingClickSoundSameAsAlert");
        AppPreferences.defaultPreferences().removeKey("TextSize");
        AppPreferences.defaultPreferences().removeKey("TextBold");
        AppPreferences.defaultPreferences().removeKey("SettingAutoCorrectEnabled");
        AppPreferences.defaultPreferences().removeKey("SettingSuggestContacts");
        AppPreferences.defaultPreferences().removeKey("ApplicationNewsFeed");
        AppPreferences.defaultPreferences().removeKey("ApplicationDeletedNewsFeed");
        AppPreferences.defaultPreferences().removeKey("SettingQuickAddEnabled");
        AppPreferences.defaultPreferences().removeKey("SettingQuickAddText");
        AppPreferences.defaultPreferences().removeKey("SettingAutoAddEnabled");
        AppPreferences.defaultPreferences().removeKey("SettingAutoTranslatedEnabled");
        AppPreferences.defaultPreferences().removeKey("SettingKeyboardSwipeChangeLanguage");
        AppPreferences.defaultPreferences().removeKey("SettingKeyboardHoldSwitchLanguage");
        AppPreferences.defaultPreferences().removeKey("SettingKeyboardHoldChangeTheme");
        AppPreferences.defaultPreferences().removeKey("SettingSelectedLanguagesList");

        AppPreferences.defaultPreferences().removeKey("SettingAutoCapitalizaion");
        AppPreferences.defaultPreferences().removeKey("SettingAutoSuggestion");
        AppPreferences.defaultPreferences().removeKey("SettingEnableCapsLock");
        AppPreferences.defaultPreferences().removeKey("SettingCharacterPreview");
        AppPreferences.defaultPreferences().removeKey("SettingDotShortcut");
        AppPreferences.defaultPreferences().removeKey("SettingShowLowercase");
        initialPreferenceValue();
        updateMenuList(true);
    }

    /**
     * Seeds preferences that have no stored value and repairs the stored selection bar arrangement
     * against the resource list of default tools.
     */
    private void initialPreferenceValue() {
        AppPreferences appPreferences = AppPreferences.defaultPreferences(this.getContext());

        // A missing language selection is set to "en_us".
        if(appPreferences.isObjectNull("SettingUserSelectedLanguage")){
            appPreferences.setString("SettingUserSelectedLanguage", "en_us");
        }

        if( appPreferences.isContain("SettingBarEnable")){
            appPreferences.setBoolean("SettingBarEnable",appPreferences.getBoolean("SettingBarEnable"));
        }

        SubscriptionDetail subscriptionDetail = StoreManager.getUserSubscriptionDetail();
        // Receives whether a subscription detail exists and is active; a missing detail counts as
        // inactive.
        MenuBuddyBarHelper.checkUpdateVersion(getContext(), subscriptionDetail != null && subscriptionDetail.isSubscriptionActive());

        // With no stored arrangement, one entry per default tool is built in resource order.
        // "datetime" and "settings" start disabled and every other tool enabled, so a resource
        // list of cut, datetime, copy would be stored as enabled, disabled, enabled.
        if (appPreferences.isObjectNull("SettingArrangeSelectionBar")){
            List<Map> defaultSelectionArray = new ArrayList<>();
            String[] items = getResources().getStringArray(R.array.default_selection_tools);
            for (int i=0; i < items.length; i++) {
                String item = items[i];
                Map<String, Object> nameValuePairs = new HashMap<>();
                nameValuePairs.put("name", item);
                if(item.equals("datetime") || item.equals("settings")){
                    nameValuePairs.put("status", false);
                }else {
                    nameValuePairs.put("status", true);
                }
                defaultSelectionArray.add(nameValuePairs);
            }
            appPreferences.setObject("SettingArrangeSelectionBar", defaultSelectionArray, new TypeToken<List<Map>>(){}.getType());
        }else {
            Type listType = new TypeToken<List<Map>>(){}.getType();
            List<Map> arrangeSelectionToolArray = (List<Map>) appPreferences.getObject("SettingArrangeSelectionBar", listType);
            String[] items = getResources().getStringArray(R.array.default_selection_tools);
            // The repair runs only when the stored count differs from the resource count. Each
            // resource name not already stored is appended at the end as enabled, and stored
            // entries keep their order and status.
            if(arrangeSelectionToolArray.size() != items.length){
                //size mismatch, add the default tools missing from the stored arrangement
                List<String> fixStringArray = Arrays.asList(items);
                List<String> stringItems = new ArrayList<>();
                Map<String, Object> item = arrangeSelectionToolArray.get(0);
                String buf = item.get("name").toString();
                for (Map<String, Object> stringItem : arrangeSelectionToolArray){
                    stringItems.add(stringItem.get("name").toString());
                }
                for (String s : fixStringArray){
                    if (!stringItems.contains(s)){
                        Map<String, Object> nameValuePairs = new HashMap<>();
                        nameValuePairs.put("name", s);
                        nameValuePairs.put("status", true);
                        arrangeSelectionToolArray.add(nameValuePairs);
                    }
                }
                appPreferences.setObject("SettingArrangeSelectionBar", arrangeSelectionToolArray, listType);
            }
        }

        appPreferences.getBoolean("SettingClickSoundSameAsAlert", true);
        Type notiType = new TypeToken<HashMap>(){}.getType();
        HashMap<String, Object> storeSoundNoti = (HashMap<String, Object>) appPreferences.getObject("SettingKeyboardClickSound", notiType);
        // With no stored click sound, a default map is stored whose soundFileName is the raw
        // resource id of the default tock sound.
        if (storeSoundNoti == null){
            HashMap<String, Object> defaultSound = new HashMap<>();
            defaultSound.put("id", 0.0);
            defaultSound.put("soundName", "Default");
            defaultSound.put("soundFileName", R.raw.default_tock_sound);
            defaultSound.put("soundType", "soundPack");

            appPreferences.setObject("SettingKeyboardClickSound", defaultSound, notiType);
        }

        boolean featureActive = appPreferences.getBoolean("SettingDotShortcut", false);

        boolean autoSuggestContact = appPreferences.getBoolean("SettingSuggestContacts", false);

        //init swipe language
        boolean swipeLanguage = appPreferences.getBoolean("SettingKeyboardSwipeChangeLanguage", false);

        //init show event animation
        boolean showEvent = appPreferences.getBoolean("ShowEventAnimationKeyBoard", true );
        //init show logo animation
        boolean showAnimation = appPreferences.getBoolean("ShowLogoAnimation", false );
        //init show draw animation
        boolean showDrawAnimation = appPreferences.getBoolean("ShowDrawButtonAnimation", true);
    }

    /**
     * Must match the case in onRequestPermissionsResult, which maps the result onto the contact
     * suggestion preference.
     */
    private static final int REQUEST_CODE_ASK_READ_CONTACTS_PERMISSIONS = 123;

    @Override
    public void onRequestReadContactsPermission() {
        // The rationale check returns false both before the first request and after the user chose
        // not to be asked again. isFirstTimePermissionRequest separates these two cases: the first
        // time asks the system, and later times show a dialog leading to the app settings page.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_READ_CONTACTS_PERMISSIONS);
        } else {
            if (isFirstTimePermissionRequest) {
                this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_READ_CONTACTS_PERMISSIONS);
                isFirstTimePermissionRequest = false;
            } else {
                // User didn't allow. Show AlertDialog leading to the permission settings
                String alertDialogTitle = getContext().getResources().getString(R.string.app_request_permission_allow_title).concat(" ") +
                        getContext().getResources().getString(R.string.app_name).concat(" ") +
                        getContext().getResources().getString(R.string.app_request_read_contact_permission_to_read_contact);
                String alertDialogPositiveBtn = getContext().getResources().getString(R.string.app_request_read_contact_permission_dialog_positive_btn);
                String alertDialogNegativeBtn = getContext().getResources().getString(R.string.app_request_read_contact_permission_dialog_negative_btn);
                PopupDialog dialog = new PopupDialog(getActivity(), alertDialogTitle);
                dialog.alertDialogBuilder.setPositiveButton(alertDialogPositiveBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The preference is set to true before the user has granted anything, and
                        // fromSettingPage makes onResume redraw the contact row on return.
                        AppPreferences.defaultPreferences().setBoolean("SettingSuggestContacts", true);
                        fromSettingPage = true;

                        openAppSettingPage();
                    }
                });
                dialog.alertDialogBuilder.setNegativeButton(alertDialogNegativeBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining stores false and redraws the contact suggestion row at once.
                        AppPreferences.defaultPreferences().setBoolean("SettingSuggestContacts", false);
                        mSettingDataAdapter.notifyItemChanged(mListMenu.indexOf(getString(R.string.text_buddybar_settings_suggest_contacts)));
                    }
                });
                dialog.DialogShow();
            }
        }
    }

    /**
     * Held only in this fragment instance, so a newly created fragment starts again at true.
     */
    private boolean isFirstTimePermissionRequest = true;

    /**
     * Opens this app's details page in system settings. NEW_TASK is added because the intent is
     * started from a context, and NO_HISTORY with EXCLUDE_FROM_RECENTS keeps that page out of the
     * back stack and the recent tasks list.
     */
    private void openAppSettingPage() {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getContext().getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 19, the sign-in activity, triggers a rebuild;
        // other codes such as the tutorial's 6009 are ignored here.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == 19){
                reloadTableData();
            }
        }
    }

    private void startRedeemActivity(){
        Intent intent = new Intent(getContext(), RedeemCodeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty grant array, which the platform delivers when the request is cancelled, is
        // treated the same as a denial and stores false.
        switch (requestCode) {
            case REQUEST_CODE_ASK_READ_CONTACTS_PERMISSIONS: {
                AppPreferences preferences = AppPreferences.defaultPreferences();
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    preferences.setBoolean("SettingSuggestContacts", true);
                    mSettingDataAdapter.notifyItemChanged(mListMenu.indexOf(getString(R.string.text_buddybar_settings_suggest_contacts)));
                } else {
                    preferences.setBoolean("SettingSuggestContacts", false);
                    mSettingDataAdapter.notifyItemChanged(mListMenu.indexOf(getString(R.string.text_buddybar_settings_suggest_contacts)));
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Refreshes the fragment found by the main tag in the activity's fragment manager, whichever
     * SettingFragment received the event. Nothing happens when the fragment is detached or no
     * fragment with that tag is found there.
     */
    private void reloadTableData(){
        FragmentActivity context = getActivity();
        if (context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            Fragment fragmentSetting = fm.findFragmentByTag(SettingFragment.TAG_FRAGMENT_SETTING_MAIN);
            if (fragmentSetting != null){
                SettingFragment settingFragment = (SettingFragment)fragmentSetting;
                settingFragment.updateMenuList(true);
            }
        }
    }
}
