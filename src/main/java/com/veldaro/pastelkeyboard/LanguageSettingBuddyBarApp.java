/*
 * Shows a scrollable settings panel where the user picks the keyboard languages, stores the choice
 * in app preferences, and slides itself away when its top bar is tapped. The constructor applies
 * theme colors, seeds the stored list from a resource array if none exists yet, then builds one
 * flat list of section headers, a footer and language rows for the adapter. Adapter callbacks move
 * a language between the selected and other sections, keep dataList, selectedLanguage and
 * otherLanguage in step with the stored list, and tell the host through
 * keyboardAppUpdatePreference. The stored list under "SettingSelectedLanguagesList" is the source
 * of truth, and it is reread on each change.
 */
package com.veldaro.pastelkeyboard;

import android.animation.Animator;
import android.content.Context;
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.LanguageSettingsDataAdapter;
import com.veldaro.component.OnStartDragListener;
import com.veldaro.component.RecyclerDividerItemDecoration;
import com.veldaro.component.SwipeToDeleteCallback;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.LanguageSettingDetailItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Passes itself to the adapter twice: once for the add, remove, swap and download callbacks, and
 * once for drag starts.
 */
public class LanguageSettingBuddyBarApp extends KeyboardApp implements LanguageSettingsDataAdapter.onItemClickedListener, OnStartDragListener {
    private Context mContext;

    private ColorDrawable buttonIconColorDrawable;
    private KeyboardThemeColor mKeyboardTheme;
    private KeyboardApp.KeyboardAppListener mListener;
    private RecyclerView mRecyclerView;
    private List<HashMap> mListMenu;
    private GridLayoutManager mLayoutManager;
    private Drawable dividerDrawable;
    private ConstraintLayout layoutConfirmGotoApp;
    private ConstraintLayout layoutConfirmGotoAppBar;
    private ConstraintLayout layoutTopBar;
    private ConstraintLayout layoutTopBarBackground;

    private Button buttonConfirmGoToApp;
    private ImageButton buttonCloseConfirm;
    private LanguageSettingsDataAdapter adapter;
    private ImageView imageViewDown;
    private View divider;
    /**
     * Flat rows given to the adapter, in this order: the selected header and rows, the footer,
     * then the other header and rows when any other language is left.
     */
    private List<LanguageSettingDetailItem> dataList;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Index 0 is a section header, so the size counts one more than the number of selected
     * languages, and index i matches dataList index i.
     */
    private List<LanguageSettingDetailItem> selectedLanguage;
    /**
     * Index 0 is a section header, so a size of 1 means no other languages are left.
     */
    private List<LanguageSettingDetailItem> otherLanguage;
    /**
     * Set in setupDefaultSelectedLanguage and reused by every later write of the stored list, so
     * that method must run first.
     */
    private Type languageType;
    private int buttonCommandBackgroundColor;
    private int buttonCommandIconColor;

    private int buttonBackgroundColor;
    private int buttonIconColor;
    /**
     * Passed on to the adapter; the two constants below are the values it is compared with.
     */
    private String mParent;
    public static String PARENT_LANGUAGE_BAR = "parent_language_bar";
    public static String PARENT_MAIN = "parent_main";

