package com.veldaro.pastelkeyboard;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;
import android.view.textservice.SpellCheckerSession;
import android.widget.ImageView;
import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.eventanimation.EventAnimation;
import com.veldaro.helper.Helper;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.UnicodeFontManger;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.services.ObservingService;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Input method service for the keyboard. It also acts as the listener for its own views (keyboard,
 * emoji, buddy bar, mini apps, suggestion bar, clipboard, emoji preview, Giphy, feature buttons),
 * so all their callbacks run here.
 */
public class MainKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener,LayoutKeyboardView.KeyboardListener,
        EmojiKeyboard.EmojiKeyboardListener, BuddyBarItem.BuddyBarItemListener, MiniAppManager.MiniAppListener, SuggestionBarView.SuggestionBarListener,
        ClipboardManager.OnPrimaryClipChangedListener, PreviewEmoji.previewEmojiListener, Giphy.GiphyListener, GiphySearchBar.GiphySearchbarListener
        ,FeatureButtonItem.FeatureButtonItemListener{

    private LayoutKeyboardView mInputView;
    private boolean mCompletionOn;
    private StringBuilder mComposing = new StringBuilder();
    private boolean mPredictionOn;
    private boolean mAutoCapitalizeStatus;
    private boolean mIsAutoCorrectEnabled;
    private boolean enableSuggestDomain;

    private String currentSelectedKeyboardLanguage;
    private ArrayList<HashMap> usableLanguageList;
    private LayoutKeyboard mQwertyKeyboard;
    private LayoutKeyboard mSymbolsKeyboard;
    private LayoutKeyboard mPhoneKeyboard;
    private LayoutKeyboard mCurrentKeyboard;
    private boolean mEnableBar = false;
    private ArrayList<HashMap> suggestionsHashMapList;
    private MiniAppManager mMiniAppManager;
    public TextProcessingItem textProcessingItem;

    //preferences
    private int mSelectedCuteFontId;
    private Boolean isCuteFontOn;
    private Boolean isDuplicationOn;
    private boolean suggestContactEnabled;

    //keyboard sound
    boolean mClickSoundEnabled;
    float mClickSoundVolume;
    HashMap clickSound;
    SoundPool mSoundPool;
    private ArrayList<HashMap> soundId;
    private int currentNote;
    boolean clickSoundSameAsAlert;
    private LoadSoundPoolAsync loadSoundPoolAsyncTask;

    private boolean dotShortcut;
    private boolean autoSuggestion;
    private boolean emojiSuggestion;
    private boolean emojiReplaceWord;
    private boolean showPreviewEmoji;
    private boolean enableSwipedChangeLanguage;

    private boolean showEventAnimation;
    private EventAnimation eventAnimation;
    private boolean drawSettingEffectKeyboard;

    private boolean showLogoAnimation;
    private ImageView imageAnimationLogo;
    private boolean selectionBarEnable;
    private String selectedText;

    /**
     * Only refreshes the space key for the new subtype; the active keyboard and language are not
     * switched here.
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(final InputMethodSubtype newSubtype) {
        mInputView.setSubtypeOnSpaceKey(newSubtype);
    }

    /**
     * The whole body is skipped while isDuplicationOn is true, so suggestions, composing text and
     * the selection bar are left as they are.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);

        // If the current selection in the text view changes, we should
        // clear whatever candidate text we have.

        if(!isDuplicationOn)
        {
            // Only a move of the selection start clears suggestions and posts zeroed text
            // statistics. A change to the end alone, as when extending a selection, keeps them.
            if(oldSelStart != newSelStart)
            {
                if (suggestionsHashMapList!=null){
                    suggestionsHashMapList.clear();
                }else{
                    suggestionsHashMapList = new ArrayList<>();
                }
                setSuggestions(null,false,false);
                resetWordProcessing();
            }

            // Composing text is dropped and committed as-is once either end of the selection
            // leaves the end of the candidate span. This way a stale mComposing is never applied
            // at the new cursor position.
            if (mComposing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
                mComposing.setLength(0);
                updateCandidates();
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.finishComposingText();
                }
            }

            // Re-read on every selection update. A non-empty selection either opens the selection
            // bar or, when that bar is turned off, fills the suggestion bar with statistics; an
            // empty one closes the bar.
            selectedText = (String) getCurrentInputConnection().getSelectedText(0);
            if(selectedText != null && !selectedText.isEmpty())
            {
                if(this.selectionBarEnable)
                {
                    switchSelectionBar(true);
                }
                else{
                    countWordProcessing(selectedText);
                }

            }else{
                switchSelectionBar(false);
            }
        }
    }

    /**
     * Builds the selection toolbar from the stored "SettingArrangeSelectionBar" list, in its
     * stored order, skipping entries whose "status" is false.
     */
    public void suggestSelectTextTool(String textSelected)
    {
        List<String> toolsList = new ArrayList<>();
        ArrayList<HashMap> arrayListSuggestion = new ArrayList<>();

        //Get tool from setting (check array list on preferences)
        List<Map> arrangeList = (List<Map>) AppPreferences.defaultPreferences(this).getObject("SettingArrangeSelectionBar",new TypeToken<List<Map>>() {}.getType());
        String _textTitle="";

        Resources resources = getResources();

        for (Map map : arrangeList){
            // Each stored entry must carry a Boolean "status" and a non-null "name";
            // initialPreferenceValue writes entries in that shape.
            boolean enableThisTool = (boolean) map.get("status");
                if(enableThisTool){
                    String toolName = map.get("name").toString();
                    switch (toolName) {
                        case "suggest":
                            _textTitle = resources.getString(R.string.text_selection_suggest);
                            break;
                        case "cut":
                            _textTitle = resources.getString(R.string.text_selection_cut);
                            break;
                        case "duplicate":
                            _textTitle = resources.getString(R.string.text_selection_duplicate);
                            break;
                        case "copy_all":
                            _textTitle = resources.getString(R.string.text_selection_copy_all);
                            break;
                        case "copy":
                            _textTitle = resources.getString(R.string.text_selection_copy);
                            break;
                        case "delete_all":
                            _textTitle = resources.getString(R.string.text_selection_delete_all);
                            break;
                        case "add_qt":
                            _textTitle = resources.getString(R.string.text_selection_add_qt);
                            break;
                        case "selection_translate":
                            _textTitle = resources.getString(R.string.text_selection_translate);
                            break;
                        case "selection_settings":
                            _textTitle = resources.getString(R.string.text_selection_settings);
                            break;
                        case "paste":
                            _textTitle = resources.getString(R.string.text_selection_paste);
                            break;
                        // Unknown tool names still add an entry, with an empty title.
                        default:
                            _textTitle ="";
                            break;
                    }
                    // The part before ":::" is always empty here, unlike the "key:::value" entries
                    // built in countWordProcessing.
                    toolsList.add("" + ":::" + _textTitle);
                }
        }

        HashMap<String, Object> wordSuggestion = new HashMap<>();
        wordSuggestion.put("Word", toolsList);
        arrayListSuggestion.add(wordSuggestion);

        setTextSelectedToolbar(arrayListSuggestion, true, true,textSelected);
        showBuddybarKeyboardIcon();
    }

    /**
     * Computes word, character and number statistics for the selected text. When textSelected is
     * null, the current selection is read instead. Example "1,200 3.5 abc": 3 words, 13
     * characters, numbers 1200 and 3.5, sum "1,203.5", min 3.5, max 1200, average 601.75.
     */
    public void countWordProcessing(String textSelected)
    {
        ArrayList<Double> numberList = new ArrayList<>();
        textProcessingItem = new TextProcessingItem();
        int numbCount = 0;
        int numbCountWithText = 0;
        int charCount = 0;
        double sumNumber = 0;
        int wordCount;
        if(textSelected == null)
        {
             textSelected = (String) getCurrentInputConnection().getSelectedText(0);
        }

        if(textSelected != null)
        {
            //count char
            charCount = textSelected.length();
            // Splits on runs of whitespace, so "a  b\tc" gives 3 words.
            String[] words = textSelected.split("\\s+");
            // numbCountWithText is still 0 here, so this equals the token count.
            wordCount = words.length + numbCountWithText;

            double minNumber;
            double maxNumber;

            for (String word : words) {
                //check contain number
                if (containsDigit(word)) {
                    // Accepts only ASCII digits and commas with at most one dot. "1.2.3", "-5" and
                    // "12abc" are not counted as numbers. Because no sign is accepted, every
                    // parsed number is zero or positive.
                    if (word.matches("^[0-9,]*\\.?[0-9,]*$")) {
                        if (word.contains(",")) {
                            // Commas are removed wherever they appear, so "1,2" is read as 12.
                            String removedSeperated = word.replace(",", "");
                            numberList.add(Double.valueOf(removedSeperated));
                        } else {
                            numberList.add(Double.valueOf(word));
                        }
                    }
                }
            }

            numbCount = numberList.size();

            // Collections.min and max throw on an empty list, so both default to 0 when no numbers
            // were found.
            if (numbCount != 0) {
                minNumber = Collections.min(numberList);
                maxNumber = Collections.max(numberList);
            } else {
                minNumber = 0;
                maxNumber = 0;
            }

            for (int i = 0; i < numberList.size(); i++) {
                sumNumber += numberList.get(i);
            }

            //compute average
            double average;

            // Numbers are never negative, so a zero sum means every number is 0. An average of 0
            // is then exact, and dividing by a zero count is avoided.
            if (sumNumber != 0) {
                average = sumNumber / numbCount;
            } else {
                average = 0;
            }

            // Uses the default locale's pattern with at most 2 fraction digits, so the formatted
            // text may contain grouping separators. 1234.567 becomes "1,234.57" in an English
            // locale.
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);

            // Looks at the second child of the main keyboard view. When it is a TextProcessing
            // view, the suggestion bar is not filled, but the notification below is still posted.
            int size = mMiniAppManager.mMainKeyboardView.getChildCount();
            View view = null;
            if (size > 1)
            {
                view = mMiniAppManager.mMainKeyboardView.getChildAt(1);
            }
            String className= "";

            if (view != null)
            {
                className = view.getClass().getSimpleName();
            }

            // Read straight from preferences on every call, separately from the values cached by
            // updatePreferenceValue.
            boolean autoSuggest = AppPreferences.defaultPreferences(this).getBoolean("SettingSuggestWordAuto", true);

            //add result to list
            List<String> resultSuggestionList = new ArrayList<>();
            resultSuggestionList.add("number-sum" + ":::" + decimalFormat.format(sumNumber));
            resultSuggestionList.add("number-max" + ":::" + decimalFormat.format(maxNumber));
            resultSuggestionList.add("number-min" + ":::" + decimalFormat.format(minNumber));
            resultSuggestionList.add("number-average" + ":::" + decimalFormat.format(average));
            resultSuggestionList.add("text-word_count" + ":::" + String.valueOf(wordCount));
            resultSuggestionList.add("text-number_count" + ":::" + String.valueOf(numbCount));
            resultSuggestionList.add("text-character_count" + ":::" + String.valueOf(charCount));

            ArrayList<HashMap> arrayListSuggestion = new ArrayList<>();

            if (autoSuggest) {
                if(!className.equals("TextProcessing")){
                    HashMap<String, Object> wordSuggestion = new HashMap<>();
                    wordSuggestion.put("Word", resultSuggestionList);
                    arrayListSuggestion.add(wordSuggestion);

                    setSuggestions(arrayListSuggestion, true, true);
                }
            }

            textProcessingItem.setWordCount(wordCount);
            textProcessingItem.setCharCount(charCount);
            textProcessingItem.setNumberSize(numbCount);
            textProcessingItem.setSum(sumNumber);
            textProcessingItem.setMin(minNumber);
            textProcessingItem.setMax(maxNumber);

            textProcessingItem.setAverage(average);
            // Observers registered for "observerSetTextProcessing" receive the computed item. It
            // is posted even when the suggestion bar was not updated.
            ObservingService.defaultService().postNotification("observerSetTextProcessing", textProcessingItem);
        }
    }

    /**
     * Posts an all-zero item so observers clear any statistics from the previous selection.
     */
    public void resetWordProcessing()
    {
        TextProcessingItem _textProcessingItem = new TextProcessingItem();
        _textProcessingItem.setWordCount(0);
        _textProcessingItem.setMin(0);
        _textProcessingItem.setMax(0);
        _textProcessingItem.setSum(0);
        _textProcessingItem.setAverage(0);
        _textProcessingItem.setNumberSize(0);
        ObservingService.defaultService().postNotification("observerSetTextProcessing", _textProcessingItem);
    }

    /**
     * Character.isDigit also accepts non-ASCII digits. Words made of those pass this check but are
     * then rejected by the ASCII-only pattern in countWordProcessing. Returns false for null or
     * empty input.
     */
    public final boolean containsDigit(String s) {
        boolean containsDigit = false;

        if (s != null && !s.isEmpty()) {
            for (char c : s.toCharArray()) {
                if (Character.isDigit(c)) {
                    containsDigit = true;
                    break;
                }
            }
        }
        return containsDigit;
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        Log.d("complete", "display complete");
    }

    /**
     * Picks the keyboard from the class bits of inputType and sets the prediction, completion and
     * domain-suggestion flags. Only the text class changes mPredictionOn here.
     */
    private void updateInputView(EditorInfo attribute) {
        boolean suggestDomain = false;

        switch (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) {
            case EditorInfo.TYPE_CLASS_NUMBER:
                // Numbers use the phone keyboard, with no extra features.
                mCurrentKeyboard = mPhoneKeyboard;
                break;

            case EditorInfo.TYPE_CLASS_DATETIME:
                // Dates and times use the symbols keyboard.
                mCurrentKeyboard = mSymbolsKeyboard;
                break;

            case EditorInfo.TYPE_CLASS_PHONE:
                // Phones use the phone keyboard.
                mCurrentKeyboard = mPhoneKeyboard;
                break;

            case EditorInfo.TYPE_CLASS_TEXT:
                // This is general text editing.  We will default to the
                // normal alphabetic keyboard, and assume that we should
                // be doing predictive text (showing candidates as the
                // user types).
                mCurrentKeyboard = mQwertyKeyboard;
                mPredictionOn = true;

                // We now look for a few special variations of text that will
                // modify our behavior.
                int variation = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    // Do not display predictions / what the user is typing
                    // when they are entering a password
                    mPredictionOn = false;
                }

                if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_URI
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER) {
                    mPredictionOn = false;
                    // Domain suggestions are offered for email, URI and filter fields only when
                    // auto-correct is enabled.
                    suggestDomain = mIsAutoCorrectEnabled;
                }

                if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    mPredictionOn = false;
                    // Completions from the editor are used only in fullscreen mode.
                    mCompletionOn = isFullscreenMode();
                }

                if (!isTextFieldInputTypeAvailable(attribute.inputType, attribute.packageName)) {
                    mPredictionOn = false;
                }

                // We also want to look at the current state of the editor
                // to decide whether our alphabetic keyboard should start out
                // shifted.
                updateShiftKeyState(attribute);
                break;

            default:
                // For all unknown input types, default to the alphabetic
                // keyboard with no special features.
                mCurrentKeyboard = mQwertyKeyboard;
                updateShiftKeyState(attribute);
        }
        // Assigned after the switch, so every non-text field and every other text variation resets
        // domain suggestion to false.
        enableSuggestDomain = suggestDomain;
    }

    private void setAnimateImageLogo()
    {
        if (imageAnimationLogo != null)
        {
            eventAnimation.setImageLogo(imageAnimationLogo);
        }
    }

    /**
     * Reloads cached settings, rebuilds the sound pool and switches language if the stored one
     * changed. mInputView must already exist.
     */
    private void updatePreferenceValue() {
        AppPreferences keyboardPreferences = AppPreferences.defaultPreferences(this);

        mClickSoundVolume = keyboardPreferences.getFloat("SettingClickSoundVolume", 0.5f);
        mClickSoundEnabled = keyboardPreferences.getBoolean("SettingKeyboardSoundEnable", true);
        clickSound = (HashMap) keyboardPreferences.getObject("SettingKeyboardClickSound", new TypeToken<HashMap>() {}.getType());
        this.clickSoundSameAsAlert = keyboardPreferences.getBoolean("SettingClickSoundSameAsAlert", true);
        this.dotShortcut = keyboardPreferences.getBoolean("SettingDotShortcut", true);
        this.autoSuggestion = keyboardPreferences.getBoolean("SettingAutoSuggestion", false);
        this.emojiSuggestion = keyboardPreferences.getBoolean("SettingEmojiSuggestion", true);
        this.emojiReplaceWord = keyboardPreferences.getBoolean("SettingEmojiReplaceWord", true);
        this.showPreviewEmoji = keyboardPreferences.getBoolean("SettingEmojiShowPreview", false);
        this.enableSwipedChangeLanguage = keyboardPreferences.getBoolean("SettingKeyboardSwipeChangeLanguage", false);
        this.showEventAnimation = keyboardPreferences.getBoolean("ShowEventAnimationKeyBoard", true);

        this.showLogoAnimation = keyboardPreferences.getBoolean("ShowLogoAnimation",false);

        mAutoCapitalizeStatus = keyboardPreferences.getBoolean("SettingAutoCapitalizaion",true);

        this.selectionBarEnable = keyboardPreferences.getBoolean("SettingKeyboardSelectionEnable",true);

        //release mSoundPool for flush the sound
        if(this.mSoundPool != null) {
            //remove all in sound id list then reload again for loaded sound
            this.soundId.clear();
            // The pool is released and rebuilt because its audio attributes depend on
            // clickSoundSameAsAlert. soundId is cleared first so that no old sound ids are played
            // against the new pool.
            this.mSoundPool.release();
            this.mSoundPool = null;
        }
        // With the alert setting on, clicks play with sonification usage. Otherwise they play as
        // media. In both cases at most 5 click sounds overlap.
        if (this.clickSoundSameAsAlert) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            this.mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            this.mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }
        loadSoundPoolAsyncTask = new LoadSoundPoolAsync(this);
        // Sounds load in the background and arrive through loadSoundClick. Until then soundId
        // holds nothing from the new pool.
        loadSoundPoolAsyncTask.execute(clickSound);

        this.mEnableBar = keyboardPreferences.getBoolean("SettingBarEnable", true);

        mIsAutoCorrectEnabled = Helper.isAutoCorrectEnabled(getApplicationContext());

        this.usableLanguageList = (ArrayList<HashMap>) keyboardPreferences.getObject("SettingSelectedLanguagesList", new TypeToken<ArrayList<HashMap>>() {
        }.getType());
        suggestContactEnabled = keyboardPreferences.getBoolean("SettingSuggestContacts",false);

        // Swipe to change language is enabled only when more than one language is selected.
        // usableLanguageList must be non-null here.
        mInputView.setEnableSwipedChangeLanguage(MainKeyboard.this.enableSwipedChangeLanguage && usableLanguageList.size()>1);

        this.drawSettingEffectKeyboard = keyboardPreferences.getBoolean("ShowDrawButtonAnimation",true);

        String selectKeyboardLanguageCode = AppPreferences.defaultPreferences(this).getString("SettingUserSelectedLanguage");
        // Switches only when the stored code differs from the current one, so an unchanged
        // language is not reloaded.
        if (!selectKeyboardLanguageCode.equals(this.currentSelectedKeyboardLanguage)) {
            switchToLanguage(selectKeyboardLanguageCode);
        }
    }

    /**
     * Writes defaults for settings missing on first start and reads the rest into fields. Entries
     * saved by earlier runs are kept.
     */
    private void initialPreferenceValue() {
        AppPreferences keyboardPreferences = AppPreferences.defaultPreferences(this);
        SubscriptionDetail subscriptionDetail = StoreManager.getUserSubscriptionDetail();
        //initial value of language
        if (keyboardPreferences.isObjectNull("SettingUserSelectedLanguage")) {
            this.currentSelectedKeyboardLanguage = "en_us";
            keyboardPreferences.setString("SettingUserSelectedLanguage", "en_us");
        } else {
            this.currentSelectedKeyboardLanguage = keyboardPreferences.getString("SettingUserSelectedLanguage");
        }

        //initial value of enable buddy bar
        if (keyboardPreferences.isContain("SettingBarEnable")) {
            this.mEnableBar = keyboardPreferences.getBoolean("SettingBarEnable");
        } else {
            keyboardPreferences.setBoolean("SettingBarEnable", true);
            this.mEnableBar = true;
        }

        MenuBuddyBarHelper.checkUpdateVersion(this,subscriptionDetail!=null && subscriptionDetail.isSubscriptionActive());


        // On first start every default tool is enabled except "datetime" and "settings".
        if (keyboardPreferences.isObjectNull("SettingArrangeSelectionBar")) {
            List<Map> updateList = new ArrayList<>();
            Resources res = getResources();
            String[] selectionBarArray = res.getStringArray(R.array.default_selection_tools);
            for (int i = 0; i < selectionBarArray.length; i++) {
                String toolName = selectionBarArray[i];
                Map<String, Object> toolMap = new HashMap<>();
                toolMap.put("name",toolName);
                if (toolName.equals("datetime") || toolName.equals("settings")){
                    toolMap.put("status",false);
                }else{
                    toolMap.put("status",true);
                }
                updateList.add(toolMap);
            }
            //update setting and ui
            keyboardPreferences.setObject("SettingArrangeSelectionBar",updateList,new TypeToken<List<Map>>() {}.getType());

        } else {
            List<Map> arrangeList = (List<Map>) keyboardPreferences.getObject("SettingArrangeSelectionBar",new TypeToken<List<Map>>() {}.getType());
            Resources res = getResources();
            String[] selectionBarArray = res.getStringArray(R.array.default_selection_tools);

            // Merges only when the stored count differs from the resource array. Tools missing
            // from storage are appended as enabled, while existing entries keep their order and
            // status.
            if (arrangeList.size() != selectionBarArray.length){
                //list need to update
                List<String> stringsList = Arrays.asList(selectionBarArray);
                List<String> currentOldMap = new ArrayList<>();
                String name = arrangeList.get(0).get("name").toString();
                for (Map map :arrangeList){
                    currentOldMap.add(map.get("name").toString());
                }
                //loop for value if not exist in my list then add new
                for (String newTool: stringsList){
                    if (!currentOldMap.contains(newTool)){
                        Map<String, Object> toolMap = new HashMap<>();
                        toolMap.put("name",newTool);
                        toolMap.put("status",true);
                        arrangeList.add(toolMap);
                    }
                }
                //update setting and ui
                keyboardPreferences.setObject("SettingArrangeSelectionBar",arrangeList,new TypeToken<List<Map>>() {}.getType());
            }
        }


        //initial value of cute font id
        this.mSelectedCuteFontId = keyboardPreferences.getInt("SettingSelectedCuteFontId", 0);

        // check to lock
        if (shouldLockCuteFontItem(this.mSelectedCuteFontId)) {
            mSelectedCuteFontId = 0;
            keyboardPreferences.setInt("SettingSelectedCuteFontId", 0);
        }
        // 0 means no cute font. isCuteFontOn is set only when a font is prepared.
        if (mSelectedCuteFontId != 0) {
            UnicodeFontManger.getInstance(getApplicationContext()).prepareFont(mSelectedCuteFontId);
            isCuteFontOn = true;
        }

        //initial value of key board sound
        this.clickSoundSameAsAlert = keyboardPreferences.getBoolean("SettingClickSoundSameAsAlert", true);
        this.clickSound = (HashMap) keyboardPreferences.getObject("SettingKeyboardClickSound", new TypeToken<HashMap>() {}.getType());
        if (clickSound == null) {
            clickSound = new HashMap();
            // The id is stored as a double, matching how Gson reads numbers back into an untyped
            // map.
            clickSound.put("id", 0.0);
            clickSound.put("soundName", "Default");
            clickSound.put("soundFileName", R.raw.default_tock_sound);
            clickSound.put("soundType", "soundPack");
            keyboardPreferences.setObject("SettingKeyboardClickSound", clickSound, new TypeToken<HashMap>() {}.getType());
        }
        this.mClickSoundVolume = keyboardPreferences.getFloat("SettingClickSoundVolume", 0.5f);
        this.mClickSoundEnabled = keyboardPreferences.getBoolean("SettingKeyboardSoundEnable", true);

        // initial value of dot shortcut
        this.dotShortcut = keyboardPreferences.getBoolean("SettingDotShortcut", false);

        Object savedLanguageObj = keyboardPreferences.getObject("SettingSelectedLanguagesList", new TypeToken<ArrayList<HashMap>>() {}.getType());
        if (savedLanguageObj == null) {
            String[] languageList = getResources().getStringArray(R.array.default_keyboard_language);
            ArrayList<HashMap> newUpdateLanguageList = new ArrayList<>();
            for (int i = 0; i < languageList.length; i++) {
                String str = languageList[i];
                // Each entry has the form "a|b|c|d". "|" is quoted because split takes a regex,
                // where a bare "|" would match the empty string. An entry with fewer than four
                // parts throws here.
                String[] strAr = str.split(Pattern.quote("|"));
                HashMap<String, String> language = new HashMap<>();
                language.put("code", strAr[0]);
                language.put("title", strAr[1]);
                language.put("subtitle", strAr[2]);
                language.put("dict", strAr[3]);
                newUpdateLanguageList.add(language);
            }
            keyboardPreferences.setObject("SettingSelectedLanguagesList", newUpdateLanguageList, new TypeToken<ArrayList<HashMap>>() {}.getType());
            this.usableLanguageList = newUpdateLanguageList;
        } else {
            this.usableLanguageList = (ArrayList<HashMap>) savedLanguageObj;
        }

        this.suggestContactEnabled = keyboardPreferences.getBoolean("SettingSuggestContacts",false);

        this.enableSwipedChangeLanguage = keyboardPreferences.getBoolean("SettingKeyboardSwipeChangeLanguage",false);
        this.showEventAnimation= keyboardPreferences.getBoolean("ShowEventAnimationKeyBoard",true);
        this.showLogoAnimation = keyboardPreferences.getBoolean("ShowLogoAnimation",false);
        this.drawSettingEffectKeyboard = keyboardPreferences.getBoolean("ShowDrawButtonAnimation",true);
    }


    /**
     * Receives the loaded sound list from LoadSoundPoolAsync and restarts currentNote at 0.
     */
    private void loadSoundClick(ArrayList<HashMap> soundId) {
        this.soundId = soundId;
        this.currentNote = 0;
    }
}
