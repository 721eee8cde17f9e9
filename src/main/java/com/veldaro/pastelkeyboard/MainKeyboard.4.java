package com.veldaro.pastelkeyboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.TextServicesManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.helper.Helper;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.WeatherInfo;
import com.veldaro.services.ObservingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.Locale;
import org.json.JSONObject;

public class MainKeyboard extends InputMethodService
 implements KeyboardView.OnKeyboardActionListener,
        SpellCheckerSession.SpellCheckerSessionListener,
        LayoutKeyboardView.KeyboardListener,
        EmojiKeyboard.EmojiKeyboardListener,
        BuddyBarItem.BuddyBarItemListener,
        MiniAppManager.MiniAppListener,
        SuggestionBarView.SuggestionBarListener,
        ClipboardManager.OnPrimaryClipChangedListener,
        PreviewEmoji.previewEmojiListener,
        Giphy.GiphyListener,
        GiphySearchBar.GiphySearchbarListener,
        FeatureButtonItem.FeatureButtonItemListener{
    private LayoutKeyboardView mInputView;
    private SuggestionBarView mSuggestBarView;
    private LayoutKeyboard mQwertyKeyboard;
    private LayoutKeyboard mSymbolsKeyboard;
    private LayoutKeyboard mSymbolsShiftedKeyboard;

    private boolean mGiphyOn = false;

    private boolean mCapsLock;

    private SpellCheckerSession mSpellChecker;
    private LinearLayout mLayoutSelectionBar;
    private BuddyBarItem mButtonCloseSuggestBar;
    private BuddyBarItem mButtonKeyboard;
    private BuddyBarItem mButtonHideKeyboard;
    private BuddyBarItem mButtonCuteFontRightBar;
    private BuddyBarItem mButtonMicrophone;
    private BuddyBarItem mButtonSpecialEffect;

    // View menu
    private View mViewBarMenu;
    private LinearLayout mLayoutBuddyBarMenuContent;

    private FrameLayout mViewBar;
    private FrameLayout mBarSplitLeft;
    private FrameLayout mBarSplitRight;
    private InputTextBuddyBar mTranslationBar;

    private FrameLayout cursorViewBar;
    private ImageView moveCursorImage;

    private boolean mTranslationOn;

    private KeyboardThemeColor mCurrentActiveTheme;
    private KeyboardThemes mCurrentActiveThemesList;

    private LottieAnimationView animationView;

    private MiniAppManager mMiniAppManager;
    private MiniBuddyBarAppManager mMiniBuddyBarAppManager;

    private PreviewEmoji previewEmoji;


    /**
     * Subscribers can use every cute font. Other users only get the font ids listed in the
     * free-version array resource.
     */
    private boolean shouldLockCuteFontItem(int newFontId) {
        if (StoreManager.isUserSubscriptionActive()) {
            return false;
        }
        Resources res = this.getApplicationContext().getResources();
        int[] freeVersionFonts = res.getIntArray(R.array.available_cute_font_free_version);
        for (int i = 0; i < freeVersionFonts.length; i ++) {
            if (freeVersionFonts[i] == newFontId) {
                return false;
            }
        }
        return true;
    }

    private void setupSpellChecker(String language) {
        setupSpellChecker(language, false);
    }

    private void setupSpellChecker(String language, boolean isFinishInputView) {
        // reset spell checker and close suggest bar
        closeSuggestBar(true, isFinishInputView);
        // Only "en_us" gets a spell checker session, created with Locale.ENGLISH. Every other
        // language leaves mSpellChecker null, so its users must check for null.
        if (language.equals("en_us")) {
            TextServicesManager tsm = (TextServicesManager) getSystemService(
                    Context.TEXT_SERVICES_MANAGER_SERVICE);

            mSpellChecker = tsm.newSpellCheckerSession(Bundle.EMPTY, Locale.ENGLISH, this, false);
        } else {
            mSpellChecker = null;
        }
    }

    private void handleChangeTheme() {
        // An absent setting counts as enabled, so cycling themes is allowed by default.
        boolean isUserChangeThemeOwn = AppPreferences.defaultPreferences().getBoolean("SettingKeyboardHoldChangeTheme", true);
        if (!isUserChangeThemeOwn) return;
        try {
            // Change theme
            // Get next theme
            int index = mCurrentActiveThemesList.indexOf(mCurrentActiveTheme) + 1;
            // Cycles to the next favorite, wrapping from the last one to index 0.
            if (index > mCurrentActiveThemesList.count() - 1) {
                index = 0;
            }

            if (!Setting.isUserLoggedIn()) {
                // not logged in, apply next theme
                mCurrentActiveTheme = mCurrentActiveThemesList.getThemeColor(index);
            } else {
                KeyboardThemeColor nextTheme = mCurrentActiveThemesList.getThemeColor(index);
                // If the next theme is expired, take the first unexpired favorite in list order
                // that is not the current theme. If there is none, the current theme stays.
                if (isPackIsLimitTimePackAndExpired(nextTheme) ||
                                isPackSubscriptionDownloadAndExpired(nextTheme)) {
                    // find first unexpired theme, keep the current one if there is none
                    for (KeyboardTheme theme : mCurrentActiveThemesList.items) {
                        if (!isPackIsLimitTimePackAndExpired(theme) &&
                                !isPackSubscriptionDownloadAndExpired(theme) && mCurrentActiveTheme.getThemeId() != theme.getThemeId()) {

                                mCurrentActiveTheme = new KeyboardThemeColor(theme);
                                break;

                        }
                    }

                } else {
                    mCurrentActiveTheme = nextTheme;
                }
            }

            setupKeyboardTheme();
            saveThemeChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleChangeTheme(KeyboardTheme newTheme) {


        // An empty or missing favorites list is reloaded from preferences before searching.
        if (mCurrentActiveThemesList.items == null || mCurrentActiveThemesList.items.size() < 1) {
            setFavoritesThemesFromPref();
        }
        // find theme in favorite list.
        int index = mCurrentActiveThemesList.indexOf(newTheme);
        // A theme missing from the favorites falls back to the first favorite. If the list is
        // still empty, the theme is left unchanged, but the discontinue check below still runs.
        if (index != -1) {
            // set theme
            mCurrentActiveTheme = mCurrentActiveThemesList.getThemeColor(index);
            saveThemeChange();
            setupKeyboardTheme();
            mInputView.setCurrentActiveTheme(mCurrentActiveTheme);
            mInputView.invalidateAllKeys();
        } else {
            // cant find theme in keyboardThemeList, set to first one
            if (mCurrentActiveThemesList.items != null && mCurrentActiveThemesList.items.size() > 0) {
                mCurrentActiveTheme = mCurrentActiveThemesList.getThemeColor(0);
                setupKeyboardTheme();
                saveThemeChange();
                mInputView.setCurrentActiveTheme(mCurrentActiveTheme);
                mInputView.invalidateAllKeys();
            }
        }

        checkShowDiscontinueForCurrentTheme(true);
    }

    private void setFavoritesThemesFromPref() {
        mCurrentActiveThemesList  = (mCurrentActiveThemesList == null ? new KeyboardThemes() : mCurrentActiveThemesList);
        Type listOfDataThemes = new TypeToken<KeyboardThemes>(){}.getType();
        mCurrentActiveThemesList = (KeyboardThemes) AppPreferences.defaultPreferences().getObject("data_Keyboard_Favorites", listOfDataThemes);
    }

    private void saveThemeChange() {
        AppPreferences preferences = AppPreferences.defaultPreferences();
        Type keyboardThemeColor = new TypeToken<KeyboardTheme>(){}.getType();
        // Stored with the KeyboardTheme type token so getCurrentUseThemes can read it back with
        // the same token.
        preferences.setObject("CurrentUseTheme", mCurrentActiveTheme, keyboardThemeColor);
    }

    protected void getCurrentUseThemes() {
        Log.d ("getCurrentUseThemes", "getCurrentUseThemes running");
        Helper.setupDefaultThemes(this, false);
        Log.d ("getCurrentUseThemes", "getCurrentUseThemes end");
        AppPreferences preferences = AppPreferences.defaultPreferences(this);

        Type keyboardTheme = new TypeToken<KeyboardThemes>(){}.getType();
        Type keyboardCurrentTheme = new TypeToken<KeyboardTheme>(){}.getType();

        // The stored current theme is read with the same KeyboardTheme type token it was saved
        // with.
        KeyboardTheme theme = (KeyboardTheme) preferences.getObject("CurrentUseTheme", keyboardCurrentTheme);
        mCurrentActiveTheme = new KeyboardThemeColor(theme);
        mCurrentActiveThemesList = (KeyboardThemes) preferences.getObject("data_Keyboard_Favorites", keyboardTheme);

        // Expiry is only checked for logged-in users. A logged-out user would make every theme
        // count as expired in isPackSubscriptionDownloadAndExpired.
        if (!Setting.isUserLoggedIn()) {
            return;
        }

        // check if is expired theme
        if (!isPackIsLimitTimePackAndExpired(theme) && !isPackSubscriptionDownloadAndExpired(theme)) {
            return;
        }

        // if theme is expired select another active theme
        int numberOfTries = 0;
        // At most one attempt per favorite. Each attempt starts from the theme just tried, not
        // from the original one, so the search walks forward through the list. With 3 favorites
        // and the expired theme at index 1, it tries indexes 2, 0, 1.
        int maxNumbersOfTries = mCurrentActiveThemesList.items.size();
        boolean isFoundNewTheme = false;
        do {
            int index = mCurrentActiveThemesList.indexOf(theme) + 1;
            // Wraps past the last favorite back to the start. With count 4 and indexOf 3, index 4
            // becomes 0.
            if (index > mCurrentActiveThemesList.count() - 1) {
                index = 0;
            }
            theme = mCurrentActiveThemesList.get(index);
            if (!isPackIsLimitTimePackAndExpired(theme) && !isPackSubscriptionDownloadAndExpired(theme)) {
                mCurrentActiveTheme = mCurrentActiveThemesList.getThemeColor(index);
                saveThemeChange();

                // send notification to update fave list
                ObservingService.defaultService().postNotification("OBSERVING_UPDATE_FAVORITE_DATA", "keyboard");

                // break out of loop
                isFoundNewTheme = true;
                break;
            }
            numberOfTries++;
        } while (numberOfTries < maxNumbersOfTries);

        // No favorite is usable, so the defaults are rebuilt with the reset flag and listeners are
        // told to reload the favorites.
        if (!isFoundNewTheme) {
            // unable to find new theme, reset theme
            Helper.setupDefaultThemes(this, true);
            // send notification to update fave list
            ObservingService.defaultService().postNotification("OBSERVING_UPDATE_FAVORITE_DATA", "keyboard");
        }
    }

    private boolean isPackIsLimitTimePackAndExpired(KeyboardTheme theme) {

        FreeDownloadItem pack;
        // Without a user profile every theme counts as a limited-time pack that has expired.
        if (Setting.getUserProfile() == null) return true;
        pack = Setting.getUserProfile().getLimitedTimePack(theme.getPackInappId());

        boolean isLimit = pack != null && pack.isPackExpired();
        return isLimit;

    }

    private boolean isPackSubscriptionDownloadAndExpired(KeyboardTheme theme) {

        // Expired means the user is logged out, or there is no active subscription and this pack
        // is among the packs downloaded through a subscription. An active subscriber never has an
        // expired pack here. When logged in, this relies on getUserProfile() returning a profile.
        boolean isLimit = !Setting.isUserLoggedIn() || (!StoreManager.isUserSubscriptionActive() && Setting.getUserProfile().getSubscriptionDownloadedPackInAppIdList().contains(theme.getPackInappId()));
        return isLimit;

    }

    private void setupKeyboardTheme() {
            // set background
            Helper.setBackgroundWithTheme(this, mCurrentActiveTheme, mInputView, true);

            if (mCurrentActiveTheme.getBackgroundAnimationFile() != null) {
                // animation
                // Set file path to image view
                if (mCurrentActiveTheme.isAutoChangeTheme()) {

                    Type JSONWeather =  new TypeToken<JSONObject>(){}.getType();
                    JSONObject weatherDataJSON = (JSONObject) AppPreferences.defaultPreferences().getObject("WeatherInfoFromAPI", JSONWeather);
                    WeatherInfo weatherInfo = new WeatherInfo(weatherDataJSON);
                    weatherInfo.setWeatherInstance();
                    // Falls back to "Sunny" in daytime when no weather data is stored or it has no
                    // displayable condition code.
                    String conditionCode = "Sunny";
                    boolean isDayTime = true;
                    if (weatherDataJSON != null) {
                        conditionCode = weatherInfo.getConditionCodeDisplay() != null ? weatherInfo.getConditionCodeDisplay() : "Sunny";
                        isDayTime = weatherInfo.isDaylight();
                    }

                    KeyboardThemes filterUseTheme = new KeyboardThemes();
                    for (int i =0; i <  mCurrentActiveThemesList.items.size(); i++) {
                        KeyboardTheme theme = mCurrentActiveThemesList.items.get(i);
                        // Collects the favorites whose pack in-app id contains the current pack
                        // id. These are the weather and day/night variants of the same pack.
                        if (theme.getPackInappId().contains(this.mCurrentActiveTheme.getPackInappId())) {
                            filterUseTheme.addTheme(theme);
                        }
                    }

                    // The first variant matching both the condition and day/night wins. With no
                    // match the current theme is kept. The chosen theme is flagged auto-change so
                    // the next call selects again.
                    for (int i = 0; i < filterUseTheme.items.size(); i ++ ) {
                        KeyboardTheme theme = filterUseTheme.items.get(i);
                        if (theme.getMatchCondition().equals(conditionCode) && theme.isForDaylight() == isDayTime) {
                            mCurrentActiveTheme = new KeyboardThemeColor(theme);
                            mCurrentActiveTheme.setAutoChangeTheme(true);
                            break;
                        }
                    }

                }
                // Built after the weather selection so the animation file of the chosen variant is
                // loaded.
                String filePath = Helper.getBackgroundAnimationPath(this.getApplicationContext(), mCurrentActiveTheme) + "/" + mCurrentActiveTheme.getBackgroundAnimationFile();
                try {
                    if (animationView != null) {

                            FileInputStream input = new FileInputStream(new File(filePath));
                            animationView.setAnimation(input, null);
                            animationView.playAnimation();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                if (animationView != null) {
                    animationView.isAnimating();
                }
            }

        if (mMiniAppManager != null) {
            mMiniAppManager.setCurrentTheme(mCurrentActiveTheme);
        }

        if (previewEmoji != null) {
            previewEmoji.setCurrentTheme(mCurrentActiveTheme);
        }

        if (mMiniBuddyBarAppManager != null) {
            mMiniBuddyBarAppManager.setCurrentTheme(mCurrentActiveTheme);
        }

        if (mTranslationOn) {
            mTranslationBar.setCurrentTheme(mCurrentActiveTheme);
            mTranslationBar.setThemeToView(mCurrentActiveTheme);
        }

        if (mGiphyOn) {
            mTranslationBar.setCurrentTheme(mCurrentActiveTheme);
            mTranslationBar.setThemeToView(mCurrentActiveTheme);
        }

        // When the theme defines neither side-icon color, the selection bar uses the pressed-key
        // text color.
        ColorDrawable backgroundColorForBuddyBar =
                (mCurrentActiveTheme.getBuddyBarSideIconColor() == null &&
                        mCurrentActiveTheme.getBuddyBarSideIconBackgroundColor() == null) ? mCurrentActiveTheme.getButtonPressedTextColorDrawable() :
                        mCurrentActiveTheme.getBuddyBarSideIconColorDrawable();

        // The buddy bar views are styled only once mViewBar exists. This block uses
        // mLayoutSelectionBar, mViewBarMenu and mLayoutBuddyBarMenuContent without null checks.
        if (mViewBar != null) {
            ColorDrawable colorForBuddyBarSideIcons =
                    (mCurrentActiveTheme.getBuddyBarSideIconBackgroundColor() == null) ? mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable() :
                        mCurrentActiveTheme.getBuddyBarSideIconBackgroundColorDrawable();
            Drawable backgroundColorForBuddyBarMenu;
            if (mCurrentActiveTheme.getBuddyBarBackgroundColor() == null) {
                // Without a buddy bar color, the menu background is chosen from whether the
                // pressed-key background is white.
                if (Helper.isWhiteColor(mCurrentActiveTheme.getButtonPressedBackgroundColor())) {
                    backgroundColorForBuddyBarMenu = Utils.colorFromRGBAString("239,239,239");
                } else {
                    backgroundColorForBuddyBarMenu = Utils.colorFromRGBAString("102,255,255,255");
                }
            } else {
                // A missing type or any type other than "color" gets its drawable from the helper.
                if (mCurrentActiveTheme.getBuddyBarBackgroundType() == null || !mCurrentActiveTheme.getBuddyBarBackgroundType().equals("color")) {
                    backgroundColorForBuddyBarMenu = Helper.getBuddyBarBackgroundWithTheme(this, mCurrentActiveTheme);
                } else {
                    backgroundColorForBuddyBarMenu = mCurrentActiveTheme.getBuddyBarBackgroundColorDrawable();
                }
            }

            mViewBar.setBackground(colorForBuddyBarSideIcons);
            mLayoutSelectionBar.setBackground(backgroundColorForBuddyBar);
            mViewBarMenu.setBackground(backgroundColorForBuddyBarMenu);

            if (backgroundColorForBuddyBarMenu == Utils.colorFromRGBAString("255,255,255")) {
                mLayoutBuddyBarMenuContent.setBackgroundColor(Color.rgb(239, 239, 239));
            } else {
                mLayoutBuddyBarMenuContent.setBackgroundColor(Color.argb(40, 255, 255, 255));
            }

            updateBuddyBarTheme();
            updateSuggestBar();
            updateSelectionBarTheme();
            mInputView.setCurrentActiveTheme(mCurrentActiveTheme);
            mInputView.invalidateAllKeys();
        }

        // The cursor bar is inverted: the background uses the pressed text color and the arrow
        // tint uses the pressed background color.
        if (this.cursorViewBar != null) {
            this.cursorViewBar.setBackgroundColor(mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor());
            this.moveCursorImage.getDrawable().setTint(mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor());
        }

        checkDiscontinuePacks();
    }

    private void updateBuddyBarTheme() {
        int sideIconColor, sideIconBackgroundColor;
        // Theme side-icon colors override the pressed-key colors only when at least one of them is
        // set.
        if (mCurrentActiveTheme.getBuddyBarSideIconColor() == null &&
                mCurrentActiveTheme.getBuddyBarSideIconBackgroundColor() == null) {
            sideIconColor = mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor();
            sideIconBackgroundColor = mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor();
        } else {
            sideIconColor = mCurrentActiveTheme.getBuddyBarSideIconColorDrawable().getColor();
            sideIconBackgroundColor = mCurrentActiveTheme.getBuddyBarSideIconBackgroundColorDrawable().getColor();
        }

        for (int i =0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
            if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                 BuddyBarItem item = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                // Only items whose class is exactly BuddyBarItem are restyled. Subclasses are
                // skipped.
                if (item.getClass().equals(BuddyBarItem.class)) {

                } else {
                    continue;
                }
                item.setMenuIconColorAndBackgroundColor(this, mCurrentActiveTheme);

                // Items that draw themselves only need a redraw. The others rebuild their look
                // through changeTheme.
                if (MenuBuddyBarHelper.isNeedDraw(item.getId())) {
                    item.invalidate();
                } else {
                    item.changeTheme();
                }
            } else {
                // Any child that is not a BuddyBarItem must be a FeatureButtonItem, or this cast
                // throws.
                FeatureButtonItem freeItem = (FeatureButtonItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                freeItem.setIconColorButton(mCurrentActiveTheme);
            }
        }

        // The selected state swaps the icon and background colors, so a selected button shows
        // inverted.
        mButtonKeyboard.setSelectedIconColor(sideIconBackgroundColor);
        mButtonKeyboard.setSelectedIconBackgroundColor(sideIconColor);
        mButtonKeyboard.setDeselectedIconColor(sideIconColor);
        mButtonKeyboard.setDeselectedIconBackgroundColor(sideIconBackgroundColor);
        mButtonKeyboard.invalidate();

        mButtonHideKeyboard.setDeselectedIconColor(sideIconColor);
        mButtonHideKeyboard.invalidate();

        mButtonCuteFontRightBar.setMenuIconColorAndBackgroundColor(this, mCurrentActiveTheme);
        mButtonCuteFontRightBar.invalidate();
        mButtonCuteFontRightBar.setShowGreenDot(true);


        mButtonMicrophone.setSelectedIconColor(sideIconBackgroundColor);
        mButtonMicrophone.setSelectedIconBackgroundColor(sideIconColor);
        mButtonMicrophone.setDeselectedIconColor(sideIconColor);
        mButtonMicrophone.setDeselectedIconBackgroundColor(sideIconBackgroundColor);
        mButtonMicrophone.invalidate();

        mButtonSpecialEffect.setSelectedIconColor(sideIconBackgroundColor);
        mButtonSpecialEffect.setSelectedIconBackgroundColor(sideIconColor);
        mButtonSpecialEffect.setDeselectedIconColor(sideIconColor);
        mButtonSpecialEffect.setDeselectedIconBackgroundColor(sideIconBackgroundColor);
        mButtonSpecialEffect.invalidate();

        mBarSplitLeft.setBackgroundColor(sideIconColor);
        mBarSplitRight.setBackgroundColor(sideIconColor);

    }

    private void updateSuggestBar() {
        // The suggestion bar always uses the pressed-key colors and ignores the buddy bar
        // side-icon overrides.
        int sideIconColor = mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor();
        int sideIconBackgroundColor = mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor();
        mSuggestBarView.setBackgroundColor(sideIconColor);
        mSuggestBarView.setTextColor(sideIconBackgroundColor);
        mSuggestBarView.invalidate();
        if (mButtonCloseSuggestBar != null) {
            mButtonCloseSuggestBar.setBackgroundColor(sideIconBackgroundColor);
            mButtonCloseSuggestBar.setDeselectedIconColor(sideIconColor);
            mButtonCloseSuggestBar.invalidate();
        }

    }

    /**
     * Any switch clears shift and caps lock. Either symbols layout returns to qwerty, and any
     * other layout goes to the unshifted symbols layout.
     */
    private void switchToNumberKeyboard() {
        Keyboard currentKeyboard = mInputView.getKeyboard();
        mQwertyKeyboard.setShifted(false);
        mCapsLock = false;
        mInputView.setCapslockStatus(false);
        if (currentKeyboard == mSymbolsKeyboard || currentKeyboard == mSymbolsShiftedKeyboard) {
            setLayoutKeyboard(mQwertyKeyboard);
        } else {
           setLayoutKeyboard(mSymbolsKeyboard);
        }
    }
}
