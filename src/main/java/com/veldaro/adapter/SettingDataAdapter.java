/*
 * Shows a screen of keyboard settings as a RecyclerView list, where each row is a localized string
 * that decides both its layout and its behaviour. getItemViewType maps two special strings to a
 * theme/language card and a keyboard-status card, and every other string gets a normal row.
 * onBindViewHolder matches a normal row's text against resource strings, shows the widgets that
 * row needs and wires switches and a volume slider to AppPreferences keys. Some switches also
 * insert or remove rows in mListSettingMenu and notify the adapter. mParentTag selects which
 * screen is shown; for the buddy bar screen, prepareListItem builds the rows from fixed indices of
 * defaultSettingList.
 */
package com.veldaro.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.pastelapp.TutorialActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so each bind casts the holder to the class that matches
 * its view type. A wrong cast only happens if getItemViewType and onCreateViewHolder stop agreeing
 * on the types.
 */
public class SettingDataAdapter extends RecyclerView.Adapter {

    /**
     * Used to look up every label and resource, to open AppPreferences, to check permissions and
     * to start the tutorial screen.
     */
    private Context mContext;
    /**
     * Live backing list whose strings are the row identities: every branch compares them with
     * resource strings, so a row is recognized only by its exact localized text. Several edits
     * insert or remove by position, so the order of rows matters.
     */
    private List<String> mListSettingMenu;
    /**
     * May stay null; row clicks are then ignored because handleLayoutOnClick checks it before
     * calling.
     */
    private OnItemClickListener mListener;
    /**
     * Called without a null check from the click-sound and selection-bar switch listeners, so it
     * must be set through setOnUpdateItemListListener before either switch can be toggled.
     */
    private OnUpdateItemListListener mUpdateItemListListener;
    /**
     * Compared with "setting_buddy_bar", "setting_selection_bar" and "TAG_FRAGMENT_SETTING_MAIN"
     * to choose between branches that share one label. The constructor calls equals on it, so a
     * null tag throws at once.
     */
    private String mParentTag;
    /**
     * Called when the contacts-suggestion switch is turned on while READ_CONTACTS is not granted.
     * The listener is expected to ask for the permission.
     */
    private RequestPermissionListener requestPermissionListener;

    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder and onBindViewHolder send
     * any code other than normalType or tutorialType to the theme/language layout.
     */
    private static final int normalType = 1;
    private static final int themeLanguageType = 2;
    private static final int tutorialType = 3;
    /**
     * Rows inserted right below the click-sound row when sound is turned on. The insert and remove
     * steps run only when this list holds at most two entries.
     */
    private List<String> listSoundSetting;

    /**
     * Snapshot of the constructor's list. It serves as a fixed template that prepareListItem reads
     * by index (0 up to 11), so on the buddy bar screen its order and length must match those
     * indices.
     */
    private List<String> defaultSettingList;
    /**
     * Set once the adapter is attached. The quick-add switch posts its list edit through this
     * view, so that switch needs an attached adapter.
     */
    private RecyclerView mRecyclerView;

    /**
     * Copies the caller's list twice, once as a template and once as the shown rows, so later
     * edits to either copy do not change the other or the caller's list. For the buddy bar tag,
     * the shown list starts empty and prepareListItem fills it.
     */
    public SettingDataAdapter(Context context, List<String> listSettingMenu, String parentTag, List<String> soundSettingListMenu, RequestPermissionListener requestPermissionInterface) {
        this.mContext = context;
        this.mParentTag = parentTag;
        this.listSoundSetting = soundSettingListMenu;
        this.requestPermissionListener = requestPermissionInterface;

        this.defaultSettingList = new ArrayList<>(listSettingMenu);

        boolean isBuddyBarShow = AppPreferences.defaultPreferences().getBoolean("SettingBarEnable", true);
        if (parentTag.equals("setting_buddy_bar")){
            // Starts empty so that prepareListItem sees size 0 and adds the master row (template
            // index 0) first.
            this.mListSettingMenu = new ArrayList<>(0);
            prepareListItem();
        } else {
            this.mListSettingMenu = new ArrayList<>(listSettingMenu);
        }

    }

    /**
     * Replaces the backing list by reference, without copying and without notifying the adapter.
     * The caller must call a notify method, and any later changes the caller makes to the same
     * list appear on the next bind.
     */
    public void setListSettingMenu(List<String> mListSettingMenu) {
        this.mListSettingMenu = mListSettingMenu;
    }

