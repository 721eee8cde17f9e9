/*
 * Shows a two-section picker for the translation output language. Section 0 lists recently used
 * languages and section 1 the full list; each section is a header plus a nested vertical
 * RecyclerView filled by TranslationLanguageSelectionLanguageAdapter. Both sections read the
 * current choice from the "KeySelectTranslationOutputLanguage" preference (default "th") to mark
 * the selected row. A tap in either section saves the tapped code to that preference, detaches the
 * supplied root view from its parent, posts "OBSERVING_SELECT_TRANSLATION_LANGUAGE" through
 * ObservingService, and then moves the language to the front of the recent list, which is saved as
 * a list of codes. setKeyboardTheme must be called before rows are bound, because header and row
 * colours are read from that theme.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.helper.Helper;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationLanguageSelectionAdapter extends RecyclerView.Adapter<TranslationLanguageSelectionAdapter.ItemViewHolder> {
    private Context mContext;
    private JSONArray mItemList;
    private int mCurrentFontId;


    /**
     * The full language list. Each entry is a JSON object read through its "language" code and
     * "name" display keys, and a row index in the nested list is also the entry index here.
     */
    private JSONArray mLanguageList = null;
    /**
     * Recently chosen languages, in the same entry shape and newest first. addRecentlyLanguage
     * replaces this field with a newly built array.
     */
    private JSONArray mRecentlyLanguageList = new JSONArray();
    private String mSelectedLanguageCode;


    private View mRootView;
    private KeyboardThemeColor mKeyboardTheme;

    public void setKeyboardTheme(KeyboardThemeColor mKeyboardTheme) {
        this.mKeyboardTheme = mKeyboardTheme;
    }

    /**
     * Both arrays are kept by reference. rootView is the panel removed from its parent when a
     * language is tapped, so it must still be attached to a parent at click time.
     */
    public TranslationLanguageSelectionAdapter(Context context, JSONArray languageList, JSONArray recentlyList, View rootView) {
        this.mContext = context;
        this.mLanguageList = languageList;
        this.mRecentlyLanguageList = recentlyList;
        this.mRootView = rootView;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.translation_language_selection_group, parent, false);
        ItemViewHolder vh = new ItemViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        RecyclerView rv = holder.recyclerView;
        // The outer list always has exactly two groups: position 0 is the recent section and
        // position 1 the full list. Each bind rebuilds that group's nested adapter and touch
        // listener.
        if (position == 0) {
            this.setupTranslationLanguageSelectionRecentlyView(holder.recyclerView);
            holder.header.setText(mContext.getResources().getString(R.string.translation_recently));
        } else if (position == 1) {
            this.setupTranslationLanguageSelectionView(holder.recyclerView);
            holder.header.setText(mContext.getResources().getString(R.string.translation_language));
        }
        // Header colours come from mKeyboardTheme, so setKeyboardTheme must have been called
        // before binding.
        this.setupHeaderTheme(holder.header);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        RecyclerView recyclerView;

        public ItemViewHolder(View v) {
            super(v);
            header = (TextView) v.findViewById(R.id.translation_language_selection_group_header);
            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_translation_language_selection_group_recycler);
        }
    }

    // Moves the chosen language to the front of the recent list (at most five entries) and persists it
    private void addRecentlyLanguage(JSONObject object) {
        // Any JSONException, such as an entry without a "language" key, silently skips all
        // remaining steps, including the save at the end.
        try {
            String mLanguageCode = object.getString("language");
            boolean isFound = false;
            int mExistedLanguageIdx = -1;

            // The scan does not stop at the first match, so if a code appears more than once, the
            // last matching index is the one removed.
            for (int i = 0; i < mRecentlyLanguageList.length(); i++) {
                JSONObject obj = mRecentlyLanguageList.getJSONObject(i);
                String code = obj.getString("language");
                if (mLanguageCode.equals(code)) {
                    isFound = true;
                    mExistedLanguageIdx = i;
                }
            }

            JSONArray newArray = new JSONArray();
            // Example: with a full list [A,B,C,D,E] and a new F, the length 5 is over 4, so E is
            // dropped and the rebuilt array is [F,A,B,C,D]. With [A,B] and a new C, the else
            // branch gives [C,A,B].
            if (!isFound) {
                if (mRecentlyLanguageList.length() > 4) {
                    mRecentlyLanguageList.remove(mRecentlyLanguageList.length() - 1);
                    JSONArray oldArray = mRecentlyLanguageList;
                    mRecentlyLanguageList = new JSONArray();
                    mRecentlyLanguageList.put(object);
                    for (int i = 0; i < oldArray.length(); i++) {
                        JSONObject mData = oldArray.getJSONObject(i);
                        mRecentlyLanguageList.put(mData);
                    }
                } else {
                    JSONArray oldArray = mRecentlyLanguageList;
                    mRecentlyLanguageList = new JSONArray();
                    mRecentlyLanguageList.put(object);
                    for (int i = 0; i < oldArray.length(); i++) {
                        JSONObject mData = oldArray.getJSONObject(i);
                        mRecentlyLanguageList.put(mData);
                    }
                }
            } else {
                // Example: choosing B from [A,B,C] removes index 1, leaving [A,C], and the rebuild
                // gives [B,A,C], so the length does not change.
                mRecentlyLanguageList.remove(mExistedLanguageIdx);
                JSONArray oldArray = mRecentlyLanguageList;
                mRecentlyLanguageList = new JSONArray();
                mRecentlyLanguageList.put(object);
                for (int i = 0; i < oldArray.length(); i++) {
                    JSONObject mData = oldArray.getJSONObject(i);
                    mRecentlyLanguageList.put(mData);
                }
            }

            // Only the codes are saved, in newest-first order; the full objects stay in this
            // adapter's field.
            ArrayList<String> newRecently = new ArrayList<>();
            for (int i = 0; i < mRecentlyLanguageList.length(); i++) {
                newRecently.add(mRecentlyLanguageList.getJSONObject(i).getString("language"));
            }
            Helper.setRecentlyTranslateLanguage(this.mContext, newRecently);

        } catch (JSONException e) {

        }
    }

    private void setupHeaderTheme(TextView headerView) {
        int backgroundColor;
        int textColor;
        // With an RGB shift background, the header uses the shift key's background and icon
        // colours. Otherwise it inverts the default pair, painting the background with the default
        // text colour and the text with the default colour.
        if (mKeyboardTheme.isButtonShiftRgbBackground()) {
            backgroundColor = mKeyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
            textColor = mKeyboardTheme.getButtonShiftIconColorDrawable().getColor();
        } else {
            backgroundColor = mKeyboardTheme.getDefaultTextColorDrawable().getColor();
            textColor = mKeyboardTheme.getDefaultColorDrawable().getColor();
        }
        headerView.setBackgroundColor(backgroundColor);
        headerView.setTextColor(textColor);
    }

    /**
     * Holders are recycled, so the listener added on an earlier bind is kept in the view's tag and
     * removed here. Without this, each rebind would add another listener and one tap would run
     * several handlers. Any other tag set on the RecyclerView is overwritten.
     */
    private void replaceItemTouchListener(RecyclerView recyclerView, RecyclerView.OnItemTouchListener listener) {
        Object previous = recyclerView.getTag();
        if (previous instanceof RecyclerView.OnItemTouchListener) {
            recyclerView.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) previous);
        }
        recyclerView.setTag(listener);
        recyclerView.addOnItemTouchListener(listener);
    }

    private void setupTranslationLanguageSelectionView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, LinearLayoutManager.VERTICAL, false));
        TranslationLanguageSelectionLanguageAdapter listAdapter = new TranslationLanguageSelectionLanguageAdapter(this.mContext, this.mLanguageList);
        // The saved code is compared with each entry's "language" value to mark the current row;
        // "th" is used when nothing has been saved yet.
        String currentLanguage = AppPreferences.defaultPreferences(this.mContext).getString("KeySelectTranslationOutputLanguage", "th");
        listAdapter.setSelectedLanguageCode(currentLanguage);
        listAdapter.setKeyboardTheme(mKeyboardTheme);
        recyclerView.setAdapter(listAdapter);
        replaceItemTouchListener(recyclerView, new RecyclerItemClickListener(this.mContext, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int i) {

                try {
                    JSONObject object = mLanguageList.getJSONObject(i);
                    String code = object.getString("language");
                    // The preference is written before the notification is posted, so the new code
                    // is already stored when the notification goes out.
                    AppPreferences.defaultPreferences(mContext).setString("KeySelectTranslationOutputLanguage", code);
                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                    ObservingService.defaultService().postNotification("OBSERVING_SELECT_TRANSLATION_LANGUAGE", null);
                    // The recent list is updated last; if it hits a JSONException, the selection
                    // has already been saved and the panel removed.
                    addRecentlyLanguage(object);

                } catch (JSONException e) {

                }

            }

            @Override
            public void onLongItemClick(View view, int i) {

            }
        }));
    }

    private void setupTranslationLanguageSelectionRecentlyView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, LinearLayoutManager.VERTICAL, false));
        // The nested adapter gets the array held in mRecentlyLanguageList at bind time. Because
        // addRecentlyLanguage replaces the field, this adapter keeps the earlier array until the
        // group is bound again.
        TranslationLanguageSelectionLanguageAdapter listAdapter = new TranslationLanguageSelectionLanguageAdapter(this.mContext, this.mRecentlyLanguageList);
        String currentLanguage = AppPreferences.defaultPreferences(this.mContext).getString("KeySelectTranslationOutputLanguage", "th");
        listAdapter.setSelectedLanguageCode(currentLanguage);
        listAdapter.setKeyboardTheme(mKeyboardTheme);
        recyclerView.setAdapter(listAdapter);
        replaceItemTouchListener(recyclerView, new RecyclerItemClickListener(this.mContext, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int i) {

                try {
                    // The tapped entry is looked up in the current mRecentlyLanguageList field,
                    // not in the array the nested adapter was created with.
                    JSONObject object = mRecentlyLanguageList.getJSONObject(i);
                    String code = object.getString("language");
                    AppPreferences.defaultPreferences(mContext).setString("KeySelectTranslationOutputLanguage", code);
                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                    ObservingService.defaultService().postNotification("OBSERVING_SELECT_TRANSLATION_LANGUAGE", null);
                    // Choosing a language that is already recent only moves it to the front, so
                    // the list keeps its size.
                    addRecentlyLanguage(object);


                } catch (JSONException e) {

                }

            }

            @Override
            public void onLongItemClick(View view, int i) {

            }
        }));
    }
}
