/*
 * Shows the signed-in user's profile and lets the user edit it, link or unlink Facebook, change
 * the password and sign out. On view creation it reads the stored profile from Setting once and
 * fills the name, biography, email, avatar and subscription crown. Edit rows push edit fragments
 * through MainFragmentBackStackNavigation, and server actions go through StoreManager with a
 * loading popup that each callback dismisses. For Facebook, turning the switch on starts a login
 * whose result arrives through onActivityResult and mCallbackManager, and a successful login calls
 * the link request. Every login or server outcome then re-syncs the switch from the stored
 * profile, with applyingLinkStatus stopping those programmatic changes from starting another login
 * or unlink.
 */
package com.veldaro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.veldaro.component.PopupDialog;
import com.veldaro.component.PopupLoading;
import com.veldaro.helper.Utils;
import com.veldaro.listener.EditProfileListener;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.MainFragmentBackStackNavigation;
import com.veldaro.services.ObservingService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements EditProfileListener so the image dialog opened by changeProfileImage can hand the
 * chosen image back through onUpdateImage.
 */
public class ProfileFragment extends Fragment implements EditProfileListener{

    private ConstraintLayout layoutDisplayName;
    private ConstraintLayout layoutStatus;
    private ConstraintLayout layoutEmail;
    private ConstraintLayout layoutChangePassword;
    private ConstraintLayout layoutSignOutRow;
    private TextView textViewDisplayName;
    private TextView textStatus;
    private TextView textDisplayEmail;
    private TextView textViewFacebookLinkStatus;
    private CircleImageView imageViewProfile;
    private ImageView imageViewCrown;
    private Switch switchFacebook;
    private static final int CHOOSE_PHOTO_REQUEST_CODE = 10;
    private static final int TAKE_PHOTO_REQUEST_CODE = 11;
    /**
     * Tags under which the edit fragments are pushed onto the navigation tag stack, one per
     * editable row.
     */
    public static final String TAG_FRAGMENT_PROFILE_DISPLAY_NAME = "setting_profile_display_name";
    public static final String TAG_FRAGMENT_PROFILE_STATUS = "setting_profile_status";
    public static final String TAG_FRAGMENT_PROFILE_EMAIL = "setting_profile_email";
    /**
     * Static, so it is shared by every instance and readable from other classes; this class only
     * ever sets it to true, on view creation and on resume.
     */
    public static boolean STATUS_PROFILE_PAGE;

    /**
     * Created once in onCreate and shared by the link and unlink requests; image loads and the
     * password request use their own popups, so one request dismissing its popup never closes
     * another's.
     */
    private PopupLoading loadingIndicator;
    /**
     * Replaced on every initFacebook call; onActivityResult forwards to whichever manager was
     * created last.
     */
    private CallbackManager mCallbackManager;
    /**
     * True only while updateFacebookLinkStatus sets the switch, so the switch listener can tell
     * code-driven changes from user taps.
     */
    private boolean applyingLinkStatus;

