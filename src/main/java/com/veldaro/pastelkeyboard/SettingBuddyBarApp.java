/*
 * Builds one level of a slide-in settings panel for the keyboard. The parent tag passed to the
 * constructor picks which rows prepareMenuList puts into mListMenu and which adapter shows them in
 * a one-column RecyclerView. On the root level, a tapped row is matched by its title against
 * string resources. It then either opens a nested panel that slides up over this one, or shows a
 * confirm overlay whose button sends a go-to-app request to the listener. Nested panels get the
 * panel that opened them as their listener, so preference updates climb level by level to the
 * outermost listener. Each nested panel closes itself by sliding down from its top bar and
 * removing itself from its parent.
 */
package com.veldaro.pastelkeyboard;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.SettingBuddyBarDataAdapter;
import com.veldaro.adapter.SettingDataAdapter;
import com.veldaro.adapter.SettingTextSizeBuddyBarDataAdapter;
import com.veldaro.component.RecyclerDividerItemDecoration;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelapp.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the KeyboardAppListener for the panels it opens and as the RequestPermissionListener
 * handed to SettingBuddyBarDataAdapter. Of the listener callbacks, only
 * keyboardAppUpdatePreference does anything here, by passing the call on to mListener.
 */
public class SettingBuddyBarApp extends KeyboardApp implements KeyboardApp.KeyboardAppListener, SettingDataAdapter.RequestPermissionListener {
    private RecyclerView mRecyclerView;
    /**
     * Holds one HashMap per row, built by prepareMenuList. The click handler reads the row at the
     * clicked position and its "Title" entry, so it relies on this being the same list the adapter
     * was given.
     */
    private List<HashMap> mListMenu;
    private GridLayoutManager mLayoutManager;
    private Context mContext;
    /**
     * Parent tag given to the constructor. It is compared with the PARENT_ constants through
     * equals, so it must not be null.
     */
    private String mParent;
    private KeyboardThemeColor mKeyboardTheme;
    /**
     * Receives go-to-app requests and forwarded preference updates. For a nested panel, this is
     * the panel that opened it.
     */
    private KeyboardAppListener mListener;
    private ConstraintLayout layoutConfirmGotoApp;
    private ConstraintLayout layoutConfirmGotoAppBar;
    private Button buttonConfirmGoToApp;
    private ImageButton buttonCloseConfirm;
    private ConstraintLayout layoutTopBar;
    private ImageView imageViewDown;
    private View divider;
    private ConstraintLayout layoutTopBarBackground;
    /**
     * Records which row opened the confirm overlay: true after the buddy bar apps row, false after
     * the selection tool apps row. It is read when the confirm button is tapped.
     */
    private boolean isArrangeBuddyBar = true;
    /**
     * Stays null when the parent is PARENT_TEXT_SIZE_BAR, because that level uses
     * SettingTextSizeBuddyBarDataAdapter instead.
     */
    public SettingBuddyBarDataAdapter settingBuddyBarDataAdapter;


    /**
     * These tags choose the rows and behaviour of a panel level. They are matched by string
     * equality, not by identity.
     */
    public static String PARENT_MAIN = "parent_main";
    public static  String PARENT_BUDDY_BAR = "parent_buddy_bar";
    public static  String PARENT_LANGUAGE_BAR = "parent_language_bar";
    public static  String PARENT_INPUT_BAR = "parent_input_bar";
    public static  String PARENT_SELECTION_BAR = "parent_selection_bar";
    public static  String PARENT_THEME_LANGUAGE_BAR = "parent_theme_language_bar";
    public static String PARENT_TEXT_SIZE_BAR = "parent_text_size_bar";
    private static final int REQUEST_BUDDY_CODE_ASK_READ_CONTACTS_PERMISSIONS = 113;

