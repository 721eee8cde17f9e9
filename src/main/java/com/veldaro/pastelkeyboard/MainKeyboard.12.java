package com.veldaro.pastelkeyboard;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.CustomWidgetBuddyBarView;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.customview.TranslationBar;
import com.veldaro.helper.Helper;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.WeatherInfo;
import com.veldaro.services.ObservingService;
import java.util.HashMap;
import java.util.List;

/**
 * MainKeyboard is a class for keyboard
 */
public class MainKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener, LayoutKeyboardView.KeyboardListener, EmojiKeyboard.EmojiKeyboardListener, BuddyBarItem.BuddyBarItemListener, MiniAppManager.MiniAppListener, SuggestionBarView.SuggestionBarListener, ClipboardManager.OnPrimaryClipChangedListener, PreviewEmoji.previewEmojiListener, Giphy.GiphyListener, GiphySearchBar.GiphySearchbarListener, FeatureButtonItem.FeatureButtonItemListener {
    Context context;
    private List<String> mSuggestions;
    private LayoutKeyboardView mInputView;
    private LayoutKeyboard mQwertyKeyboard;
    private FrameLayout mViewBar;
    private MiniAppManager mMiniAppManager;
    private MiniBuddyBarAppManager mMiniBuddyBarAppManager;
    private FrameLayout mViewKeyboard;
    private SuggestionBarView mSuggestBarView;
    /**
     * Holds text being composed. It is emptied when translation or Giphy mode is switched off from
     * the letter keyboard item.
     */
    private StringBuilder mComposing = new StringBuilder();
    private String currentSelectedKeyboardLanguage;
    private KeyboardThemeColor mCurrentActiveTheme;
    private FirebaseAnalytics mFirebaseAnalytics;
    View tutorialView;
    private BuddyBarItem mButtonMoreSuggestBar;
    private boolean statusCloseButtonMoreClick;
    private BuddyBarItem mButtonCloseMoreSuggestBar;
    private InputTextBuddyBar mTranslationBar;
    private String selectedText;
    private boolean mGiphyOn;
    private boolean mTranslationOn;
    public TextProcessingItem textProcessingItem;

