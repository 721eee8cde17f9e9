package com.veldaro.pastelkeyboard;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.widget.FrameLayout;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.services.ObservingService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Main IME component, handles key presses and touch events.
 */
public class MainKeyboard extends InputMethodService implements
        KeyboardView.OnKeyboardActionListener,
        SpellCheckerSession.SpellCheckerSessionListener,
        LayoutKeyboardView.KeyboardListener,
        EmojiKeyboard.EmojiKeyboardListener, BuddyBarItem.BuddyBarItemListener,
        MiniAppManager.MiniAppListener, SuggestionBarView.SuggestionBarListener,
        ClipboardManager.OnPrimaryClipChangedListener, PreviewEmoji.previewEmojiListener,
        Giphy.GiphyListener, GiphySearchBar.GiphySearchbarListener,
        FeatureButtonItem.FeatureButtonItemListener {
    private String currentSelectedKeyboardLanguage;

    // status
    private boolean mGiphyOn;
    private boolean mTranslationOn;
    private boolean mIsAutoCorrectEnabled;
    private boolean suggestDomain;
    private boolean mPredictionOn;
    private boolean autoSuggestion;
    private boolean lockAutoSuggestion;
    private boolean emojiSuggestion;
    private boolean suggestContactEnabled;
    private boolean upperCaseSuggestion;
    private boolean dotShortcut;
    private boolean lockShortcut;
    private boolean readyToShortcut;
    private boolean putShortcut;
    private boolean enableSuggestDomain;
    private boolean mEnableBar;
    private List<String> mSuggestions;
    private StringBuilder mComposing = new StringBuilder();
    private Observable mergeObservable;
    // layout keyboard
    private LayoutKeyboard mQwertyKeyboard;
    private LayoutKeyboard mQwertyShiftKeyboard;
    private LayoutKeyboard mSymbolsKeyboard;
    private LayoutKeyboard mSymbolsShiftedKeyboard;
    private LayoutKeyboard mCurrentKeyboard;
    // keyboard main view
    private LayoutKeyboardView mInputView;
    // bar view
    private FrameLayout mViewBar;
    private SuggestionBarView mSuggestBarView;
    private InputTextBuddyBar mTranslationBar;
    private BuddyBarItem mButtonMoreSuggestBar;
    private EmojiKeyboard mEmojiKeyboard;
    // view space keyboard
    private FrameLayout mViewKeyboard;
    private boolean mCapsLock;
    private KeyboardThemeColor mCurrentActiveTheme;
    private SpellCheckerSession mSpellChecker;

    /**
     * Rebuilds the suggestion list for selected text. Unlike setSuggestions there is no 21-entry
     * cap, and the bar is only updated when suggestions are given.
     */
    private void setTextSelectedToolbar(List<HashMap> suggestions, boolean navigation, boolean typedWordValid,
                                        String textSelected) {
        SuggestionBarView bar = mViewBar.findViewById(R.id.suggest_bar_view);
        if (mSuggestions == null) {
            mSuggestions = new ArrayList<>();
        }
        mSuggestions.clear();
        addToolbarTextSelected();
        if (suggestions != null && suggestions.size() >= 1) {
            for (HashMap suggestionInfo : suggestions) {
                List<String> ArrayListSugges = (List<String>) suggestionInfo
                        .get("Word");
                mSuggestions.addAll(ArrayListSugges);
            }
            mSuggestBarView.setSelectedToolbarData(mSuggestions, navigation, typedWordValid,
                    textSelected);
        }
    }

    private void setSuggestions(List<HashMap> suggestions,
                               boolean completions, boolean typedWordValid) {
        if (mViewBar != null && mComposing != null && mComposing.length() > 0) {
            SuggestionBarView bar = mViewBar.findViewById(R.id.suggest_bar_view);
            if (mSuggestions == null) {
                mSuggestions = new ArrayList<>();
            }
            mSuggestions.clear();
            if (suggestions != null && suggestions.size() >= 1) {
                for (HashMap suggestionInfo : suggestions) {
                    List<String> ArrayListSugges = (List<String>) suggestionInfo
                            .get("Word");
                    // Keeps the combined list at 21 entries at most. With 18 already collected and
                    // a group of 6, 18 + 6 = 24 > 21, so subList(3, 6) is cleared and only 3 are
                    // added. This trims the caller's list in place.
                    if ((mSuggestions.size() + ArrayListSugges.size()) > 21) {
                        ArrayListSugges.subList(21 - mSuggestions.size(), ArrayListSugges.size()).clear();
                        mSuggestions.addAll(ArrayListSugges);
                        break;
                    }
                    mSuggestions.addAll(ArrayListSugges);
                }
                // With auto-correct, emoji and contact suggestions all off, the bar is only
                // closed, and only when autoSuggestion is also off. Otherwise it is rebuilt,
                // closed then added, so it never shows stale entries. A single suggestion gets no
                // bar.
                if ((!mIsAutoCorrectEnabled && !emojiSuggestion && !suggestContactEnabled)) {
                    if (!autoSuggestion) {
                        closeSuggestBar(false);
                    }
                } else {
                    if (bar == null) {
                        if (mSuggestions.size() > 1) {
                            addSuggestBar();
                        }
                    } else {
                        closeSuggestBar(false);
                        if (mSuggestions.size() > 1) {
                            addSuggestBar();
                        }
                    }
                    setCandidatesViewShown(true);
                }
            }
            if (mSuggestBarView != null) {
                mSuggestBarView.setSuggestions(mSuggestions, completions,
                        typedWordValid);
                if (mButtonMoreSuggestBar == null) {
                    // The "more" button appears only once the list can fill the bar: 5 entries in
                    // portrait, 9 in landscape (orientation 2).
                    int sizeToShowMoreButton = 5;
                    if (getResources().getConfiguration().orientation == 2) { //landscape
                        sizeToShowMoreButton = 9;
                    }
                    // Entries containing ":::" never get the "more" button while composing. The
                    // empty-composing path below does the opposite.
                    if (mSuggestions.size() >= sizeToShowMoreButton && !mSuggestions.get(0).contains(":::")) {
                        showButtonMoreSuggestion();
                        mButtonMoreSuggestBar.bringToFront();
                        mButtonMoreSuggestBar.invalidate();
                    }
                }
            }
        } else {
            if (mSuggestions == null) {
                mSuggestions = new ArrayList<>();
            }
            mSuggestions.clear();
            if (suggestions != null && suggestions.size() >= 1) {
                for (HashMap suggestionInfo : suggestions) {
                    List<String> ArrayListSugges = (List<String>) suggestionInfo
                            .get("Word");
                    // Same 21-entry cap as in the composing branch, so both paths hand the bar the
                    // same maximum.
                    if ((mSuggestions.size() + ArrayListSugges.size()) > 21) {
                        ArrayListSugges.subList(21 - mSuggestions.size(), ArrayListSugges.size()).clear();
                        mSuggestions.addAll(ArrayListSugges);
                        break;
                    }
                    mSuggestions.addAll(ArrayListSugges);
                }

                // With nothing being composed the bar is always rebuilt, even for a single
                // suggestion.
                closeSuggestBar(false);
                addSuggestBar();

                if (mSuggestions.get(0).contains(":::")) {
                    showButtonMoreSuggestion();
                }
                mSuggestBarView.setSuggestions(mSuggestions, completions,
                        typedWordValid, true);
            } else {
                // Null marks "no suggestions". Every path above recreates the list before using
                // it.
                mSuggestions = null;
                if (mSuggestBarView != null) {
                    mSuggestBarView.setSuggestions(null, completions,
                            typedWordValid);
                }
                closeSuggestBar(false);
            }
        }
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
        // Only logs the results; word suggestions are taken from onGetSentenceSuggestions.
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < results.length; ++i) {
            // Returned suggestions are contained in SuggestionsInfo
            final int len = results[i].getSuggestionsCount();
            sb.append('\n');
            for (int j = 0; j < len; ++j) {
                sb.append("," + results[i].getSuggestionAt(j));
            }
            sb.append(" (" + len + ")");
        }
        Log.d("SoftKeyboard", "SUGGESTIONS: " + sb.toString());
    }

    /**
     * Adds the distinct non-empty suggestions of the given SuggestionsInfo to
     * the list, capitalised or lowercased depending on upperCaseSuggestion.
     */
    private void dumpSuggestionsInfoInternal(
            final List<String> sb, final SuggestionsInfo si, final int length,
            final int offset) {
        // Returned suggestions are contained in SuggestionsInfo
        final int len = si.getSuggestionsCount();

        // A set per SuggestionsInfo drops repeated candidates after case folding, but it does not
        // keep the spell checker's order. Repeats across different SuggestionsInfo entries can
        // still reach the list.
        HashSet<String> prevList = new HashSet<>();
        String candidate;
        for (int j = 0; j < len; ++j) {
            candidate = si.getSuggestionAt(j);
            if (!candidate.isEmpty()) {
                if (upperCaseSuggestion) {
                    // Only the first character is upper-cased; the rest keeps the spell checker's
                    // casing.
                    candidate = candidate.substring(0, 1).toUpperCase()
                            .concat(candidate.substring(1));
                } else {
                    candidate = candidate.toLowerCase();
                }
                prevList.add(candidate);
            }

        }
        sb.addAll(prevList);
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
        try {
            Log.d("SoftKeyboard", "onGetSentenceSuggestions");
            final List<String> sb = new ArrayList<>();
            SentenceSuggestionsInfo ssi;
            for (int i = 0; i < results.length; ++i) {
                ssi = results[i];
                for (int j = 0; j < ssi.getSuggestionsCount(); ++j) {
                    dumpSuggestionsInfoInternal(sb,
                            ssi.getSuggestionsInfoAt(j),
                            ssi.getOffsetAt(j),
                            ssi.getLengthAt(j));
                }
            }

            Log.d("SoftKeyboard", "SUGGESTIONS: " + sb.toString());

            // Same map shape that setSuggestions reads: the word list sits under "Word".
            HashMap result = new HashMap();
            result.put("Feature", 1);
            result.put("Word", sb);

            updateObservableSuggestion(result);

            // A new subscription is made on every callback, and on the main thread because the
            // observer touches views.
            if (mergeObservable != null) {
                mergeObservable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getSuggestObserver());
            }
        } catch (Exception e) {
            // Subscribes even when collecting the suggestions failed, so the suggestion observer
            // still runs for this round.
            if (mergeObservable != null) {
                mergeObservable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getSuggestObserver());
            }
            e.printStackTrace();
        }
    }

    /**
     * Registers for the end of an auto-correct query. The payload must carry an Integer under
     * "commit_index". The first commitIndex characters of the composing text are committed, and a
     * zero index commits nothing.
     */
    private void handleOnFinishedQueryAutoCorrect() {
        java.util.Observer observer = new java.util.Observer() {
            @Override
            public void update(java.util.Observable o, Object arg) {
                if (arg != null) {
                    Map<String, Object> data = (Map<String, Object>) arg;
                    List<HashMap> result = (List<HashMap>) data.get("auto_correct");
                    int commitIndex = (Integer) data.get("commit_index");
                    if (commitIndex != 0) {
                        commitSomeTextInComposingText(0, commitIndex);
                    }
                }
            }
        };
        ObservingService.defaultService().addObserver("query_auto_correct_completed", observer);
    }

    /**
     * Asks for up to 20 suggestions per word. Nothing is requested for empty text or when no spell
     * checker session exists.
     */
    private void getSpellCheckerResult(String words) {
        if (mSpellChecker != null && words.length() > 0) {
            List<String> test = new ArrayList<>();
            Log.d("SoftKeyboard", "REQUESTING: " + mComposing.toString());
            mSpellChecker.getSentenceSuggestions(
                    new TextInfo[]{new TextInfo(words)}, 20);
        }
    }

    /**
     * Deletes one character, from the composing text first and from the editor after that, and
     * keeps the shortcut and auto-suggestion flags in step.
     */
    private void handleBackspace() {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();

        // Fields whose input type is not accepted route the key to the translation bar instead.
        if (!isTextFieldInputTypeAvailable(editorInfo.inputType, editorInfo.packageName)) {
            handleTranslationBarBackspace();
            return;
        }

        // Translation or Giphy
        if ((mTranslationOn || mGiphyOn) && mComposing.length() > 0) {
            // In translation or Giphy mode the composing text is dropped. currentLength then
            // becomes 0, so the key falls through to the editor-delete branch.
            mComposing.setLength(0);
        }

        final int currentLength = mComposing.length();

        InputConnection connection = getCurrentInputConnection();
        CharSequence characterBeforeCursor = connection.getTextBeforeCursor(1, 0);

        // backspace right after a dot shortcut
        if (dotShortcut && characterBeforeCursor != null
                && characterBeforeCursor.equals(".") && putShortcut) {
            // Locks the dot shortcut so deleting its result does not immediately re-create it.
            lockShortcut = true;
            handleTranslationBarBackspace();
            putShortcut = false;
        } else if (currentLength > 1) {
            mComposing.delete(currentLength - 1, currentLength);
            setComposingText(getOutputText(mComposing.toString()), 1);
            if (!suggestDomain) {
                updateCandidates();
            }
            lockShortcut = false;
            readyToShortcut = false;
            if (mSuggestBarView != null) {
                mViewBar.removeView(mSuggestBarView);
            }
        } else if (currentLength > 0) {
            mComposing.setLength(0);
            // Committing empty text ends the composing region once its last character is gone.
            commitText("", 0);
            updateCandidates();

            lockShortcut = false;
            readyToShortcut = false;
            lockAutoSuggestion = false;
            suggestDomain = false;
        } else {
            // Inspects the character before the one being deleted. If it is a space, auto
            // suggestion is unlocked; otherwise it is locked. Nothing before the cursor means the
            // start of the field, so all locks are reset.
            CharSequence beforeChars = connection.getTextBeforeCursor(2, 0);

            if (beforeChars != null && beforeChars.length() > 0) {
                if (beforeChars.subSequence(0, 1).equals(" ")) {
                    lockAutoSuggestion = false;
                } else {
                    lockShortcut = false;
                    lockAutoSuggestion = true;
                }
            } else {
                lockShortcut = false;
                lockAutoSuggestion = false;
                if (mSuggestBarView != null) {
                    mViewBar.removeView(mSuggestBarView);
                }
            }

            handleTranslationBarBackspace();
            readyToShortcut = false;
        }
        // Re-evaluated after every path, since deleting can bring the cursor back to a sentence
        // start.
        updateShiftKeyState(getCurrentInputEditorInfo());
    }


    private void handleButtonSymbol() {
        if (mInputView == null) {
            return;
        }
        Keyboard currentKeyboard = mInputView.getKeyboard();
        // Toggles between the two symbol pages. Other keyboards are left as they are, but
        // composing text is still committed.
        if (currentKeyboard == mSymbolsKeyboard) {
            setLayoutKeyboard(mSymbolsShiftedKeyboard);
        } else {
            if (currentKeyboard == mSymbolsShiftedKeyboard) {
                setLayoutKeyboard(mSymbolsKeyboard);
            }
        }
        commitTyped(getCurrentInputConnection());
    }

    private void handleButtonEmoji() {
        // Sized to the current keyboard area so the emoji view covers it exactly. Each press adds
        // a new EmojiKeyboard view.
        int height = mViewKeyboard.getHeight();
        mEmojiKeyboard = new EmojiKeyboard(this, mCurrentActiveTheme, height);
        mEmojiKeyboard.setClickable(true);
        mEmojiKeyboard.setEmojiKeyboardListener(this);
        mViewKeyboard.addView(mEmojiKeyboard);
        commitTyped(getCurrentInputConnection());
    }

    private void handleShift() {
        if (mInputView == null) {
            return;
        }
        Keyboard currentKeyboard = mInputView.getKeyboard();
        // en_us keeps one letter layout and uses the view's shift state, with caps lock forcing it
        // to stay shifted. Other languages switch to a separate shifted layout.
        if (currentSelectedKeyboardLanguage.equals("en_us")) {
            if (mQwertyKeyboard == currentKeyboard) {
                // Alphabet keyboard
                checkToggleCapsLock();
                mInputView.setShifted(mCapsLock || !mInputView.isShifted());
            } else if (currentKeyboard == mSymbolsKeyboard) {
                // Both layouts' shift flags are set around the swap so the old and new keyboards
                // agree on the state.
                mSymbolsKeyboard.setShifted(true);
                setLayoutKeyboard(mSymbolsShiftedKeyboard);
                mSymbolsShiftedKeyboard.setShifted(true);
            } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
                mSymbolsShiftedKeyboard.setShifted(false);
                setLayoutKeyboard(mSymbolsKeyboard);
                mSymbolsKeyboard.setShifted(false);
            }
        } else {
            if (currentKeyboard == mQwertyKeyboard) {
                mInputView.setShifted(true);
                mQwertyKeyboard.setShifted(true);
                setLayoutKeyboard(mQwertyShiftKeyboard);
                mQwertyShiftKeyboard.setShifted(true);
            } else if (currentKeyboard == mQwertyShiftKeyboard) {
                mInputView.setShifted(false);
                mQwertyKeyboard.setShifted(false);
                setLayoutKeyboard(mQwertyKeyboard);
                mQwertyShiftKeyboard.setShifted(false);
            } else if (currentKeyboard == mSymbolsKeyboard) {
                mInputView.setShifted(true);
                mSymbolsKeyboard.setShifted(true);
                setLayoutKeyboard(mSymbolsShiftedKeyboard);
                mSymbolsShiftedKeyboard.setShifted(true);
            } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
                mInputView.setShifted(false);
                mSymbolsShiftedKeyboard.setShifted(false);
                setLayoutKeyboard(mSymbolsKeyboard);
                mSymbolsKeyboard.setShifted(false);
            }
        }
    }

    private void handleDot(int keyCode) {
        // Any dot clears the shortcut locks so the next dot can trigger the shortcut again.
        if (dotShortcut) {
            lockShortcut = false;
            putShortcut = false;
        }
        if (enableSuggestDomain && !mTranslationOn && !mGiphyOn) {//domain suggestion
            mComposing.append((char) keyCode);
            setComposingText(getOutputText(mComposing.toString()), 1);
            //auto complete domain
            if (suggestDomain && mComposing.length() > 0) {
                // A second dot in domain mode commits everything except the dot just typed. That
                // dot stays composing for the next suggestion.
                commitSomeTextInComposingText(0, mComposing.length() - 1);
            }
            suggestDomain = true;
            updateCandidates();
        } else if (mPredictionOn && emojiSuggestion && !mTranslationOn && !mGiphyOn) { //emoji suggestion
            mComposing.append((char) keyCode);
            setComposingText(getOutputText(mComposing.toString()), 1);
            updateCandidates();
        } else if (mPredictionOn && emojiSuggestion && !mGiphyOn) { //emoji suggestion
            mComposing.append((char) keyCode);
            setComposingText(getOutputText(mComposing.toString()), 1);
            updateCandidates();
        } else if (mComposing.length() > 0) {
            commitTyped(getCurrentInputConnection());
            sendKey(keyCode);
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else {
            sendKey(keyCode);
            updateShiftKeyState(getCurrentInputEditorInfo());
        }
    }

    private void handleCharacter(int primaryCode, int[] keyCodes) {
        // -2000 is handled as a command key: it translates the translation bar's text rather than
        // typing.
        if (primaryCode == -2000) {
            String words = mTranslationBar.getInputText();
            mTranslationBar.translate(words, null);
        } else if (!currentSelectedKeyboardLanguage.equals("en_us")
                && !mCurrentKeyboard.getKeyboardMode().equals("symbol")
                && !mCurrentKeyboard.getKeyboardMode().equals("number")
                && !mCurrentKeyboard.getKeyboardMode().equals("phone")) {
            char charactor = KeyCodeManager
                    .getCharactorFromKeyCode(primaryCode);
            // Key codes with no mapped character (0) are ignored.
            if (charactor != 0) {
                mComposing.append(charactor);
                // In domain mode the next character commits the whole composing text and leaves
                // domain mode.
                if (suggestDomain) {
                    commitText(getOutputText(mComposing.toString()), 1);
                    suggestDomain = false;
                    updateCandidates();
                } else {
                    if (mPredictionOn && !mTranslationOn && !mGiphyOn && (autoSuggestion
                            || (mEnableBar && (mIsAutoCorrectEnabled || emojiSuggestion || suggestContactEnabled)))) {
                        setComposingText(getOutputText(mComposing.toString()), 1);
                        updateCandidates();
                    } else {
                        commitText(getOutputText(Character.toString(charactor)), 1);
                    }
                }
                // Unshift
                if (mInputView.isShifted()) {
                    mInputView.setShifted(false);
                    handleShift();
                }
            }
        } else {
            // Key codes are lower case; they are upper-cased only when shifted and the keyboard is
            // visible.
            if (isInputViewShown()) {
                if (mInputView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
            }
            if (suggestDomain) {
                mComposing.append((char) primaryCode);
                commitText(getOutputText(mComposing.toString()), 1);
                suggestDomain = false;
                updateCandidates();
            } else if (isAlphabet(primaryCode)) {
                if (mPredictionOn && !mTranslationOn && !mGiphyOn && (autoSuggestion
                        || (mEnableBar && (mIsAutoCorrectEnabled || emojiSuggestion || suggestContactEnabled)))) {
                    mComposing.append((char) primaryCode);
                    setComposingText(getOutputText(mComposing.toString()), 1);
                    updateCandidates();
                } else {
                    String textForAlphabet = getOutputText(String.valueOf((char) primaryCode));
                    if (textForAlphabet != null) {
                        commitText(textForAlphabet, 1);
                    }
                }
                updateShiftKeyState(getCurrentInputEditorInfo());
            } else if (primaryCode == ('\'')) {
                commitText(getOutputText(mComposing.toString()), 1);
                commitText(String.valueOf((char) primaryCode), 1);
                // An apostrophe commits the composing text and itself, then switches to the number
                // keyboard.
                switchToNumberKeyboard();
            } else if (primaryCode == ('\"')) {
                commitText(getOutputText(mComposing.toString()), 1);
                commitText(String.valueOf((char) primaryCode), 1);
            } else {
                // With prediction on, punctuation joins the composing text so suggestions can
                // include it. Otherwise it is committed directly.
                if (mPredictionOn && (emojiSuggestion || mIsAutoCorrectEnabled)) {
                    if (mPredictionOn && !mTranslationOn && !mGiphyOn && (autoSuggestion
                            || (mEnableBar && (mIsAutoCorrectEnabled || emojiSuggestion || suggestContactEnabled)))) {
                        mComposing.append((char) primaryCode);
                        setComposingText(getOutputText(mComposing.toString()), 1);
                        updateCandidates();
                    } else {
                        commitText(getOutputText(String.valueOf((char) primaryCode)), 1);
                    }
                } else {
                    commitText(String.valueOf((char) primaryCode), 1);
                }
            }
        }
    }

    private void handleClose() {
        // Composing text is committed before hiding so it is not lost with the window.
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        mInputView.closing();
    }

    /**
     * Returns the IME window's token, or null while the dialog or its window does not exist yet.
     */
    private IBinder getToken() {
        final Dialog dialog = getWindow();
        if (dialog == null) {
            return null;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        return window.getAttributes().token;
    }
}