    public LanguageSettingBuddyBarApp(final Context context, int height, final KeyboardThemeColor keyboardTheme, final KeyboardAppListener listener, String parent) {
        super(context);
        // LinearLayout params, sized full width by the height the caller gives.
        setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_setting_app, this, true);
        mKeyboardTheme = keyboardTheme;
        mListener = listener;
        mContext = context;
        mParent = parent;
        Helper.setBackgroundWithTheme(context, keyboardTheme, v);
        // The order matters: views must be bound before theming, colors must be read before
        // setupTheme and setupRecycleView use them, and the stored list must be seeded before
        // createSection reads it.
        bindView(v);
        getTheme(keyboardTheme);
        setupTheme();
        setupDefaultSelectedLanguage();
        setupRecycleView();
        // Tapping the top bar closes the panel: it slides down and then detaches itself from its
        // parent.
        this.layoutTopBar.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     int y = Integer.valueOf(getHeight());
                                                     // Moves the view's top to its own height, so a 600px
                                                     // panel ends at y=600, just below where it started
                                                     // when it sat at y=0, over 200 ms.
                                                     animate().y(y).setDuration(200)
                                                             .setListener(new Animator.AnimatorListener() {
                                                                 @Override
                                                                 public void onAnimationStart(Animator animator) {

                                                                 }

                                                                 @Override
                                                                 public void onAnimationEnd(Animator animator) {
                                                                     // The parent may already be gone when the animation
                                                                     // ends, so removal is skipped on null.
                                                                     ViewGroup layout = (ViewGroup) LanguageSettingBuddyBarApp.this.getParent();
                                                                     if (layout != null) {
                                                                         layout.removeView(LanguageSettingBuddyBarApp.this);
                                                                     }
                                                                 }

                                                                 @Override
                                                                 public void onAnimationCancel(Animator animator) {

                                                                 }

                                                                 @Override
                                                                 public void onAnimationRepeat(Animator animator) {

                                                                 }
                                                             }).start();
                                                 }
                                             }
        );

    }

    private void bindView(View v) {
        this.mRecyclerView = v.findViewById(R.id.recycler_view_setting);
        this.layoutConfirmGotoApp = v.findViewById(R.id.layout_go_app);
        this.layoutConfirmGotoAppBar = v.findViewById(R.id.layout_go_app_bar);
        this.buttonConfirmGoToApp = v.findViewById(R.id.button_confirm_go_app);
        this.buttonCloseConfirm = v.findViewById(R.id.button_close_confirm);
        this.layoutTopBar = v.findViewById(R.id.layout_top_bar);
        this.imageViewDown = v.findViewById(R.id.imageview_down);
        this.divider = v.findViewById(R.id.divider_top_bar);
        this.layoutTopBarBackground = v.findViewById(R.id.layout_top_bar_background);
    }

    /**
     * Command colors (top bar, divider, down arrow) come from the shift button when the theme uses
     * an RGB shift background; otherwise they swap the default pair, with the default text color
     * as background and the default color as icon. Button colors come from the button drawables
     * only when the theme has no default color.
     */
    private void getTheme(KeyboardThemeColor keyboardThemeColor) {
        if (keyboardThemeColor.isButtonShiftRgbBackground()) {
            this.buttonCommandBackgroundColor = keyboardThemeColor.getButtonShiftBackgroundColorDrawable().getColor();
            this.buttonCommandIconColor = keyboardThemeColor.getButtonShiftIconColorDrawable().getColor();
        } else {
            this.buttonCommandBackgroundColor = keyboardThemeColor.getDefaultTextColorDrawable().getColor();
            this.buttonCommandIconColor = keyboardThemeColor.getDefaultColorDrawable().getColor();
        }

        if (keyboardThemeColor.getDefaultColor() == null) {
            this.buttonBackgroundColor = keyboardThemeColor.getButtonBackgroundColorDrawable().getColor();
            this.buttonIconColor = keyboardThemeColor.getButtonTextColorDrawable().getColor();
            this.buttonIconColorDrawable = keyboardThemeColor.getButtonTextColorDrawable();
        } else {
            this.buttonBackgroundColor = keyboardThemeColor.getDefaultColorDrawable().getColor();
            this.buttonIconColor = keyboardThemeColor.getDefaultTextColorDrawable().getColor();
            this.buttonIconColorDrawable = keyboardThemeColor.getDefaultTextColorDrawable();

        }

    }

    /**
     * Colors the top bar with the command colors and the confirm bar with the button colors.
     */
    private void setupTheme() {
        this.layoutTopBarBackground.setBackgroundColor(this.buttonCommandBackgroundColor);
        this.divider.setBackgroundColor(this.buttonCommandIconColor);
        this.imageViewDown.getDrawable().setTint(this.buttonCommandIconColor);

        this.layoutConfirmGotoAppBar.setBackgroundColor(this.buttonBackgroundColor);
        this.buttonCloseConfirm.getDrawable().setTint(this.buttonIconColor);
        this.buttonConfirmGoToApp.setBackgroundTintList(ColorStateList.valueOf(this.buttonIconColor));
        this.buttonConfirmGoToApp.setTextColor(this.buttonIconColor);

        // The confirm layout starts hidden.
        this.layoutConfirmGotoApp.setVisibility(View.GONE);
    }


    /**
     * Builds a one-column vertical list with a tinted divider, hands the adapter the rows from
     * createSection, and attaches an ItemTouchHelper whose callback gets the adapter in both of
     * its roles.
     */
    private void setupRecycleView() {
        mRecyclerView.setHasFixedSize(true);
        dividerDrawable = mContext.getDrawable(R.drawable.list_divider);
        dividerDrawable.setTint(this.buttonCommandIconColor);
        RecyclerDividerItemDecoration itemDecoration = new RecyclerDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL, 0, dividerDrawable);
        mRecyclerView.addItemDecoration(itemDecoration);
        // A span count of 1 makes the grid a single-column list.
        mLayoutManager = new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new LanguageSettingsDataAdapter(getContext(), mParent, buttonIconColorDrawable, buttonBackgroundColor, this, this);
        mRecyclerView.setAdapter(adapter);
        dataList = createSection();
        adapter.setLanguagesList(dataList);
        ItemTouchHelper.Callback callback =
                new SwipeToDeleteCallback(adapter, adapter);
        // Kept in a field so onStartDrag can start drags through it.
        this.itemTouchHelper = new ItemTouchHelper(callback);
        this.itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Writes the default list only when nothing is stored yet, so a user's existing choice is left
     * alone.
     */
    private void setupDefaultSelectedLanguage() {
        AppPreferences appPreference = AppPreferences.defaultPreferences();
        languageType = new TypeToken<ArrayList<HashMap>>() {
        }.getType();
        Object objectLanguage = appPreference.getObject("SettingSelectedLanguagesList", languageType);
        if (objectLanguage == null) {
            String[] defaultLanguageList = getResources().getStringArray(R.array.default_keyboard_language);
            ArrayList<HashMap> defaultSelectedLanguage = new ArrayList<>();
            for (int d = 0; d < defaultLanguageList.length; d++) {
                // Each resource entry must hold at least four "|"-separated fields, stored as
                // code, title, subtitle and dict. Pattern.quote is needed because a bare "|" is an
                // empty regex alternation and would split between every character.
                String[] defaultLanguage = defaultLanguageList[d].split(Pattern.quote("|"));
                HashMap selectedLanguage = new HashMap();
                selectedLanguage.put("code", defaultLanguage[0]);
                selectedLanguage.put("title", defaultLanguage[1]);
                selectedLanguage.put("subtitle", defaultLanguage[2]);
                selectedLanguage.put("dict", defaultLanguage[3]);
                defaultSelectedLanguage.add(selectedLanguage);
            }
            appPreference.setObject("SettingSelectedLanguagesList", defaultSelectedLanguage, languageType);
        }
    }

    /**
     * Rebuilds both sections from the stored list and resource array, and caches them in the
     * fields the callbacks later edit.
     */
    public List<LanguageSettingDetailItem> createSection() {
        List<LanguageSettingDetailItem> items = new ArrayList<>();
        this.selectedLanguage = getSelectedLanguageList();
        this.otherLanguage = getOtherLanguageList();
        items.addAll(this.selectedLanguage);
        items.add(this.getFooter());
        // A size over 1 means at least one language besides the header, so an empty other section,
        // header included, is left out.
        if (this.otherLanguage.size() > 1) {
            items.addAll(this.otherLanguage);
        }
        return items;
    }

    /**
     * A fresh footer row with the localized footer text, placed between the two sections.
     */
    public LanguageSettingDetailItem getFooter() {
        LanguageSettingDetailItem.FooterItem footerItem = new LanguageSettingDetailItem.FooterItem();
        footerItem.setFooter(getContext().getString(R.string.text_selected_language_fotter));
        return footerItem;
    }

    public LanguageSettingDetailItem getEnableSwipeSpaceBar() {
        LanguageSettingDetailItem.FooterItem footerItem = new LanguageSettingDetailItem.FooterItem();
        footerItem.setFooter(getContext().getString(R.string.text_selected_language_fotter));
        return footerItem;
    }

    /**
     * Starts with the section header, then adds one row per stored map in stored order, reading
     * the same four keys that setupDefaultSelectedLanguage writes.
     */
    public List<LanguageSettingDetailItem> getSelectedLanguageList() {
        List<LanguageSettingDetailItem> selectedLanguageList = new ArrayList<>();
        LanguageSettingDetailItem.Section section = new LanguageSettingDetailItem.Section();
        section.setSectionName(getContext().getString(R.string.text_selected_language));
        selectedLanguageList.add(section);
        ArrayList<HashMap> userSelectedLanguage = getSelectedLanguageAppPreference();
        for (HashMap<String, String> language : userSelectedLanguage) {
            String languageCode = language.get("code");
            String languageTitle = language.get("title");
            String languageSubtitle = language.get("subtitle");
            String languageDict = language.get("dict");
            LanguageSettingDetailItem.SelectedLanguagesItem _language = new LanguageSettingDetailItem.SelectedLanguagesItem();
            _language.setLanguageCode(languageCode);
            _language.setLanguageTitle(languageTitle);
            _language.setLanguageSubtitle(languageSubtitle);
            _language.setLanguageDict(languageDict);
            selectedLanguageList.add(_language);
        }
        return selectedLanguageList;
    }

    /**
     * The other section is a header followed by each available language not yet selected.
     */
    public List<LanguageSettingDetailItem> getOtherLanguageList() {
        List<LanguageSettingDetailItem> otherLanguageList = new ArrayList<>();
        LanguageSettingDetailItem.Section otherLanguagesSection = new LanguageSettingDetailItem.Section();
        otherLanguagesSection.setSectionName(getContext().getString(R.string.text_other_language));
        otherLanguageList.add(otherLanguagesSection);
        List<LanguageSettingDetailItem> availableLanguage = getAvailableLanguage();
        otherLanguageList.addAll(availableLanguage);
        return otherLanguageList;
    }

    /**
     * Keeps each entry of the available-languages resource whose code does not match any stored
     * selected code, in resource order. The stored list is read once, then scanned once per entry.
     */
    public List<LanguageSettingDetailItem> getAvailableLanguage() {
        List<LanguageSettingDetailItem> otherAvailableKeyboardLanguage = new ArrayList<>();
        String[] availableKeyboardLanguageList = getResources().getStringArray(R.array.available_keyboard_language);
        ArrayList<HashMap> userSelectedLanguage = getSelectedLanguageAppPreference();
        for (int a = 0; a < availableKeyboardLanguageList.length; a++) {
            String[] availableLanguage = availableKeyboardLanguageList[a].split(Pattern.quote("|"));
            boolean isFound = false;
            for (int i = 0; i < userSelectedLanguage.size(); i++) {
                // Matches by code only, so a stored entry with a different title still counts as
                // selected.
                if (userSelectedLanguage.get(i).get("code").equals(availableLanguage[0])) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                LanguageSettingDetailItem.OtherLanguagesItem otherLanguageItem = new LanguageSettingDetailItem.OtherLanguagesItem();
                otherLanguageItem.setLanguageCode(availableLanguage[0]);
                otherLanguageItem.setLanguageTitle(availableLanguage[1]);
                otherLanguageItem.setLanguageSubtitle(availableLanguage[2]);
                otherLanguageItem.setLanguageDict(availableLanguage[3]);
                otherAvailableKeyboardLanguage.add(otherLanguageItem);
            }
        }
        return otherAvailableKeyboardLanguage;
    }

    /**
     * Moves a language from the other section to the end of the selected section. Nothing changes
     * if the preference write reports the code as already stored.
     */
    @Override
    public void onAddSelectedLanguage(LanguageSettingDetailItem.LanguagesItem languageItem) {

        HashMap item = new HashMap();
        item.put("code", languageItem.getLanguageCode());
        item.put("title", languageItem.getLanguageTitle());
        item.put("subtitle", languageItem.getLanguageSubtitle());
        item.put("dict", languageItem.getLanguageDict());
        if (addSelectedLanguagePreference(item)) {
            // The index is taken before removal, because indexOf returns -1 once the row is gone.
            int position = this.dataList.indexOf(languageItem);
            this.dataList.remove(languageItem);
            this.otherLanguage.remove(languageItem);
            adapter.notifyItemRemoved(position);
            // Once only the other header is left, it is dropped too; it was the last row, so its
            // old index equals the new dataList size.
            if (this.otherLanguage.size() == 1) {
                this.dataList.removeAll(this.otherLanguage);
                adapter.notifyItemRemoved(this.dataList.size());
            }
            LanguageSettingDetailItem.SelectedLanguagesItem newLanguageItem = new LanguageSettingDetailItem.SelectedLanguagesItem();
            newLanguageItem.setLanguageCode(languageItem.getLanguageCode());
            newLanguageItem.setLanguageTitle(languageItem.getLanguageTitle());
            newLanguageItem.setLanguageSubtitle(languageItem.getLanguageSubtitle());
            newLanguageItem.setLanguageDict(languageItem.getLanguageDict());
            this.selectedLanguage.add(newLanguageItem);
            // Because both lists start at the selected header, selectedLanguage.size()-1 is the
            // slot just before the footer. For example, header, en and fr with footer at 3: after
            // adding de the size is 4, de goes to index 3 and the footer moves to 4.
            int newSelectedLanguagePosition = this.selectedLanguage.size() - 1;
            dataList.add(newSelectedLanguagePosition, newLanguageItem);
            adapter.setLanguagesList(dataList);
            adapter.notifyItemInserted(newSelectedLanguagePosition);
            mListener.keyboardAppUpdatePreference();
        }

    }


    /**
     * Moves a selected language back to the end of the other section.
     */
    @Override
    public void onRemoveSelectedLanguage(LanguageSettingDetailItem.LanguagesItem languageItem, int position) {
        // Over 2 means the header plus at least two languages, so one language always stays
        // selected: header, en, fr (size 3) may drop fr, but header and en (size 2) may not.
        if (this.selectedLanguage.size() > 2) {

            HashMap item = new HashMap();
            item.put("code", languageItem.getLanguageCode());
            item.put("title", languageItem.getLanguageTitle());
            item.put("subtitle", languageItem.getLanguageSubtitle());
            item.put("dict", languageItem.getLanguageDict());
            if (removeSelectedLanguagePreference(item)) {
                this.dataList.remove(languageItem);
                this.selectedLanguage.remove(languageItem);
                adapter.notifyItemRemoved(position);
                // If the other section was hidden with only its header cached, the header is
                // appended again before the new row.
                if (this.otherLanguage.size() == 1) {
                    this.dataList.addAll(this.dataList.size(), this.otherLanguage);
                    adapter.notifyItemInserted(this.dataList.size() - 1);
                }
                // A new other-type row is built rather than reusing the selected one, so the
                // adapter sees the other kind of item.
                LanguageSettingDetailItem.OtherLanguagesItem otherLanguageItem = new LanguageSettingDetailItem.OtherLanguagesItem();
                otherLanguageItem.setLanguageCode(languageItem.getLanguageCode());
                otherLanguageItem.setLanguageTitle(languageItem.getLanguageTitle());
                otherLanguageItem.setLanguageSubtitle(languageItem.getLanguageSubtitle());
                otherLanguageItem.setLanguageDict(languageItem.getLanguageDict());
                this.dataList.add(otherLanguageItem);
                this.otherLanguage.add(otherLanguageItem);
                adapter.setLanguagesList(dataList);
                adapter.notifyItemInserted(this.dataList.size() - 1);
            }
        } else {
            // On refusal, every row is refreshed and dataList is left as it was.
            adapter.notifyDataSetChanged();
        }

        // Runs in both branches, including when nothing was removed.
        mListener.keyboardAppUpdatePreference();

    }


    /**
     * Swaps two entries in the stored list only, using the given positions directly as indexes
     * into that list, which has no header row. The cached section lists are not changed here.
     */
    @Override
    public void onSwapSelectedLanguage(int firstLanguagePosition, int secondLanguagePosition) {
        ArrayList<HashMap> languages = getSelectedLanguageAppPreference();
        Collections.swap(languages, firstLanguagePosition, secondLanguagePosition);
        AppPreferences.defaultPreferences().setObject("SettingSelectedLanguagesList", languages, languageType);
    }

    @Override
    public void onDownloadSelectedLanguage(LanguageSettingDetailItem.LanguagesItem languageItem) {

    }


    /**
     * Returns an empty list when nothing is stored, so callers can loop without a null check.
     */
    private ArrayList<HashMap> getSelectedLanguageAppPreference() {
        ArrayList<HashMap> outputList = new ArrayList<>();
        Type type = new TypeToken<ArrayList<HashMap>>() {
        }.getType();
        Object objectLanguage = AppPreferences.defaultPreferences().getObject("SettingSelectedLanguagesList", type);
        if (objectLanguage != null) {
            outputList = (ArrayList<HashMap>) objectLanguage;
        }
        return outputList;
    }

    /**
     * Deletes the first stored entry whose code matches and saves the list. If the removed code
     * was the user's current language, the current language is reset to the first remaining stored
     * code.
     */
    private boolean removeSelectedLanguagePreference(HashMap removeLanguage) {
        boolean isRemove = false;
        ArrayList<HashMap> selectedLanguage = getSelectedLanguageAppPreference();
        AppPreferences appPreference = AppPreferences.defaultPreferences();

        if (removeLanguage != null) {
            for (int iLanguage = 0; iLanguage < selectedLanguage.size(); iLanguage++) {
                if (selectedLanguage.get(iLanguage).get("code").equals(removeLanguage.get("code"))) {
                    selectedLanguage.remove(iLanguage);
                    appPreference.setObject("SettingSelectedLanguagesList", selectedLanguage, languageType);
                    isRemove = true;
                    break;
                }
            }
            String userSelected = appPreference.getString("SettingUserSelectedLanguage");
            String userRemoveSelectedLanguageCode = (String) removeLanguage.get("code");
            if (userRemoveSelectedLanguageCode.equals(userSelected)) {
                appPreference.setString("SettingUserSelectedLanguage", (String) selectedLanguage.get(0).get("code"));
            }
        }

        return isRemove;
    }

    /**
     * Appends the language and saves only when its code is not stored yet. It returns whether it
     * added anything, which onAddSelectedLanguage uses to decide whether to change the list.
     */
    private boolean addSelectedLanguagePreference(HashMap addLanguage) {
        boolean isAdd = false;
        ArrayList<HashMap> selectedLanguage = getSelectedLanguageAppPreference();
        AppPreferences appPreference = AppPreferences.defaultPreferences();
        boolean isFound = false;
        if (addLanguage != null) {
            for (int iLanguage = 0; iLanguage < selectedLanguage.size(); iLanguage++) {
                if (selectedLanguage.get(iLanguage).get("code").equals(addLanguage.get("code"))) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                selectedLanguage.add(addLanguage);
                appPreference.setObject("SettingSelectedLanguagesList", selectedLanguage, languageType);
                isAdd = true;
            }
        }
        return isAdd;
    }


    /**
     * Passes drag starts from the adapter to the ItemTouchHelper attached in setupRecycleView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }
}