    /**
     * Registers the Facebook callback before any view exists, so mCallbackManager is never null
     * when onActivityResult runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingIndicator = new PopupLoading(getContext());
        initFacebook();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Marks the profile page as showing each time its view is built.
        STATUS_PROFILE_PAGE = true;
        layoutDisplayName = (ConstraintLayout)view.findViewById(R.id.layout_display_name);
        layoutStatus = (ConstraintLayout)view.findViewById(R.id.layout_status);
        layoutEmail = (ConstraintLayout)view.findViewById(R.id.layout_email);
        layoutChangePassword = (ConstraintLayout)view.findViewById(R.id.layout_change_password);
        layoutSignOutRow = (ConstraintLayout)view.findViewById(R.id.layout_signout);
        textViewDisplayName = (TextView)view.findViewById(R.id.textview_display_name_content);
        textStatus = (TextView)view.findViewById(R.id.textview_status);
        textDisplayEmail = (TextView)view.findViewById(R.id.textview_display_email);
        textViewFacebookLinkStatus = (TextView)view.findViewById(R.id.textview_facebook_subtitle);
        imageViewProfile = (CircleImageView)view.findViewById(R.id.image_view_profile);
        imageViewCrown = (ImageView)view.findViewById(R.id.imageview_crown);
        switchFacebook = (Switch)view.findViewById(R.id.switch_facebook);

        // The profile is read once here; the three text fields below are not refreshed again by
        // this class after an edit.
        UserProfile userProfile = Setting.getUserProfile();

        textViewDisplayName.setText(userProfile.getDisplayName());
        textStatus.setText(userProfile.getBiography());
        textDisplayEmail.setText(userProfile.getEmail());


        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeProfileImage();
            }
        });

        layoutDisplayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelectedDisplayName();
            }
        });

        layoutStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelectedStatus();
            }
        });

        layoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelectedEmail();
            }
        });

        layoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelectedChangePassword();
            }
        });

        layoutSignOutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelectedSignOut();
            }
        });

        // The avatar is only loaded when a non-empty URL is stored; otherwise the layout's own
        // image stays. A separate popup is used so the Glide listener dismisses exactly this one.
        if(userProfile.getProfileImageURL() != null && !userProfile.getProfileImageURL().isEmpty()) {
            PopupLoading popupLoading = new PopupLoading(getContext());
            popupLoading.showPopup();

            setDefaultImageProfile(userProfile, popupLoading);
        }

        // Syncs the switch before its listener is attached, so this first setChecked cannot
        // trigger a login or unlink.
        updateFacebookLinkStatus();
        // Runs initFacebook a second time, replacing the CallbackManager made in onCreate with a
        // new one registered the same way.
        initFacebook();
        switchFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips changes made by updateFacebookLinkStatus; only user taps get past this
                // check.
                if (applyingLinkStatus)
                    return;
                // On, it starts a Facebook login asking for the public_profile and email
                // permissions, and the outcome arrives later in the callback set by initFacebook.
                // Off, it sends the unlink request at once, with no login step.
                if (isChecked)
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
                else
                    facebookUnlink();
            }
        });

        // The crown follows the subscription flag of the stored profile as read at view creation.
        if(userProfile.isUserSubscriptionActive()) {
            imageViewCrown.setVisibility(View.VISIBLE);
        } else {
            imageViewCrown.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Both listener methods dismiss the popup, so it closes whether the load succeeds or fails.
     * Returning false lets Glide continue its normal handling and put the drawable or failure into
     * the target. The placeholder shows until the image arrives, and DiskCacheStrategy.ALL keeps
     * both the source and the decoded data in the disk cache.
     */
    public void setDefaultImageProfile(final UserProfile userProfile, final PopupLoading popupLoading) {
        Glide.with(getContext())
                .load(Uri.parse(userProfile.getProfileImageURL()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        popupLoading.dismiss();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        popupLoading.dismiss();
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_profile)
                .dontAnimate()
                .into(imageViewProfile);
    }

    /**
     * The dialog reports the picked image back to this fragment, which is registered as its
     * listener, and onUpdateImage then uploads it.
     */
    private void changeProfileImage() {
        EditProfileImageDialog editProfileImageDialog = new EditProfileImageDialog(getActivity());
        editProfileImageDialog.show(getFragmentManager(), "Edit_Profile_Tag");
        editProfileImageDialog.setProfileListener(this);
    }

    /**
     * Sets the flag around setChecked because the switch listener would otherwise react to this
     * sync. For example, after a cancelled login the switch is set back to false, and without the
     * flag that would call facebookUnlink. A linked profile shows the Facebook name as the
     * subtitle, and an unlinked one shows the facebook_unlinked string.
     */
    public void updateFacebookLinkStatus() {
        UserProfile userProfile = Setting.getUserProfile();

        applyingLinkStatus = true;
        if (userProfile.getIsFacebookLinked()) {
            textViewFacebookLinkStatus.setText(userProfile.getFacebookName());
            switchFacebook.setChecked(true);
        }
        else {
            textViewFacebookLinkStatus.setText(getContext().getResources().getString(R.string.facebook_unlinked));
            switchFacebook.setChecked(false);
        }
        applyingLinkStatus = false;
    }

    /**
     * On success the link request is sent. On cancel or error the user has already turned the
     * switch on, so the switch is re-synced to the stored state, and an error also shows a dialog
     * with the exception message.
     */
    public void initFacebook() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("loginFacebook", "onSuccess");
                facebookLink();
            }

