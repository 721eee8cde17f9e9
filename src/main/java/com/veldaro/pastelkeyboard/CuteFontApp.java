/*
 * Shows a keyboard panel listing Unicode "cute" fonts, filtered by the chosen language and the
 * device API level, and reports the user's pick through the listener. The constructor loads the
 * font catalogue and the saved font id, inflates and themes the layout, builds the filtered list
 * and attaches an adapter. mSupportedCuteFontList is shared by the adapter, the item click handler
 * and the language switch, and it is replaced whenever the language changes. Tapping a font that
 * is neither free nor covered by an active subscription opens an in-app preview link instead of
 * selecting it.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.CuteFontAppAdapter;
import com.veldaro.helper.Helper;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.KeyboardSubscriptionLog;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.UnicodeFontManger;
import com.veldaro.object.KeyboardThemeColor;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CuteFontApp extends ConstraintLayout {

    private RecyclerView mRecyclerView;
    private SegmentedGroup mSegmentLayout;
    private RadioButton mEngRadioButton;
    private RadioButton mThRadioButton;
    private ConstraintLayout mLayoutBar;
    private CuteFontAppAdapter mDataAdapter;
    private JSONObject mCuteFontDetails;
    private JSONArray mCuteFontList;
    private ArrayList<JSONObject> mSupportedCuteFontList;
    private KeyboardApp.KeyboardAppListener mListener;
    private KeyboardThemeColor mKeyboardTheme;
    private Context mContext;
    private int mSelectedCuteFontId;
    private String mCurrentSelectedLanguage;
    private int mSelectedTextColor;
    private int mDeselectedTextColor;
    /**
     * Font ids that stay usable without a subscription, filled from a resource array in the
     * constructor before any click can reach shouldLockItem.
     */
    List<Integer> availableFontFreeVersion = new ArrayList<Integer> (0);

    public CuteFontApp(Context context,
                       int modeViewHeight,
                       KeyboardThemeColor keyboardThemeColor,
                       String currentSelectedLanguage,
                       final KeyboardApp.KeyboardAppListener listener)
    {
        super(context);
        // The raw ints are boxed into the list so shouldLockItem can test membership with
        // contains.
        int[] availableCuteFontArray = context.getResources().getIntArray(R.array.available_cute_font_free_version);
        for (int i = 0; i < availableCuteFontArray.length; i++) {
            availableFontFreeVersion.add(availableCuteFontArray[i]);
        }
        // Must be loaded before getSupportedCuteFontListFromLanguage runs below, since that method
        // reads mCuteFontDetails.
        mCuteFontDetails = UnicodeFontManger.getInstance(context).loadAllCuteFont();
        AppPreferences pref = AppPreferences.defaultPreferences(context);
        // The default 0 is the id of the "normal" item placed at the top of every filtered list.
        mSelectedCuteFontId = pref.getInt("SettingSelectedCuteFontId", 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, modeViewHeight);
        this.setLayoutParams(params);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // this panel.
        View layout = mInflater.inflate(R.layout.layout_cutefont_app, this, true);
        mKeyboardTheme = keyboardThemeColor;
        mListener = listener;
        mContext = context;
        mCurrentSelectedLanguage = currentSelectedLanguage;

        // Runs after mContext is assigned, because the filter reads mContext for the normal item's
        // name.
        mSupportedCuteFontList = getSupportedCuteFontListFromLanguage(currentSelectedLanguage);

        Helper.setBackgroundWithTheme(mContext, keyboardThemeColor, layout);

        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view_cutefont);
        mSegmentLayout = (SegmentedGroup) layout.findViewById(R.id.segmented_language);
        mEngRadioButton = (RadioButton) layout.findViewById(R.id.segment_language_button_eng);
        mThRadioButton = (RadioButton) layout.findViewById(R.id.segment_language_button_th);
        mLayoutBar = (ConstraintLayout) layout.findViewById(R.id.layout_bar);

        // The bar background, the segment tint and both text colours come from one colour pair,
        // either the pressed pair or the default pair. Selected text takes the bar colour and
        // deselected text takes the tint colour.
        if (keyboardThemeColor.isPressedButtonRgbBackground()) {
            mLayoutBar.setBackgroundColor(keyboardThemeColor.getButtonPressedBackgroundColorDrawable().getColor());
            mSegmentLayout.setTintColor(keyboardThemeColor.getButtonPressedTextColorDrawable().getColor());
            mSelectedTextColor = keyboardThemeColor.getButtonPressedBackgroundColorDrawable().getColor();
            mDeselectedTextColor = keyboardThemeColor.getButtonPressedTextColorDrawable().getColor();
        }else {
            mLayoutBar.setBackgroundColor(keyboardThemeColor.getDefaultColorDrawable().getColor());
            mSegmentLayout.setTintColor(keyboardThemeColor.getDefaultTextColorDrawable().getColor());
            mSelectedTextColor = keyboardThemeColor.getDefaultColorDrawable().getColor();
            mDeselectedTextColor = keyboardThemeColor.getDefaultTextColorDrawable().getColor();
        }

        // Any language other than "en_us" checks the Thai button. The listener is attached
        // afterwards, so this first check does not trigger a rebuild.
        if(mCurrentSelectedLanguage.equals("en_us")) {
            mSegmentLayout.check(mEngRadioButton.getId());
        }else {
            mSegmentLayout.check(mThRadioButton.getId());
        }

        mSegmentLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // If the checked id matches neither button, the code stays empty and the filter
                // keeps only the prepended normal item.
                String languageCode = "";
                switch (i){
                    case R.id.segment_language_button_eng:
                        mEngRadioButton.setTextColor(mSelectedTextColor);
                        mThRadioButton.setTextColor(mDeselectedTextColor);
                        languageCode = "en_us";
                        break;
                    case R.id.segment_language_button_th:
                        mEngRadioButton.setTextColor(mDeselectedTextColor);
                        mThRadioButton.setTextColor(mSelectedTextColor);
                        languageCode = "th_th";
                        break;
                }

                int selectedFontId = 0;

                mSupportedCuteFontList = getSupportedCuteFontListFromLanguage(languageCode);

                // Counts the items before the saved font. For example, with the list [normal(0),
                // A(5), B(7)] and saved id 7, the count reaches 2 when the loop breaks at B.
                int scrollPosition = 0;
                try {
                    ArrayList<JSONObject> fontNames = new ArrayList<>();
                    for (JSONObject jsonObject : mSupportedCuteFontList ) {
                        int fontId = jsonObject.getInt("ID");

                        if (mSelectedCuteFontId== fontId) {
                            selectedFontId = mSelectedCuteFontId;
                            break;
                        }

                        scrollPosition++;
                    }
                } catch (Exception e) {
                }

                // If the saved font is absent from the new list, the loop ran to the end, so the
                // position is reset to the top, where the normal item sits.
                if (selectedFontId==0) scrollPosition = 0;

                // The adapter highlights id 0, the normal item, when the saved font is not offered
                // for this language.
                mDataAdapter.setSelectedFontId(selectedFontId);
                mDataAdapter.setCuteFontItems(mSupportedCuteFontList);
                mDataAdapter.notifyDataSetChanged();

                mRecyclerView.scrollToPosition(scrollPosition);
                updateSubscriptionLogData();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false ));
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView rv, View view, int position) {
                AppPreferences pref = AppPreferences.defaultPreferences(mContext);
                // The position indexes the same list the adapter displays, so the tapped row and
                // the looked-up entry match.
                JSONObject jsonObject =  mSupportedCuteFontList.get(position);
                // If "ID" cannot be read, the id stays 0.
                int cuteFontId = 0;
                try {
                    cuteFontId = jsonObject.getInt("ID");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Locked Item
                if (shouldLockItem(cuteFontId)) {
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
                    // that is not an Activity. The saved preference is left unchanged for locked
                    // items.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri data = Uri.parse("iappkeyboardpastelfree://inapppreview");
                    intent.setData(data);
                    mContext.startActivity(intent);

                } else {
                    // The constructor reads this stored id back the next time the panel is built.
                    pref.setInt("SettingSelectedCuteFontId", cuteFontId);
                    String languageCode = "";
                    // The language is read from the segment state rather than
                    // mCurrentSelectedLanguage, so it reflects any switch made since construction.
                    // It is empty if neither button is checked.
                    if(mSegmentLayout.getCheckedRadioButtonId() == R.id.segment_language_button_eng) {
                        languageCode = "en_us";
                    }else if (mSegmentLayout.getCheckedRadioButtonId() == R.id.segment_language_button_th) {
                        languageCode = "th_th";
                    }
                    mListener.keyboardAppSelectedFont(cuteFontId, languageCode);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        try {
            // The adapter receives the catalogue's "UnicodeFont" object alongside the filtered
            // list. The language listener above uses mDataAdapter, which is assigned only here, so
            // a failure here leaves it null.
            mDataAdapter = new CuteFontAppAdapter(mContext, mSupportedCuteFontList, mCuteFontDetails.getJSONObject("UnicodeFont"));
            mDataAdapter.setSelectedFontId(mSelectedCuteFontId);
            mDataAdapter.setKeyboardTheme(mKeyboardTheme);
            mRecyclerView.setAdapter(mDataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An item is locked only when no subscription is active and its id is not in the free list.
     */
    private boolean shouldLockItem(int cuteFontId) {
        if (StoreManager.isUserSubscriptionActive()) return false;
        if (availableFontFreeVersion.contains(cuteFontId)) return false;
        return true;
    }

    /**
     * Reports the theme's pack owner id, its theme id as the group and its in-app id to the shared
     * subscription log.
     */
    public void updateSubscriptionLogData() {
        KeyboardSubscriptionLog subscriptionLog = KeyboardSubscriptionLog.getSharedInstance(mContext);
        int groupId = mKeyboardTheme.getThemeId();
        int packOwnerId = mKeyboardTheme.getPackOwnerId();
        subscriptionLog.updateSubscriptionUsageData(packOwnerId, groupId, mKeyboardTheme.getPackInappId());
    }

    /**
     * Copies every catalogue entry, marks those that fail the language or OS check, removes them
     * and prepends a normal item with id 0. On an exception it returns whatever has been built so
     * far.
     */
    public ArrayList<JSONObject> getSupportedCuteFontListFromLanguage(String languageCode){
        ArrayList<JSONObject> cuteFontList = new ArrayList<JSONObject>();
        // Build.VERSION.SDK is the API level as a string, parsed here to an int.
        String minor = Build.VERSION.SDK;
        int currentOSversion = Integer.valueOf(minor).intValue();
        try {
            JSONArray UnicodeFontList = mCuteFontDetails.getJSONArray("UnicodeFontNameList");
            if(UnicodeFontList != null){
                for (int i=0;i<UnicodeFontList.length(); i++){
                    cuteFontList.add((JSONObject) UnicodeFontList.get(i));
                }
            }

            ArrayList<JSONObject> foundedCuteFontList = new ArrayList<>();

            for (JSONObject jsonObject : cuteFontList ) {

                boolean isSupportedLanguage = false;
                boolean isSupportedOSVersion = false;

                JSONArray supportedLanguageArray = jsonObject.getJSONArray("SupportLanguage");
                for (int l=0 ;l < supportedLanguageArray.length(); l++){
                    // Only the catalogue side is lower-cased, so languageCode must already be
                    // lower case to match.
                    String supportedLanguage = supportedLanguageArray.getString(l).toLowerCase();
                    if (supportedLanguage.equals(languageCode)) isSupportedLanguage = true;
                }

                // One listed version is enough for the font to pass. For example, SupportVersion
                // [21, 26] on API 23 passes because 23 >= 21.
                if (!jsonObject.isNull("SupportVersion")) {
                    JSONArray availableOSArray = jsonObject.getJSONArray("SupportVersion");
                    for (int j=0;j<availableOSArray.length(); j++) {
                        int version = availableOSArray.getInt(j);
                        if (currentOSversion >= version)  isSupportedOSVersion = true;
                    }
                } else {
                    // No Support Version Means Available for all
                    isSupportedOSVersion = true;
                }

                // Mark unsupported fonts for removal
                if (!isSupportedLanguage || !isSupportedOSVersion) {
                    // Removal is deferred until after the loop, because removing from cuteFontList
                    // while iterating over it would throw ConcurrentModificationException.
                    foundedCuteFontList.add(jsonObject);
                }

            }

            // Remove from Main Array
            for (JSONObject removedFont: foundedCuteFontList) {
                // Removes the same instances collected above.
                cuteFontList.remove(removedFont);
            }

            JSONObject normalItem = new JSONObject();
            normalItem.put("ID", 0);
            normalItem.put("Name", mContext.getString(R.string.cute_font_normal_font));
            // Index 0 matches the scroll reset and the default preference value of 0.
            cuteFontList.add(0, normalItem);


        } catch (Exception e) {
            // If an exception is thrown before the normal item is inserted, the returned list has
            // no normal entry.
            e.printStackTrace();
        }
        return cuteFontList;
    }
}