    /**
     * Keeps the RecyclerView so listeners can post deferred list changes onto it.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
    }

    /**
     * Inflates one of three layouts without attaching it to the parent, which RecyclerView
     * attaches itself. Any view type other than normal or tutorial gets the theme/language card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;

        if (viewType == normalType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_setting_item, parent, false);
            holder = new SettingViewHolder(v);

        } else if (viewType == tutorialType){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_setting_tips, parent, false);
            holder = new SettingTipsViewHolder(v);
        } else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_setting2_item, parent, false);
            holder = new SettingThemeLanguageViewHolder(v);
        }
        return holder;
    }

    /**
     * Holders are recycled, so each normal-row branch sets the visibility of the sub-views it
     * cares about. A sub-view a branch leaves untouched keeps whatever state the holder's previous
     * row left on it. The if-else chain stops at the first match, so a label that appears under
     * several tags reaches a later branch, or the final fallback, when its tag does not match.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Both the item and this position are captured by the listeners below. After rows are
        // inserted or removed above, a captured position stays stale until the row is bound again.
        final String item = mListSettingMenu.get(position);
         switch (holder.getItemViewType()) {
            case normalType:
                final SettingViewHolder settingViewHolder = (SettingViewHolder) holder;

                // Resets the shared parts first. The profile block stays hidden unless the profile
                // branch turns it back on.
                settingViewHolder.title.setText(item);
                settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                settingViewHolder.layoutImageProfile.setVisibility(View.GONE);

                // Set title color when Sign Out
                if (item.equals(mContext.getString(R.string.text_sign_out))) {
                    settingViewHolder.title.setTextColor(Color.RED);
                } else {
                    // Every row other than sign-out has its colour reset, so a recycled sign-out
                    // holder does not keep red text.
                    settingViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.pastel_black));
                }

                // Fetched once per bind and captured by every listener created in this bind.
                final AppPreferences preferences = AppPreferences.defaultPreferences(mContext);

                if (item.equals(mContext.getResources().getString(R.string.text_click_sound))) {

                    // Click-sound row: a bare switch with no chevron, slider, badge or subtitle.
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    // Defaults to true, so sound counts as on until the user turns it off. The
                    // sound, same-as-alert and volume rows read the same key.
                    boolean swipeEnabled = preferences.getBoolean("SettingKeyboardSoundEnable", true);

                    // Removing the old listener before setChecked stops the programmatic check on
                    // a recycled holder from firing the listener of the row it showed before,
                    // which would write a preference the user never touched. Every switch branch
                    // below follows the same order.
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    settingViewHolder.switchSetting.setChecked(swipeEnabled);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // The sound sub-rows sit directly below this row. For example, with
                            // click sound at position 0 and two sound rows, they go to positions 1
                            // and 2.
                            int nextPos = position + 1;

                            preferences.setBoolean("SettingKeyboardSoundEnable", isChecked);

                            // Tells the host screen the list is changing. This call throws if no
                            // listener has been set.
                            mUpdateItemListListener.onUpdateItemList();

                            if (isChecked) {
                                if (listSoundSetting.size() <= 2) {
                                    // Inserting at nextPos keeps the sub-rows grouped under the
                                    // switch. Turning the switch on again after it was turned off
                                    // puts them back in the same place.
                                    mListSettingMenu.addAll(nextPos, listSoundSetting);
                                    notifyItemRangeInserted(nextPos, listSoundSetting.size());
                                }

                            } else {
                                if (listSoundSetting.size() <= 2) {
                                    // removeAll removes every occurrence of those strings anywhere
                                    // in the list, while the notification that follows assumes
                                    // they sat right below this row.
                                    mListSettingMenu.removeAll(listSoundSetting);
                                    notifyItemRangeRemoved(nextPos, listSoundSetting.size());
                                }

                            }
                            notifyItemRangeChanged(2, mListSettingMenu.size() - 2);

                            // A full rebind lets the sound, same-as-alert and volume rows read the
                            // new SettingKeyboardSoundEnable value and show or hide their content.
                            notifyDataSetChanged();
                        }
                    });

                } else if (item.equals(mContext.getResources().getString(R.string.text_selection_tool_bar)) && mParentTag.equals("setting_selection_bar")) {

                    // On the selection-bar screen this label is the screen's own on/off switch,
                    // backed by SettingKeyboardSelectionEnable.
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    boolean swipeEnabled = preferences.getBoolean("SettingKeyboardSelectionEnable", true);

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    settingViewHolder.switchSetting.setChecked(swipeEnabled);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingKeyboardSelectionEnable", isChecked);

                            // Notifies the host and then rebinds every row, so rows that depend on
                            // the selection flag refresh.
                            mUpdateItemListListener.onUpdateItemList();

                            notifyDataSetChanged();
                        }
                    });

                } else if (item.equals(mContext.getResources().getString(R.string.text_selection_tool_bar)) && mParentTag.equals("TAG_FRAGMENT_SETTING_MAIN")) {

                    // On the main settings screen the same label is a navigation row that shows On
                    // or Off instead of a switch.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.imageViewNext.setVisibility(View.VISIBLE);

                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    settingViewHolder.textViewDetailValue.setVisibility(View.VISIBLE);
                    // Reads the key written by the switch on the selection-bar screen. The two
                    // screens stay in step because this row rebinds whenever the main list is
                    // rebound.
                    boolean isSelectionDetailValue = preferences.getBoolean("SettingKeyboardSelectionEnable", true);

                    if (isSelectionDetailValue) {
                        settingViewHolder.textViewDetailValue.setText(mContext.getString(R.string.on));
                    } else {
                        settingViewHolder.textViewDetailValue.setText(mContext.getString(R.string.off));
                    }

                } else if (item.equals(mContext.getResources().getString(R.string.text_sound))) {

                    // The sound navigation row collapses its main content while sound is off, and
                    // shows a chevron while it is on.
                    boolean soundEnable = preferences.getBoolean("SettingKeyboardSoundEnable", true);

                    if (soundEnable) {
                        settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                        settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                        settingViewHolder.imageViewNext.setVisibility(View.VISIBLE);
                        settingViewHolder.switchSetting.setVisibility(View.GONE);
                        settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    } else {

                        settingViewHolder.layoutMainContent.setVisibility(View.GONE);
                        settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                        settingViewHolder.imageViewNext.setVisibility(View.GONE);
                        settingViewHolder.switchSetting.setVisibility(View.GONE);
                        settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    }

                    settingViewHolder.subtitle.setVisibility(View.GONE);

                } else if (item.equals(mContext.getResources().getString(R.string.text_sound_same_as_alert))) {

                    // The same-as-alert row is shown only while sound is on; it gets a switch and
                    // a subtitle that describes the current choice.
                    boolean soundSameEnable = preferences.getBoolean("SettingKeyboardSoundEnable", true);

                    if (soundSameEnable) {
                        settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                        settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                        settingViewHolder.imageViewNext.setVisibility(View.GONE);

                        settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                        settingViewHolder.imageViewBadge.setVisibility(View.GONE);

                        // Defaults to true, so by default click sounds follow the alert volume and
                        // the volume slider below starts disabled.
                        boolean clickSound = preferences.getBoolean("SettingClickSoundSameAsAlert", true);

                        settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                        settingViewHolder.switchSetting.setChecked(clickSound);

                        if (clickSound) {
                            settingViewHolder.subtitle.setText(mContext.getString(R.string.text_sound_same_as_alert_subtitle_enable));
                        } else {
                            settingViewHolder.subtitle.setText(mContext.getString(R.string.text_sound_same_as_alert_subtitle_disable));
                        }
                        settingViewHolder.subtitle.setVisibility(View.VISIBLE);

                        settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                // Updates the subtitle in place, so the row does not have to be
                                // rebound just to change its text.
                                if (isChecked) {
                                    settingViewHolder.subtitle.setText(mContext.getString(R.string.text_sound_same_as_alert_subtitle_enable));
                                } else {
                                    settingViewHolder.subtitle.setText(mContext.getString(R.string.text_sound_same_as_alert_subtitle_disable));
                                }

                                preferences.setBoolean("SettingClickSoundSameAsAlert", isChecked);
                                notifyItemChanged(position + 1);
                            }
                        });
                    } else {
                        settingViewHolder.layoutMainContent.setVisibility(View.GONE);
                        settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                        settingViewHolder.imageViewNext.setVisibility(View.GONE);
                        settingViewHolder.switchSetting.setVisibility(View.GONE);
                        settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    }

                } else if (item.equals(mContext.getResources().getString(R.string.text_sound_volume))) {

                    // The volume row swaps the main content for the slider block while sound is
                    // on.
                    boolean soundVolumeEnable = preferences.getBoolean("SettingKeyboardSoundEnable", true);

                    if (soundVolumeEnable) {
                        settingViewHolder.layoutMainContent.setVisibility(View.GONE);
                        settingViewHolder.layoutVolumeContent.setVisibility(View.VISIBLE);
                        settingViewHolder.imageViewNext.setVisibility(View.GONE);
                        settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                        settingViewHolder.imageViewBadge.setVisibility(View.GONE);

                        // The slider runs from 0 to 100 and the stored volume is a fraction. A
                        // stored 0.5 becomes progress 50, and the int cast drops fractions, so
                        // 0.555 becomes 55.
                        settingViewHolder.sliderVolume.setMax(100);
                        settingViewHolder.subtitle.setVisibility(View.GONE);

                        boolean clickSound = preferences.getBoolean("SettingClickSoundSameAsAlert", true);

                        // The slider can be moved only when click sounds do not follow the alert
                        // volume.
                        settingViewHolder.sliderVolume.setEnabled(!clickSound);

                        float point = preferences.getFloat("SettingClickSoundVolume", 0.5f);
                        int progress = (int) (point * 100);

                        // The listener is removed before setProgress so the programmatic update is
                        // not taken for user input.
                        settingViewHolder.sliderVolume.setOnSeekBarChangeListener(null);
                        settingViewHolder.sliderVolume.setProgress(progress);
                        settingViewHolder.sliderVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // Written only when the user lets go of the slider, not while
                                // dragging. Progress 73 is stored as 0.73.
                                float decimal = seekBar.getProgress() / 100f;
                                preferences.setFloat("SettingClickSoundVolume", decimal);
                            }
                        });


                    } else {
                        settingViewHolder.layoutMainContent.setVisibility(View.GONE);
                        settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                        settingViewHolder.imageViewNext.setVisibility(View.GONE);
                        settingViewHolder.switchSetting.setVisibility(View.GONE);
                        settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                        settingViewHolder.subtitle.setVisibility(View.GONE);
                    }

                } else if (item.equals(mContext.getResources().getString(R.string.text_swipe_spacebar))) {

                    // Spacebar swipe defaults to false, unlike most switches here, and it writes
                    // its key straight away without touching the list.
                    boolean swipeEnabled = preferences.getBoolean("SettingKeyboardSwipeChangeLanguage", false);

                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    settingViewHolder.switchSetting.setChecked(swipeEnabled);

                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingKeyboardSwipeChangeLanguage", isChecked);
                        }
                    });

                } else if (item.equals(mContext.getResources().getString(R.string.text_pastel_buddybar)) && mParentTag.equals("TAG_FRAGMENT_SETTING_MAIN")) {
                    // Navigation row on the main screen for the buddy bar, with an On/Off value
                    // read from SettingBarEnable, the key written by the master switch on the
                    // buddy bar screen.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.imageViewNext.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    settingViewHolder.textViewDetailValue.setVisibility(View.VISIBLE);
                    boolean isShow = preferences.getBoolean("SettingBarEnable", true);
                    if (isShow) {
                        settingViewHolder.textViewDetailValue.setText(mContext.getString(R.string.on));
                    } else {
                        settingViewHolder.textViewDetailValue.setText(mContext.getString(R.string.off));
                    }

                } else if (item.equals(mContext.getResources().getString(R.string.text_selection_tool_apps)) ) {

                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.imageViewNext.setVisibility(View.VISIBLE);

                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    settingViewHolder.textViewDetailValue.setVisibility(View.GONE);


                } else if (item.equals(mContext.getResources().getString(R.string.text_pastel_buddybar)) && mParentTag.equals("setting_buddy_bar")) {
                    // Master switch of the buddy bar screen. Toggling it stores the flag and then
                    // lets prepareListItem add or remove all dependent rows.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);

                    boolean isShowBar = preferences.getBoolean("SettingBarEnable", true);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if (isShowBar) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingBarEnable", isChecked);
                            // prepareListItem reads the flag just written, so the preference write
                            // must come first.
                            prepareListItem();
                        }
                    });
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                } else if (item.equals(mContext.getResources().getString(R.string.buddybar_settings_auto_correct)) && mParentTag.equals("setting_buddy_bar")) {
                    // Autocorrect switch, default false. layoutMainContent was already made
                    // visible at the top of the bind.
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if (preferences.getBoolean("SettingAutoCorrectEnabled", false)) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingAutoCorrectEnabled", isChecked);
                        }
                    });

                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                } else if (item.equals(mContext.getResources().getString(R.string.text_tutorial))) {

                    // Tutorial row: shows a badge slot instead of a chevron, and the red status
                    // image is loaded into it only when this keyboard is not the default one.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.VISIBLE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    boolean isEnableKeyboard = Helper.checkEnableKeyboard(mContext);
                    boolean isDefaultKeyboard = Helper.checkDefaultKeyboard(mContext);

                    if (isDefaultKeyboard == false) {

                        // Loads a local drawable through Glide with RGB_565 decoding and no memory
                        // cache.
                        GlideApp.with(mContext).load(mContext.getDrawable(R.drawable.status_red))
                                .format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .fitCenter().skipMemoryCache(true).into(settingViewHolder.imageViewBadge);

                    } else {
                        // Hides the badge again for a default keyboard, undoing the VISIBLE set
                        // above.
                        settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    }

                } else if (item.equals(mContext.getResources().getString(R.string.buddybar_settings_quick_add)) && mParentTag.equals("setting_buddy_bar")) {
                    // Quick-add switch, default true. Turning it on or off adds or removes the
                    // auto-add row directly below it.
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if ( preferences.getBoolean("SettingQuickAddEnabled", true) ) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingQuickAddEnabled", isChecked);

                            // Defers the list edit and notification to a later message on the UI
                            // thread, so the adapter is not changed during the switch callback.
                            mRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isChecked) {
                                        // Uses the holder's current adapter position instead of
                                        // the captured one, so the row lands right below quick add
                                        // even if rows moved. For example, quick add at 4 puts
                                        // auto add at 5.
                                        mListSettingMenu.add(holder.getAdapterPosition() + 1, mContext.getString(R.string.buddybar_settings_auto_add));
                                        notifyItemInserted(holder.getAdapterPosition() + 1);
                                    } else {
                                        // Turning quick add off also resets auto add, so when the
                                        // auto-add row comes back its switch starts off.
                                        preferences.setBoolean("SettingAutoAddEnabled", false);
                                        // Removes whatever row sits directly below quick add; this
                                        // depends on auto add being there, which holds when quick
                                        // add was on.
                                        mListSettingMenu.remove(holder.getAdapterPosition() + 1);
                                        notifyItemRemoved(holder.getAdapterPosition() + 1);
                                    }
                                }
                            });

                        }
                    });

                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                } else if (item.equals(mContext.getResources().getString(R.string.buddybar_settings_auto_add)) && mParentTag.equals("setting_buddy_bar")) {
                    // Auto-add switch, default false, with a fixed subtitle. It sets the whole
                    // item view visible explicitly.
                    settingViewHolder.itemView.setVisibility(View.VISIBLE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if (preferences.getBoolean("SettingAutoAddEnabled", false)) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingAutoAddEnabled", isChecked);
                        }
                    });

                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.VISIBLE);
                    settingViewHolder.subtitle.setText(mContext.getResources()
                            .getString(R.string.text_auto_add_subtitle));
                } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_setting_auto_translate)) && mParentTag.equals("setting_buddy_bar")) {
                    // Auto-translate switch, default true, with a fixed subtitle.
                    settingViewHolder.itemView.setVisibility(View.VISIBLE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if (preferences.getBoolean("SettingAutoTranslatedEnabled", true)) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingAutoTranslatedEnabled", isChecked);
                        }
                    });

                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.VISIBLE);
                    settingViewHolder.subtitle.setText(mContext.getResources()
                            .getString(R.string.text_auto_translate_subtitle));
                } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_apps))) {
                    // Buddy bar apps navigation row with a chevron.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.imageViewNext.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                } else if (item.equals(mContext.getResources().getString(R.string.text_news))) {
                    // News switch, default true, with a fixed subtitle.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    boolean swipeEnabled = preferences.getBoolean("SettingAcceptNews", true);

                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    settingViewHolder.switchSetting.setChecked(swipeEnabled);

                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.VISIBLE);
                    settingViewHolder.subtitle.setText(mContext.getString(R.string.text_pastel_buddybar_news_subtitle));

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingAcceptNews", isChecked);
                        }
                    });
                } else if (item.equals(mContext.getResources().getString(R.string.text_setting_subscription))) {
                    // Subscription row: main content only, with no chevron or switch.
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);
                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                } else if (item.equals(mContext.getResources().getString(R.string.text_profile))) {
                    // Profile navigation row. The avatar block is shown only for a signed-in user.
                    settingViewHolder.imageViewNext.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);

                    if (Setting.isUserLoggedIn()) {
                        settingViewHolder.layoutImageProfile.setVisibility(View.VISIBLE);

                        // Loads the avatar only when the URL is set. Otherwise the image view
                        // keeps whatever the recycled holder last showed, or the layout's default.
                        if  ( (Setting.getUserProfile().getProfileImageURL() != null) && (!Setting.getUserProfile().getProfileImageURL().isEmpty()) ) {

                            Glide.with(mContext).load(Uri.parse(Setting.getUserProfile().getProfileImageURL()))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.placeholder_profile)
                                    .fitCenter()
                                    .into(settingViewHolder.imageProfile);

                        }

                        // The premium badge follows the current subscription state each time the
                        // row is bound.
                        if (StoreManager.isUserSubscriptionActive()) {
                            settingViewHolder.imagePremiumBadge.setVisibility(View.VISIBLE);
                        } else {
                            settingViewHolder.imagePremiumBadge.setVisibility(View.GONE);
                        }

                    } else {
                        settingViewHolder.layoutImageProfile.setVisibility(View.GONE);
                    }

                } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_settings_suggest_contacts)) && mParentTag.equals("setting_buddy_bar")) {
                    // Contacts-suggestion switch, default false. Its stored value is tied to the
                    // READ_CONTACTS permission.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);

                    boolean isEnabled;

                    // From API 23, permissions can be revoked at run time, so each bind without
                    // the permission writes false back to the preference. A revoked permission
                    // therefore never leaves the feature stored as on.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            preferences.setBoolean("SettingSuggestContacts", false);
                            isEnabled = false;
                        } else {
                            isEnabled = preferences.getBoolean("SettingSuggestContacts", false);
                        }
                    } else {
                        isEnabled = preferences.getBoolean("SettingSuggestContacts", false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if (isEnabled) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // Turning on without permission only asks the host, through
                            // requestPermissionListener, and stores nothing. The switch stays on
                            // visually until the next bind resets it from the preference.
                            if (isChecked) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                        preferences.setBoolean("SettingSuggestContacts", isChecked);
                                    } else {
                                        requestPermissionListener.onRequestReadContactsPermission();
                                    }
                                } else {
                                    preferences.setBoolean("SettingSuggestContacts", isChecked);
                                }
                            } else {
                                preferences.setBoolean("SettingSuggestContacts", isChecked);
                            }

                        }
                    });
                } else if (item.equals(mContext.getResources().getString(R.string.auto_suggest_select_text)) && mParentTag.equals("setting_buddy_bar")) {
                    // Automatic word suggestion switch, default true.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);

                    boolean isEnabled = preferences.getBoolean("SettingSuggestWordAuto", true);

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if (isEnabled) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingSuggestWordAuto", isChecked);
                        }
                    });

                } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_setting_emoji_suggestion)) && mParentTag.equals("setting_buddy_bar")) {
                    // Emoji-suggestion switch, default true. It controls whether the replace-word
                    // and show-preview sub-rows exist.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);

                    boolean isEmojiEnabled = preferences.getBoolean("SettingEmojiSuggestion", true);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if (isEmojiEnabled) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingEmojiSuggestion", isChecked);

                            if (isChecked) {

                                // Both sub-rows are appended at the end of the list. In the list
                                // built by prepareListItem, the emoji suggestion row is last
                                // whenever these two rows are absent, so the inserted range starts
                                // at the end of the list before the append.
                                mListSettingMenu.add(mContext.getString(R.string.text_buddybar_setting_emoji_replace_word));
                                mListSettingMenu.add(mContext.getString(R.string.text_buddybar_setting_emoji_show_preview));

                                notifyRecyclerViewData(true, mListSettingMenu.size() - 2, 2);

                            } else {
                                // Scans the whole list for the emoji-suggestion label, so the last
                                // match wins. If the label were absent, indexItem would stay 0 and
                                // rows 1 and 2 would be removed.
                                int indexItem = 0;

                                for (int i = 0; i < mListSettingMenu.size(); i++) {
                                    String settingText = mListSettingMenu.get(i);

                                    if (settingText.equals(mContext.getString(R.string.text_buddybar_setting_emoji_suggestion))) {
                                        indexItem = i;
                                    }
                                }

                                // The same index is removed twice because the first removal shifts
                                // the second sub-row into that slot. For example, emoji at 9
                                // removes the old rows 10 and 11.
                                mListSettingMenu.remove(indexItem + 1);
                                mListSettingMenu.remove(indexItem + 1);

                                // Posts the removal notice for the two rows that followed the
                                // emoji-suggestion row.
                                notifyRecyclerViewData(false, indexItem + 1, 2);
                            }
                        }
                    });

                    // Shows a fixed subtitle under the emoji-suggestion switch.
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.VISIBLE);
                    settingViewHolder.subtitle.setText(mContext.getResources()
                            .getString(R.string.text_pastel_buddybar_emoji_suggest_subtitle));

                } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_setting_emoji_replace_word)) && mParentTag.equals("setting_buddy_bar")) {
                    // Replace-word sub-row, default true. It writes its key without changing the
                    // list.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);

                    boolean isEmojiEnabled = preferences.getBoolean("SettingEmojiReplaceWord", true);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if (isEmojiEnabled) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingEmojiReplaceWord", isChecked);

                        }
                    });

                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                } else if (item.equals(mContext.getResources().getString(R.string.text_buddybar_setting_emoji_show_preview)) && mParentTag.equals("setting_buddy_bar")) {
                    // Show-preview sub-row, default false.
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);

                    settingViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);

                    boolean isEmojiEnabled = preferences.getBoolean("SettingEmojiShowPreview", false);
                    settingViewHolder.switchSetting.setOnCheckedChangeListener(null);
                    if (isEmojiEnabled) {
                        settingViewHolder.switchSetting.setChecked(true);
                    } else {
                        settingViewHolder.switchSetting.setChecked(false);
                    }

                    settingViewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            preferences.setBoolean("SettingEmojiShowPreview", isChecked);

                        }
                    });

                } else if (item.equals(mContext.getResources().getString(R.string.text_reset_setting))) {
                    // Reset row: main content only, with no chevron.
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);
                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                } else if (item.equals(mContext.getResources().getString(R.string.text_sign_in))) {
                    // Sign-in row hides every extra, and its main content stays visible from the
                    // reset at the top of the bind.
                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                } else if (item.equals(mContext.getResources().getString(R.string.about_title))) {
                    // About row, set up the same way as sign-in.
                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewNext.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                } else {
                    // Fallback for any unmatched label, including tagged labels shown under a
                    // different tag: a navigation row with a chevron.
                    settingViewHolder.imageViewNext.setVisibility(View.VISIBLE);
                    settingViewHolder.switchSetting.setVisibility(View.GONE);
                    settingViewHolder.layoutVolumeContent.setVisibility(View.GONE);
                    settingViewHolder.imageViewBadge.setVisibility(View.GONE);
                    settingViewHolder.subtitle.setVisibility(View.GONE);
                    settingViewHolder.layoutMainContent.setVisibility(View.VISIBLE);
                }

                // Runs after the branch chain, so it decides last whether the value text shows.
                // Only the buddy bar and selection bar rows on the main screen keep it.
                if ( (item.equals(mContext.getResources().getString(R.string.text_pastel_buddybar)) && mParentTag.equals("TAG_FRAGMENT_SETTING_MAIN")) || (item.equals(mContext.getResources().getString(R.string.text_selection_tool_bar)) && mParentTag.equals("TAG_FRAGMENT_SETTING_MAIN")) ) {
                    settingViewHolder.textViewDetailValue.setVisibility(View.VISIBLE);
                } else {
                    settingViewHolder.textViewDetailValue.setVisibility(View.GONE);
                }

                break;
            case tutorialType:
                // Keyboard status card, which reflects whether the keyboard is enabled and whether
                // it is the default.
                SettingTipsViewHolder viewHolderTips = (SettingTipsViewHolder) holder;

                boolean isEnableKeyboard = Helper.checkEnableKeyboard(mContext);
                boolean isDefaultKeyboard = Helper.checkDefaultKeyboard(mContext);

                // Three outcomes. Enabled and default gives the green active state with no button.
                // Enabled but not default gives red with a finish-setup button and a
                // default-keyboard hint. Anything else gives red with the not-active text.
                if (isEnableKeyboard && isDefaultKeyboard) {
                    viewHolderTips.txtSubtitle.setVisibility(View.GONE);
                    viewHolderTips.btnStatus.setVisibility(View.GONE);
                    GlideApp.with(mContext).load(mContext.getDrawable(R.drawable.status_geen))
                            .format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop().skipMemoryCache(true).into(viewHolderTips.dotStatusColor);
                    // The leading space separates the status text from the dot beside it.
                    viewHolderTips.txtStatus.setText(" " + mContext.getString(R.string.tips_status_text_active));
                } else if (isEnableKeyboard && !isDefaultKeyboard) {
                    viewHolderTips.txtSubtitle.setVisibility(View.VISIBLE);
                    viewHolderTips.btnStatus.setVisibility(View.VISIBLE);
                    viewHolderTips.btnStatus.setBackground(mContext.getResources().getDrawable(R.drawable.round_shadow_button));
                    viewHolderTips.btnStatus.setText(mContext.getString(R.string.tips_status_finish_setup));
                    GlideApp.with(mContext).load(mContext.getDrawable(R.drawable.status_red))
                            .format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop().skipMemoryCache(true).into(viewHolderTips.dotStatusColor);
                    viewHolderTips.txtStatus.setText(" " + mContext.getString(R.string.tips_status_check_default_keyboard));
                    viewHolderTips.btnStatus.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    viewHolderTips.txtSubtitle.setVisibility(View.VISIBLE);
                    viewHolderTips.btnStatus.setVisibility(View.VISIBLE);
                    viewHolderTips.btnStatus.setBackground(mContext.getResources().getDrawable(R.drawable.round_shadow_button));
                    viewHolderTips.btnStatus.setText(mContext.getString(R.string.tips_status_finish_setup));
                    GlideApp.with(mContext).load(mContext.getDrawable(R.drawable.status_red))
                            .format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop().skipMemoryCache(true).into(viewHolderTips.dotStatusColor);
                    viewHolderTips.txtStatus.setText(" " + mContext.getString(R.string.tips_status_text_not_active));
                    viewHolderTips.btnStatus.setTextColor(mContext.getResources().getColor(R.color.white));
                }

                viewHolderTips.btnStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button opens the tutorial screen with tutorial_mode set to 1; in the
                        // active state the button is hidden.
                        Intent intent = new Intent(mContext, TutorialActivity.class);
                        intent.putExtra("tutorial_mode", 1);
                        mContext.startActivity(intent);
                    }
                });

                break;
             default:
                 // Theme and language card. Only the theme/language label reaches this branch,
                 // because getItemViewType maps no other string here.
                 SettingThemeLanguageViewHolder settingThemeLanguage = (SettingThemeLanguageViewHolder) holder;
                 if (item.equals(mContext.getResources().getString(R.string.text_theme_and_language))) {

                     settingThemeLanguage.title.setText(mContext.getResources().getString(R.string.text_theme_and_language_btn));
                     settingThemeLanguage.logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_setting_pastel));

                     settingThemeLanguage.title2.setText(mContext.getResources().getString(R.string.text_theme_and_language_btn_and));
                     settingThemeLanguage.logo2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_setting_lang_pastel));

                     String buttonText = mContext.getResources().getString(R.string.text_theme_and_language_button);
                     // With empty button text the third title is removed from the layout. That
                     // removal stays on this holder for later binds.
                     if (buttonText.isEmpty()) {
                         settingThemeLanguage.layoutContent.removeView(settingThemeLanguage.title3);
                     } else {
                         settingThemeLanguage.title3.setText(buttonText);
                     }

                     boolean isCustomTheme = AppPreferences.defaultPreferences().getBoolean("SettingKeyboardShowButtonChangeTheme", true);
                 }

                 break;
        }

        // Attaches click handling last, after the views are set up. The status card gets no row
        // click here.
        handleLayoutOnClick(holder, item, position);
    }

    /**
     * Builds or tears down the buddy bar screen from template indices. Index 0 is the master row
     * and is kept. Index 4 is auto add, which shows only with quick add on, and 10 and 11 are the
     * emoji sub-rows, which show only with emoji suggestion on. With both flags on, the list grows
     * to 12 rows.
     */
    public void prepareListItem() {
        // Template index 4 is the auto-add row label.
        String itemLabel = defaultSettingList.get(4);

        AppPreferences preferences = AppPreferences.defaultPreferences(mContext);
        boolean isShowBar = preferences.getBoolean("SettingBarEnable", true);

        // Adds the master row only on the first build, when the list is empty. On later toggles it
        // is already present.
        if (mListSettingMenu.size() == 0) {
            mListSettingMenu.add(defaultSettingList.get(0));
        }

        if (isShowBar) {
            mListSettingMenu.add(defaultSettingList.get(1));
            mListSettingMenu.add(defaultSettingList.get(2));
            mListSettingMenu.add(defaultSettingList.get(3));

            if (preferences.getBoolean("SettingQuickAddEnabled", true) && !mListSettingMenu.contains(itemLabel)) {
                // Inserted at index 4, right after rows 1 to 3 and just below the quick-add row.
                // The contains check stops a second copy.
                mListSettingMenu.add(4, itemLabel);
            }

            mListSettingMenu.add(defaultSettingList.get(5));
            mListSettingMenu.add(defaultSettingList.get(6));
            mListSettingMenu.add(defaultSettingList.get(7));
            mListSettingMenu.add(defaultSettingList.get(8));

            mListSettingMenu.add(defaultSettingList.get(9));

            if (preferences.getBoolean("SettingEmojiSuggestion", true)) {
                mListSettingMenu.add(defaultSettingList.get(10));
                mListSettingMenu.add(defaultSettingList.get(11));
            }

            // Announces every row after the master row as new. For example, 12 rows give a range
            // of 11 starting at 1.
            notifyItemRangeInserted(1, mListSettingMenu.size() - 1);
        } else {
            // More than one row means there are dependent rows to remove.
            if (mListSettingMenu.size() > 1) {
                // Counted before removal: the number of rows after the master row, used as the
                // removed range.
                int itemLabelPos = mListSettingMenu.size() - 1;

                // remove(Object) drops the first equal string. Rows that are absent are skipped
                // without error.
                mListSettingMenu.remove(defaultSettingList.get(1));
                mListSettingMenu.remove(defaultSettingList.get(2));
                mListSettingMenu.remove(defaultSettingList.get(3));

                mListSettingMenu.remove(defaultSettingList.get(5));
                mListSettingMenu.remove(defaultSettingList.get(6));
                mListSettingMenu.remove(defaultSettingList.get(7));

                // Auto add is removed only when quick add is on, the only case in which it was
                // added.
                if (preferences.getBoolean("SettingQuickAddEnabled", true)) {
                    mListSettingMenu.remove(defaultSettingList.get(4));
                }
                mListSettingMenu.remove(defaultSettingList.get(8));
                mListSettingMenu.remove(defaultSettingList.get(9));

                // The emoji sub-rows are removed only under the flag that added them.
                if (preferences.getBoolean("SettingEmojiSuggestion", true)) {
                    mListSettingMenu.remove(defaultSettingList.get(10));
                    mListSettingMenu.remove(defaultSettingList.get(11));
                }

                // Announces removal of all rows after the master row in one range.
                notifyItemRangeRemoved(1, itemLabelPos);
            }
        }
    }