    /**
     * Inflates the settings layout into this view at a fixed height, colours it from the theme,
     * builds the rows for the given parent and wires the click handlers. themeColor and parent are
     * dereferenced here, and listener is dereferenced when the confirm button or a preference
     * update is handled.
     */
    public SettingBuddyBarApp(Context context, int height, KeyboardThemeColor themeColor, KeyboardApp.KeyboardAppListener listener, String parent) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  height);
        setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_setting_app, this, true);
        mKeyboardTheme = themeColor;
        mListener = listener;
        mContext = context;
        mParent = parent;


        int textColor = 0;
        int backgroundColor = 0;
        int textDividerColor = 0;
        int backgroundDefaultColor = 0;

        // The top bar and divider colours come from the shift button colours when the theme flags
        // an RGB shift background; otherwise they come from the default text and default colours.
        if (themeColor.isButtonShiftRgbBackground()) {
            textColor = themeColor.getButtonShiftBackgroundColorDrawable().getColor();
            textDividerColor = themeColor.getButtonShiftIconColorDrawable().getColor();
        } else {
            textColor = themeColor.getDefaultTextColorDrawable().getColor();
            textDividerColor = themeColor.getDefaultColorDrawable().getColor();
        }

        ColorDrawable defaultColor;
        // Without a default colour, the confirm bar and the adapter rows use the button background
        // and button text colours; otherwise they use the default colour pair. defaultColor is the
        // same choice as backgroundDefaultColor, kept as a drawable for the adapters.
        if (themeColor.getDefaultColor() == null) {
            backgroundColor = themeColor.getButtonBackgroundColorDrawable().getColor();
            backgroundDefaultColor = themeColor.getButtonTextColorDrawable().getColor();
            defaultColor = themeColor.getButtonTextColorDrawable();
        } else {
            backgroundColor = themeColor.getDefaultColorDrawable().getColor();
            backgroundDefaultColor = themeColor.getDefaultTextColorDrawable().getColor();
            defaultColor = themeColor.getDefaultTextColorDrawable();
        }

        //Change background, divider color
        Helper.setBackgroundWithTheme(mContext, themeColor, view);
        //Find ID View
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_setting);
        layoutConfirmGotoApp = view.findViewById(R.id.layout_go_app);
        layoutConfirmGotoAppBar = view.findViewById(R.id.layout_go_app_bar);
        buttonConfirmGoToApp = view.findViewById(R.id.button_confirm_go_app);
        buttonCloseConfirm = view.findViewById(R.id.button_close_confirm);
        layoutTopBar = view.findViewById(R.id.layout_top_bar);
        imageViewDown = view.findViewById(R.id.imageview_down);
        divider = view.findViewById(R.id.divider_top_bar);
        layoutTopBarBackground = view.findViewById(R.id.layout_top_bar_background);


        // The root level has no close bar, since only nested panels slide away. Every other parent
        // keeps the top bar as its close control.
        if (parent.equals(PARENT_MAIN)) {
            layoutTopBar.setVisibility(GONE);
        }

        layoutTopBarBackground.setBackgroundColor(textColor);
        divider.setBackgroundColor(textDividerColor);
        imageViewDown.getDrawable().setTint(textDividerColor);
        layoutConfirmGotoAppBar.setBackgroundColor(backgroundColor);
        buttonCloseConfirm.getDrawable().setTint(backgroundDefaultColor);

        buttonConfirmGoToApp.setBackgroundTintList(ColorStateList.valueOf(backgroundDefaultColor));
        buttonConfirmGoToApp.setTextColor(backgroundDefaultColor);

        // The confirm overlay starts hidden and is shown only by the two apps rows in the root
        // click handler.
        layoutConfirmGotoApp.setVisibility(GONE);

        mRecyclerView.setHasFixedSize(true);
        // This local Drawable hides the divider View field for the rest of the constructor; the
        // field was already tinted above.
        Drawable divider = mContext.getDrawable(R.drawable.list_divider);
        divider.setTint(textDividerColor);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerDividerItemDecoration(getContext(), RecyclerView.VERTICAL, 0, divider);
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        mLayoutManager = new GridLayoutManager(mContext, 1, RecyclerView.VERTICAL, false);

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Must run before either adapter is created, since both are given mListMenu.
        prepareMenuList();
        // The text size level gets no divider decoration and no row click handler, and it leaves
        // settingBuddyBarDataAdapter null.
        if (mParent.equals(PARENT_TEXT_SIZE_BAR)) {
            SettingTextSizeBuddyBarDataAdapter adapter = new SettingTextSizeBuddyBarDataAdapter(getContext(),mListMenu, mParent, defaultColor, backgroundColor, mListener);
            mRecyclerView.setAdapter(adapter);
        } else {
            mRecyclerView.addItemDecoration(itemDecoration);
            settingBuddyBarDataAdapter = new SettingBuddyBarDataAdapter(getContext(), mListMenu, mParent, defaultColor, backgroundColor, mListener,  this);
            mRecyclerView.setAdapter(settingBuddyBarDataAdapter);
            // position indexes mListMenu, and the row is identified by comparing its Title with
            // localized strings rather than by its position. A row whose title has no branch
            // below, such as click sound, gets no action from this handler.
            settingBuddyBarDataAdapter.setOnItemClickListener(new SettingBuddyBarDataAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String key, Integer position) {
                    // Only the root level reacts to taps here. The buddy bar branch is empty, and
                    // every other parent falls through.
                    if (mParent.equals(PARENT_MAIN)) {
                        HashMap<String,Object> selectedItem = mListMenu.get(position);
                        String title = (String) selectedItem.get("Title");
                        if (title.equals(mContext.getString(R.string.text_pastel_buddybar))) {
                            // Creates the child at the same height with this panel as its
                            // listener, and places it one panel height down so it starts out of
                            // view. It is then added on top of this view's rows and slid to y 0 in
                            // 200 ms; for a height of 600 px, it moves from y 600 to 0.
                            SettingBuddyBarApp settingBuddyBarApp = new SettingBuddyBarApp(mContext, getHeight(), mKeyboardTheme, SettingBuddyBarApp.this, PARENT_BUDDY_BAR);
                            settingBuddyBarApp.setY(getHeight());
                            SettingBuddyBarApp.this.addView(settingBuddyBarApp);
                            settingBuddyBarApp.animate().y(0).setDuration(200).start();
                        } else if (title.equals(mContext.getString(R.string.text_buddybar_apps))) {
                            // Shows the confirm overlay. With isArrangeBuddyBar true, the confirm
                            // button later sends "pastelapp-12".
                            layoutConfirmGotoApp.setVisibility(VISIBLE);
                            isArrangeBuddyBar = true;
                        } else if (title.equals(mContext.getString(R.string.text_input_setting))) {
                            SettingBuddyBarApp settingBuddyBarApp = new SettingBuddyBarApp(mContext, getHeight(), mKeyboardTheme, SettingBuddyBarApp.this, PARENT_INPUT_BAR);
                            settingBuddyBarApp.setY(getHeight());
                            SettingBuddyBarApp.this.addView(settingBuddyBarApp);
                            settingBuddyBarApp.animate().y(0).setDuration(200).start();
                        } else if (title.equals(mContext.getString(R.string.text_language_setting))) {
                            // Language settings use LanguageSettingBuddyBarApp instead of this
                            // class, with the same slide-in steps.
                            LanguageSettingBuddyBarApp languageSettingBuddyBarApp = new LanguageSettingBuddyBarApp(mContext, getHeight(), mKeyboardTheme, SettingBuddyBarApp.this, PARENT_TEXT_SIZE_BAR);
                            languageSettingBuddyBarApp.setY(getHeight());
                            SettingBuddyBarApp.this.addView(languageSettingBuddyBarApp);
                            languageSettingBuddyBarApp.animate().y(0).setDuration(200).start();
                        }  else if (title.equals(mContext.getString(R.string.text_text_size))) {
                            // The text size parent gives the nested panel the TextSize and
                            // TextBold rows and SettingTextSizeBuddyBarDataAdapter.
                            SettingBuddyBarApp settingBuddyBarApp = new SettingBuddyBarApp(mContext, getHeight(), mKeyboardTheme, SettingBuddyBarApp.this, PARENT_TEXT_SIZE_BAR);
                            settingBuddyBarApp.setY(getHeight());
                            SettingBuddyBarApp.this.addView(settingBuddyBarApp);
                            settingBuddyBarApp.animate().y(0).setDuration(200).start();
                        } else if (title.equals(mContext.getString(R.string.text_theme_and_language))) {
                            SettingBuddyBarApp settingBuddyBarApp = new SettingBuddyBarApp(mContext, getHeight(), mKeyboardTheme, SettingBuddyBarApp.this, PARENT_THEME_LANGUAGE_BAR);
                            settingBuddyBarApp.setY(getHeight());
                            SettingBuddyBarApp.this.addView(settingBuddyBarApp);
                            settingBuddyBarApp.animate().y(0).setDuration(200).start();
                        } else if (title.equals(mContext.getString(R.string.text_selection_tool_apps))) {
                            // Shows the same overlay as the buddy bar apps row, but with
                            // isArrangeBuddyBar false, so confirming sends "pastelapp-13".
                            layoutConfirmGotoApp.setVisibility(VISIBLE);
                            isArrangeBuddyBar = false;
                        } else if (title.equals(mContext.getString(R.string.text_selection_tool_bar))) {
                            SettingBuddyBarApp settingBuddyBarApp = new SettingBuddyBarApp(mContext, getHeight(), mKeyboardTheme, SettingBuddyBarApp.this, PARENT_SELECTION_BAR);
                            settingBuddyBarApp.setY(getHeight());
                            SettingBuddyBarApp.this.addView(settingBuddyBarApp);
                            settingBuddyBarApp.animate().y(0).setDuration(200).start();
                        }
                    } else if (mParent.equals(PARENT_BUDDY_BAR)) {
                    }
                }
            });
        }

        // Tapping the top bar closes a nested panel. On the root level the bar is GONE, so this
        // handler cannot fire there.
        layoutTopBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the panel down by its own height, then detaches it from its parent when
                // the animation ends. If the panel is no longer attached to a ViewGroup at that
                // point, the removal is skipped.
                int height = getHeight();
                animate().y(height).setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // For a nested panel, the parent is the panel that added it in the click
                        // handler, so removing this view uncovers that panel's rows again.
                        ViewGroup layout = (ViewGroup) getParent();
                        if (layout != null) {
                            layout.removeView(SettingBuddyBarApp.this);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        });

        // The close icon hides the overlay without sending anything to the listener.
        buttonCloseConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutConfirmGotoApp.setVisibility(GONE);
            }
        });

        // Sends the target chosen by isArrangeBuddyBar to mListener. This handler does not hide
        // the overlay.
        buttonConfirmGoToApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isArrangeBuddyBar) {
                    mListener.keyboardAppGoToApp("pastelapp-12");
                } else {
                    mListener.keyboardAppGoToApp("pastelapp-13");
                }
            }
        });

        // Tapping the overlay itself also dismisses it, the same as the close icon.
        layoutConfirmGotoApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutConfirmGotoApp.setVisibility(GONE);
            }
        });

    }

    /**
     * This callback and most of those below are empty, so calls arriving from nested panels or
     * adapters stop at this level.
     */
    @Override
    public void keyboardAppUpdateTextProcessing() {

    }

    @Override
    public void keyboardAppSendNewsFeedEmptyStatus(boolean isNewsFeedEmpty) {

    }

    /**
     * Chains upward: a nested panel's mListener is this panel. An update raised two levels down
     * therefore passes through each panel's forward until it reaches the outermost listener.
     */
    @Override
    public void keyboardAppUpdatePreference() {
        mListener.keyboardAppUpdatePreference();
    }

    @Override
    public void keyboardAppOpenKeyboard(int keyboardResourceId, String typeSetting) {
    }

    @Override
    public void keyboardAppKeyChangeTheme(KeyboardTheme keyboardTheme) {
    }

    @Override
    public void keyboardAppSelectedFont(int fontRes, String bundleName) {
    }

    @Override
    public void keyboardAppSelectedText(String text) {
    }

    @Override
    public void keyboardAppSelectedMoreSuggestionText(String text) {
    }

    @Override
    public void keyboardAppSentKeyCode(int primaryCode) {
    }

    @Override
    public void keyboardAppEditText(boolean addText, String text) {
    }

    @Override
    public void keyboardAppSentContent(String description, String mimeType, File contentFile) {
    }

    /**
     * Go-to-app requests coming from nested panels end here and are not passed on to mListener.
     */
    @Override
    public void keyboardAppGoToApp(String url) {
    }

    @Override
    public void keyboardAppOpenMiniApp(int appRes) {
    }

    @Override
    public void keyboardAppChangeBuddyBar(int buddyBarRes) {
    }

    @Override
    public void keyboardAppChangeBuddyBarDefault(int buddyBarRes) {
    }

    @Override
    public void keyboardAppOpenGiphy(int giphyRes, String giphyBundle) {
    }

    /**
     * Rebuilds mListMenu from scratch for the current parent; an unrecognised parent leaves it
     * empty, which gives an empty list. Rows that depend on another setting appear only when that
     * setting's stored value, read from AppPreferences when this runs, is true.
     */
    private void prepareMenuList() {
        mListMenu = new ArrayList<>(0);
        // The root click handler matches these titles, so a new root row that should open
        // something needs a matching branch there.
        if (mParent.equals(PARENT_MAIN)) {
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_pastel_buddybar)));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_buddybar_apps)));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_selection_tool_bar), "SettingKeyboardSelectionEnable", true));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_selection_tool_apps)));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_click_sound), "SettingKeyboardSoundEnable",true));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_language_setting)));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_input_setting)));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_text_size)));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_theme_and_language)));
        } else if (mParent.equals(PARENT_BUDDY_BAR)) {
            AppPreferences appPreferences =AppPreferences.defaultPreferences();
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.buddybar_settings_quick_add),"SettingQuickAddEnabled",true));
            // Auto add is listed only while quick add is on, using the same true default that the
            // quick add row is given.
            if (appPreferences.getBoolean("SettingQuickAddEnabled",true)) {
                mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.buddybar_settings_auto_add), "SettingAutoAddEnabled", false));
            }
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_buddybar_setting_auto_translate),"SettingAutoTranslatedEnabled", true));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.buddybar_settings_auto_correct),"SettingAutoCorrectEnabled", false));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_buddybar_settings_suggest_contacts),"SettingSuggestContacts", false));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.auto_suggest_select_text),"SettingSuggestWordAuto", true));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_buddybar_setting_emoji_suggestion),"SettingEmojiSuggestion", true));
            // The emoji replace and preview rows follow the emoji suggestion setting, which
            // defaults to on here.
            if (appPreferences.getBoolean("SettingEmojiSuggestion", true)) {
                mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_buddybar_setting_emoji_replace_word),"SettingEmojiReplaceWord", true));
                mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_buddybar_setting_emoji_show_preview),"SettingEmojiShowPreview", false));
            }
        } else if (mParent.equals(PARENT_INPUT_BAR)) {
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_auto_capitalization),"SettingAutoCapitalizaion", true));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_auto_suggestion),"SettingAutoSuggestion",false));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_enable_caps_lock),"SettingEnableCapsLock", true));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_character_preview), "SettingCharacterPreview",true));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_dot_shortcut),mContext.getString(R.string.text_dot_shortcut_subtitle), "SettingDotShortcut",true));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_show_lower_key),mContext.getString(R.string.text_show_lower_key_subtitle), "SettingShowLowercase", true));
        } else if (mParent.equals(PARENT_THEME_LANGUAGE_BAR)) {
            mListMenu.add(Utils.prepareHashMapMenuEnableTheme(R.drawable.logo_setting_pastel,"button on Keyboard", "SettingKeyboardShowButtonChangeTheme", true));
            AppPreferences appPreferences =AppPreferences.defaultPreferences();
            // The single-tap theme row is shown only when the change-theme button setting is on.
            // It shares its title with the language row below; the two differ only by icon and
            // preference key.
            if (appPreferences.getBoolean("SettingKeyboardShowButtonChangeTheme", true)) {
                mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_enable_single_tap),R.drawable.logo_setting_pastel, "SettingKeyboardHoldChangeTheme", true));
            }
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_enable_single_tap),R.drawable.logo_setting_lang_pastel, "SettingKeyboardHoldSwitchLanguage", true));
        } else if (mParent.equals(PARENT_TEXT_SIZE_BAR)){
            // The TextSize row is built without a boolean, unlike the rows after it, and is shown
            // by SettingTextSizeBuddyBarDataAdapter.
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_text_size),"TextSize"));
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_bold),"TextBold", false));
        } else if (mParent.equals(PARENT_SELECTION_BAR)) {
            mListMenu.add(Utils.prepareHashMapMenu(mContext.getString(R.string.text_selection_tool_bar),"SettingKeyboardSelectionEnable", true));
        }

    }

    /**
     * Handles the permission callback by starting MainActivity with RequireReadContactPermission
     * set to true. FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity, and
     * FLAG_ACTIVITY_CLEAR_TASK clears that task before the activity starts.
     */
    @Override
    public void onRequestReadContactsPermission() {
        Intent intent = new Intent(mContext,  MainActivity.class);
        intent.putExtra("RequireReadContactPermission", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }
}
