/*
 * Builds one page of the keyboard setup tutorial and keeps it in step with whether this input
 * method is enabled and chosen as default. The page index arrives through the arguments bundle:
 * page 1 shows the two setup buttons and page 2 the success layout. The enable button opens the
 * system input-method settings and the default button opens the input-method picker.
 * updateKeyboardStatus reads both states through Helper, sets the buttons' icons, alpha and
 * enabled state, may switch to the success layout, and records the outcome in the
 * KeyStatusSetupKeyboard preference. setContext only takes effect if called before onCreateView.
 */
package com.veldaro.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

/**
 * Handles its own setup taps through onClick, registered as the listener for the enable, default
 * and close buttons.
 */
public class TutorialPageFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key for the page index written by newInstance and read in onCreate.
     */
    private static final String ARG_PARAM1 = "pageIndex";
    /**
     * Not supplied by the framework. Without setContext, as on a page restored by the system, the
     * view is created with the inflater's context.
     */
    private Context mContext;
    /**
     * 1 selects the setup page and 2 the success page; other values keep the layout's own
     * visibility apart from the changes made before the page switch.
     */
    private int mPage;
    boolean mShowCloseButton;
    boolean mHideNextImage;
    private Button mButtonEnableKeyboard, mButtonDefaultKeyboard;
    private Button mButtonSkipTutorial;
    private ImageView mButtonCloseTutorial;

    /**
     * Defaults to MODE_FIRST_TUTORIAL; MODE_ADD_KEYBOARD makes a completed setup finish the host
     * activity instead of showing the success page.
     */
    private int mTutorialMode;

    public static final int MODE_FIRST_TUTORIAL = 0;
    public static final int MODE_SETTING_TUTORIAL = 1;
    public static final int MODE_ADD_KEYBOARD = 2;

    private ImageView backgroundKeyboardIconTutorial;
    private TextView txtTitle, txtSubTitle;
    /**
     * Icons for the two setup steps and their checked state, sized in onCreateView and swapped by
     * updateKeyboardStatus.
     */
    private Drawable drawableChoice1, drawableChoice2, drawableChoiceChecked;
    private ConstraintLayout layoutSetupSuccess;
    private ImageView imgGoToStore;
    private LinearLayout layoutButtonSuccessNext, layoutButtonStore;
    private Button buttonSuccessNext,buttonSuccessStore;
    private ImageView backgroundToStore;

    public void setHideNextImage(boolean value) {
        this.mHideNextImage = value;
    }
    /**
     * onCreate overwrites this with the argument value whenever arguments exist, so after
     * newInstance(1, ...) a call to setPage(2) before onCreate still leaves page 1.
     */
    public void setPage(int page) {
        this.mPage = page;
    }

    public int getTutorialMode() {
        return mTutorialMode;
    }

    public void setTutorialMode(int tutorialMode) {
        this.mTutorialMode = tutorialMode;
    }

    public void setShowCloseButton(boolean enable) {
        mShowCloseButton = enable;
    }
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the page in the arguments bundle, so it is restored when the system recreates the
     * fragment.
     */
    public static TutorialPageFragment newInstance(int page, String title) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, page);

        fragment.setArguments(args);
        return fragment;
    }

    public TutorialPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPage = getArguments().getInt(ARG_PARAM1, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        //Content Image
        ImageView contentImageView = rootView.findViewById(R.id.image_view_content);
        mButtonEnableKeyboard = rootView.findViewById(R.id.button_enable_keyboard);
        mButtonDefaultKeyboard = rootView.findViewById(R.id.button_default_keyboard);
        mButtonCloseTutorial = rootView.findViewById(R.id.button_close);
        mButtonCloseTutorial.setVisibility(View.VISIBLE);
        backgroundKeyboardIconTutorial = rootView.findViewById(R.id.background_keyboard_icon_tutorial);
        backgroundKeyboardIconTutorial.setVisibility(View.VISIBLE);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtSubTitle = rootView.findViewById(R.id.txtSubTitle);
        layoutSetupSuccess = rootView.findViewById(R.id.layoutSetupSuccess);
        imgGoToStore = rootView.findViewById(R.id.imgGoToStore);
        layoutButtonSuccessNext = rootView.findViewById(R.id.layout_button_success_next);
        layoutButtonStore = rootView.findViewById(R.id.layout_button_store);
        buttonSuccessNext = rootView.findViewById(R.id.button_success_next);
        backgroundToStore = rootView.findViewById(R.id.background_to_store);
        buttonSuccessStore = rootView.findViewById(R.id.button_success_store);

        // Falls back to the inflater's context when setContext was not called, so later calls on
        // mContext have a context to use.
        if (mContext == null) {
            mContext = inflater.getContext();
        }

        if (mContext != null){
            // Prefers RGB_565 decoding, two bytes per pixel instead of four, and skips the memory
            // cache, which keeps this welcome image out of the in-memory cache.
            GlideApp.with(mContext)
                    .load(getResources().getDrawable(R.drawable.welcome1))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(imgGoToStore);
        }

        // Both strings take the keyboard's display name from the ime_name resource as their format
        // argument.
        mButtonDefaultKeyboard.setText(getResources().getString(R.string.text_choose_keyboard,getResources().getString(R.string.ime_name)));
        txtTitle.setText(getResources().getString(R.string.title_tutorial_open_keyboard,getResources().getString(R.string.ime_name)));
        drawableChoice1 = mContext.getResources().getDrawable(R.drawable.choice1);
        drawableChoice2 = mContext.getResources().getDrawable(R.drawable.choice2);
        drawableChoiceChecked = mContext.getResources().getDrawable(R.drawable.ic_choice_check);

        // Each icon is drawn in a square 28 dp wide, 14 dp in from the button's left edge and 0 dp
        // from the top, and the text sits a further 28 dp past the icon; setCompoundDrawables uses
        // these bounds as given.
        int iconSize = Utils.dpToPixel(mContext, 28);
        int paddingTop = Utils.dpToPixel(mContext, 0);
        int paddingLeft = Utils.dpToPixel(mContext, 14);

        drawableChoice1.setBounds(paddingLeft, paddingTop, paddingLeft + iconSize, paddingTop + iconSize);
        drawableChoice2.setBounds(paddingLeft, paddingTop, paddingLeft + iconSize, paddingTop + iconSize);
        drawableChoiceChecked.setBounds(paddingLeft, paddingTop, paddingLeft + iconSize, paddingTop + iconSize);

        mButtonEnableKeyboard.setCompoundDrawables(drawableChoice1, null, null, null);
        mButtonEnableKeyboard.setCompoundDrawablePadding(iconSize);
        mButtonDefaultKeyboard.setCompoundDrawables(drawableChoice2, null, null, null);
        mButtonDefaultKeyboard.setCompoundDrawablePadding(iconSize);

        Drawable wrappedDrawable = DrawableCompat.wrap(mButtonDefaultKeyboard.getBackground());
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.store_default_color));
        Drawable wrappedDrawable2 = DrawableCompat.wrap(mButtonEnableKeyboard.getBackground());
        DrawableCompat.setTint(wrappedDrawable2, getResources().getColor(R.color.store_default_color));

        layoutButtonStore.setVisibility(View.GONE);
        backgroundToStore.setVisibility(View.GONE);

        buttonSuccessNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the tutorial's activity and opens the store with index "0";
                // FLAG_ACTIVITY_NEW_TASK is set because mContext may not be an Activity, and
                // starting an activity from a non-Activity context requires that flag.
                getActivity().finish();
                Intent intent = new Intent(mContext, StoreActivity.class);
                intent.putExtra("Storeindex","0");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        mButtonEnableKeyboard.setOnClickListener(this);
        mButtonDefaultKeyboard.setOnClickListener(this);
        mButtonCloseTutorial.setOnClickListener(this);
        if (mPage == 1) {
            mButtonEnableKeyboard.setVisibility(View.VISIBLE);
            mButtonDefaultKeyboard.setVisibility(View.VISIBLE);
        }

        // Page 2 is the success view: the setup widgets are hidden and the success layout and its
        // Next button are shown.
        switch (mPage) {
            case 1:
                backgroundKeyboardIconTutorial.setVisibility(View.VISIBLE);
                mButtonEnableKeyboard.setVisibility(View.VISIBLE);
                mButtonDefaultKeyboard.setVisibility(View.VISIBLE);
                layoutSetupSuccess.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                txtSubTitle.setVisibility(View.VISIBLE);
                layoutButtonSuccessNext.setVisibility(View.GONE);
                layoutButtonStore.setVisibility(View.GONE);
                backgroundToStore.setVisibility(View.GONE);
                break;
            case 2:
                backgroundKeyboardIconTutorial.setVisibility(View.GONE);
                mButtonEnableKeyboard.setVisibility(View.GONE);
                mButtonDefaultKeyboard.setVisibility(View.GONE);
                txtTitle.setVisibility(View.GONE);
                txtSubTitle.setVisibility(View.GONE);
                layoutSetupSuccess.setVisibility(View.VISIBLE);
                layoutButtonSuccessNext.setVisibility(View.VISIBLE);
                layoutButtonStore.setVisibility(View.GONE);
                backgroundToStore.setVisibility(View.GONE);
            default:
                break;
        }

        if (mContext != null) {
            GlideApp.with(mContext)
                    .load((Drawable)null)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(contentImageView);
            // Applies the current keyboard state as soon as the page is built, which, outside
            // MODE_ADD_KEYBOARD, can switch page 1 straight to the success layout if setup is
            // already complete.
            updateKeyboardStatus(mContext);
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_enable_keyboard:
                // Opens the system input-method settings where the keyboard can be enabled; 6000
                // is the request code for this launch.
                startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 6000);
                break;
            case R.id.button_default_keyboard:
                // Shows the system picker for choosing the current input method; skipped if the
                // service is unavailable.
                InputMethodManager imeManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imeManager != null) {
                    imeManager.showInputMethodPicker();
                }
                break;
            case R.id.button_close:
                // The close button ends the whole host activity, not just this page.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    public void showCloseButton() {
        // Applies only in MODE_FIRST_TUTORIAL; in other modes the call changes nothing.
        if (mTutorialMode == MODE_FIRST_TUTORIAL) {
            mButtonCloseTutorial.setVisibility(View.VISIBLE);
            if (mButtonSkipTutorial != null) mButtonSkipTutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Must run while the view exists, since it reads and writes the page's views; onDestroyView
     * clears the two button fields.
     */
    public void updateKeyboardStatus(Context context) {
        boolean keyEnable = Helper.checkEnableKeyboard(context);
        boolean defaultEnable = Helper.checkDefaultKeyboard(context);
        // Enabled and chosen as default means setup is complete.
        if (keyEnable && defaultEnable) {
            // In MODE_ADD_KEYBOARD the host activity finishes and the preference is stored as
            // false. Otherwise both steps are shown checked, dimmed and disabled, the page
            // switches to the success layout and the preference becomes true.
            if (mTutorialMode == MODE_ADD_KEYBOARD) {
                getActivity().finish();
                AppPreferences mPrefs = AppPreferences.defaultPreferences(mContext);
                mPrefs.setBoolean("KeyStatusSetupKeyboard", false);
            } else {
                mButtonEnableKeyboard.setCompoundDrawables(drawableChoiceChecked, null, null, null);
                mButtonDefaultKeyboard.setCompoundDrawables(drawableChoiceChecked, null, null, null);
                mButtonEnableKeyboard.setAlpha( 0.5f );
                mButtonDefaultKeyboard.setAlpha( 0.5f );
                mButtonEnableKeyboard.setEnabled(false);
                mButtonDefaultKeyboard.setEnabled(false);

                backgroundKeyboardIconTutorial.setVisibility(View.GONE);
                mButtonEnableKeyboard.setVisibility(View.GONE);
                mButtonDefaultKeyboard.setVisibility(View.GONE);
                txtTitle.setVisibility(View.GONE);
                txtSubTitle.setVisibility(View.GONE);
                layoutSetupSuccess.setVisibility(View.VISIBLE);
                layoutButtonSuccessNext.setVisibility(View.VISIBLE);

                AppPreferences mPrefs = AppPreferences.defaultPreferences(mContext);
                mPrefs.setBoolean("KeyStatusSetupKeyboard", true);
            }
        } else if (keyEnable && !defaultEnable) {
            // Enabled but not default: step one is shown checked, dimmed and disabled, and step
            // two becomes the active button.
            mButtonEnableKeyboard.setEnabled(false);
            mButtonEnableKeyboard.setAlpha( 0.5f );
            mButtonDefaultKeyboard.setEnabled(true);
            mButtonDefaultKeyboard.setAlpha( 1.0f );
            mButtonEnableKeyboard.setCompoundDrawables(drawableChoiceChecked, null, null, null);
            mButtonDefaultKeyboard.setCompoundDrawables(drawableChoice2, null, null, null);
            AppPreferences mPrefs = AppPreferences.defaultPreferences(mContext);
            mPrefs.setBoolean("KeyStatusSetupKeyboard", false);
        } else if (!keyEnable && !defaultEnable) {
            // Neither enabled nor default: only step one is active. The remaining combination,
            // default without enabled, leaves the views and preference unchanged.
            mButtonEnableKeyboard.setEnabled(true);
            mButtonEnableKeyboard.setAlpha( 1.0f );
            mButtonDefaultKeyboard.setEnabled(false);
            mButtonDefaultKeyboard.setAlpha( 0.5f );
            AppPreferences mPrefs = AppPreferences.defaultPreferences(mContext);
            mPrefs.setBoolean("KeyStatusSetupKeyboard", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the two setup buttons once their views are destroyed.
        mButtonEnableKeyboard = null;
        mButtonDefaultKeyboard = null;
    }
}