            @Override
            public void onCancel() {
                updateFacebookLinkStatus();
                Log.i("loginFacebook", "onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                updateFacebookLinkStatus();
                Log.i("loginFacebook", exception.toString());
                Utils.showDialog(getContext(), getString(R.string.facebook_error_title), exception.getMessage(), getString(R.string.button_title_ok));
            }
        });
    }

    private void userSelectedDisplayName() {
        EditProfileDisplayNameFragment fragment = new EditProfileDisplayNameFragment();
        MainFragmentBackStackNavigation pushNavigation = MainFragmentBackStackNavigation.getInstance();

        // The push level starts at 3 and drops to 2 while the StoreManager subscription check is
        // active. The same choice is repeated for the status and email rows.
        int level = 3;
        if(StoreManager.isUserSubscriptionActive()) {
            level = 2;
        }
        // The fragment is pushed into R.id.layout_root_setting under its tag, with the
        // display-name string as its title.
        pushNavigation.pushFragmentTagStack(getActivity(), level, TAG_FRAGMENT_PROFILE_DISPLAY_NAME, fragment, R.id.layout_root_setting, getString(R.string.text_display_name));
    }

    private void userSelectedStatus() {
        EditProfileStatusFragment fragment = new EditProfileStatusFragment();
        MainFragmentBackStackNavigation pushNavigation = MainFragmentBackStackNavigation.getInstance();

        int level = 3;
        if(StoreManager.isUserSubscriptionActive()) {
            level = 2;
        }
        pushNavigation.pushFragmentTagStack(getActivity(), level, TAG_FRAGMENT_PROFILE_STATUS, fragment, R.id.layout_root_setting, getString(R.string.profile_status_title));
    }

    private void userSelectedEmail() {
        EditProfileEmailFragment fragment = new EditProfileEmailFragment();
        MainFragmentBackStackNavigation pushNavigation = MainFragmentBackStackNavigation.getInstance();

        int level = 3;
        if(StoreManager.isUserSubscriptionActive()) {
            level = 2;
        }
        pushNavigation.pushFragmentTagStack(getActivity(), level, TAG_FRAGMENT_PROFILE_EMAIL, fragment, R.id.layout_root_setting, getString(R.string.text_email));
    }

    /**
     * No input is sent from this screen. A successful response must hold a "message" object with
     * "title", "message" and "button" strings. If any of them is missing, the exception is only
     * printed and no dialog appears. The popup is dismissed before parsing on both paths.
     */
    private void userSelectedChangePassword() {
        StoreManager storeManager = StoreManager.getInstance(getContext());
        final PopupLoading popupLoading = new PopupLoading(getContext());

        popupLoading.showPopup();
        storeManager.changePassword(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                popupLoading.dismiss();
                JSONObject response = (JSONObject)object;
                try {
                    JSONObject message = response.getJSONObject("message");
                    Utils.showDialog(getContext(), message.getString("title"), message.getString("message"), message.getString("button"));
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

    /**
     * Sign-out is wired to the negative button; the positive button's handler is empty, so that
     * button only closes the dialog.
     */
    private void userSelectedSignOut() {
        String title = getString(R.string.dialog_sign_out_title);
        String message = getString(R.string.dialog_sign_out_message);
        String positive = getString(R.string.dialog_sign_out_positive_button);
        String negative = getString(R.string.dialog_sign_out_negative_button);

        PopupDialog popupDialog = new PopupDialog(getContext(), message);
        popupDialog.alertDialogBuilder.setTitle(title);
        popupDialog.alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        popupDialog.alertDialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                signOut();
            }
        });
        popupDialog.DialogShow();
    }

    /**
     * The stored session is cleared first, then three levels are popped from the tag stack. If the
     * main settings fragment is still attached under its tag, it is told directly. Finally
     * observers get the sign-out and subscription-change notifications, both with a null payload.
     */
    private void signOut() {
        Setting.userSignOut(getContext());
        MainFragmentBackStackNavigation popNavigation = MainFragmentBackStackNavigation.getInstance();
        popNavigation.popFragmentTagStack(getActivity(), 3);

        Fragment fragment = getFragmentManager().findFragmentByTag("TAG_FRAGMENT_SETTING_MAIN");
        if(fragment != null) {
            Setting.isUserLoggedIn();
            SettingFragment settingFragment = (SettingFragment) fragment;
            settingFragment.signOutSuccessFromProfilePage();
        }

        ObservingService.defaultService().postNotification("OBSERVING_SIGN_OUT_SUCCESS", null);
        ObservingService.defaultService().postNotification("subscription_status_change", null);
    }

    private void facebookLink() {
        // Called only from the login callback's onSuccess, after Facebook has authorised the user.
        loadingIndicator.showPopup();
        StoreManager storeManager = StoreManager.getInstance(getContext());
        // The switch is refreshed from the stored profile whether the server call succeeds or fails.
        storeManager.facebookLink(false, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                loadingIndicator.dismiss();
                updateFacebookLinkStatus();
            }

            @Override
            public void onError(APIError error) {
                loadingIndicator.dismiss();
                updateFacebookLinkStatus();
            }
        });
    }

    private void facebookUnlink() {
        // Whether unlinking succeeds or fails, the switch ends up showing whatever the stored
        // profile says once the request returns.
        loadingIndicator.showPopup();
        StoreManager storeManager = StoreManager.getInstance(getContext());
        storeManager.facebookUnlink(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                loadingIndicator.dismiss();
                updateFacebookLinkStatus();
            }

            @Override
            public void onError(APIError error) {
                loadingIndicator.dismiss();
                updateFacebookLinkStatus();
            }
        });
    }

    /**
     * Without this forwarding, the Facebook login result would never reach the callback registered
     * in initFacebook.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty image string is treated as removal: the avatar is set to the placeholder and the
     * popup is closed here. Any other value makes the avatar reload from the stored profile's URL,
     * passing the same popup so Glide's listener closes it. On error the popup closes and the
     * server's error title, description and button are shown.
     */
    @Override
    public void onUpdateImage(final String image) {
        StoreManager storeManager = StoreManager.getInstance(getContext());
        final PopupLoading popupLoading = new PopupLoading(getContext());

        popupLoading.showPopup();
        storeManager.changeProfileImage(image, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                if(image.isEmpty()) {
                    imageViewProfile.setImageResource(R.drawable.placeholder_profile);
                    popupLoading.dismiss();
                } else {
                    UserProfile userProfile = Setting.getUserProfile();
                    setDefaultImageProfile(userProfile, popupLoading);
                }
            }

            @Override
            public void onError(APIError error) {
                popupLoading.dismiss();
                Utils.showDialog(getContext(), error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
            }
        });
    }

    /**
     * Sets the flag again so it is true whenever this page comes back to the foreground, not only
     * when its view is built.
     */
    @Override
    public void onResume() {
        super.onResume();
        STATUS_PROFILE_PAGE = true;
    }
}
