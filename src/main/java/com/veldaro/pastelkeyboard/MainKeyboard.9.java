package com.veldaro.pastelkeyboard;

import android.animation.AnimatorSet;
import android.content.ClipboardManager;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.eventanimation.EventAnimation;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.UnicodeFontManger;
import com.veldaro.object.KeyboardThemeColor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener,
        LayoutKeyboardView.KeyboardListener, EmojiKeyboard.EmojiKeyboardListener,
        BuddyBarItem.BuddyBarItemListener, MiniAppManager.MiniAppListener, SuggestionBarView.SuggestionBarListener,
        ClipboardManager.OnPrimaryClipChangedListener, PreviewEmoji.previewEmojiListener,
        Giphy.GiphyListener, GiphySearchBar.GiphySearchbarListener,
        FeatureButtonItem.FeatureButtonItemListener {

    private StringBuilder mComposing = new StringBuilder();
    private List<String> mSuggestions;
    private SuggestionBarView mSuggestBarView;
    /**
     * Time of the last single shift tap, in ms. 0 means no tap is waiting for a second one.
     */
    private long mLastShiftTime;
    private boolean mPredictionOn;
    private boolean mCompletionOn;
    private boolean mCapsLock;
    private boolean autoCorrect;
    private List<HashMap> autoCorrectHashMap;
    private String mWordSeparators;
    /**
     * 0 means plain output. Any other value routes text through UnicodeFontManger.
     */
    private int mSelectedCuteFontId;
    private boolean mGiphyOn;

    private boolean showEventAnimation;
    private boolean showLogoAnimation;
    private ImageView imageAnimationLogo;
    private EventAnimation eventAnimation;
    private AnimatorSet logoAnimatorSet;
    private boolean triggerTypeParticle;
    private long lastTriggerTypeAnimationTime;
    /**
     * Longest gap in ms between keys that keeps type-mode animation running.
     */
    private long triggerTypeAnimationDelay;


    /**
     * translation section
     * */
    private InputTextBuddyBar mTranslationBar;
    private boolean mTranslationOn;
    private String mPreviousTranslationInputString;

    private boolean suggestDomain, autoSuggestion, lockAutoSuggestion, emojiSuggestion;
    private ArrayList<HashMap> usableLanguageList;
    private String currentSelectedKeyboardLanguage;
    private LayoutKeyboardView mInputView;
    /**
     * Characters that, when just before the first of two spaces, block the double-space dot.
     */
    private String ignoreChar = "-;:.,?! ";
    private long shortcutLastTime;
    private boolean readyToShortcut;
    private boolean lockShortcut;
    private boolean putShortcut;
    private boolean dotShortcut;
    private BuddyBarItem mButtonSpecialEffect;
    private LinearLayout mLayoutBuddyBarMenuContent, mLayoutSelectionBar;
    private HorizontalScrollView mScrollViewSelection;
    private String wordIgnoreEmoji;
    private String previousThaiWord;
    private KeyboardThemeColor mCurrentActiveTheme;
    private Boolean isDuplicationOn;
    private FrameLayout mViewBar;
    private ArrayList<Integer> arrangedSelectionTool;
    private String selectedText;


    private void handleLanguageSwitch() {
        // long press switch language
        boolean holdSwitchLanguage = AppPreferences.defaultPreferences().getBoolean("SettingKeyboardHoldSwitchLanguage", true);
        if (holdSwitchLanguage && usableLanguageList != null) {
            for (int i = 0; i < usableLanguageList.size(); i++) {
                // Advances to the entry after the current language and wraps from last to first.
                // If no entry matches, nothing switches. Every entry checked needs a non-null
                // "code".
                if (usableLanguageList.get(i).get("code").equals(currentSelectedKeyboardLanguage)) {
                    String mCode, mDict;
                    if (i == usableLanguageList.size() - 1) {
                        mCode = (String) usableLanguageList.get(0).get("code");
                        mDict = (String) usableLanguageList.get(0).get("dict");
                    } else {
                        mCode = (String) usableLanguageList.get(i + 1).get("code");
                        mDict = (String) usableLanguageList.get(i + 1).get("dict");
                    }
                    switchToLanguage(mCode);
                    break;
                }
            }
        }
    }

    private void swipeChangeLanguage(int increment) {
        boolean holdSwitchLanguage = AppPreferences.defaultPreferences().getBoolean("SettingKeyboardHoldSwitchLanguage", true);
        if (holdSwitchLanguage) {
            for (int i = 0; i < usableLanguageList.size(); i++) {
                if (usableLanguageList.get(i).get("code").equals(currentSelectedKeyboardLanguage)) {
                    String mCode, mDict;
                    // Any overshoot wraps to the first entry instead of wrapping by modulo. With 3
                    // languages at index 2, an increment of 1 or 2 both give index 0. Any negative
                    // result goes to the last entry. This method has no null guard on
                    // usableLanguageList.
                    if ((increment + i) > usableLanguageList.size() - 1) {
                        mCode = (String) usableLanguageList.get(0).get("code");
                        mDict = (String) usableLanguageList.get(0).get("dict");
                    } else if ((increment + i) < 0) {
                        mCode = (String) usableLanguageList.get(usableLanguageList.size() - 1).get("code");
                        mDict = (String) usableLanguageList.get(usableLanguageList.size() - 1).get("dict");
                        usableLanguageList.size();
                    } else {
                        mCode = (String) usableLanguageList.get(i + increment).get("code");
                        mDict = (String) usableLanguageList.get(i + increment).get("dict");
                    }
                    switchToLanguage(mCode);
                    break;
                }
            }
        }
    }

    private void getNextLanguageLabel(int increment) {
        for (int i = 0; i < usableLanguageList.size(); i++) {
            if (usableLanguageList.get(i).get("code").equals(currentSelectedKeyboardLanguage)) {
                String mLabel;
                // Same wrap rule as swipeChangeLanguage, so the label shown matches the language a
                // swipe would select.
                if ((increment + i) > usableLanguageList.size() - 1) {
                    mLabel = (String) usableLanguageList.get(0).get("title");
                } else if ((increment + i) < 0) {
                    mLabel = (String) usableLanguageList.get(usableLanguageList.size() - 1).get("title");
                    usableLanguageList.size();
                } else {
                    mLabel = (String) usableLanguageList.get(i + increment).get("title");
                }
                mInputView.setSwipeChangeLanguageLabel(mLabel);
                break;
            }
        }
    }

    private String getOutputText(String word) {

        if (mSelectedCuteFontId != 0) {
            return UnicodeFontManger.replaceTextWithFont(word);
        } else {
            return word;
        }
    }

    private void checkToggleCapsLock() {
        if (AppPreferences.defaultPreferences().getBoolean("SettingEnableCapsLock", true)) {
            long now = System.currentTimeMillis();
            // While caps lock is on, one tap turns it off and records the time, so a quick second
            // tap turns it back on.
            if (mCapsLock) {
                mCapsLock = false;
                mLastShiftTime = now;
            } else if (mLastShiftTime + 400 > now) {
                mCapsLock = !mCapsLock;
                mLastShiftTime = 0;
            } else {
                mLastShiftTime = now;
            }
        } else {
            // With the setting off, caps lock is always forced off. The view is updated in both
            // cases.
            mCapsLock = false;
        }
        mInputView.setCapslockStatus(mCapsLock);
    }

    private String getWordSeparators() {
        return mWordSeparators;
    }

    public boolean isWordSeparator(int code) {
        // The key code is narrowed to a 16-bit char, so negative special codes become high chars
        // that normally match no separator.
        char c = (char) code;
        String separators = getWordSeparators();
        return separators.contains(String.valueOf(c));
    }

    private void checkSpaceBarShortcut() {
        if (!mTranslationOn) {
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            if (!isTextFieldInputTypeAvailable(editorInfo.inputType, editorInfo.packageName)) {
                return;
            }
            InputConnection inputConnection = getCurrentInputConnection();
            CharSequence s = inputConnection.getTextBeforeCursor(2, 0);
            long currentTime = System.currentTimeMillis();
            // Turns a lone "i" into "I": in the composing buffer if it is still open, otherwise in
            // the already committed " i" before the cursor.
            if (mComposing.length() == 1 && mComposing.toString().equals("i")) {
                mComposing.replace(0, mComposing.length(), "I");
            } else if (s != null && s.equals(" i")) {
                inputConnection.deleteSurroundingText(1, 0);
                inputConnection.setComposingText("I", 1);
                inputConnection.finishComposingText();
            }
            // Double-space shortcut. The first space arms it with a timestamp. The next space, on
            // time or not, disarms it. lockShortcut keeps it from arming.
            if (!readyToShortcut && !lockShortcut) {
                // ready to shortcut
                shortcutLastTime = currentTime;
                readyToShortcut = true;
            } else {
                // This runs before the new space is sent, so the text before the cursor still ends
                // with the first space. For example, "hello " plus a second space within 1000 ms
                // becomes "hello." and then onKey sends the space, giving "hello. ".
                if (shortcutLastTime + 1000 > currentTime) {
                    CharSequence si = inputConnection.getTextBeforeCursor(2, 0);
                    String lastChar = "";
                    if (si != null && si.length() > 0) {
                        lastChar = String.valueOf(si.charAt(0));
                    }
                    // The character before the first space must not be punctuation or a space, so
                    // no dot is inserted after "?" or after a run of spaces.
                    if (!ignoreChar.contains(lastChar)) {
                        // and commit a DOT
                        inputConnection.deleteSurroundingText(1, 0);
                        inputConnection.setComposingText(".", 1);
                        inputConnection.finishComposingText();
                        putShortcut = true;
                    }
                }
                shortcutLastTime = 0;
                readyToShortcut = false;
            }
        }
    }

    /**
     * Only ever sets autoCorrect to true, so the caller must clear it first. Clearing mSuggestions
     * after a replacement stops the suggestion fallback below and any later use of the old list.
     */
    private void setAutoTextFromSuggestion() {
        for (HashMap entry : autoCorrectHashMap) {
            try {
                // Each entry holds parallel lists: "suggest_auto" has lowercase typed forms, and
                // "suggest_word" has the replacement at the same index. The first matching entry
                // wins. An entry that throws is logged and skipped.
                if (((List) entry.get("suggest_auto")).contains(mComposing.toString().toLowerCase())) {
                    int position = ((List) entry.get("suggest_auto")).indexOf(mComposing.toString().toLowerCase());
                    String autocompText = (String) ((List) entry.get("suggest_word")).get(position);
                    // The first typed character is kept so the user's capitalisation survives,
                    // e.g. "Teh" with the pair "teh" to "the" becomes "The". For the "i" keyword
                    // the whole word is replaced instead.
                    int captialLength = (entry.get("keyword").equals("i")) ? 0 : 1;
                    mComposing.replace(captialLength, mComposing.length(), autocompText.substring(captialLength));
                    autoCorrect = true;
                    mSuggestions = null;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!autoCorrect && mComposing.length() > 1) {
            if (mSuggestions.size() > 1) {
                if (getWordSuggestType(mSuggestions.get(1)) == 1) {
                    mComposing.replace(0, mComposing.length(), mSuggestions.get(1));
                    mSuggestions = null;

                }
            }
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Log.d("key event", "key event --> onKey");
        if (isDuplicationOn) {
            isDuplicationOn = false;
            if (mSuggestBarView != null) {
                mViewBar.removeView(mSuggestBarView);
            }
        }

        // An open popup or item selector takes priority over the pressed key. Only a pending popup
        // character is committed, and the key itself is dropped.
        if (mInputView.isShowingKeyPopup() || mInputView.isShowingItemSelector() || mInputView.getPopupChar() != null) {
            if (mInputView.getPopupChar() != null) {
                commitText(String.valueOf(mInputView.getPopupChar()), 1);
                mInputView.clearPopupChar();
                updateSubscriptionLogData();
            }
        } else {
            if (isWordSeparator(primaryCode)) {
                // check auto correct
                if (autoSuggestion && (mSuggestions != null) && !lockAutoSuggestion) {
                    autoCorrect = false;
                    setAutoTextFromSuggestion();
                    // For th_th the converted word is committed and the method returns. The
                    // separator key is then never sent, and lockAutoSuggestion, the shift state
                    // and the subscription log are left as they are.
                    if (currentSelectedKeyboardLanguage.equals("th_th")) {
                        previousThaiWord = getOutputText(mComposing.toString());
                        //commit convert word
                        commitTyped(getCurrentInputConnection());
                        return;
                    }
                }
                lockAutoSuggestion = false;
                if (primaryCode == 32) {
                    if (dotShortcut) {
                        // Must run before sendKey, because the shortcut inspects and edits the
                        // text that comes before the space.
                        checkSpaceBarShortcut();
                    }
                    // While Giphy is on, the composing text stays open instead of being committed.
                    if (mComposing.length() > 0 && !mGiphyOn) {
                        suggestDomain = false;
                        commitTyped(getCurrentInputConnection());
                    }
                    sendKey(primaryCode);
                    updateShiftKeyState(getCurrentInputEditorInfo());
                } else if (primaryCode == '.') {
                    handleDot(primaryCode);
                } else {
                    readyToShortcut = false;
                    // handle emoji suggestion
                    if (mPredictionOn && !mTranslationOn && !suggestDomain && emojiSuggestion && !wordIgnoreEmoji.contains(String.valueOf((char) primaryCode))) {
                        mComposing.append((char) primaryCode);
                        setComposingText(getOutputText(mComposing.toString()), 1);
                        updateCandidates();
                    } else {
                        if (mComposing.length() > 0) {
                            commitTyped(getCurrentInputConnection());
                        }
                        suggestDomain = false;
                        sendKey(primaryCode);
                        updateShiftKeyState(getCurrentInputEditorInfo());
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                EditorInfo editorInfo = getCurrentInputEditorInfo();
                // Masking with IME_MASK_ACTION isolates the editor's action. Action keys try the
                // editor action first and fall back to a key event. Search falls back to a plain
                // ENTER, the others to numpad ENTER. In Giphy mode every case starts a GIF search.
                switch (editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        if (mGiphyOn) {
                            mTranslationBar.clickToSearchGif();
                        } else {
                            if (!sendDefaultEditorAction(true)) {
                                getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_ENTER));
                            }
                        }
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (mGiphyOn) {
                            mTranslationBar.clickToSearchGif();
                        } else {
                            if (!sendDefaultEditorAction(true)) {
                                getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                            }
                        }
                        break;
                    default:
                        if (mGiphyOn) {
                            mTranslationBar.clickToSearchGif();
                        } else {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                            updateShiftKeyState(getCurrentInputEditorInfo());
                        }
                        break;
                }
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                handleBackspace();
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                handleShift();
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                handleClose();
                return;
            } else if (primaryCode == -101) {
                // language switch key long click
                readyToShortcut = false;
                lockShortcut = false;
                suggestDomain = false;
                handleLanguageSwitch();
                return;
            } else if (primaryCode == -100) {
                // do nothing
            } else if (primaryCode == -2) {
                if (mInputView != null) {
                    readyToShortcut = false;
                    lockShortcut = false;
                    switchToNumberKeyboard();
                }
            } else if (primaryCode == -600) {
                this.handleButtonSymbol();
            } else if (primaryCode == -601) {
                this.handleButtonEmoji();
            } else if (primaryCode == -9) {
                this.handleChangeTheme();
            } else {
                readyToShortcut = false;
                lockShortcut = false;
                handleCharacter(primaryCode, keyCodes);
                // check pop animation keyword
                String triggerWord = mComposing.toString();
                if (showEventAnimation && eventAnimation != null) {
                    //check keyword trigger
                    if (eventAnimation.triggerKeyWord != null && eventAnimation.triggerKeyWord.contains(triggerWord.toLowerCase()) && !triggerTypeParticle) {
                        startKeyboardParticleAnimation();
                        // Any running logo animation is ended before a new set is created, so two
                        // sets never animate the logo at once.
                        if (showLogoAnimation && logoAnimatorSet != null) {
                            logoAnimatorSet.end();
                        }
                        if (showLogoAnimation) {
                            logoAnimatorSet = eventAnimation.runLogoAnimation(imageAnimationLogo);
                            imageAnimationLogo.setVisibility(View.VISIBLE);
                            logoAnimatorSet.start();
                        }
                        triggerTypeParticle = true;
                        lastTriggerTypeAnimationTime = System.currentTimeMillis();
                        if (mButtonSpecialEffect.getVisibility() == View.GONE) {
                            displayBuddyBarSpecialEffect();
                        }
                    }
                    //check type mode animation
                    if (triggerTypeParticle) {
                        // check if good to start type mode
                        if (eventAnimation.hasTypeAnimation) {
                            long now = System.currentTimeMillis();
                            //check time limit
                            if (lastTriggerTypeAnimationTime + triggerTypeAnimationDelay > now) {
                                //if ok still start animation and reset timeout
                                lastTriggerTypeAnimationTime = now;
                                eventAnimation.startTypingAnimation();
                            } else {
                                //if over time limit stop type mode
                                triggerTypeParticle = false;
                            }
                        }
                    }
                }
            }
            // The theme key (-9) is left out of the subscription log. Close and language
            // long-press returned earlier and are left out too.
            if (primaryCode != -9) {
                updateSubscriptionLogData();
            }
        }
    }

    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        // Batching makes committing the pending word and the new text reach the editor as one
        // change. With no connection the call does nothing.
        ic.beginBatchEdit();
        if (mComposing.length() > 0) {
            commitTyped(ic);
        }
        commitText(text, 0);
        ic.endBatchEdit();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    public void swipeRight() {
        if (mCompletionOn) {
            pickDefaultCandidate();
        }
    }

    public void swipeLeft() {
        handleBackspace();
    }

    public void swipeDown() {
        handleClose();
    }

    public void onPress(int primaryCode) {
        // Records the translation bar text at press time, since KeyboardView calls onPress before
        // onKey runs the delete.
        if (primaryCode == Keyboard.KEYCODE_DELETE && mTranslationOn) {
            mPreviousTranslationInputString = mTranslationBar.getInputText();
        }
    }

    public void onRelease(int primaryCode) {

        Log.d("ccc", "ddd");
    }

    private void setArrangedSelectionTool(boolean setLayout) {
        arrangedSelectionTool = new ArrayList<>();
        Type type = new TypeToken<List<Map>>() {
        }.getType();
        List<Map> list = (List<Map>) AppPreferences.defaultPreferences(this).getObject("SettingArrangeSelectionBar", type);
        getResources();

        for (Map s : list) {
            // Only entries with status true are kept, in their stored order, as tool ids 1 to 10.
            // An unknown name adds 0. The preference must exist, since the list is iterated
            // directly.
            if ((Boolean) s.get("status")) {
                int selectionToolId = 0;
                switch (s.get("name").toString()) {
                    case "suggest":
                        selectionToolId = 1;
                        break;
                    case "add_qt":
                        selectionToolId = 2;
                        break;
                    case "duplicate":
                        selectionToolId = 3;
                        break;
                    case "copy_all":
                        selectionToolId = 4;
                        break;
                    case "delete_all":
                        selectionToolId = 5;
                        break;
                    case "selection_translate":
                        selectionToolId = 6;
                        break;
                    case "cut":
                        selectionToolId = 7;
                        break;
                    case "copy":
                        selectionToolId = 8;
                        break;
                    case "paste":
                        selectionToolId = 9;
                        break;
                    case "selection_settings":
                        selectionToolId = 10;
                        break;
                }
                arrangedSelectionTool.add(selectionToolId);
            }
        }
        // setSelectionBarLayout appends buttons to mLayoutSelectionBar and does not clear it
        // first.
        if (setLayout) {
            setSelectionBarLayout();
        }
    }

    private void setSelectionBarLayout() {
        int hButton = (int) getResources().getDimension(R.dimen.bar_height);
        for (int i = 0; i < arrangedSelectionTool.size(); i++) {
            int mTag = arrangedSelectionTool.get(i);
            FeatureButtonItem featureButtonItem = new FeatureButtonItem(this, true);
            // Width is the bar height plus 50 px and height is the bar height. The tag carries the
            // tool id for the button.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(hButton + 50, hButton);
            featureButtonItem.setLayoutParams(layoutParams);
            featureButtonItem.setTag(mTag);
            featureButtonItem.setupView();
            featureButtonItem.setListener(this);
            featureButtonItem.setIconColorButton(mCurrentActiveTheme);
            featureButtonItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    featureButtonItem.buttonPressed();
                }
            });

            // The last button drops its separator line.
            if (i == (arrangedSelectionTool.size() - 1)) {
                featureButtonItem.setHiddenSeparateLine(true);
            }
            mLayoutSelectionBar.addView(featureButtonItem);
        }
    }

    private void switchSelectionBar(boolean on) {
        if (mLayoutBuddyBarMenuContent != null) {
            if (on) {
                if (mLayoutBuddyBarMenuContent.getVisibility() == View.VISIBLE)
                    mLayoutBuddyBarMenuContent.setVisibility(View.GONE);
            } else {
                // The scroll view's visibility is read before the code below hides it. The menu
                // content comes back only if the selection bar was showing.
                if (mScrollViewSelection.getVisibility() == View.VISIBLE)
                    mLayoutBuddyBarMenuContent.setVisibility(View.VISIBLE);
            }
            if (mScrollViewSelection != null) {
                mScrollViewSelection.setVisibility(on ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void updateSelectionBarTheme() {
        for (int i = 0; i < mLayoutSelectionBar.getChildCount(); i++) {
            // Assumes every child of the selection bar is a FeatureButtonItem, as
            // setSelectionBarLayout adds.
            FeatureButtonItem button = (FeatureButtonItem) mLayoutSelectionBar.getChildAt(i);
            button.setIconColorButton(mCurrentActiveTheme);
        }
    }

    @Override
    public void cutText() {
        isDuplicationOn = false;
        InputConnection mInputConnection = getCurrentInputConnection();
        // Committing empty text replaces the current selection.
        mInputConnection.commitText("", mInputConnection.getExtractedText(new ExtractedTextRequest(), 0).selectionStart);
        if (mSuggestBarView != null) {
            mViewBar.removeView(mSuggestBarView);
        }
        switchSelectionBar(false);
    }

    @Override
    public void copyText() {
        // Copies the stored selectedText, not a fresh read from the editor.
        Utils.copyTextToClipboard(this, selectedText);
        Toast.makeText(this, "Copied.", Toast.LENGTH_SHORT).show();
    }
}
