package com.veldaro.pastelkeyboard;

import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.object.KeyboardThemeColor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Input method service that also receives callbacks from the keyboard view, suggestion bars,
 * emoji, mini apps, clipboard and Giphy components.
 */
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
        FeatureButtonItem.FeatureButtonItemListener {
    // Input types (in this app's own fields) for which the cursor caps mode is not queried
    public static final Integer[] UNAVAILABLE_INPUT_TYPE = {209, 225, 49313, 573601};
    /**
     * Text typed but not yet committed to the editor.
     */
    private StringBuilder mComposing = new StringBuilder();
    private KeyboardThemeColor mCurrentActiveTheme;
    private String currentSelectedKeyboardLanguage;
    private boolean mCapsLock;
    private List<String> mSuggestions;
    private ArrayList<HashMap> suggestionsHashMapList;
    private boolean mPredictionOn;
    private boolean mCompletionOn;
    private boolean mTranslationOn;
    private boolean mGiphyOn;
    private CompletionInfo[] mCompletions;
    private LayoutKeyboardView mInputView;
    private LayoutKeyboard mQwertyKeyboard;
    private SuggestionBarView mSuggestBarView;
    private SuggestionBarView mMoreSuggestBarView;
    private MiniAppManager mMiniAppManager;
    private FrameLayout mViewBar, mViewKeyboardParent;
    private BuddyBarItem mButtonCloseSuggestBar;
    private BuddyBarItem mButtonMoreSuggestBar;
    private BuddyBarItem mButtonCloseMoreSuggestBar;
    private HorizontalScrollView mScrollViewBuddyBar;
    private boolean mAutoCapitalizeStatus;
    private PreviewEmoji previewEmoji;
    private boolean showPreviewEmoji;
    private boolean emojiReplaceWord;
    LinearLayout layoutText;
    private boolean lockAutoSuggestion;
    private boolean statusCloseButtonMoreClick;
    private boolean suggestDomain;

    private void commitTyped(InputConnection inputConnection) {
        if (mComposing.length() > 0) {
            String outputText = getOutputText(mComposing.toString());

            //outputText is word

            if(!mTranslationOn || !mGiphyOn) {
                inputConnection.commitText(outputText, 1);

            }
            // The buffer is cleared whether or not the text was committed above. Candidates are
            // then refreshed against the empty buffer.
            mComposing.setLength(0);
            updateCandidates();
        }
    }



    private void updateShiftKeyState(EditorInfo attr) {
        boolean shift = false;
        if (attr != null
                && mInputView != null && mQwertyKeyboard == mInputView.getKeyboard() && currentSelectedKeyboardLanguage.equals("en_us")) {
            if (mAutoCapitalizeStatus && !mTranslationOn && !mGiphyOn) {
                int caps = 0;
                if (attr != null && attr.inputType != 0) {
                    Log.d("MainKeyboard", "start getCursorCapsMode");
                    if (isTextFieldInputTypeAvailable(attr.inputType, attr.packageName)){
                        caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
                    }
                    Log.d("MainKeyboard", "end getCursorCapsMode");
                }
                // Caps lock forces shift even when the cursor caps mode returns 0.
                shift = mCapsLock || caps != 0;
                mInputView.setShifted(shift);
            } else {
                mInputView.setShifted(false);
            }
        } else if (attr!= null && mInputView != null && currentSelectedKeyboardLanguage.equals("th_th") && mInputView.isShifted()) {
            mInputView.setShifted(false);
            handleShift();
        }
    }

    /**
     * Returns false only when the input type is in UNAVAILABLE_INPUT_TYPE and the field belongs to
     * this app's own package, so other apps' fields are always queried. packageName is only
     * dereferenced in that first case. The array is Integer[] rather than int[], so Arrays.asList
     * yields a list of its elements and the boxed inputType can match them.
     */
    public boolean isTextFieldInputTypeAvailable(int inputType, String packageName) {

        return !Arrays.asList(UNAVAILABLE_INPUT_TYPE).contains(inputType)|| !packageName.equals(getPackageName());
    }

    private boolean isAlphabet(int code) {
        // Character.isLetter(int) takes a code point, so letters outside the BMP also count.
        if (Character.isLetter(code)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both a down and an up event are sent, so the app sees a complete key press.
     */
    private void keyDownUp(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    private void sendKey(int keyCode) {
        switch (keyCode) {
            case '\n':
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                if (keyCode >= '0' && keyCode <= '9') {
                    // Digit key codes are contiguous, so '7' maps to KEYCODE_0 + 7, which is
                    // KEYCODE_7.
                    keyDownUp(KeyEvent.KEYCODE_0 + keyCode - '0');
                } else {
                    // The cast to char keeps only the low 16 bits of codes above 0xFFFF.
                    commitText(String.valueOf((char) keyCode), 1);
                }
                break;
        }
    }
    /**
     * The default candidate is always index 0.
     */
    private void pickDefaultCandidate() {
        suggestionBarPickSuggestionManually(0);
    }

    @Override
    public void suggestionBarPickSuggestionManually(Integer index) {
        // App-supplied completions take priority over this keyboard's suggestions when one exists
        // at the index.
        if (mCompletionOn && mCompletions != null && index >= 0
                && index < mCompletions.length) {
            CompletionInfo ci = mCompletions[index];
            getCurrentInputConnection().commitCompletion(ci);
            if (mSuggestBarView != null) {
                mSuggestBarView.clear();
            }
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (mComposing.length() > 0) {
            String wordPick = "\"";
            String selectedSuggestion;


            // Only a negative index is rejected here. The index must also be below
            // mSuggestions.size(), or get() throws.
            if (mPredictionOn && mSuggestions != null && index >= 0) {
                selectedSuggestion = mSuggestions.get(index);

                if (index == 0) {
                    if (!mComposing.equals("\"")) {
                        wordPick = selectedSuggestion;
                        wordPick = wordPick.replace("\"", "");
                    }
                } else {
                    wordPick = selectedSuggestion;
                }

                // With preview enabled, an emoji-type pick (feature 3) only opens the preview and
                // commits nothing. previewEmoji must be detached before the next preview, because
                // adding a view that already has a parent throws IllegalStateException.
                if(showPreviewEmoji && getWordSuggestType(wordPick) == 3){
                    mViewKeyboardParent.addView(previewEmoji);
                    previewEmoji.showPreview(wordPick);
                    return;
                }else {

                    // The composing word is replaced unless the pick is an emoji and
                    // emojiReplaceWord is off. In that case the emoji is appended after the word.
                    if(emojiReplaceWord){
                        commitPickSuggestion(true, wordPick);
                    }else if (getWordSuggestType(wordPick) != 3) {
                        commitPickSuggestion(true, wordPick);
                    } else {
                        commitPickSuggestion(false, wordPick);
                    }
                }
            }else if(suggestDomain && mSuggestions != null && index >= 0){
                selectedSuggestion = mSuggestions.get(index);

                if (index == 0) {
                    if (!mComposing.equals("\"")) {
                        wordPick = selectedSuggestion;
                        wordPick = wordPick.replace("\"", "");
                    }
                } else {
                    wordPick = selectedSuggestion;
                }
                mComposing.replace(0, mComposing.length(), wordPick);
                suggestDomain = false;
                commitTyped(getCurrentInputConnection());

            }
            lockAutoSuggestion = false;

        }
    }

    /**
     * Thai text is committed with no added spaces. Other languages get a trailing space, plus a
     * leading one when appending. Composing "cat" with "cats" replacing gives "cats ". Appending
     * "meow" gives "cat meow ".
     */
    private void commitPickSuggestion(boolean shouldReplace, String selectedSuggestion) {
        String selectedSuggestionWithSpace = selectedSuggestion.concat(" ");
        if (isThaiKeyboard()) {
            if (shouldReplace) {
                mComposing.replace(0, mComposing.length(), selectedSuggestion);
            } else {
                mComposing.append(selectedSuggestion);
            }
        } else {
            if (shouldReplace) {
                mComposing.replace(0, mComposing.length(), selectedSuggestionWithSpace);
            } else {
                selectedSuggestionWithSpace = " ".concat(selectedSuggestionWithSpace);
                mComposing.append(selectedSuggestionWithSpace);
            }
        }
        commitTyped(getCurrentInputConnection());
    }

    /**
     * Returns the "Feature" of the first map whose "Word" list contains the word, or -1 when none
     * does. Every map needs an ArrayList under "Word" and a non-null Integer under "Feature", or
     * this throws.
     */
    private int getWordSuggestType(String wordPick){
        int feature = -1;
        for (HashMap data :suggestionsHashMapList) {
            if(((ArrayList)data.get("Word")).contains(wordPick)){
                feature = (Integer) data.get("Feature");
                break;
            }
        }
        return feature;
    }


    //Handle BuddyBar Suggest
    private void addMoreSuggestionBar() {
        mMoreSuggestBarView = new SuggestionBarView(MainKeyboard.this, mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor());
        mMoreSuggestBarView.setService(MainKeyboard.this);
        mMoreSuggestBarView.setListener(MainKeyboard.this);
        mMoreSuggestBarView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        mMoreSuggestBarView.setId(1157);
        mMoreSuggestBarView.setBackgroundColor(Color.RED);
        mViewBar.addView(mMoreSuggestBarView);
        // An existing close button (id 4024) is reused, and its layout and label are then not
        // rebuilt.
        mButtonCloseMoreSuggestBar = (BuddyBarItem) mViewBar.findViewById(4024);
        if (mButtonCloseMoreSuggestBar == null) {
            mButtonCloseMoreSuggestBar = new BuddyBarItem(MainKeyboard.this);
            mButtonCloseMoreSuggestBar.setWillNotDraw(false);
            mButtonCloseMoreSuggestBar.setListener(MainKeyboard.this);
            mButtonCloseMoreSuggestBar.setId(4024);
            mButtonCloseMoreSuggestBar.setTag(4024);

            int iconColor = mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor();
            int buttonBackGround = mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor();
            mButtonCloseMoreSuggestBar.setBackgroundColor(
                    buttonBackGround);
            mButtonCloseMoreSuggestBar.setDeselectedIconColor(
                    iconColor);
            // These sizes need mViewBar already laid out, because width and height are 0 before
            // layout. For a 1080x120 bar, the suggestion bar is 960 wide and the 120-wide close
            // button sits at left margin 960.
            FrameLayout.LayoutParams layoutButtonClose = new FrameLayout.LayoutParams(mViewBar.getHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams layoutMoreSuggestBar = new FrameLayout.LayoutParams(mViewBar.getWidth() - mViewBar.getHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutButtonClose.setMargins(mViewBar.getWidth() - mViewBar.getHeight(), 0, 0, 0);
            mMoreSuggestBarView.setLayoutParams(layoutMoreSuggestBar);
            mMoreSuggestBarView.setBackgroundColor(iconColor);
            mButtonCloseMoreSuggestBar.setLayoutParams(layoutButtonClose);


            mButtonCloseMoreSuggestBar.setItemFrame(new RectF(0, 0, mViewBar.getHeight(), mViewBar.getHeight()));
            TextView txt = new TextView(this);
            // Shows the composing text in quotes, e.g. hel becomes "hel".
            txt.setText("\"" + mComposing + "\"");
            txt.setId(4025);
            txt.setTextColor(Color.WHITE);

            layoutText = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutText.setLayoutParams(lp);
            layoutText.setOrientation(LinearLayout.VERTICAL);
            layoutText.setGravity(Gravity.CENTER);
            layoutText.setPadding(25, 0, 0, 0);
            layoutText.addView(txt);
            mViewBar.addView(layoutText);

            mViewBar.addView(mButtonCloseMoreSuggestBar, 0);
            mButtonCloseMoreSuggestBar.bringToFront();
        }
    }

    /**
     * The suggestion bar is detached from any previous parent first, since a view with a parent
     * cannot be added again.
     */
    private void addToolbarTextSelected() {
        if (mSuggestBarView.getParent() != null) {
            ((ViewGroup) mSuggestBarView.getParent()).removeView(mSuggestBarView);
        }
        mViewBar.addView(mSuggestBarView);

        // Id 4001 marks the close button for the text-selected toolbar and 4002 the one in
        // addSuggestBar, so each lookup only reuses its own kind.
        mButtonCloseSuggestBar = (BuddyBarItem) mViewBar.findViewById(4001);
        mButtonMoreSuggestBar = (BuddyBarItem) mViewBar.findViewById(4023);

        if (mButtonCloseSuggestBar == null) {
            mButtonCloseSuggestBar = new BuddyBarItem(MainKeyboard.this);
            mButtonCloseSuggestBar.setWillNotDraw(false);
            mButtonCloseSuggestBar.setListener(MainKeyboard.this);
            mButtonCloseSuggestBar.setId(4001);
            mButtonCloseSuggestBar.setTag(4001);

            int iconColor = mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor();
            int buttonBackGround = mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor();
            mButtonCloseSuggestBar.setBackgroundColor(
                    buttonBackGround);
            mButtonCloseSuggestBar.setDeselectedIconColor(
                    iconColor);
            FrameLayout.LayoutParams layoutButtonClose = new FrameLayout.LayoutParams((mViewBar.getHeight()), ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams layoutMoreSuggestBar = new FrameLayout.LayoutParams(mViewBar.getWidth() - mViewBar.getHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutButtonClose.setMargins(mViewBar.getWidth() - (mViewBar.getHeight()), 0, 0, 0);
            mSuggestBarView.setLayoutParams(layoutMoreSuggestBar);
            mSuggestBarView.setBackgroundColor(iconColor);
            mButtonCloseSuggestBar.setLayoutParams(layoutButtonClose);


            mButtonCloseSuggestBar.setItemFrame(new RectF(0, 0, mViewBar.getHeight(), mViewBar.getHeight()));
            mViewBar.addView(mButtonCloseSuggestBar, 0);

        }

        // bringToFront draws the button above the suggestion bar it overlaps.
        mButtonCloseSuggestBar.bringToFront();
        mButtonCloseSuggestBar.invalidate();
    }

    private void addSuggestBar() {
        if (mSuggestBarView.getParent() != null) {
            ((ViewGroup) mSuggestBarView.getParent()).removeView(mSuggestBarView);
        }

        mViewBar.addView(mSuggestBarView);
        mButtonCloseSuggestBar = (BuddyBarItem) mViewBar.findViewById(4002);
        mButtonMoreSuggestBar = (BuddyBarItem) mViewBar.findViewById(4023);

        if (mButtonCloseSuggestBar == null) {
            mButtonCloseSuggestBar = new BuddyBarItem(MainKeyboard.this);
            mButtonCloseSuggestBar.setWillNotDraw(false);
            mButtonCloseSuggestBar.setListener(MainKeyboard.this);
            mButtonCloseSuggestBar.setId(4002);
            mButtonCloseSuggestBar.setTag(4002);

            int iconColor = mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor();
            int buttonBackGround = mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor();
            mButtonCloseSuggestBar.setBackgroundColor(
                    buttonBackGround);
            mButtonCloseSuggestBar.setDeselectedIconColor(
                    iconColor);
            FrameLayout.LayoutParams layoutButtonClose = new FrameLayout.LayoutParams((mViewBar.getHeight()), ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams layoutMoreSuggestBar = new FrameLayout.LayoutParams(mViewBar.getWidth() - mViewBar.getHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutButtonClose.setMargins(mViewBar.getWidth() - (mViewBar.getHeight()), 0, 0, 0);
            mSuggestBarView.setLayoutParams(layoutMoreSuggestBar);
            mSuggestBarView.setBackgroundColor(iconColor);
            mButtonCloseSuggestBar.setLayoutParams(layoutButtonClose);


            mButtonCloseSuggestBar.setItemFrame(new RectF(0, 0, mViewBar.getHeight(), mViewBar.getHeight()));
            mViewBar.addView(mButtonCloseSuggestBar, 0);

        }

        mButtonCloseSuggestBar.bringToFront();
        mButtonCloseSuggestBar.invalidate();
    }

    /**
     * Puts the id 4000 button at the left edge and shifts the suggestion bar right by 100 px. For
     * a 1080x120 bar, the suggestion bar is 860 wide starting at x = 100.
     */
    private void showBuddybarKeyboardIcon(){
            mButtonMoreSuggestBar = new BuddyBarItem(MainKeyboard.this);
            mButtonMoreSuggestBar.setWillNotDraw(false);
            mButtonMoreSuggestBar.setListener(MainKeyboard.this);
            mButtonMoreSuggestBar.setId(4000);
            mButtonMoreSuggestBar.setTag(4000);

            int iconColor = mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor();
            int buttonBackGround = mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor();
            mButtonMoreSuggestBar.setBackgroundColor(
                    buttonBackGround);
            mButtonMoreSuggestBar.setDeselectedIconColor(
                    iconColor);
            FrameLayout.LayoutParams layoutButton = new FrameLayout.LayoutParams(mViewBar.getHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams layoutMoreSuggestBar = new FrameLayout.LayoutParams(mViewBar.getWidth() - 100 - mViewBar.getHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutButton.setMargins(0, 0, 0, 0);
            layoutMoreSuggestBar.setMargins(100, 0, 0, 0);
            mSuggestBarView.setLayoutParams(layoutMoreSuggestBar);
            mSuggestBarView.setBackgroundColor(iconColor);
            mButtonMoreSuggestBar.setLayoutParams(layoutButton);


            mButtonMoreSuggestBar.setItemFrame(new RectF(0, 0, mViewBar.getHeight(), mViewBar.getHeight()));
            mViewBar.addView(mButtonMoreSuggestBar, 0);

        mButtonMoreSuggestBar.bringToFront();
    }

    /**
     * Requires mSuggestions to be non-empty. A first suggestion containing ":::" gives the button
     * id 4026 instead of 4023.
     */
    private void showButtonMoreSuggestion(){
        mButtonMoreSuggestBar = new BuddyBarItem(MainKeyboard.this);
        mButtonMoreSuggestBar.setWillNotDraw(false);
        mButtonMoreSuggestBar.setListener(MainKeyboard.this);

        if (!mSuggestions.get(0).contains(":::")){
            mButtonMoreSuggestBar.setId(4023);
            mButtonMoreSuggestBar.setTag(4023);
        }else{
            mButtonMoreSuggestBar.setId(4026);
            mButtonMoreSuggestBar.setTag(4026);
        }

        int iconColor = mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor();
        int buttonBackGround = mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor();
        mButtonMoreSuggestBar.setBackgroundColor(
                buttonBackGround);
        mButtonMoreSuggestBar.setDeselectedIconColor(
                iconColor);

        FrameLayout.LayoutParams layoutButton = new FrameLayout.LayoutParams(mViewBar.getHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
        // For a 1080x120 bar, the suggestion bar is 840 wide and the button starts 10 px before
        // its end, at x = 830.
        FrameLayout.LayoutParams layoutMoreSuggestBar = new FrameLayout.LayoutParams(mViewBar.getWidth() - (mViewBar.getHeight() * 2), ViewGroup.LayoutParams.MATCH_PARENT);
        int space = 10;
        layoutButton.setMargins((mViewBar.getWidth() - (mViewBar.getHeight() * 2)) -space, 0, 0, 0);

        mSuggestBarView.setLayoutParams(layoutMoreSuggestBar);
        mSuggestBarView.setBackgroundColor(iconColor);
        mButtonMoreSuggestBar.setLayoutParams(layoutButton);

        mButtonMoreSuggestBar.setItemFrame(new RectF(0, 0, mViewBar.getHeight(), mViewBar.getHeight()));
        mViewBar.addView(mButtonMoreSuggestBar, 0);
        mButtonMoreSuggestBar.bringToFront();
    }

    private void closeSuggestBar(boolean isFullReset) {
        closeSuggestBar(isFullReset, false);
    }

    /**
     * When the input view is finishing, the composing text is dropped without being committed.
     * Otherwise it is committed only on a full reset.
     */
    private void closeSuggestBar(boolean isFullReset, boolean isOnFinishInputView) {
        if(isOnFinishInputView){
            if(mComposing!= null && mComposing.length() > 0 ){
                mComposing.setLength(0);
                updateCandidates();
            }
        }else {
            if(isFullReset){
                commitTyped(getCurrentInputConnection());
            }
        }
        if(mViewBar != null) {

            // After the close button of the more-suggestion bar was clicked, only the
            // more-suggestion views are removed and the main suggestion bar stays. The flag is
            // then cleared below, so this applies to one close only.
            if(mButtonCloseMoreSuggestBar != null && statusCloseButtonMoreClick) {
                mViewBar.removeView(mButtonCloseMoreSuggestBar);
                mViewBar.removeView(mMoreSuggestBarView);
                mViewBar.removeView(layoutText);
            }else {
                if(mSuggestBarView != null) {
                    mViewBar.removeView(mSuggestBarView);
                }

                if(mButtonCloseSuggestBar != null) {
                    mViewBar.removeView(mButtonCloseSuggestBar);

                }
                if (mButtonMoreSuggestBar != null) {
                    mViewBar.removeView(mButtonMoreSuggestBar);
                    // Removing the more button restores the suggestion bar to bar width minus one
                    // bar height, and the mini app is deactivated with it.
                    FrameLayout.LayoutParams layoutMoreSuggestBar = new FrameLayout.LayoutParams(mViewBar.getWidth() - mViewBar.getHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
                    mSuggestBarView.setLayoutParams(layoutMoreSuggestBar);
                    mMiniAppManager.deactivateApp();
                }

                if(mButtonCloseMoreSuggestBar != null) {
                    mViewBar.removeView(mButtonCloseMoreSuggestBar);
                    mViewBar.removeView(mMoreSuggestBarView);
                    mViewBar.removeView(layoutText);
                }


            }
            if(statusCloseButtonMoreClick){
                statusCloseButtonMoreClick = false;
            }

        }
    }



    /**
     * True only when the view lies horizontally entirely inside the scroll view's current drawing
     * rect. A partly scrolled-off or null view gives false.
     */
    private boolean isViewVisible(View view) {
        if (view!= null) {
            Rect scrollBounds = new Rect();
            mScrollViewBuddyBar.getDrawingRect(scrollBounds);

            float left = view.getX();
            float right = left + view.getWidth();

            if (scrollBounds.left <= left && scrollBounds.right >= right) {
                return true;
            }
        }
        return false;
    }
}