    /**
     * Handles a tap on a bar item. The 4xxx item id decides which mini app, keyboard or action
     * runs, which item is highlighted and which badge preference is cleared. Every click is then
     * logged to Firebase.
     */
    @Override
    public void buddyBarItemClicked(String buddyBarItemId, boolean isClickedFromMore) {

        // Ids must be decimal integer strings. A null or non-numeric id makes Integer.valueOf
        // throw NumberFormatException before anything runs.
        int itemId = Integer.valueOf(buddyBarItemId);
        switch (itemId) {

            // Letter Keyboard
            case 4000:{
                // Leaving translation or Giphy mode turns the mode off and empties the composing
                // buffer used while it was on.
                if (mTranslationOn) {
                    mTranslationOn = false;
                    mComposing.setLength(0);
                }
                if (mGiphyOn) {
                    mTranslationOn = false;
                    mGiphyOn = false;
                    mComposing.setLength(0);
                }
                switchToLetterKeyboardFromMenu();
                updateBuddyBarSelectedStatus(itemId);
                mMiniBuddyBarAppManager.deactivateApp();
                // The letter, symbol and shifted symbol resources are reloaded for the current
                // language before mQwertyKeyboard is applied.
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                assignedKeyboardSymbolResource();
                assignedKeyboardSymbolShiftResource();
                setLayoutKeyboard(mQwertyKeyboard);
            }
            break;
            case 4001:
                Log.d("buddybar click", "hidden button");
                handleClose();
                break;
            // Suggestion Close Bar
            case 4002: {
                closeSuggestBar(true);
                break;
            }
            // Phone Keyboard
            case 4003: {
                switchToPhoneNumberKeyboard();
                // When the item was opened from the More list, the More item (4012) is highlighted
                // instead of the item itself. Most cases below follow this same rule.
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            }
            case 4004:
                mMiniAppManager.activateKeyboardApp(7001, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                updateBuddyBarBadgeStatus(itemId);
                break;
            // Cute Font
            case 4005:
            // 4005 and 4027 open the same app with the current language and clear the same badge
            // preference.
            case 4027:
                mMiniAppManager.activateKeyboardApp(7002, currentSelectedKeyboardLanguage);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarCuteFontBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;

            case 4006:
                mMiniAppManager.activateKeyboardApp(7003, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;

            case 4007:
                mMiniAppManager.activateKeyboardApp(7004, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;

            case 4008:
                mMiniAppManager.activateKeyboardApp(7005, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case 4009:
                mMiniAppManager.activateKeyboardApp(7006, null);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarCalculatorBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case 4010:
                Helper.setMicroPhoneCautionBadgeDisplayStatus(getApplicationContext(), false);
                hideBuddyBarMicrophoneBadge();
                mMiniAppManager.activateKeyboardApp(7007, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case 4024:
                // 4024 sets the flag and closes the suggestion bar with false, while 4002 passes
                // true. It also deactivates the current mini app.
                statusCloseButtonMoreClick = true;
                closeSuggestBar(false);
                mMiniAppManager.deactivateApp();
                break;
            case 4011:
                mMiniAppManager.activateKeyboardApp(7008, null);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case 4012:
                mMiniAppManager.activateKeyboardApp(7009, null);
                updateBuddyBarBadgeStatus(itemId);
                updateBuddyBarSelectedStatus(itemId);
                break;

            case 4013:
                mMiniAppManager.activateKeyboardApp(7010, null);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case 4014:
                mMiniAppManager.activateKeyboardApp(7012, null);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarContactBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            // Keyboard effect
            case 4015: {
                handleIconKeyboardEffectClick();
            }
            break;
            case 4016:
                mMiniAppManager.activateKeyboardApp(7013, currentSelectedKeyboardLanguage);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarSymbolBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            // Translation
            case 4017: {
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarTranslateBadgeShow",
                        false);
                SubscriptionDetail mSubscriptionDetail = StoreManager.getUserSubscriptionDetail();
                boolean subscribe = StoreManager.isUserSubscriptionActive();
                // Translation inline needs an active subscription whose product id ends with one
                // of these five suffixes. Because of the && short-circuit, the product id is only
                // read once subscribe is true. Any other user gets 7014 through mMiniAppManager
                // instead.
                if (subscribe && (mSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription4") || mSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription8") || mSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription3") || mSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription6") || mSubscriptionDetail.getSubscriptionProductId().endsWith(".translation"))) {
                    InputConnection ic = getCurrentInputConnection();
                    // getSelectedText returns null when nothing is selected. In that case the
                    // whole field is selected in the host editor and read again, which leaves that
                    // editor's selection changed.
                    CharSequence currentString = ic.getSelectedText(0);
                    if(currentString ==null){
                        ic.performContextMenuAction(android.R.id.selectAll);
                        currentString = ic.getSelectedText(0);
                    }

                    mMiniBuddyBarAppManager.activateKeyboardApp(7014, currentSelectedKeyboardLanguage);
                    mTranslationOn = true;
                    // Translation uses the letter keyboard, reloaded for the current language,
                    // under the translation bar.
                    switchToLetterKeyboardFromMenu();
                    // The cast only holds if activating 7014 on mMiniBuddyBarAppManager above made
                    // a TranslationBar the current view app, so activation must come before this
                    // call.
                    mTranslationBar = (TranslationBar) mMiniBuddyBarAppManager.getCurrentViewApp();

                    mTranslationBar.updateInputField(currentString);

                    assignedKeyboardResource(currentSelectedKeyboardLanguage);
                    setLayoutKeyboard(mQwertyKeyboard);
                } else {
                    mMiniAppManager.activateKeyboardApp(7014, null);
                }

                updateBuddyBarBadgeStatus(itemId);

                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
            }
            break;

            case 4018:
                mMiniAppManager.activateKeyboardApp(7016, null);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarLottoBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                updateBuddyBarSelectedStatus(itemId);
                // Stores seconds since the epoch, e.g. 1,700,000,000,123 ms becomes 1,700,000,000.
                // intValue keeps only the low 32 bits, so values stay unchanged only up to
                // 2,147,483,647.
                AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP_IN_DEVICE = Long.valueOf(System.currentTimeMillis() / 1000L).intValue();
                Log.d("BUDDY_BAR_LOTTO_DEVICE", String.valueOf(AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP_IN_DEVICE));
                break;

            case 4022:
                mMiniAppManager.activateTextProcessingApp(7021, null, textProcessingItem);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarTextProcessingBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);

                // The suggestion bar is taken off the bar container while text processing is open.
                if(mSuggestBarView!= null){
                    mViewBar.removeView(mSuggestBarView);
                }
                InputConnection ic = getCurrentInputConnection();
                CharSequence inputText = null;
                if(ic !=null) {
                    inputText = ic.getSelectedText(0);
                    if (inputText == null) {
                        // With no selection, the full extracted text of the field is used instead,
                        // so the word count covers either the selection or the whole field.
                        inputText = ic.getExtractedText(new ExtractedTextRequest(), 0).text;
                    }
                }
                if(inputText!=null&&inputText.toString()!=null) {
                    countWordProcessing(inputText.toString());
                }

                break;
            // Text processing opened from the suggestion bar
            case 4026:
                mMiniAppManager.activateTextProcessingApp(7021, null, textProcessingItem);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    // The bar highlight goes to 4022, the regular text processing item, rather
                    // than to this id.
                    updateBuddyBarSelectedStatus(4022);
                }
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarTextProcessingBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);

                // Unlike 4022, this path also removes the more and close suggestion buttons. It
                // then hands textProcessingItem to observers instead of counting words.
                if(mSuggestBarView!= null){
                    mViewBar.removeView(mSuggestBarView);
                    mViewBar.removeView(mButtonMoreSuggestBar);
                    mViewBar.removeView(mButtonCloseMoreSuggestBar);
                }
                ObservingService.defaultService().postNotification("observerSetTextProcessing", textProcessingItem);
                break;
            case 4023:
                HashMap<String, Object> mMapMoreSuggestionBar = new HashMap<String, Object>();
                mMapMoreSuggestionBar.put("data", mSuggestions);
                mMiniAppManager.activateKeyboardApp(7022, null, mMapMoreSuggestionBar);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                addMoreSuggestionBar();
                break;
            case 4020:
                mMiniAppManager.activateKeyboardApp(7018, null);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarPShow", false);
                updateBuddyBarBadgeStatus(itemId);
                updateBuddyBarSelectedStatus(itemId);

                AppPreferences mAppPreferences = AppPreferences.defaultPreferences(context);
                boolean alreadyShowedTutorial = mAppPreferences.getBoolean("KeyAlreadyShowChangeThemeTutorial");
                // The change-theme tutorial is marked as shown the first time this item is tapped,
                // and its view is hidden if present.
                if (!alreadyShowedTutorial) {
                    mAppPreferences.setBoolean("KeyAlreadyShowChangeThemeTutorial", true);
                    if(tutorialView!=null) {
                        tutorialView.setVisibility(View.GONE);
                    }
                }
                // Tapping this item also clears the new-favorite-theme flag.
                boolean isFavoriteNewTheme = mAppPreferences.getBoolean("KeyFavoriteNewThemeStatus", false);
                if (isFavoriteNewTheme) {
                    mAppPreferences.setBoolean("KeyFavoriteNewThemeStatus", false);
                }
                break;
            case 4019: {
                // themeName stays empty when no downloaded pack has the theme's owner id. If
                // several packs match, the last one wins.
                int themeId = mCurrentActiveTheme.getThemeId();
                int themeOwnerId = mCurrentActiveTheme.getPackOwnerId();
                String themeName;
                themeName = "";
                List<KeyboardPack> keyboardPacks = Helper.getAllDownloadedThemePack(this).getPacks();
                for (KeyboardPack keyboardPack : keyboardPacks) {
                    if (themeOwnerId == keyboardPack.getPackId()) {
                        themeName = keyboardPack.getPackName();
                    }
                }
                // The arguments must stay in the order pack name, theme name, owner id, theme id,
                // matching the placeholders of link_share_theme_keyboard.
                String tempText = getResources().getString(R.string.link_share_theme_keyboard, themeName, mCurrentActiveTheme.getThemeName(),themeOwnerId,themeId);
                miniAppPushText(tempText);
                break;
            }
            case 4021:
                mMiniAppManager.activateKeyboardApp(7019, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarGiphyBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                break;
            case 4030: // Weather AD
                mMiniAppManager.activateKeyboardApp(7023, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(4012);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            default: {
                // Weather widget ids are handled before the generic path. The break inside this if
                // skips deactivating and reactivating the mini app, but the logging after the
                // switch still runs.
                if(MenuBuddyBarHelper.isWeatherWidget(itemId)){
                    SubscriptionDetail mSubscriptionDetail = StoreManager.getUserSubscriptionDetail();
                    // Key code 32 is the space key. It is handed over together with the keyboard
                    // frame and the theme for the weather display.
                    Keyboard.Key spaceKey = mInputView.getKey(32);
                    // The subscription flag is false when there is no subscription detail. A null
                    // result inserts nothing.
                    String weatherText  =WeatherInfo.weatherBarPressed(getApplicationContext(),CustomWidgetBuddyBarView.getWidgetType(itemId),(mSubscriptionDetail != null && mSubscriptionDetail.isSubscriptionActive()),spaceKey,mViewKeyboard, mCurrentActiveTheme);
                    if(weatherText!= null){
                        miniAppPushText(weatherText);
                    }
                    break;
                }
                // Unknown ids are used directly as mini app ids, with no 4xxx-to-7xxx mapping. The
                // current app is deactivated first.
                mMiniAppManager.deactivateApp();
                mMiniAppManager.activateKeyboardApp(itemId, null);
                updateBuddyBarSelectedStatus(itemId);
                break;
            }
        }

        // Log Firebase event
        buddybarLogEventToFireBase(itemId);
        // Runs after every click, including the weather path, because those breaks only leave the
        // switch.
        updateSubscriptionLogData();
    }

    /**
     * Maps an item id to an analytics event name and logs it. ITEM_VARIANT is always "free" and
     * CONTENT_TYPE is always "android".
     */
    public void buddybarLogEventToFireBase(int itemId) {
        String eventName;
        switch (itemId) {
            case 4003:
                eventName = "BUDDYBAR_PHONE_PAD";
                break;
            case 4004:
                eventName = "BUDDYBAR_QUICK_TEXT";
                break;
            case 4005:
                eventName = "BUDDYBAR_CUTE_FONT";
                break;
            case 4006:
                eventName = "BUDDYBAR_PHOTO_GALLERY";
                break;
            case 4007:
                eventName = "BUDDYBAR_TEXT_ART";
                break;
            case 4008:
                eventName = "BUDDYBAR_STICKER";
                break;
            case 4009:
                eventName = "BUDDYBAR_CALCULATOR";
                break;
            case 4010:
                eventName = "BUDDYBAR_MICROPHONE";
                break;
            case 4011:
                eventName = "BUDDYBAR_DATETIME";
                break;
            case 4012:
                eventName = "BUDDYBAR_MORE";
                break;
            case 4013:
                eventName = "BUDDYBAR_SETTINGS";
                break;
            case 4014:
                eventName = "BUDDYBAR_CONTACT";
                break;
            case 4015:
                eventName = "BUDDYBAR_SPECIAL_EFFECT";
                break;
            case 4016:
                eventName = "BUDDYBAR_SYMBOL";
                break;
            case 4017:
                eventName = "BUDDYBAR_TRANSLATION";
                break;
            case 4018:
                eventName = "BUDDYBAR_LOTTO";
                break;
            case 4019:
                eventName = "BUDDYBAR_SHARE";
                break;
            case 4020:
                eventName = "BUDDYBAR_P";
                break;
            case 4021:
                eventName = "BUDDYBAR_GIPHY";
                break;
            case 4022:
                eventName = "BUDDYBAR_TEXT_PROCESSING";
                break;
            case 4031:
                eventName = "BUDDYBAR_WEATHER_TEMP";
                break;
            case 4036:
                eventName = "BUDDYBAR_WEATHER_PRECIPITATION";
                break;
            case 4034:
                eventName = "BUDDYBAR_WEATHER_SUN";
                break;
            case 4033:
                eventName = "BUDDYBAR_WEATHER_UV";
                break;
            case 4037:
                eventName = "BUDDYBAR_WEATHER_WIND";
                break;
            case 4035:
                eventName = "BUDDYBAR_WEATHER_MOON";
                break;
            case 4032:
                eventName = "BUDDYBAR_WEATHER_CONDITIONS";
                break;
            case 4030 :
                eventName = "BUDDYBAR_AD_WEATHER";
                break;
            default:
                eventName = "BUDDYBAR_KEYBOARD";
                break;
        }

        //Report
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(itemId));
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "free");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "android");
        // Example: itemId 4009 gives "AND_FREE_BUDDYBAR_CALCULATOR". Ids without a case here,
        // including 4000, 4024, 4026 and 4027, are all logged as "AND_FREE_BUDDYBAR_KEYBOARD".
        String screenName = "AND_FREE_"+eventName;
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        // The event name is the same string as ITEM_NAME. The longest one,
        // AND_FREE_BUDDYBAR_WEATHER_PRECIPITATION, is 39 characters, just inside Firebase's
        // 40-character limit for event names.
        mFirebaseAnalytics.logEvent(screenName, bundle);
        Log.d("SCREEN_NAME", screenName);
    }
}