    /**
     * Sends the insert or remove notice on a later message of the current thread's Looper, after
     * the list has already been edited. The range is always two rows, matching the emoji sub-rows.
     */
    private void notifyRecyclerViewData(final boolean isInsert, final int startPostion, int count) {
        // The no-argument Handler binds to the calling thread's Looper; here that is the UI
        // thread, where the switch listener runs.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isInsert) {
                    notifyItemRangeInserted(startPostion, 2);
                } else {
                    notifyItemRangeRemoved(startPostion, 2);
                }
            }
        });
    }

    /**
     * Row count is the live list size, so it changes as soon as the list is edited, before any
     * notification runs.
     */
    @Override
    public int getItemCount() {
        return mListSettingMenu.size();
    }

    /**
     * Chooses the layout from the row text. The status card uses text_tutorial_status, a different
     * string from the text_tutorial row handled in the normal branch.
     */
    @Override
    public int getItemViewType(int position) {
        if (mListSettingMenu.get(position).equals(mContext.getString(R.string.text_theme_and_language))) {
            return themeLanguageType;
        } else if (mListSettingMenu.get(position).equals(mContext.getString(R.string.text_tutorial_status))){
            return tutorialType;
        } else {
            return normalType;
        }
    }

    /**
     * Recomputes the view type from the list and hooks only the normal row's main content or the
     * theme card's layout. The listener receives the item and position captured at bind time.
     */
    private void handleLayoutOnClick(RecyclerView.ViewHolder holder, final String item, final Integer position) {
        switch (getItemViewType(position)) {
            case normalType:
                final int itemPosition = position;
                SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
                settingViewHolder.layoutMainContent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing until a listener is set.
                        if (mListener != null) {
                            mListener.onItemClick(item, itemPosition);
                        }
                    }
                });
                break;
            case themeLanguageType:
                final int itemPositionLanguage = position;
                SettingThemeLanguageViewHolder settingThemeLanguageViewHolder = (SettingThemeLanguageViewHolder) holder;
                settingThemeLanguageViewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(item, itemPositionLanguage);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Can be set at any time, because the click listener reads the field when clicked rather than
     * at bind.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Must be set before the click-sound or selection-bar switch is toggled.
     */
    public void setOnUpdateItemListListener(OnUpdateItemListListener listener) {
        this.mUpdateItemListListener = listener;
    }

    /**
     * Gets the row's label and its position as of the last bind.
     */
    public interface OnItemClickListener {
        void onItemClick(String item, Integer position);
    }

    /**
     * Implemented by the host to ask for READ_CONTACTS. This adapter never stores the result; the
     * next bind reads the permission again.
     */
    public interface RequestPermissionListener {
        void onRequestReadContactsPermission();
    }

    /**
     * Called before the adapter refreshes after the sound or selection switch changes.
     */
    public interface OnUpdateItemListListener {
        void onUpdateItemList();
    }

    /**
     * Holds the sub-views of a normal row, found once when the holder is created and reused on
     * every bind.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView imageViewNext;
        Switch switchSetting;
        SeekBar sliderVolume;
        ConstraintLayout layoutVolumeContent;
        ImageView imageViewBadge;
        TextView subtitle;
        TextView textViewDetailValue;
        ConstraintLayout layoutMainContent;
        ConstraintLayout layoutImageProfile;
        ImageView imageProfile;
        ImageView imagePremiumBadge;

        public SettingViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.textview_list_name);
            this.imageViewNext = (ImageView) itemView.findViewById(R.id.imageview_next);
            this.switchSetting = (Switch) itemView.findViewById(R.id.switch_setting);
            this.sliderVolume = (SeekBar) itemView.findViewById(R.id.slider_volume);
            this.layoutVolumeContent = (ConstraintLayout) itemView.findViewById(R.id.layout_sound_content);
            this.imageViewBadge = (ImageView) itemView.findViewById(R.id.image_badge_new);
            this.subtitle = (TextView) itemView.findViewById(R.id.textview_subtitle);
            this.textViewDetailValue = (TextView) itemView.findViewById(R.id.textview_detail_value);
            this.layoutMainContent = (ConstraintLayout) itemView.findViewById(R.id.layout_main_content);

            this.layoutImageProfile = (ConstraintLayout) itemView.findViewById(R.id.layout_image_profile);
            this.imageProfile = (ImageView) itemView.findViewById(R.id.imageview_profile);
            this.imagePremiumBadge = (ImageView) itemView.findViewById(R.id.imageview_premium_badge);
        }
    }

    /**
     * Holds the theme/language card; title3 can be detached from layoutContent by the bind.
     */
    public class SettingThemeLanguageViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layoutContent;
        TextView title;
        ImageView logo;
        TextView title2;
        ImageView logo2;
        Switch switchSetting;
        TextView title3;
        ImageView imageViewNext;

        SettingThemeLanguageViewHolder(View v) {
            super(v);
            layoutContent = (ConstraintLayout) v.findViewById(R.id.setting2_item_layout);
            title = (TextView) v.findViewById(R.id.setting2_setting_text);
            logo = (ImageView) v.findViewById(R.id.setting2_icon_image);

            title2 = (TextView) v.findViewById(R.id.setting2_setting_text_2);
            logo2 = (ImageView) v.findViewById(R.id.setting2_icon_image_2);

            title3 = (TextView) v.findViewById(R.id.setting2_setting_text_3);

            imageViewNext = (ImageView) v.findViewById(R.id.setting2_imageview_next);

        }
    }

    /**
     * Holds the status card's dot, status text, subtitle and setup button.
     */
    public class SettingTipsViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layoutTipsContent;
        ImageView dotStatusColor;
        TextView txtStatus;
        Button btnStatus;
        TextView txtSubtitle;

        SettingTipsViewHolder(View v) {
            super(v);

            dotStatusColor = (ImageView) v.findViewById(R.id.dotStatusColor);
            txtStatus = (TextView) v.findViewById(R.id.txtStatus);
            btnStatus = (Button) v.findViewById(R.id.btnStatus);
            layoutTipsContent = (ConstraintLayout) v.findViewById(R.id.layout_tips_content);
            txtSubtitle = (TextView) v.findViewById(R.id.txtSubtitle);
        }
    }

}
