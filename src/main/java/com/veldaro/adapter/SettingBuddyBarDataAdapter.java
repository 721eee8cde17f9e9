/*
 * Renders a list of settings rows, each a HashMap, in a RecyclerView, and chooses between a normal
 * row layout and a theme-and-language layout by each row's title. onBindViewHolder picks a setter
 * for each row from the parent tag given at construction and from the row title. Each setter
 * decides which of the arrow, switch, detail value and subtitle are shown. Switch setters read and
 * write boolean preferences through AppPreferences and call the KeyboardAppListener after each
 * write; some also insert or remove dependent rows in the shared list. Row clicks go to the
 * OnItemClickListener with the row's current adapter position.
 */
package com.veldaro.adapter;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.KeyboardApp;
import com.veldaro.pastelkeyboard.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingBuddyBarDataAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType. onCreateViewHolder inflates any value other
     * than normalType as the theme-and-language layout.
     */
    private static final int normalType = 1;
    private static final int themeLanguageType = 2;
    /**
     * Parent tags choose which set of titles onBindViewHolder matches against. The constructor's
     * tag is compared with equals, so a tag that matches none of these leaves normal rows with
     * only their title and colours set.
     */
    public static String PARENT_MAIN = "parent_main";
    public static String PARENT_BUDDY_BAR = "parent_buddy_bar";
    public static String PARENT_THEME_LANGUAGE_BAR = "parent_theme_language_bar";
    public static String PARENT_SELECTION_BAR = "parent_selection_bar";
    public static String PARENT_INPUT_BAR = "parent_input_bar";

    private Context mContext;
    /**
     * Rows are maps keyed by "Title", "KeyPreference" and "Default", and for some parents also
     * "Subtitle" and "ResourceId". The constructor keeps the caller's list reference itself, so
     * rows that toggles insert or remove also change the caller's list.
     */
    private List<HashMap> mListSettingMenu;
    private String mParentTag;
    /**
     * Base colour for titles, subtitles and tints. Its int colour is read from the drawable at
     * every bind.
     */
    private ColorDrawable titleColor;
    /**
     * The title colour at alpha 170 of 255, about two-thirds opacity, used for detail values and
     * subtitles.
     */
    private ColorDrawable detailValueAlphaColor;
    private int cellBackgroundColor;
    private OnItemClickListener mListener;
    /**
     * Called after each preference write made by a switch in this adapter.
     */
    private KeyboardApp.KeyboardAppListener mKeyboardAppListener;
    /**
     * Asked to request the contacts permission when the suggest-contacts switch is turned on
     * without that permission.
     */
    private SettingDataAdapter.RequestPermissionListener requestPermissionListener;
    /**
     * Set in onAttachedToRecyclerView. Quick-add toggles post their list changes to it, so the
     * adapter must be attached before one of those switches is used.
     */
    private RecyclerView mRecyclerView;

    /**
     * Receives the title captured at bind time and the row's adapter position at the moment of the
     * click.
     */
    public interface OnItemClickListener {
        void onItemClick(String item, Integer position);
    }

    /**
     * Holder for normal rows. Each view is looked up once here so that binds do not search the
     * hierarchy again. The image-profile layout is hidden at creation, and no bind in this adapter
     * shows it.
     */
    public class  ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle, textViewDetailValue, txtFront, txtBack, txt_title_en;
        ImageView logo, imageViewNext, imageViewBadge;
        Switch switchSetting;
        SeekBar sliderVolume;
        ConstraintLayout layoutVolumeContent;
        View viewBackground;
        ConstraintLayout mLayoutMainContent, mLayoutImageProfile;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textview_list_name);
            logo = itemView.findViewById(R.id.imageview_pglobe);
            imageViewNext = itemView.findViewById(R.id.imageview_next);
            switchSetting = itemView.findViewById(R.id.switch_setting);
            sliderVolume = itemView.findViewById(R.id.slider_volume);
            layoutVolumeContent = itemView.findViewById(R.id.layout_sound_content);
            imageViewBadge = itemView.findViewById(R.id.image_badge_new);
            subtitle = itemView.findViewById(R.id.textview_subtitle);
            textViewDetailValue = itemView.findViewById(R.id.textview_detail_value);
            viewBackground = itemView;
            mLayoutMainContent = itemView.findViewById(R.id.layout_main_content);
            mLayoutImageProfile = itemView.findViewById(R.id.layout_image_profile);
            mLayoutImageProfile.setVisibility(View.GONE);
            txtFront = itemView.findViewById(R.id.txtFront);
            txtBack = itemView.findViewById(R.id.txtBack);
            txt_title_en = itemView.findViewById(R.id.txt_title_en);
        }
    }

    /**
     * Holder for the theme-and-language layout, which has two title and icon pairs, a third
     * optional text, and an arrow.
     */
    public class SettingThemeLanguageViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layoutContent;
        TextView txtFront;
        TextView txtBack;
        TextView title, title2, title3, txt_title_en;
        ImageView logo, logo2;
        ImageView imageViewNext;
        View viewBackground;

        public SettingThemeLanguageViewHolder(View itemView) {
            super(itemView);
            layoutContent = itemView.findViewById(R.id.setting2_item_layout);
            title = itemView.findViewById(R.id.setting2_setting_text);
            logo = itemView.findViewById(R.id.setting2_icon_image);
            title2 = itemView.findViewById(R.id.setting2_setting_text_2);
            logo2 = itemView.findViewById(R.id.setting2_icon_image_2);
            title3 = itemView.findViewById(R.id.setting2_setting_text_3);
            imageViewNext = itemView.findViewById(R.id.setting2_imageview_next);
            txtFront  = itemView.findViewById(R.id.txtFront);
            txtBack  = itemView.findViewById(R.id.txtBack);
            txt_title_en  = itemView.findViewById(R.id.txt_title_en);
            viewBackground = itemView;
        }
    }

    /**
     * titleColor must be non-null, because its colour is read here to build the translucent copy.
     */
    public SettingBuddyBarDataAdapter(Context context, List<HashMap> listSettingMenu, String parentTag, ColorDrawable titleColor, int cellBackgroundColor, KeyboardApp.KeyboardAppListener keyboardAppListener, SettingDataAdapter.RequestPermissionListener requestPermissionListener) {
        mListSettingMenu = listSettingMenu;
        mContext = context;
        mParentTag = parentTag;
        this.titleColor = titleColor;
        this.requestPermissionListener = requestPermissionListener;
        this.cellBackgroundColor = cellBackgroundColor;
        // A new drawable is built from the int colour, so changing its alpha leaves the caller's
        // titleColor untouched.
        detailValueAlphaColor = new ColorDrawable(titleColor.getColor());
        detailValueAlphaColor.setAlpha(170);
        mKeyboardAppListener = keyboardAppListener;
    }

    /**
     * Keeps the host RecyclerView for the quick-add handler, which posts its list changes to it.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Any viewType other than normalType gets the theme-and-language layout. Inflating with
     * attachToRoot set to false leaves attaching the view to RecyclerView.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == normalType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_setting_item, parent, false);
            return new SettingBuddyBarDataAdapter.ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_setting2_item, parent, false);
            return new SettingBuddyBarDataAdapter.SettingThemeLanguageViewHolder(view);
        }
    }

    /**
     * Binds one row in three steps: it reads the title and builds the switch tint list, picks a
     * setter from the parent tag and the title, and then attaches the click handler. Titles are
     * compared with localized string resources, so the row maps must be built from the same
     * resources in the same locale.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The title must be present and be a String. Every branch below calls equals on it, so a
        // null title throws.
        String item = (String) mListSettingMenu.get(position).get("Title");

        int colorAccent = mContext.getResources().getColor(R.color.colorAccent);
        int colorTitle = titleColor.getColor();
        int colorContentBarIcon = mContext.getResources().getColor(R.color.control_secondary);
        // States are matched in order. A disabled switch gets control_secondary, an enabled and
        // checked switch gets the title colour, and any other switch gets the accent. For an
        // enabled, checked switch, the first entry fails because it requires the enabled state to
        // be absent, and the second entry matches.
        ColorStateList buttonStates = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_checked}, new int[]{}}, new int[]{colorContentBarIcon, colorTitle, colorAccent});

        switch (holder.getItemViewType()) {
            case normalType:
                SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder = (SettingBuddyBarDataAdapter.ItemViewHolder) holder;
                itemViewHolder.title.setText(item);
                // Runs before the per-title setter because holders are recycled. It hides the
                // detail value again in case the row bound before it had shown that value.
                setItemViewHolderColor(itemViewHolder, buttonStates);

                // Under the main parent, titles are matched against string resources. A title with
                // no match falls to the final else, which shows only the arrow.
                if (mParentTag.equals(PARENT_MAIN)) {
                    if (item.equals(mContext.getResources().getString(R.string.text_click_sound))) {
                        // The Default entry is unboxed from Object, so a missing value throws a
                        // NullPointerException and a non-Boolean value throws a
                        // ClassCastException.
                        setClickSoundViewHolder(itemViewHolder, (String) mListSettingMenu.get(position).get("KeyPreference"), (boolean) mListSettingMenu.get(position).get("Default"));
                    } else if (item.equals(mContext.getResources().getString(R.string.text_language_setting))) {
                        setInputSettingViewHolder(itemViewHolder);
                    } else if (item.equals(mContext.getResources().getString(R.string.text_input_setting))) {
                        setInputSettingViewHolder(itemViewHolder);
                    } else if (item.equals(mContext.getResources().getString(R.string.text_text_size))) {
                        setTextSizeViewHolder(itemViewHolder);
                    } else if(item.equals(mContext.getResources().getString(R.string.text_pastel_buddybar))) {
                        setOnOffItemViewHolder(itemViewHolder, "SettingBarEnable", true);
                    } else if (item.equals(mContext.getString(R.string.text_buddybar_apps))) {
                        setBuddyBarAppViewHolder(itemViewHolder);
                    } else if (item.equals(mContext.getString(R.string.text_swipe_spacebar))){
                        setSwipeSpaceBarViewHolder(itemViewHolder, (String) mListSettingMenu.get(position).get("KeyPreference"), (boolean) mListSettingMenu.get(position).get("Default"));
                    } else if(item.equals(mContext.getResources().getString(R.string.text_selection_tool_bar))) {
                        setOnOffItemViewHolder(itemViewHolder, "SettingKeyboardSelectionEnable", true);
                    } else {
                        itemViewHolder.imageViewNext.setVisibility(View.VISIBLE);
                        itemViewHolder.switchSetting.setVisibility(View.GONE);
                        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
                        itemViewHolder.subtitle.setVisibility(View.GONE);
                    }
                } else if (mParentTag.equals(PARENT_BUDDY_BAR)) {
                    // Both entries are read before any title is matched, so every row under this
                    // parent needs a KeyPreference and a Boolean Default.
                    String keyPreference = (String) mListSettingMenu.get(position).get("KeyPreference");
                    boolean defaultValue = (boolean) mListSettingMenu.get(position).get("Default");
                    if (item.equals(mContext.getResources().getString(R.string.buddybar_settings_quick_add))) {
                        setQuickAddViewHolder(itemViewHolder, keyPreference, defaultValue);
                    } else if (item.equals(mContext.getResources().getString(R.string.buddybar_settings_auto_add))) {
                        setSettingOptionViewHolder(itemViewHolder, keyPreference, defaultValue);
                    } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_setting_auto_translate))) {
                        setAutoTranslateViewHolder(itemViewHolder, keyPreference, defaultValue);
                    } else if (item.equals(mContext.getResources().getString(R.string.buddybar_settings_auto_correct))) {
                        setAutoCorrectViewHolder(itemViewHolder, keyPreference, defaultValue);
                    } else if ( item.equals(mContext.getResources().getString(R.string.text_buddybar_settings_suggest_contacts))) {
                        setSuggestContactViewHolder(itemViewHolder, keyPreference, defaultValue);
                    } else if (item.equals(mContext.getResources().getString(R.string.auto_suggest_select_text))) {
                        setSuggestTextAutoViewHolder(itemViewHolder, keyPreference, true);
                    } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_setting_emoji_suggestion))) {
                        setEmojiSuggestionViewHolder(itemViewHolder, keyPreference, defaultValue);
                    } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_setting_emoji_show_preview))) {
                        setSettingOptionViewHolder(itemViewHolder, keyPreference, defaultValue);
                    } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_setting_emoji_replace_word))) {
                        setSettingOptionViewHolder(itemViewHolder, keyPreference, defaultValue);
                    }
                } else if (mParentTag.equals(PARENT_INPUT_BAR)) {
                    // setInputSettingMenusViewHolder hides the subtitle first, so only rows whose
                    // map holds a Subtitle show one, even on a recycled holder.
                    String keyPreference = (String) mListSettingMenu.get(position).get("KeyPreference");
                    boolean defaultValue;
                    defaultValue = (boolean) mListSettingMenu.get(position).get("Default");
                    setInputSettingMenusViewHolder(itemViewHolder, keyPreference, defaultValue);
                    if (mListSettingMenu.get(position).containsKey("Subtitle")){
                        String subtitle = (String) mListSettingMenu.get(position).get("Subtitle");
                        itemViewHolder.subtitle.setText(subtitle);
                        itemViewHolder.subtitle.setVisibility(View.VISIBLE);
                    }
                } else if (mParentTag.equals(PARENT_THEME_LANGUAGE_BAR)) {
                    String keyPreference = (String) mListSettingMenu.get(position).get("KeyPreference");
                    boolean defaultValue;
                    defaultValue = (boolean) mListSettingMenu.get(position).get("Default");
                    // ResourceId is unboxed to an int drawable id, so every row under this parent
                    // must carry one.
                    setThemeLanguageMenusViewHolder(itemViewHolder, (int) mListSettingMenu.get(position).get("ResourceId"), keyPreference, defaultValue);
                } else  if (mParentTag.equals(PARENT_SELECTION_BAR)) {
                    // Only the selection-tool-bar row is handled here. It is shown as a live
                    // switch, whereas the main list shows the same key as an On or Off label.
                    if (item.equals(mContext.getResources().getString(R.string.text_selection_tool_bar))) {
                        setSwitchItemViewHolder(itemViewHolder, "SettingKeyboardSelectionEnable", true);
                    }
                }
                break;
            case themeLanguageType:
                SettingBuddyBarDataAdapter.SettingThemeLanguageViewHolder settingThemeLanguageViewHolder = (SettingBuddyBarDataAdapter.SettingThemeLanguageViewHolder) holder;
                // getItemViewType routes only this title to the theme-and-language layout, so this
                // check matches every holder of that type.
                if (item.equals(mContext.getResources().getString(R.string.text_theme_and_language))) {
                    setThemeLanguageViewHolder(settingThemeLanguageViewHolder);
                }
                break;
        }

        // Runs for both row types after binding, so the click handler captures the title from this
        // bind.
        handleLayoutOnClick(holder, item, position);
    }

    @Override
    public int getItemCount() {
        return mListSettingMenu.size();
    }

    /**
     * Chooses the layout from the title alone: the theme-and-language title gets
     * themeLanguageType, and every other row gets normalType.
     */
    @Override
    public int getItemViewType(int position) {
        String item = (String) mListSettingMenu.get(position).get("Title");
        if (item.equals(mContext.getString(R.string.text_theme_and_language))) {
            return themeLanguageType;
        } else {
            return normalType;
        }
    }

    /**
     * Applies the colour scheme to each normal row and hides the detail value, which only
     * setOnOffItemViewHolder shows again. Tinting the thumb and track with a state list lets the
     * colours follow checked and enabled changes without a rebind.
     */
    private void setItemViewHolderColor(SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, ColorStateList buttonStates) {
        itemViewHolder.textViewDetailValue.setVisibility(View.GONE);
        itemViewHolder.textViewDetailValue.setTextColor(detailValueAlphaColor.getColor());
        itemViewHolder.title.setTextColor(titleColor.getColor());
        itemViewHolder.subtitle.setTextColor(detailValueAlphaColor.getColor());
        itemViewHolder.switchSetting.getThumbDrawable().setTintList(buttonStates);
        itemViewHolder.switchSetting.getTrackDrawable().setTintList(buttonStates);
        itemViewHolder.viewBackground.setBackgroundColor(cellBackgroundColor);
        itemViewHolder.imageViewNext.getDrawable().setTint(titleColor.getColor());
    }

    /**
     * Shows a switch tied to the row's preference key. The old listener is removed first because
     * setChecked fires the listener, and a recycled listener would otherwise write this row's
     * value under another row's key.
     */
    private void setClickSoundViewHolder(SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, final String preferenceKey, boolean defaultValue) {
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.sliderVolume.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        // A key that was never stored falls back to the row's Default.
        if (preferences.getBoolean(preferenceKey, defaultValue)) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        // Each toggle writes the new value at once and then notifies the keyboard listener.
        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferences.setBoolean(preferenceKey, b);
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });

        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Uses the same switch binding as the click-sound row, keyed by the row's own preference.
     */
    private void setSwipeSpaceBarViewHolder(SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, final String preferenceKey, boolean defaultValue) {
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.sliderVolume.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        if (preferences.getBoolean(preferenceKey, defaultValue)) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferences.setBoolean(preferenceKey, b);
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });

        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Read-only row that shows an arrow and an On or Off label taken from the stored boolean, with
     * no switch. Tapping it only reaches the click listener.
     */
    private void setOnOffItemViewHolder(SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, String keyPref, boolean defaultValue) {
        itemViewHolder.imageViewNext.setVisibility(View.VISIBLE);
        itemViewHolder.switchSetting.setVisibility(View.GONE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.textViewDetailValue.setVisibility(View.VISIBLE);
        itemViewHolder.subtitle.setVisibility(View.GONE);

        AppPreferences preferences = AppPreferences.defaultPreferences(mContext);
        if(preferences.getBoolean(keyPref, defaultValue)) {
            itemViewHolder.textViewDetailValue.setText(mContext.getResources().getString(R.string.on));
        } else {
            itemViewHolder.textViewDetailValue.setText(mContext.getResources().getString(R.string.off));
        }
    }

    /**
     * Live switch for a fixed key, used by the selection-bar parent.
     */
    private void setSwitchItemViewHolder(ItemViewHolder itemViewHolder, final String keyPref, boolean defaultValue) {
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.sliderVolume.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        if (preferences.getBoolean(keyPref, defaultValue)) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferences.setBoolean(keyPref, b);
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });

        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Navigation row: only the arrow is shown next to the title.
     */
    private void setBuddyBarAppViewHolder(SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder) {
        itemViewHolder.imageViewNext.setVisibility(View.VISIBLE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.GONE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.textViewDetailValue.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Switch whose changes also resize the list. Turning it on adds two dependent rows directly
     * below it, and turning it off removes them.
     */
    private void setEmojiSuggestionViewHolder(final SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, final String keyPreference, boolean defaultValue) {
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        boolean preferenceChecked = preferences.getBoolean("SettingEmojiSuggestion", true);
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        if (preferenceChecked) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean("SettingEmojiSuggestion", isChecked);
                if (isChecked) {
                    // Both rows are inserted at the same index, so the second one pushes the first
                    // down. With the switch at position 4, the replace-word row ends up at 5 and
                    // the show-preview row at 6.
                    mListSettingMenu.add(itemViewHolder.getAdapterPosition() + 1, Utils.prepareHashMapMenu(mContext.getString(R.string.text_buddybar_setting_emoji_show_preview), "SettingEmojiShowPreview", false));
                    notifyItemInserted(itemViewHolder.getAdapterPosition() + 1);
                    mListSettingMenu.add(itemViewHolder.getAdapterPosition() + 1, Utils.prepareHashMapMenu(mContext.getString(R.string.text_buddybar_setting_emoji_replace_word), "SettingEmojiReplaceWord", true));
                    notifyItemInserted(itemViewHolder.getAdapterPosition() + 1);
                } else {
                    // Removing index p+1 twice removes both rows, because the second row shifts up
                    // after the first removal. This requires both rows to still sit directly below
                    // the switch.
                    mListSettingMenu.remove(itemViewHolder.getAdapterPosition() + 1);
                    notifyItemRemoved(itemViewHolder.getAdapterPosition() + 1);
                    mListSettingMenu.remove(itemViewHolder.getAdapterPosition() + 1);
                    notifyItemRemoved(itemViewHolder.getAdapterPosition() + 1);
                }
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });

        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.VISIBLE);
        itemViewHolder.subtitle.setText(mContext.getResources().getString(R.string.text_pastel_buddybar_emoji_suggest_subtitle));
    }

    /**
     * Persisted switch with no subtitle. The listener is cleared before the stored value is shown.
     */
    private void setAutoCorrectViewHolder(SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, final String keyPreference, boolean defaultValue) {
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        if (preferences.getBoolean(keyPreference, defaultValue)) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(keyPreference, isChecked);
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });

        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Switch row with the volume controls and the subtitle hidden. Changes are written and the
     * keyboard listener is notified, as in the other switch rows.
     */
    private void setSuggestTextAutoViewHolder(ItemViewHolder itemViewHolder, final String keyPreference, boolean defaultValue) {
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.sliderVolume.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        if (preferences.getBoolean("SettingSuggestWordAuto", defaultValue)) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferences.setBoolean("SettingSuggestWordAuto", b);
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });

        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Contacts-suggestion switch guarded by the runtime READ_CONTACTS permission, which is checked
     * only on API 23 (M) and later.
     */
    private void setSuggestContactViewHolder(ItemViewHolder itemViewHolder, final String keyPreference, boolean defaultValue) {
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        boolean preferenceChecked = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission, the stored value is forced to false, so the switch shows as
            // off even if it was stored as on.
            if (mContext.checkSelfPermission(permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
                preferences.setBoolean(keyPreference, false);
            } else {
                preferenceChecked = preferences.getBoolean(keyPreference, defaultValue);
            }
        } else {
            preferenceChecked = preferences.getBoolean(keyPreference, defaultValue);
        }
        if (preferenceChecked) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on stores true only when the permission is granted; otherwise
                // the listener is asked to request it and the stored value is left unchanged.
                // Turning it off always stores false.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (mContext.checkSelfPermission(permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            preferences.setBoolean(keyPreference, isChecked);
                        } else {
                            requestPermissionListener.onRequestReadContactsPermission();
                        }
                    } else {
                        preferences.setBoolean(keyPreference, isChecked);
                    }
                } else {
                    preferences.setBoolean(keyPreference, isChecked);
                }
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });

        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Generic persisted switch. Only the auto-add key gets a subtitle; every other key hides it,
     * so a recycled holder does not keep an old subtitle.
     */
    private void setSettingOptionViewHolder(final SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, final String keyPreference, boolean defaultValue) {
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        if (preferences.getBoolean(keyPreference, defaultValue)) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(keyPreference, isChecked);
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });

        if (keyPreference.equals("SettingAutoAddEnabled")) {
            itemViewHolder.subtitle.setVisibility(View.VISIBLE);
            itemViewHolder.subtitle.setText(mContext.getResources().getString(R.string.text_auto_add_subtitle));
        } else {
            itemViewHolder.subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Persisted switch that always shows the auto-translate subtitle.
     */
    private void setAutoTranslateViewHolder(ItemViewHolder itemViewHolder, final String keyPreference, boolean defaultValue) {
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        if (preferences.getBoolean(keyPreference, defaultValue)) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(keyPreference, isChecked);
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });

        itemViewHolder.subtitle.setVisibility(View.VISIBLE);
        itemViewHolder.subtitle.setText(mContext.getResources().getString(R.string.text_auto_translate_subtitle));

    }

    /**
     * Quick-add switch that also controls whether the auto-add row sits directly below it.
     */
    private void setQuickAddViewHolder(final SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, final String keyPreference, boolean defaultValue) {
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        final AppPreferences preferences = AppPreferences.defaultPreferences();
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);

        if (preferences.getBoolean(keyPreference, defaultValue)) {
            itemViewHolder.switchSetting.setChecked(true);
        } else {
            itemViewHolder.switchSetting.setChecked(false);
        }

        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written immediately. The list change is posted to the
                // RecyclerView so that it runs after this check-change callback returns rather
                // than during it.
                preferences.setBoolean(keyPreference, isChecked);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // When checked, an auto-add row defaulting to false is inserted just
                        // below. When unchecked, the auto-add preference is also cleared, and the
                        // next row is removed only if one exists: at position 0 in a two-row list,
                        // 2 > 1, so row 1 is removed, while a quick-add row at the end of the list
                        // removes nothing.
                        if (isChecked) {
                            itemViewHolder.switchSetting.setChecked(true);
                            mListSettingMenu.add(itemViewHolder.getAdapterPosition() + 1, Utils.prepareHashMapMenu(mContext.getString(R.string.buddybar_settings_auto_add), "SettingAutoAddEnabled", false));
                            notifyItemInserted(itemViewHolder.getAdapterPosition() + 1);
                        } else {
                            preferences.setBoolean("SettingAutoAddEnabled", false);
                            if (mListSettingMenu.size() > (itemViewHolder.getAdapterPosition() + 1)) {
                                mListSettingMenu.remove(itemViewHolder.getAdapterPosition() + 1);
                                notifyItemRemoved(itemViewHolder.getAdapterPosition() + 1);
                            }
                        }
                        mKeyboardAppListener.keyboardAppUpdatePreference();
                    }
                });
            }
        });

        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    private void setLanguageSettingViewHolder(SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder) {
        itemViewHolder.imageViewNext.setVisibility(View.VISIBLE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.GONE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.textViewDetailValue.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Navigation row used for both the language-setting and input-setting titles: arrow only, with
     * no switch or value.
     */
    private void setInputSettingViewHolder(SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder) {
        itemViewHolder.imageViewNext.setVisibility(View.VISIBLE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.GONE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.textViewDetailValue.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Navigation row for text size, laid out like the input-setting row.
     */
    private void setTextSizeViewHolder(SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder) {
        itemViewHolder.imageViewNext.setVisibility(View.VISIBLE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.GONE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.textViewDetailValue.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Fills the theme-and-language row with two icon and title pairs in the title colour, then
     * tints the arrow and sets the cell background.
     */
    private void setThemeLanguageViewHolder(SettingBuddyBarDataAdapter.SettingThemeLanguageViewHolder settingThemeLanguageViewHolder) {
        settingThemeLanguageViewHolder.title.setTextColor(titleColor.getColor());
        settingThemeLanguageViewHolder.title2.setTextColor(titleColor.getColor());
        settingThemeLanguageViewHolder.viewBackground.setBackgroundColor(cellBackgroundColor);
        settingThemeLanguageViewHolder.imageViewNext.getDrawable().setTint(titleColor.getColor());

        settingThemeLanguageViewHolder.title.setText(mContext.getResources().getString(R.string.text_theme_and_language_btn));
        settingThemeLanguageViewHolder.logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_setting_pastel));
        settingThemeLanguageViewHolder.title2.setText(mContext.getResources().getString(R.string.text_theme_and_language_btn_and));
        settingThemeLanguageViewHolder.logo2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_setting_lang_pastel));
        String button = mContext.getResources().getString(R.string.text_theme_and_language_button);
        // When the button text resource is empty, title3 is detached from layoutContent rather
        // than hidden; otherwise it is coloured and given that text.
        if (button.isEmpty()) {
            settingThemeLanguageViewHolder.layoutContent.removeView(settingThemeLanguageViewHolder.title3);
        } else {
            settingThemeLanguageViewHolder.title3.setTextColor(titleColor.getColor());
            settingThemeLanguageViewHolder.title3.setText(button);
        }
    }

    /**
     * Switch row for the input-bar parent. onBindViewHolder shows a subtitle afterwards if the row
     * map has one.
     */
    private void setInputSettingMenusViewHolder(final SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, final String keyPreference, boolean defaultValue) {
        itemViewHolder.imageViewNext.setVisibility(View.GONE);
        itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
        itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
        itemViewHolder.imageViewBadge.setVisibility(View.GONE);
        itemViewHolder.subtitle.setVisibility(View.GONE);

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        boolean preferenceChecked = preferences.getBoolean(keyPreference, defaultValue);
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        // The listener is cleared before setChecked so that showing the stored value does not
        // write through a recycled listener.
        itemViewHolder.switchSetting.setChecked(preferenceChecked);
        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(keyPreference, isChecked);
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });
    }

    /**
     * Chooses which title views to show based on the default locale and the row title, and sets
     * the row icon from resourceId. It then binds a persisted switch that can add or remove the
     * single-tap row.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    private void setThemeLanguageMenusViewHolder(final SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder, int resourceId, final String keyPreference, boolean defaultValue) {
        // When the default locale's language is "th", rows other than single-tap show the txtFront
        // and txtBack pair in the title colour instead of title. The single-tap row keeps title in
        // every locale.
        if (Locale.getDefault().getLanguage().equals("th")) {
            if (itemViewHolder.title.getText().equals(mContext.getString(R.string.text_enable_single_tap))) {
                itemViewHolder.title.setVisibility(View.VISIBLE);
                itemViewHolder.txtFront.setVisibility(View.GONE);
                itemViewHolder.txtBack.setVisibility(View.GONE);
                itemViewHolder.logo.setImageDrawable(mContext.getResources().getDrawable(resourceId));
                itemViewHolder.logo.setVisibility(View.VISIBLE);
                itemViewHolder.imageViewNext.setVisibility(View.GONE);
                itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
                itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                itemViewHolder.imageViewBadge.setVisibility(View.GONE);
                itemViewHolder.subtitle.setVisibility(View.GONE);
            } else {
                itemViewHolder.txtFront.setVisibility(View.VISIBLE);
                itemViewHolder.txtFront.setTextColor(titleColor.getColor());

                itemViewHolder.txtBack.setVisibility(View.VISIBLE);
                itemViewHolder.txtBack.setTextColor(titleColor.getColor());

                itemViewHolder.title.setVisibility(View.GONE);
                itemViewHolder.logo.setImageDrawable( mContext.getResources().getDrawable(resourceId));
                itemViewHolder.logo.setVisibility(View.VISIBLE);
                itemViewHolder.imageViewNext.setVisibility(View.GONE);
                itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
                itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                itemViewHolder.imageViewBadge.setVisibility(View.GONE);
                itemViewHolder.subtitle.setVisibility(View.GONE);
            }

        } else if (itemViewHolder.title.getText().equals(mContext.getString(R.string.text_enable_single_tap))) {
            itemViewHolder.title.setVisibility(View.VISIBLE);
            itemViewHolder.txt_title_en.setVisibility(View.GONE);
            itemViewHolder.logo.setImageDrawable(mContext.getResources().getDrawable(resourceId));
            itemViewHolder.logo.setVisibility(View.VISIBLE);
            itemViewHolder.imageViewNext.setVisibility(View.GONE);
            itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
            itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
            itemViewHolder.imageViewBadge.setVisibility(View.GONE);
            itemViewHolder.subtitle.setVisibility(View.GONE);
        } else {
            // In other locales, rows other than single-tap hide title and show txt_title_en in the
            // title colour.
            itemViewHolder.logo.setImageDrawable(mContext.getResources().getDrawable(resourceId));
            itemViewHolder.logo.setVisibility(View.VISIBLE);
            itemViewHolder.imageViewNext.setVisibility(View.GONE);
            itemViewHolder.switchSetting.setVisibility(View.VISIBLE);
            itemViewHolder.layoutVolumeContent.setVisibility(View.GONE);
            itemViewHolder.imageViewBadge.setVisibility(View.GONE);
            itemViewHolder.subtitle.setVisibility(View.GONE);

            itemViewHolder.title.setVisibility(View.GONE);
            itemViewHolder.txt_title_en.setVisibility(View.VISIBLE);
            itemViewHolder.txt_title_en.setTextColor(titleColor.getColor());
        }

        final AppPreferences preferences = AppPreferences.defaultPreferences();
        boolean preferenceChecked = preferences.getBoolean(keyPreference, defaultValue);
        // The listener is detached while the stored value is applied, for the same reason as in
        // the other switch rows.
        itemViewHolder.switchSetting.setOnCheckedChangeListener(null);
        itemViewHolder.switchSetting.setChecked(preferenceChecked);
        itemViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(keyPreference, isChecked);
                if(isChecked) {
                    // Checking the row at position 0 inserts the single-tap row at index 1, with
                    // its preference defaulting to true. Checking a row at any other position adds
                    // nothing.
                    if (itemViewHolder.getAdapterPosition() == 0){
                        mListSettingMenu.add(1, Utils.prepareHashMapMenu(mContext.getString(R.string.text_enable_single_tap), R.drawable.logo_setting_pastel,"SettingKeyboardHoldChangeTheme", true));
                        notifyItemInserted(1);
                    }
                } else {
                    // Unchecking removes index 1 only when this row is at neither index 1 nor
                    // index 2 and the list is not exactly two rows long. For example, unchecking
                    // row 0 in a three-row list removes row 1, while in a two-row list nothing is
                    // removed.
                    if (itemViewHolder.getAdapterPosition() == 1 || mListSettingMenu.size() == 2 || itemViewHolder.getAdapterPosition() == 2) {
                    } else {
                        mListSettingMenu.remove(1);
                        notifyItemRemoved(1);
                    }
                }
                mKeyboardAppListener.keyboardAppUpdatePreference();
            }
        });
    }

    /**
     * Attaches a click handler to the row's content layout. The handler reports the title captured
     * at bind time together with the position read at click time, so rows shifted by inserts or
     * removals report their current index. getAdapterPosition returns RecyclerView.NO_POSITION if
     * the click arrives while an update is pending.
     */
    private void handleLayoutOnClick(final RecyclerView.ViewHolder viewHolder, final String item, final Integer position) {
        switch (viewHolder.getItemViewType()) {
            case normalType:
                SettingBuddyBarDataAdapter.ItemViewHolder itemViewHolder = (SettingBuddyBarDataAdapter.ItemViewHolder) viewHolder;
                itemViewHolder.mLayoutMainContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks that happen before a listener is set are dropped.
                        if (mListener != null) {
                            mListener.onItemClick(item, viewHolder.getAdapterPosition());
                        }
                    }
                });
                break;
            case themeLanguageType:
                SettingBuddyBarDataAdapter.SettingThemeLanguageViewHolder settingThemeLanguageViewHolder = (SettingBuddyBarDataAdapter.SettingThemeLanguageViewHolder) viewHolder;
                settingThemeLanguageViewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onItemClick(item, viewHolder.getAdapterPosition());
                        }
                    }
                });
                break;
        }
    }

    /**
     * Can be called before or after binding, because the click handlers read mListener at the time
     * of the click.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
