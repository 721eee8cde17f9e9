/*
 * Keeps at most one mini-app view attached to the keyboard layout and relays that view's callbacks
 * to the host. Each activate method first calls deactivateApp to detach the view held in
 * keyboardApp. It then builds a new KeyboardApp for the requested code and adds it to
 * mMainKeyboardView. mCurrentActiveApp records the code, so asking for the same app again does
 * nothing. Most app codes map to a fixed class in a switch, and any other code is looked up in
 * keyboardAppList and built by reflection. The manager is the KeyboardAppListener passed to every
 * app it builds, and it forwards nearly all events unchanged to the MiniAppListener given at
 * construction.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelcalculator.CalculatorApp;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiniAppManager implements KeyboardApp.KeyboardAppListener {
    /**
     * Destination keywords passed to MiniAppListener.miniAppGoToApp. MoreMiniApp sends
     * KEYWORD_ARRANGE_APP, and keyboardAppGoToApp substitutes KEYWORD_QUICKTEXT while the
     * quick-text app is active.
     */
    public static final String KEYWORD_QUICKTEXT = "pastelapp-11";
    public static final String KEYWORD_ARRANGE_APP = "pastelapp-12";
    public static final String KEYWORD_SELECTION = "pastelapp-13";
    public static final String KEYWORD_SHOW_SUBSCRIPTION_INAPP = "pastelapp-20";
    /**
     * Registry for app codes the switch in activateKeyboardApp does not handle. Each map must hold
     * an int under "id" and a fully qualified class name under "className". It has to be set
     * through setKeyboardAppList before such a code is activated.
     */
    public List<Map> keyboardAppList;
    Context mContext;
    KeyboardThemeColor mCurrentTheme;
    /**
     * App code of the view in keyboardApp, set to -1 by deactivateApp. activateKeyboardApp
     * compares against it so it does not re-create the app that is already showing.
     */
    int mCurrentActiveApp;
    public List<Map> getKeyboardAppList() {
        return keyboardAppList;
    }

    public void setKeyboardAppList(List<Map> keyboardAppList) {
        this.keyboardAppList = keyboardAppList;
    }

    public void setCurrentTheme(KeyboardThemeColor currentTheme) {
        mCurrentTheme = currentTheme;
    }

    MiniAppListener mMiniAppListener;

    /**
     * Parent that receives each app view. Its width and height at activation time size the app
     * being built.
     */
    ViewGroup mMainKeyboardView;
    /**
     * The single app view currently attached, or null. It is replaced on every activation and
     * cleared by deactivateApp.
     */
    View keyboardApp;

    TextProcessingItem mTextProcessingItem;

    public int getCurrentActiveKeyboardApp(){
        return mCurrentActiveApp;
    }

    /**
     * Only stores references; no app view is attached until an activate method runs.
     */
    public MiniAppManager(Context context, ViewGroup layoutKeyboard, KeyboardThemeColor currentTheme, TextProcessingItem mTextProcessingItem, MiniAppListener miniAppListener){
        mContext = context;
        mMainKeyboardView = layoutKeyboard;
        mCurrentTheme = currentTheme;
        mMiniAppListener = miniAppListener;
        this.mTextProcessingItem = mTextProcessingItem;
    }

    /**
     * Detaches the current app view and marks no app as active. Every activate path calls this
     * first, so the old view is removed before the new one is added.
     */
    public void deactivateApp(){
        mMainKeyboardView.removeView(keyboardApp);
        keyboardApp = null;
        mCurrentActiveApp = -1;
    }

    /**
     * Shorthand that passes null option data, so MINI_APP_ID_MORE_SUGGESTION must be opened
     * through the three-argument form. On a subclass instance this call dispatches to the
     * subclass's three-argument override.
     */
    public void activateKeyboardApp(int appCode, String languageCode){
    activateKeyboardApp(appCode, languageCode, null);
    }

    /**
     * Builds the text-processing app around currentTextProcessingItem. This method never assigns
     * appCode to mCurrentActiveApp, so it stays at the -1 left by deactivateApp.
     */
    public void activateTextProcessingApp(int appCode, String languageCode, TextProcessingItem currentTextProcessingItem){
        if(mCurrentActiveApp == appCode)
            return;
        deactivateApp();
        keyboardApp = new TextProcessing(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, currentTextProcessingItem, this);
        keyboardApp.setId(KeyboardApp.MINI_APP_TEXT_PROCESSING);
        mMainKeyboardView.addView(keyboardApp);
    }

    /**
     * Opens the Giphy app with an empty search string. There is no same-app check here, so the
     * view is rebuilt on every call, and mCurrentActiveApp stays at -1 afterwards.
     */
    public void openGiphyAppOldPage(int appCode, String languageCode){
        deactivateApp();
        keyboardApp = new Giphy(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, "", this);
        keyboardApp.setId(KeyboardApp.MINI_APP_GIPHY);
        mMainKeyboardView.addView(keyboardApp);
    }

    /**
     * Order matters here: deactivateApp resets mCurrentActiveApp to -1, so the new code is stored
     * only after that call. Each view built in the switch gets its app code as its view id.
     */
    public void activateKeyboardApp(int appCode, String languageCode, HashMap optionData){
        // Asking again for the app that is showing keeps the existing view and its state.
        if(mCurrentActiveApp == appCode)
            return;
        deactivateApp();
        mCurrentActiveApp = appCode;

        switch (appCode){
            case KeyboardApp.MINI_APP_ID_QUICK_TEXT: {
                // Apps are sized from mMainKeyboardView.getHeight() at this moment, so a keyboard
                // that has not been laid out yet gives them a height of 0.
                keyboardApp = new QuickTextApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_QUICK_TEXT);
                break;
            }
            case KeyboardApp.MINI_APP_ID_CUTE_FONT: {
                keyboardApp = new CuteFontApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, languageCode, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_CUTE_FONT);
                break;
            }
            case KeyboardApp.MINI_APP_ID_MORE_SUGGESTION: {
                // Requires optionData with an ArrayList under "data". A null map, as passed by the
                // two-argument overload, throws a NullPointerException here.
                ArrayList animojiList = (ArrayList) optionData.get("data");
                keyboardApp = new MoreSuggestionApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, animojiList, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_MORE_SUGGESTION);
                break;
            }
            case KeyboardApp.MINI_APP_ID_PHOTO_GALLERY: {
                keyboardApp = new PhotoGalleryApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_PHOTO_GALLERY);
                break;
            }
            case KeyboardApp.MINI_APP_ID_TEXT_ART: {
                keyboardApp = new TextArtApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_TEXT_ART);
                break;
            }
            case KeyboardApp.MINI_APP_ID_STICKER: {
                keyboardApp = new StickerApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_STICKER);
                break;
            }
            case KeyboardApp.MINI_APP_ID_CALCULATOR: {
                // The calculator is the only app that receives both dimensions of the keyboard, as
                // a Size.
                Size size = new Size(mMainKeyboardView.getWidth(), mMainKeyboardView.getHeight());
                keyboardApp = new CalculatorApp(mContext, size, mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_CALCULATOR);
                break;
            }
            case KeyboardApp.MINI_APP_ID_NEW_FEED: {
                keyboardApp = new NewFeedApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_NEW_FEED);
                break;
            }
            case KeyboardApp.MINI_APP_ID_DATE_TIME: {
                keyboardApp = new DateTimeApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_DATE_TIME);
                break;
            }
            case KeyboardApp.MINI_APP_ID_CHANGE_THEME: {
                keyboardApp = new ChangeThemeBuddyBar(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_CHANGE_THEME);
                break;
            }
            case KeyboardApp.MINI_APP_ID_SETTING_APP:{
                keyboardApp = new SettingBuddyBarApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this, SettingBuddyBarApp.PARENT_MAIN);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_SETTING_APP);
                break;
            }
            case KeyboardApp.MINI_APP_ID_LOTTO:{
                keyboardApp = new LottoApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_LOTTO);
                break;
            }
            case KeyboardApp.MINI_APP_GIPHY:{
                keyboardApp = new Giphy(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, "", this);
                keyboardApp.setId(KeyboardApp.MINI_APP_GIPHY);
                // A static flag shared by every Giphy instance; opening Giphy through this path
                // resets it to false.
                Giphy.STATUS_SEARCH_BACK_BUTTON = false;
                break;
            }
            case KeyboardApp.MINI_APP_ID_MORE_APP:{
                keyboardApp = new MoreMiniApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_MORE_APP);
                break;
            }
            // Contact and share both use the ContactApp class. The view id is set to appCode, so
            // the two can still be told apart by id.
            case KeyboardApp.MINI_APP_ID_CONTACT:
            case KeyboardApp.MINI_APP_ID_SHARE:
            {
                keyboardApp = new ContactApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(appCode);
                break;
            }
            case KeyboardApp.MINI_APP_ID_TRANSLATION: {
                keyboardApp = new TranslationApp(mContext, mMainKeyboardView.getHeight(), mCurrentTheme, this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_TRANSLATION);
                break;
            }
            case KeyboardApp.MINI_APP_ID_AD_WEATHER: {
                // Built without the current theme, unlike most of the other apps.
                keyboardApp = new AdWeatherApp(mContext, mMainKeyboardView.getHeight(), this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_AD_WEATHER);
                break;
            }
            case KeyboardApp.MINI_APP_ID_DISPLAY_INFO: {
                keyboardApp = new DisplayInfoApp(mContext, mMainKeyboardView.getHeight(), this);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_DISPLAY_INFO);
                break;
            }
            case KeyboardApp.MINI_APP_ID_SYMBOL:{
                // Given the application context rather than mContext. It is made clickable so that
                // touches on its empty areas are consumed instead of reaching the views beneath
                // it.
                keyboardApp = new SymbolApp(mContext.getApplicationContext(), mCurrentTheme, mMainKeyboardView.getHeight(), this);
                keyboardApp.setClickable(true);
                keyboardApp.setId(KeyboardApp.MINI_APP_ID_SYMBOL);
                break;
            }
            default:{
                // other apps are created by reflection from the registered class name
                try {
                    // Any of these throws inside the try and leaves keyboardApp null, which the
                    // null check below handles: a null keyboardAppList, an unloadable class, a
                    // missing (Context, Integer, KeyboardAppListener) constructor, or an instance
                    // that is not a KeyboardApp.
                    for (Map appInfo : keyboardAppList) {
                        int currentAppId = (int)appInfo.get("id");
                        if(currentAppId == appCode){
                            String className = appInfo.get("className").toString();
                            Class<?> appClass = getClass().getClassLoader().loadClass(className);
                            // The constructor is matched by exact parameter types, so the second
                            // parameter must be declared as the boxed Integer. The int height is
                            // autoboxed when it is passed below.
                            Constructor<?> constructor = appClass.getDeclaredConstructor(Context.class, Integer.class, KeyboardApp.KeyboardAppListener.class);
                            Object instance = constructor.newInstance(mContext, mMainKeyboardView.getHeight(), this);
                            keyboardApp = (KeyboardApp) instance;
                            // This break only leaves the for loop, so the first entry whose id
                            // matches wins. A view built this way gets no setId call.
                            break;
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // If no entry matched or construction failed, keyboardApp is still null here, so nothing
        // is added and no app is left marked active.
        if(keyboardApp == null){
            mCurrentActiveApp = -1;
            return;
        }
        mMainKeyboardView.addView(keyboardApp);
    }

    /**
     * While the quick-text app is active, any requested keyword is replaced by KEYWORD_QUICKTEXT;
     * otherwise the keyword passes through as given.
     */
    @Override
    public void keyboardAppGoToApp(String keywordAppCode) {
        if(mCurrentActiveApp == KeyboardApp.MINI_APP_ID_QUICK_TEXT){
            mMiniAppListener.miniAppGoToApp(KEYWORD_QUICKTEXT);
        }else {
            mMiniAppListener.miniAppGoToApp(keywordAppCode);
        }
    }

    /**
     * This callback and those after it, apart from keyboardAppOpenGiphy, pass their arguments
     * straight to the matching MiniAppListener method.
     */
    @Override
    public void keyboardAppSelectedText(String str) {
        mMiniAppListener.miniAppPushText(str);
    }

    @Override
    public void keyboardAppSentKeyCode(int keyCode) {
        mMiniAppListener.miniAppSentKeyCode(keyCode);
    }

    @Override
    public void keyboardAppSelectedFont(int fontId, String languageCode) {
        mMiniAppListener.miniAppSelectedCuteFont(fontId, languageCode);
    }

    @Override
    public void keyboardAppSentContent(String mime, String assetPath, File data) {
        mMiniAppListener.miniAppSentContent(mime, assetPath, data);
    }

    @Override
    public void keyboardAppSendNewsFeedEmptyStatus(boolean isEmptyNewsFeed) {
        mMiniAppListener.miniAppSendNewsFeedEmptyStatus(isEmptyNewsFeed);
    }

    @Override
    public void keyboardAppOpenMiniApp(int appCode) {
        mMiniAppListener.miniAppOpenMiniApp(appCode);
    }

    @Override
    public void keyboardAppUpdatePreference() {
        mMiniAppListener.miniAppUpdatePreference();
    }

    @Override
    public void keyboardAppChangeBuddyBar(int idBuddyBar) {
        mMiniAppListener.miniAppChangeBuddyBar(idBuddyBar);
    }

    @Override
    public void keyboardAppChangeBuddyBarDefault(int buddyBarId) {
        mMiniAppListener.miniAppChangeBuddyBarDefault(buddyBarId);
    }

    @Override
    public void keyboardAppOpenKeyboard(int keyboardId, String languageCode) {
        mMiniAppListener.miniAppOpenKeyboard(keyboardId, languageCode);
    }

    /**
     * Handled here instead of being forwarded. clickOption is used as the app code to activate,
     * with the language fixed to "en_us". Activation calls deactivateApp first, so the app that
     * raised this callback is detached by it.
     */
    @Override
    public void keyboardAppOpenGiphy(int clickOption, String keyword) {
        activateKeyboardApp(clickOption, "en_us");
    }

    @Override
    public void keyboardAppUpdateTextProcessing() {
        mMiniAppListener.miniAppkeyboardAppUpdateTextProcessing();
    }

    @Override
    public void keyboardAppSelectedMoreSuggestionText(String str) {
        mMiniAppListener.miniAppSelectedMoreSuggestionText(str);
    }

    @Override
    public void keyboardAppEditText(boolean editMode, String selectedText) {
        mMiniAppListener.miniAppEditText(editMode, selectedText);
    }

    @Override
    public void keyboardAppKeyChangeTheme(KeyboardTheme keyboardTheme) {
        mMiniAppListener.miniAppChangeTheme(keyboardTheme);
    }

    /**
     * Host-side receiver of the events relayed above. One implementation is supplied to the
     * constructor, and every relay calls it directly.
     */
    public interface MiniAppListener{
        void miniAppGoToApp(String keywordAppCode);
        void miniAppPushText(String str);
        void miniAppSentKeyCode(int keyCode);
        void miniAppSelectedCuteFont(int fontId, String languageCode);
        void miniAppSelectedMoreSuggestionText(String str);
        void miniAppSentContent(String mime, String assetPath, File data);
        void miniAppSendNewsFeedEmptyStatus(boolean isEmptyNewsFeed);
        void miniAppOpenMiniApp(int appCode);
        void miniAppUpdatePreference();
        void miniAppChangeBuddyBar(int idBuddyBar);
        void miniAppChangeBuddyBarDefault(int buddyBarId);
        void miniAppEditText(boolean editMode, String selectedText);
        void miniAppOpenKeyboard(int keyboardId, String languageCode);
        void miniAppkeyboardAppUpdateTextProcessing();
        void miniAppChangeTheme(KeyboardTheme theme);
    }
}
