/*
 * Builds a keyboard panel for choosing a translation output language from a scrolling list, with
 * recently used languages kept apart from the full list. The constructor inflates the layout,
 * themes the top bar and wires the click handlers. The language list comes from a cached copy
 * through Helper, or from a network request when the cache is null or empty. The recent list is
 * rebuilt from stored language codes. While the list loads, a progress bar shows. A failed request
 * shows a retry button, which runs the whole load again.
 */
package com.veldaro.customview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldaro.adapter.TranslationLanguageSelectionAdapter;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.KeyboardSubscriptionTranslationLog;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationLanguageSelection extends ConstraintLayout {

    /**
     * Class-wide, so each new instance overwrites the id stored by the previous one.
     */
    public static Integer mViewID = null;

    public TranslationLanguageSelection(final Context context, final KeyboardThemeColor keyboardTheme) {
        super(context);
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root and attachToRoot true returns this layout, so mRootView is
        // the panel itself and findViewById finds the inflated children.
        mRootView = inflater.inflate(R.layout.translation_language_selection,this, true);

        mKeyboardTheme = keyboardTheme;

        mViewID = getId();

        // Must run after inflation, because the load toggles the progress bar and retry button
        // that the layout provides.
        setupLanguageList();
        setupTopBarTheme();
        setupRetryButtonTheme();

        handleHideOnClick();
        handleRetryButtonOnClick();
    }

    /**
     * Null until setupLanguageList fills it from the cache or the network response. It holds
     * objects that each carry a "language" code.
     */
    private JSONArray mLanguageList = null;
    /**
     * Most recent language comes first. addRecentlyLanguage mirrors this list into stored codes.
     */
    private JSONArray mRecentlyLanguageList = new JSONArray();
    private Context mContext;
    private View mRootView;
    private KeyboardThemeColor mKeyboardTheme;

    private void showLoading() {
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.translation_langugage_selection_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideLoading() {
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.translation_langugage_selection_progress_bar);
        progressBar.setVisibility(View.GONE);
    }
    private void showRetryButton() {
        Button button = (Button)findViewById(R.id.translation_langugage_selection_retry_button);
        button.setVisibility(View.VISIBLE);
    }
    private void hideRetryButton() {
        Button button = (Button)findViewById(R.id.translation_langugage_selection_retry_button);
        button.setVisibility(View.GONE);
    }
    // Handle Action Events
    private void handleHideOnClick() {
        ConstraintLayout topBarLayout = (ConstraintLayout)findViewById(R.id.layout_top_bar);
        topBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup)mRootView.getParent()).removeView(mRootView);
            }
        });
    }
    private void handleRetryButtonOnClick() {
        Button button = (Button)findViewById(R.id.translation_langugage_selection_retry_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupLanguageList();
            }
        });
    }
    // Setup Theme
    private void setupRetryButtonTheme(){
        Button button = (Button)findViewById(R.id.translation_langugage_selection_retry_button);
    }
    private void setupTopBarTheme() {
        ConstraintLayout topBarLayout = (ConstraintLayout)findViewById(R.id.layout_top_bar);
        ImageView downImageView = (ImageView)findViewById(R.id.imageview_down);
        View topBarDividerView = (View)findViewById(R.id.divider_top_bar);

        int topBarTextColor = 0;
        int topBarBackgroundColor = 0;

        // The pressed button colours are used only when both side icon colours are null. If either
        // one is set, the else branch reads both side icon drawables.
        if (mKeyboardTheme.getBuddyBarSideIconColor() == null && mKeyboardTheme.getBuddyBarSideIconBackgroundColor() == null) {
            topBarTextColor = mKeyboardTheme.getButtonPressedTextColorDrawable().getColor();
            topBarBackgroundColor = mKeyboardTheme.getButtonPressedBackgroundColorDrawable().getColor();
        } else {
            topBarTextColor = mKeyboardTheme.getBuddyBarSideIconColorDrawable().getColor();
            topBarBackgroundColor = mKeyboardTheme.getBuddyBarSideIconBackgroundColorDrawable().getColor();
        }
        topBarLayout.setBackgroundColor(topBarBackgroundColor);
        topBarDividerView.setBackgroundColor(topBarTextColor);
        // The tint goes onto the drawable the ImageView holds, so it matches the text and divider
        // colour.
        downImageView.getDrawable().setTint(topBarTextColor);
    }
    // Setup Language List
    private void setupRecentlyLanguageList() {
        try {
            ArrayList<String> recentlyTranslateLanguageArray = Helper.getRecentlyTranslateLanguage(mContext);
            // A null history means nothing was stored yet. Any non-null list, even an empty one,
            // takes the else branch.
            if (recentlyTranslateLanguageArray == null) {
                // No history yet: default to Thai
                for (int index = 0; index < mLanguageList.length(); index ++) {
                    JSONObject jsonObject = mLanguageList.getJSONObject(index);
                    if (jsonObject.getString("language").equals("th")) {
                        mRecentlyLanguageList.put(jsonObject);
                    }
                }
            } else {
                // The outer loop walks the stored codes, so the recent list keeps the saved order.
                // Codes that match no entry in mLanguageList are skipped.
                for (String recentlyLanguage : recentlyTranslateLanguageArray) {
                    for (int index = 0; index < mLanguageList.length(); index ++) {
                        JSONObject jsonObject = mLanguageList.getJSONObject(index);
                        if (recentlyLanguage.equals(jsonObject.getString("language"))) {
                            mRecentlyLanguageList.put(jsonObject);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }
    private void setupLanguageList() {
        // Clear Old Content
        hideRetryButton();
        showLoading();
        // Find Translation Language
        mLanguageList = Helper.getTranslationLanguageList(mContext);
        // An empty cached array is treated like a missing one, so the languages are fetched again.
        if (mLanguageList == null || mLanguageList.length() == 0) {
            // Call API to get language list
            Helper.callGoogleAvailableLanguageListApi(mContext, "en", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray languageArray = null;
                    try {
                        JSONObject data = response.getJSONObject("data");
                        languageArray = data.getJSONArray("languages");
                        mLanguageList = languageArray;
                        // The parsed array is cached before the views are built, so later panels
                        // take the else branch and skip the request.
                        Helper.setTranslationLanguageList(mContext, languageArray);
                        setupRecentlyLanguageList();
                        setupTranslationLanguageSelectionView();
                    } catch (JSONException e) {
                        showRetryButton();
                        hideLoading();
                    }
                    // These two steps run after the try/catch, so a parse failure also hides the
                    // progress bar and logs usage.
                    hideLoading();
                    KeyboardSubscriptionTranslationLog.getSharedInstance(mContext).updateSubscriptionUsageData("TranslateLanguageList",2,0,"","");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showRetryButton();
                    hideLoading();
                }
            });
        } else {
            // The cached path builds the views synchronously and hides the progress bar straight
            // away.
            setupRecentlyLanguageList();
            setupTranslationLanguageSelectionView();
            hideLoading();
        }
    }
    private void setupTranslationLanguageSelectionView() {
        RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view_translation_main);
        // The adapter receives both arrays and the panel's root view.
        TranslationLanguageSelectionAdapter adapter = new TranslationLanguageSelectionAdapter(mContext, mLanguageList, mRecentlyLanguageList,mRootView);
        adapter.setKeyboardTheme(mKeyboardTheme);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Reads the stored output language and returns "th" when the key has never been written.
     */
    public static String getSelectedLanguageCode(Context context) {
        SharedPreferences preferences = AppPreferences.defaultPreferences(context);
        String bootLanguage = preferences.getString("KeySelectTranslationOutputLanguage", "th");
        return bootLanguage;
    }
    private void addRecentlyLanguage(JSONObject languageObject) {
        try {
            String languageCode = languageObject.getString("language");
            boolean isExist = false;
            int selectedLanguageIndexAt = -1;
            // The loop does not break, so if a code appears twice, selectedLanguageIndexAt ends on
            // the last match.
            for (int index = 0; index < mRecentlyLanguageList.length(); index++) {
                JSONObject jsonObject = mRecentlyLanguageList.getJSONObject(index);
                if (languageCode.equals(jsonObject.getString("language"))) {
                    isExist = true;
                    selectedLanguageIndexAt = index;
                }
            }
            JSONArray newArray = new JSONArray();
            if (!isExist) {
                // The recent list holds at most five entries. For example, [fr, de, ja, ko, es]
                // plus "it" drops es, giving [it, fr, de, ja, ko].
                if (mRecentlyLanguageList.length() > 4) {
                    // The oldest entry is removed before the new one is prepended, so the length
                    // goes 5 → 4 → 5.
                    mRecentlyLanguageList.remove(mRecentlyLanguageList.length() - 1);
                    JSONArray oldArray = mRecentlyLanguageList;
                    mRecentlyLanguageList = newArray;
                    mRecentlyLanguageList.put(languageObject);
                    for (int index = 0; index < oldArray.length(); index++) {
                        JSONObject jsonObject = oldArray.getJSONObject(index);
                        mRecentlyLanguageList.put(jsonObject);
                    }
                } else {
                    JSONArray oldArray = mRecentlyLanguageList;
                    mRecentlyLanguageList = newArray;
                    mRecentlyLanguageList.put(languageObject);
                    for (int index = 0; index < oldArray.length(); index++) {
                        JSONObject jsonObject = oldArray.getJSONObject(index);
                        mRecentlyLanguageList.put(jsonObject);
                    }
                }
            } else {
                // An existing entry moves to the front. For example, [fr, de, ja] with "ja"
                // selected becomes [fr, de], then [ja, fr, de].
                mRecentlyLanguageList.remove(selectedLanguageIndexAt);
                JSONArray oldArray = mRecentlyLanguageList;
                mRecentlyLanguageList = newArray;
                mRecentlyLanguageList.put(languageObject);
                for (int index = 0; index < oldArray.length(); index++) {
                    JSONObject jsonObject = oldArray.getJSONObject(index);
                    mRecentlyLanguageList.put(jsonObject);
                }
            }
            // Only the language codes are saved. setupRecentlyLanguageList looks them up again in
            // the full list on the next load.
            ArrayList<String> recentlyLanguageArray = new ArrayList<>();
            for (int index = 0; index < mRecentlyLanguageList.length(); index++) {
                JSONObject json = mRecentlyLanguageList.getJSONObject(index);
                recentlyLanguageArray.add(json.getString("language"));
            }
            Helper.setRecentlyTranslateLanguage(mContext, recentlyLanguageArray);
        } catch (JSONException e) { }
    }
}
