package com.veldaro.pastelkeyboard;
import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import java.util.ArrayList;
import java.util.HashMap;

public class MainKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener,
        SpellCheckerSession.SpellCheckerSessionListener, LayoutKeyboardView.KeyboardListener,
        EmojiKeyboard.EmojiKeyboardListener,
        BuddyBarItem.BuddyBarItemListener, MiniAppManager.MiniAppListener,
        SuggestionBarView.SuggestionBarListener, ClipboardManager.OnPrimaryClipChangedListener,
        PreviewEmoji.previewEmojiListener, Giphy.GiphyListener, GiphySearchBar.GiphySearchbarListener,
        FeatureButtonItem.FeatureButtonItemListener {
    /**
     * Keyboard physical compose
     */
    private StringBuilder mComposing = new StringBuilder();
    private long mMetaState;
    private boolean mPredictionOn;
    private boolean mTranslationOn;
    private boolean mCapsLock;
    private Typeface mCustomFont;
    private FrameLayout mViewKeyboard;
    private KeyboardThemeColor mCurrentActiveTheme;
    private String currentSelectedKeyboardLanguage;
    private LayoutKeyboard mCurrentKeyboard;
    private EmojiKeyboard mEmojiKeyboard;
    private InputMethodManager mInputMethodManager;
    private LayoutKeyboardView mInputView;
    private MiniAppManager mMiniAppManager;
    private LayoutKeyboard mPhoneKeyboard;
    private LayoutKeyboard mQwertyKeyboard;
    private LayoutKeyboard mQwertyShiftKeyboard;
    private LayoutKeyboard mSymbolsKeyboard;
    private LayoutKeyboard mSymbolsShiftedKeyboard;
    private InputTextBuddyBar mTranslationBar;
    private ArrayList<HashMap> usableLanguageList;

    /**
     * Switch the keyboard to the given language, rebuild its layouts and
     * load the matching auto-correct dictionary.
     *
     * @param languageCode
     * <br> language code such as "en_us"
     */
    private void switchToLanguage(String languageCode) {
        // A null languageCode throws here. Passing the current language again does nothing at all:
        // no rebuild, no dictionary load and no commit of the composing text.
        if (!languageCode.equals(currentSelectedKeyboardLanguage)) {
            // This has to run before the next line because it replaces mQwertyKeyboard. Taking the
            // reference first would keep the layout of the old language.
            assignedKeyboardResource(languageCode);
            mCurrentKeyboard = mQwertyKeyboard;
            // This has to be stored before setLayoutKeyboard and setShiftStatusWithTextAttribute,
            // because both read the field instead of the argument.
            currentSelectedKeyboardLanguage = languageCode;
            mInputView.setSelectedLanguageCode(languageCode);
            AppPreferences.defaultPreferences().setString("SettingUserSelectedLanguage", languageCode);
            setLayoutKeyboard(mQwertyKeyboard);
            setShiftStatusWithTextAttribute();

            // dictionary of the selected language, empty when the language is not listed
            String dictionary = "";
            if (usableLanguageList != null) {
                for (int i = 0; i < usableLanguageList.size(); i++) {
                    // The first entry whose "code" matches wins. An entry without a "code" key
                    // throws here. If there is no match, or the list is null, the dictionary stays
                    // "".
                    if (usableLanguageList.get(i).get("code").equals(currentSelectedKeyboardLanguage)) {
                        dictionary = (String) usableLanguageList.get(i).get("dict");
                        break;
                    }
                }
            }
            new AutoCorrectHelper(getApplicationContext(), dictionary, isThaiKeyboard());
            // The composing text is committed once the new layout and dictionary are in place.
            commitText(mComposing.toString(), Integer.valueOf(1));
        }
    }

    /**
     * Set Qwerty Key Shift State
     * Text fields update the shift state, number, phone and date fields keep it as it is.
     * Languages other than "en_us" always turn shift and caps lock off.
     */
    private void setShiftStatusWithTextAttribute() {
        // currentSelectedKeyboardLanguage must be set before this is called. The switch also needs
        // editor info, but that is only read for "en_us".
        if (currentSelectedKeyboardLanguage.equals("en_us")) {
            EditorInfo attribute = getCurrentInputEditorInfo();

            switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_TEXT:
                    updateShiftKeyState(attribute);
                    break;
                case InputType.TYPE_CLASS_NUMBER:
                case InputType.TYPE_CLASS_DATETIME:
                case InputType.TYPE_CLASS_PHONE:
                    //ignore, we don't want to shift on numbers.
                    break;
                // Any input class not listed above gets the same shift update as text.
                default:
                    updateShiftKeyState(attribute);
            }
        } else {
            // Shift and caps lock are cleared on both the view and mQwertyKeyboard, so the next
            // English layout does not start shifted.
            mInputView.setShifted(false);
            mQwertyKeyboard.setShifted(false);
            mCapsLock = false;
            mInputView.setCapslockStatus(false);
        }
    }

    /**
     * Return to the letter keyboard of the selected language
     */
    private void switchToLetterKeyboard() {

        // remove all view on keyboard motherview
        clearUnWantedViewByFocusIn("");

        // The current keyboard is switched only when one exists and a language is selected. The
        // view is not given the keyboard here, and the shift state is always refreshed.
        if (mCurrentKeyboard != null) {
            String selectedLangCode = currentSelectedKeyboardLanguage;
            if (selectedLangCode != null) {
                mCurrentKeyboard = mQwertyKeyboard;
                if (mInputView != null) {
                    mInputView.setSelectedLanguageCode(selectedLangCode);
                }
            }
        }
        setShiftStatusWithTextAttribute();
    }

    /**
     * Close the active mini app and show the current layout keyboard again
     */
    private void switchToLetterKeyboardFromMenu() {

        // remove all view on keyboard motherview
        mMiniAppManager.deactivateApp();

        // update inputview
        EditorInfo mEditorInfo = getCurrentInputEditorInfo();
        updateInputView(mEditorInfo);

        // enable current layoutKeyboard
        setLayoutKeyboard(mCurrentKeyboard);
        commitTyped(getCurrentInputConnection());
    }

    /**
     * Show the phone number keyboard
     */
    private void switchToPhoneNumberKeyboard() {

        // make sure the mini app view is not active
        mMiniAppManager.deactivateApp();

        // remove all view on keyboard motherview
        clearUnWantedViewByFocusIn("");

        // make sure current view not phone number keyboard
        if (!mInputView.getKeyboard().equals(mPhoneKeyboard)) {
            mQwertyKeyboard.setShifted(false);
            mCapsLock = false;
            mInputView.setCapslockStatus(false);
            setLayoutKeyboard(mPhoneKeyboard);
            // The composing text is committed once the phone layout is active.
            commitTyped(getCurrentInputConnection());
        }
    }

    /**
     * Remove the emoji keyboard from the keyboard view if it is shown
     */
    private void clearUnWantedViewByFocusIn(String focusIn) {
        // This runs whenever an emoji keyboard has been created, even if it is not currently
        // attached. In that case removeView does nothing, but emojiClosed still runs.
        if (mEmojiKeyboard != null) {
            mViewKeyboard.removeView(mEmojiKeyboard);
            emojiClosed();
        }
    }

    /**
     * Same as the two-argument form with isFinishInputView false.
     */
    private void assignedKeyboardResource(String languageCode) {
        assignedKeyboardResource(languageCode, false);
    }

    /**
     * Build the letter keyboards for the given language, depending on the translation bar,
     * the editor's text variation and whether the change theme button is shown.
     */
    private void assignedKeyboardResource(String languageCode, boolean isFinishInputView) {
        // The change-theme button is shown unless the preference is explicitly false.
        boolean showChangeThemeButton = AppPreferences.defaultPreferences().getBoolean("SettingKeyboardShowButtonChangeTheme", true);
        // The translation layouts are used only when translation is on, the bar is not showing a
        // translated page, and the bar has input text. They ignore the editor's URI and email
        // variations.
        if (mTranslationOn && !mTranslationBar.isTranslatedPage() && !mTranslationBar.getInputText().isEmpty()) {
            // English builds only mQwertyKeyboard and leaves mQwertyShiftKeyboard as it was. Every
            // other language builds both, and they use the theme's TH button font instead of the
            // regular one.
            if (languageCode.equals("en_us")) {
                if (showChangeThemeButton) {
                    mQwertyKeyboard = new LayoutKeyboard(this, R.xml.qwerty_translate, languageCode);
                    mQwertyKeyboard.setKeyboardMode("text");
                    mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonFont());
                } else {
                    mQwertyKeyboard = new LayoutKeyboard(this, R.xml.qwerty_translate_button_change_theme_off, languageCode);
                    mQwertyKeyboard.setKeyboardMode("text");
                    mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonFont());
                }
            } else if (showChangeThemeButton) {
                mQwertyKeyboard = new LayoutKeyboard(this, R.xml.thai5_translate, languageCode);
                mQwertyKeyboard.setKeyboardMode("text");
                mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                mQwertyShiftKeyboard = new LayoutKeyboard(this, R.xml.thai5_shift_translate, languageCode);
                mQwertyShiftKeyboard.setKeyboardMode("text");
                mQwertyShiftKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonTHFont());
            } else {
                mQwertyKeyboard = new LayoutKeyboard(this, R.xml.thai5_translate_button_change_theme_off, languageCode);
                mQwertyKeyboard.setKeyboardMode("text");
                mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                mQwertyShiftKeyboard = new LayoutKeyboard(this, R.xml.thai5_translate_button_change_theme_off_shift, languageCode);
                mQwertyShiftKeyboard.setKeyboardMode("text");
                mQwertyShiftKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonTHFont());
            }
        } else {
            EditorInfo attribute = getCurrentInputEditorInfo();
            if (attribute != null) {
                // The URI and email variations take priority over the change-theme preference, so
                // those layouts are the same whatever the setting.
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (languageCode.equals("en_us")) {
                    if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                        mQwertyKeyboard = new LayoutKeyboard(this, R.xml.qwerty_web, languageCode);
                        mQwertyKeyboard.setKeyboardMode("text_web");
                        mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                        mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonFont());
                    } else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                        mQwertyKeyboard = new LayoutKeyboard(this, R.xml.qwerty_email, languageCode);
                        mQwertyKeyboard.setKeyboardMode("text_email");
                        mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                        mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonFont());
                    } else if (showChangeThemeButton) {
                        mQwertyKeyboard = new LayoutKeyboard(this, R.xml.qwerty, languageCode);
                        mQwertyKeyboard.setKeyboardMode("text");
                        mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                        mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonFont());
                    } else {
                        mQwertyKeyboard = new LayoutKeyboard(this, R.xml.qwerty_button_change_theme_off, languageCode);
                        mQwertyKeyboard.setKeyboardMode("text");
                        mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                        mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonFont());
                    }
                } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    mQwertyKeyboard = new LayoutKeyboard(this, R.xml.thai5_web, languageCode);
                    mQwertyKeyboard.setKeyboardMode("text_web");
                    mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mQwertyShiftKeyboard = new LayoutKeyboard(this, R.xml.thai5_shift_web, languageCode);
                    mQwertyShiftKeyboard.setKeyboardMode("text_web");
                    mQwertyShiftKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonTHFont());
                } else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                    mQwertyKeyboard = new LayoutKeyboard(this, R.xml.thai5_email, languageCode);
                    mQwertyKeyboard.setKeyboardMode("text_email");
                    mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mQwertyShiftKeyboard = new LayoutKeyboard(this, R.xml.thai5_shift_email, languageCode);
                    mQwertyShiftKeyboard.setKeyboardMode("text_email");
                    mQwertyShiftKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonTHFont());
                } else if (showChangeThemeButton) {
                    mQwertyKeyboard = new LayoutKeyboard(this, R.xml.thai5, languageCode);
                    mQwertyKeyboard.setKeyboardMode("text");
                    mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mQwertyShiftKeyboard = new LayoutKeyboard(this, R.xml.thai5_shift, languageCode);
                    mQwertyShiftKeyboard.setKeyboardMode("text");
                    mQwertyShiftKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonTHFont());
                } else {
                    mQwertyKeyboard = new LayoutKeyboard(this, R.xml.thai5_change_theme_off, languageCode);
                    mQwertyKeyboard.setKeyboardMode("text");
                    mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mQwertyShiftKeyboard = new LayoutKeyboard(this, R.xml.thai5_change_theme_off_shift, languageCode);
                    mQwertyShiftKeyboard.setKeyboardMode("text");
                    mQwertyShiftKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                    mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonTHFont());
                }
            } else if (languageCode.equals("en_us")) {
                mQwertyKeyboard = new LayoutKeyboard(this, R.xml.qwerty, languageCode);
                mQwertyKeyboard.setKeyboardMode("text");
                mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonFont());
            } else if (showChangeThemeButton) {
                mQwertyKeyboard = new LayoutKeyboard(this, R.xml.thai5, languageCode);
                mQwertyKeyboard.setKeyboardMode("text");
                mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                mQwertyShiftKeyboard = new LayoutKeyboard(this, R.xml.thai5_shift, languageCode);
                mQwertyShiftKeyboard.setKeyboardMode("text");
                mQwertyShiftKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonTHFont());
            } else {
                mQwertyKeyboard = new LayoutKeyboard(this, R.xml.thai5_change_theme_off, languageCode);
                mQwertyKeyboard.setKeyboardMode("text");
                mQwertyKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                mQwertyShiftKeyboard = new LayoutKeyboard(this, R.xml.thai5_change_theme_off_shift, languageCode);
                mQwertyShiftKeyboard.setKeyboardMode("text");
                mQwertyShiftKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
                mCustomFont = Helper.mapFont(this, mCurrentActiveTheme.getButtonTHFont());
            }
        }
        // The spell checker is set up for every branch, including the translation layouts.
        setupSpellChecker(languageCode, isFinishInputView);
    }

    /**
     * Build the symbol keyboard for the current editor
     */
    private void assignedKeyboardSymbolResource() {
        EditorInfo attribute = getCurrentInputEditorInfo();
        boolean showChangeThemeButton = AppPreferences.defaultPreferences().getBoolean("SettingKeyboardShowButtonChangeTheme", true);
        if (attribute != null) {
            // Only the email variation has its own symbol layout. URI fields get the ordinary
            // symbols.
            if ((attribute.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                mSymbolsKeyboard = new LayoutKeyboard(this, R.xml.symbols_email, currentSelectedKeyboardLanguage);
                mSymbolsKeyboard.setKeyboardMode("symbol_email");
                mSymbolsKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
            } else if (showChangeThemeButton) {
                mSymbolsKeyboard = new LayoutKeyboard(this, R.xml.symbols, currentSelectedKeyboardLanguage);
                mSymbolsKeyboard.setKeyboardMode("symbol");
                mSymbolsKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
            } else {
                mSymbolsKeyboard = new LayoutKeyboard(this, R.xml.symbols_button_change_theme_off, currentSelectedKeyboardLanguage);
                mSymbolsKeyboard.setKeyboardMode("symbol");
                mSymbolsKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
            }
        } else if (showChangeThemeButton) {
            mSymbolsKeyboard = new LayoutKeyboard(this, R.xml.symbols, currentSelectedKeyboardLanguage);
            mSymbolsKeyboard.setKeyboardMode("symbol");
            mSymbolsKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
        } else {
            mSymbolsKeyboard = new LayoutKeyboard(this, R.xml.symbols_button_change_theme_off, currentSelectedKeyboardLanguage);
            mSymbolsKeyboard.setKeyboardMode("symbol");
            mSymbolsKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
        }
    }

    /**
     * Build the shifted symbol keyboard for the current editor
     */
    private void assignedKeyboardSymbolShiftResource() {
        EditorInfo attribute = getCurrentInputEditorInfo();
        boolean showChangeThemeButton = AppPreferences.defaultPreferences().getBoolean("SettingKeyboardShowButtonChangeTheme", true);
        // The shifted symbol keyboard always switches the key font to Nunito. The unshifted one
        // leaves mCustomFont as it was.
        mCustomFont = Helper.mapFont(this, "Nunito");
        if (attribute != null) {
            if ((attribute.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                mSymbolsShiftedKeyboard = new LayoutKeyboard(this, R.xml.symbols_shift_email, currentSelectedKeyboardLanguage);
                mSymbolsShiftedKeyboard.setKeyboardMode("symbol_email");
                mSymbolsShiftedKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
            } else if (showChangeThemeButton) {
                mSymbolsShiftedKeyboard = new LayoutKeyboard(this, R.xml.symbols_shift, currentSelectedKeyboardLanguage);
                mSymbolsShiftedKeyboard.setKeyboardMode("symbol");
                mSymbolsShiftedKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
            } else {
                mSymbolsShiftedKeyboard = new LayoutKeyboard(this, R.xml.symbols_button_change_theme_off_shift, currentSelectedKeyboardLanguage);
                mSymbolsShiftedKeyboard.setKeyboardMode("symbol");
                mSymbolsShiftedKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
            }
        } else if (showChangeThemeButton) {
            mSymbolsShiftedKeyboard = new LayoutKeyboard(this, R.xml.symbols_shift, currentSelectedKeyboardLanguage);
            mSymbolsShiftedKeyboard.setKeyboardMode("number");
            mSymbolsShiftedKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
        } else {
            mSymbolsShiftedKeyboard = new LayoutKeyboard(this, R.xml.symbols_button_change_theme_off_shift, currentSelectedKeyboardLanguage);
            mSymbolsShiftedKeyboard.setKeyboardMode("number");
            mSymbolsShiftedKeyboard.setCurrentDeviceOrientation(getResources().getConfiguration().orientation);
        }
    }

    /**
     * Show the given keyboard on the input view and reset caps lock
     */
    private void setLayoutKeyboard(LayoutKeyboard nextKeyboard) {
        // mCurrentKeyboard is updated even when there is no input view yet. mQwertyKeyboard must
        // already be built, since its shift state is copied from the view.
        mCurrentKeyboard = nextKeyboard;
        if (mInputView != null) {
            mQwertyKeyboard.setShifted(mInputView.isShifted());
            // Every layout change ends caps lock, whichever keyboard is shown next.
            mCapsLock = false;
            mInputView.setCapslockStatus(false);
            mInputMethodManager.shouldOfferSwitchingToNextInputMethod(getToken());
            // The language is set on the keyboard before the view receives it.
            nextKeyboard.setKeyboardLanguageCode(currentSelectedKeyboardLanguage);
            mInputView.setKeyboard(nextKeyboard);
        }
    }

    /**
     * Translate a hardware key press into a character and pass it to onKey
     *
     * @param keyCode
     * <br>KeyCode Hardware event (#KeyEvent)
     * @param event
     * <br>Log User Event
     * @return true if the key produced a character that was handled
     */
    private boolean translateKeyDown(int keyCode, KeyEvent event) {
        // Meta state is carried across calls. adjustMetaAfterKeypress drops one-shot modifiers
        // after the character is read, so they apply to one key only.
        mMetaState = MetaKeyKeyListener.handleKeyDown(mMetaState,
                keyCode, event);
        int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(
                mMetaState));
        mMetaState = MetaKeyKeyListener.adjustMetaAfterKeypress(mMetaState);
        InputConnection ic = getCurrentInputConnection();
        // 0 means the key, with the current meta state, produces no printable character. The key
        // is then left to the default handling, as it is when no editor is bound.
        if (c == 0 || ic == null) {
            return false;
        }

        // A dead key reports its accent with the COMBINING_ACCENT flag set. Masking keeps only the
        // accent code point, so it can be combined with the next letter.
        if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
        }

        // If the last composing character and this one combine into a single character, that
        // character replaces the last one. If getDeadChar returns 0, both are kept as they are.
        if (mComposing.length() > 0) {
            char accent = mComposing.charAt(mComposing.length() - 1);
            int composed = KeyEvent.getDeadChar(accent, c);
            if (composed != 0) {
                c = composed;
                mComposing.setLength(mComposing.length() - 1);
            }
        }

        onKey(c, null);

        return true;
    }

    /**
     * This event function is called when a user press down on Physical Keyboard when connected
     * <br> Back closes pop-ups, Delete removes composing text, Enter goes to the editor
     * <br> otherwise translateKeyDown() while prediction is on
     * @param keyCode
     * <br> KeyEvent data code for hardware keyboard
     * @param event
     * <br> hardware key event
     * @return
     * <br>true if the key was handled here
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The InputMethodService already takes care of the back
                // key for us, to dismiss the input method if it is shown.
                // However, our keyboard could be showing a pop-up window
                // that back should dismiss, so we first allow it to do that.
                if (event.getRepeatCount() == 0 && mInputView != null) {
                    if (mInputView.handleBack()) {
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DEL:
                // Handle Delete specially.
                if (mComposing.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
                // Let the underlying text editor always handle these.
                return false;

            case KeyEvent.KEYCODE_SPACE:
                // Only Alt+Space with a bound editor is consumed. The Alt state is cleared first
                // so the synthetic presses are not sent as Alt combinations. Without Alt, or with
                // no connection, control falls through to the default branch.
                if ((event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                        // Sends a fixed sequence of seven key presses in place of the space.
                        keyDownUp(KeyEvent.KEYCODE_A);
                        keyDownUp(KeyEvent.KEYCODE_N);
                        keyDownUp(KeyEvent.KEYCODE_D);
                        keyDownUp(KeyEvent.KEYCODE_R);
                        keyDownUp(KeyEvent.KEYCODE_O);
                        keyDownUp(KeyEvent.KEYCODE_I);
                        keyDownUp(KeyEvent.KEYCODE_D);
                        // Return true as we handled the key
                        return true;
                    }
                }
                // otherwise handled like any other key

            default:
                // For all other keys, if we want to do transformations on
                // text being entered with a hard keyboard, we need to process
                // it and do the appropriate action.
                if (mPredictionOn && translateKeyDown(keyCode, event)) {
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Trigger event when User pressed up Physical Keyboard
     *
     * @param keyCode
     * <br>KeyEvent data code for hardware keyboard
     * @param event
     * <br> hardware key event
     * @return
     * <br>result of the default handling
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Meta state is tracked only while prediction is on, which matches the only case in which
        // translateKeyDown reads it.
        if (mPredictionOn) {
            mMetaState = MetaKeyKeyListener.handleKeyUp(mMetaState,
                    keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

}
