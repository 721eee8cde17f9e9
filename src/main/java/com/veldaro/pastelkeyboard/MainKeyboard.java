package com.veldaro.pastelkeyboard;

import android.animation.AnimatorSet;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.eventanimation.EventAnimation;
import com.veldaro.helper.Helper;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.KeyboardSubscriptionLog;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.SuggestionObservation;
import com.veldaro.room.AppDatabase;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

// Input method service that hosts the keyboard, its bars and mini apps.
public class MainKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener, LayoutKeyboardView.KeyboardListener, EmojiKeyboard.EmojiKeyboardListener, BuddyBarItem.BuddyBarItemListener, MiniAppManager.MiniAppListener, SuggestionBarView.SuggestionBarListener, ClipboardManager.OnPrimaryClipChangedListener, PreviewEmoji.previewEmojiListener, Giphy.GiphyListener, GiphySearchBar.GiphySearchbarListener, FeatureButtonItem.FeatureButtonItemListener {

    private FrameLayout mViewKeyboardParent;
    private FrameLayout mViewKeyboard;
    private FrameLayout mViewBar;
    private View mViewBarMenu;
    private FrameLayout cursorViewBar;
    private LinearLayout mViewKeyboardContent;
    private LinearLayout mViewBarRightMenu;
    private LinearLayout mLayoutBuddyBarMenuContent;
    private HorizontalScrollView mScrollViewBuddyBar;
    private ArrayList<Integer> arrangedSelectionTool;
    private boolean selectionBarEnable;
    private String selectedText;

    private List<HashMap> autoCorrectHashMap;
    private ArrayList<HashMap> preSuggestionsHashMap;
    private ArrayList<HashMap> suggestionsHashMapList;
    private boolean upperCaseSuggestion;
    private boolean autoCorrect;
    private boolean autoSuggestion;
    private boolean lockAutoSuggestion;
    private boolean emojiSuggestion;
    private boolean suggestContactEnabled;
    private boolean mIsAutoCorrectEnabled;
    private AutoCorrectHelper mAutoCorrectHelper;
    private SuggestionObservation suggestionObservation;
    private String previousThaiWord;

    private boolean enableSwipedChangeLanguage;
    private String currentSelectedKeyboardLanguage;
    private ArrayList<HashMap> usableLanguageList;

    boolean mClickSoundEnabled, clickSoundSameAsAlert;
    float mClickSoundVolume;
    SoundPool mSoundPool;
    HashMap clickSound;
    private int currentNote;
    public static final String KEYBOARD_LANGUAGE_TH = "TH";
    public static final String KEYBOARD_LANGUAGE_EN = "EN";

    //MiniApp Manager
    private MiniAppManager mMiniAppManager;
    private MiniBuddyBarAppManager mMiniBuddyBarAppManager;
    private Boolean isCuteFontOn = false;
    private Boolean isDuplicationOn = false;
    private Boolean isPasteButtonOn = false;

    private View cuteFontView;
    private int cuteFontIndex;
    private int mSelectedCuteFontId;
    private View pasteButtonView;

    //GIF Manager
    private boolean mGiphyOn;
    GiphySearchBar mGiphySearchBar;

    //Emoji Manager
    private PreviewEmoji previewEmoji;

    // SuggestionBar Manager
    private SuggestionBarView mSuggestBarView;
    private SuggestionBarView mMoreSuggestBarView;
    List<String> suggestList;
    private boolean statusCloseButtonMoreClick = false;

    private List<String> mSuggestions;
    private boolean mAutoCapitalizeStatus;
    private boolean mCompletionOn;
    private CompletionInfo[] mCompletions;
    private boolean mPredictionOn;
    private boolean mEnableBar;
    private boolean mCapsLock;
    private long mLastShiftTime;
    private long mMetaState;
    /**
     * Holds the word being composed; reused rather than reallocated.
     */
    private StringBuilder mComposing = new StringBuilder();
    /**
     * Characters listed here, including the space, are checked individually.
     */
    private String ignoreChar = "-;:.,?! ";
    private String mWordSeparators;
    private String wordIgnoreEmoji;
    private SpellCheckerSession mSpellChecker;
    private InputMethodManager mInputMethodManager;
    private ClipboardManager clipboardManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    private LinearLayout mLayoutSelectionBar;
    private HorizontalScrollView mScrollViewSelection;

    static final boolean DEBUG = false;
    static final boolean PROCESS_HARD_KEYS = true;
    static final String TAG = "MainKeyboard";
    static final int KEY_PREVIEW_ID = 556644;
    private static final int NOT_A_LENGTH = -1;
    static final int KEYCODE_SYMBOL = -600;
    static final int KEYCODE_EMOJI = -601;
    static final int KEYCODE_LANGUAGE = -101;
    static final int KEYCODE_CHANGE_THEME = -9;
    public static final String MIME_TYPE_GIF = "image/gif";
    public static final String MIME_TYPE_JPG = "image/jpg";
    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_JPEG = "image/jpeg";
    public static final String MIME_TYPE_WEBP = "image/webp";
    private static final String AUTHORITY = "com.veldaro.pastelkeyboardfree.inputcontent";

    public static final Integer[] UNAVAILABLE_INPUT_TYPE  = new Integer[]{209, 225, 49313, 573601};
    static final Integer ALL_BUDDY_BAR_AVAILABLE = 1;

    private LayoutKeyboardView mInputView;
    private LayoutKeyboard mQwertyKeyboard;
    private LayoutKeyboard mQwertyShiftKeyboard;
    private LayoutKeyboard mSymbolsKeyboard;
    private LayoutKeyboard mSymbolsShiftedKeyboard;
    private LayoutKeyboard mPhoneKeyboard;
    private LayoutKeyboard mCurrentKeyboard;
    private int mLastDisplayWidth;

    private KeyboardThemeColor mCurrentActiveTheme;
    private KeyboardThemes mCurrentActiveThemesList;
    private Typeface mCustomFont;
    private Typeface mDefaultFont;

    private FrameLayout mBarSplitLeft;
    private FrameLayout mBarSplitRight;

    public TextProcessingItem textProcessingItem;

    private EmojiKeyboard mEmojiKeyboard;

    HashMap<Integer, Integer> soundPoolMap;
    AudioManager audioManager;
    Context context;
    View tutorialView;

    private List<Map> mKeyboardAppList;
    private ArrayList<HashMap> soundId;
    private LoadSoundPoolAsync loadSoundPoolAsyncTask;
    private AutoCorrectAsyncTask mAutoCorrectAsyncTask;
    LinearLayout layoutText;
    private ImageView moveCursorImage;

    public String currentActiveEventName;

    // True when running on a tablet
    private boolean mIsTablet;

    //Observable Manager
    private Observable mergeObservable;
    private CompositeDisposable compositeDisposable;

    private List<String> dictFileNameList;

    // Shortcut
    private QuickTextSearchShortcutAsync mQuicktextShortcutTask;
    private boolean dotShortcut;
    private boolean readyToShortcut = false;
    private boolean lockShortcut = false;
    private long shortcutLastTime;
    private boolean putShortcut = false;
    private boolean enableSuggestDomain = false;
    private boolean suggestDomain = false;
    private boolean triggerTypeParticle;
    private boolean showPreviewEmoji;
    private boolean emojiReplaceWord;
    private boolean showEventAnimation;
    private EventAnimation eventAnimation;
    private  LottieAnimationView animationView;
    private Timer fireWorkTimer, newYearTimerTrigger;
    private Timer mTimerDeleteMultiple;
    private Timer mTimerDeleteOnce;
    private AnimatorSet keyTypeAnimatorSet;
    private AnimatorSet logoAnimatorSet;
    private ImageView imageAnimationLogo;
    private boolean showLogoAnimation;
    private long lastTriggerTypeAnimationTime;
    /**
     * Minimum gap between typing-triggered animations, compared against
     * lastTriggerTypeAnimationTime.
     */
    private long triggerTypeAnimationDelay = 3000;//3 seconds
    private int timeCheckBadeLotto;

    private boolean mFromTranslatedPage = false;
    private boolean drawSettingEffectKeyboard;
    private BuddyBarItem mButtonKeyboard, mButtonHideKeyboard, mButtonCloseMoreSuggestBar;
    private BuddyBarItem mButtonCloseSuggestBar;
    private BuddyBarItem mButtonCuteFontRightBar;
    private BuddyBarItem mButtonMicrophone;
    private BuddyBarItem mButtonMoreSuggestBar;
    private BuddyBarItem mButtonSpecialEffect;

    // Clipboard check
    private Runnable checkPasteBoardRunnable;
    /**
     * The 1000 ms delay for the clipboard check runnable.
     */
    private final int checkPasteBoardDelay = 1000;
    /**
     * Bound to the looper of the thread that creates the service, so posted runnables run there.
     */
    private final Handler checkPasteBoardHandler = new Handler();
    private boolean willShowDiscontinueView = false;

    boolean daylightFromApi;
    String matchConditionFromApi = null;

    // Translated bar
    private boolean mTranslationOn;
    private InputTextBuddyBar mTranslationBar;
    private String mPreviousTranslationInputString;


    @Override
    public void onCreate() {
        super.onCreate();

        // Setting is only constructed when no app config is loaded, so later calls in the same
        // process reuse it.
        if (Setting.appConfig == null){
            new Setting(MainKeyboard.this);
        }

        /* Initial StoreManager.
         * Create singleton for management subscription. */
        StoreManager.getInstance(MainKeyboard.this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Default AppPreferences
        AppPreferences.defaultPreferences(getApplicationContext());
        // Loads saved preference values before setupSpellChecker and isThaiKeyboard read the
        // selected language below.
        initialPreferenceValue();

        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        mWordSeparators = getResources().getString(R.string.word_separators);
        wordIgnoreEmoji = getResources().getString(R.string.word_IgnoreEmoji);

        setupSpellChecker(currentSelectedKeyboardLanguage);


        autoCorrectHashMap = Helper.getAutoCorrectHashMapWord(this);
        mCurrentActiveThemesList = new KeyboardThemes();
        mKeyboardAppList = new ArrayList<>();
        soundId = new ArrayList<>();
        // Must run before the first-time block below; it only writes the default version and
        // selection tools while Setting.isFirstTime() is still true, and Setting.setFirstTime()
        // later in onCreate ends that state.
        runFirstTimeAfterUpdate();


        Log.d("copy bundle resource", "will copy bundle resource");
        if (Setting.isFirstTime()) {

            // COPY FILE FROM ASSETS TO THE STORAGE
            Setting.setDefaultQuicktext(getApplicationContext());
            Helper.copyBundleAssetToStorage(this);

            Helper.copyAutoCorrectBundleAssetsToStorage(this);

            // The first-time flag is set only after the quick text and bundle copies, so both this
            // block and runFirstTimeAfterUpdate see the first run.
            Setting.setFirstTime();
        }


        if (!isThaiKeyboard()) {
            // The helper is not kept; constructing it picks the English or Thai dictionary
            // database from the current language.
            new AutoCorrectHelper(getApplicationContext(), getApplicationContext().getResources().getString(R.string.eng_dict_database_name), isThaiKeyboard());
        } else {
            new AutoCorrectHelper(getApplicationContext(), getApplicationContext().getResources().getString(R.string.thai_dict_database_name), isThaiKeyboard());
        }
        mIsTablet = Utils.isTablet(this);

        handleOnFinishedQueryAutoCorrect();
        handleOnCloseTranslatedBar();
        handleFinishedTranslateText();
        handleTranslatedBarInput();
        getCurrentUseThemes();
        mDefaultFont =  Helper.mapFont(this, "ZenMaruGothicRegular");

        // Notify change from clipboard
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    public void adjustFontScale(Configuration configuration) {
        // Forces the font scale to 1.0 so the system font size setting does not resize keyboard
        // text. With density 2.75 and a user scale of 1.3, scaledDensity still becomes 2.75.
        configuration.fontScale = (float) 1.0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Applies the fixed scale to the base context's resources, which later inflation reads.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Stores the current app version and runs one-time setup on the first launch
     * or after the app version has changed.
     *
     * @return true if the app version changed since the last run
     */
    public boolean runFirstTimeAfterUpdate() {
        boolean wasUpdated = false;
        try {
            AppPreferences appPreferences = AppPreferences.defaultPreferences(getApplicationContext());
            // "1.0.0" is the fallback when no version was stored yet.
            String lastVersion = appPreferences.getString("KeyCurrentAppVersion","1.0.0");
            String thisVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            SubscriptionDetail subscriptionDetail = StoreManager.getUserSubscriptionDetail();

            // On a first install the version is stored without setting wasUpdated, so this returns
            // false.
            if (Setting.isFirstTime()) {
                appPreferences.setString("KeyCurrentAppVersion", thisVersion);
                appPreferences.setBoolean("SettingKeyboardShowButtonChangeTheme", false);
                // Passes false when no subscription detail exists or it is inactive.
                MenuBuddyBarHelper.checkUpdateVersion(getApplicationContext(), subscriptionDetail != null && subscriptionDetail.isSubscriptionActive());

                // Builds one entry per default selection tool, each with its resource name and
                // status true.
                List<Map> fieldDetailList = new ArrayList<Map>();
                String[] selectionTools = getResources().getStringArray(R.array.default_selection_tools);
                for (int i = 0; i < selectionTools.length; i++) {
                    String text = selectionTools[i];
                    Map itemMap = new HashMap();
                    itemMap.put("name", text);
                    itemMap.put("status", true);
                    fieldDetailList.add(itemMap);
                }
                //save default setting.
                appPreferences.setObject("SettingArrangeSelectionBar",fieldDetailList,new TypeToken<List<Map>>(){}.getType());
            } else {
                // Any difference in the version string counts as an update, including a lower
                // version.
                if (!lastVersion.equals(thisVersion)) {
                    appPreferences.setString("KeyCurrentAppVersion", thisVersion);
                    wasUpdated = true;

                    //refresh cached favorite themes after an update
                        Helper.refreshAllFavoriteTheme(MainKeyboard.this);
                 }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return wasUpdated;
    }

    /**
     * Builds the keyboards, the input view and the suggestion bar.
     * Skips rebuilding when the available width has not changed.
     */

    @Override
    public void onInitializeInterface() {
        adjustFontScale(getResources().getConfiguration());
        int orientation = getResources().getConfiguration().orientation;

        if (mQwertyKeyboard != null) {
            // Configuration changes can happen after the keyboard gets recreated,
            // so we need to be able to re-build the keyboards if the available
            // space has changed.
            int displayWidth = getMaxWidth();
            // Rebuild is skipped only when a keyboard already exists and the width is unchanged; a
            // rotation that changes the width falls through and rebuilds everything.
            if (displayWidth == mLastDisplayWidth) return;
            mLastDisplayWidth = displayWidth;
        }

        // Assigns mQwertyKeyboard for the current language, which setLayoutKeyboard below depends
        // on.
        assignedKeyboardResource(currentSelectedKeyboardLanguage);

        // The old view is closed before a new one is inflated, so its popups and item selector do
        // not stay on screen.
        if (mInputView != null) {
            mInputView.closing();
            mInputView.hideItemSelector();
        }

        //mInputView is majorKeyboard
        mInputView = (LayoutKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
        mInputView.setOnKeyboardActionListener(this);
        mInputView.setKeyboardListener(this);
        mInputView.setPreviewEnabled(false);
        mInputView.setCurrentActiveTheme(mCurrentActiveTheme);
        mInputView.setSelectedLanguageCode(currentSelectedKeyboardLanguage);
        // Swiping to change language is enabled only when the setting is on and more than one
        // usable language exists; usableLanguageList must be non-null here.
        mInputView.setEnableSwipedChangeLanguage((enableSwipedChangeLanguage && usableLanguageList.size() > 1));
        mInputView.setTag(11);
        setLayoutKeyboard(mQwertyKeyboard);
        assignedKeyboardSymbolResource();
        assignedKeyboardSymbolShiftResource();
        // The phone layout is rebuilt on every pass so it follows the current language and
        // orientation.
        mPhoneKeyboard = new LayoutKeyboard(this, R.xml.phone_layout, currentSelectedKeyboardLanguage);
        mPhoneKeyboard.setKeyboardMode("phone");
        mPhoneKeyboard.setCurrentDeviceOrientation(orientation);

        // Requires mCurrentActiveTheme to be loaded already, as getCurrentUseThemes does in
        // onCreate; the bar takes the theme's pressed-button color.
        mSuggestBarView = new SuggestionBarView(this, mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor());
        mSuggestBarView.setService(this);
        mSuggestBarView.setListener(this);
        mSuggestBarView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mSuggestBarView.setId(1156);

    }

    public void updateSubscriptionLogData(){
        // The usage log is keyed by the active theme's pack owner, theme id and in-app pack id;
        // mCurrentActiveTheme must be non-null.
        int themeId = mCurrentActiveTheme.getThemeId();
        int packOwnerId = mCurrentActiveTheme.getPackOwnerId();
        KeyboardSubscriptionLog.getSharedInstance(getApplicationContext()).updateSubscriptionUsageData(packOwnerId,themeId,mCurrentActiveTheme.getPackInappId());
    }

    /**
     * Static with a weak reference so a pending search does not keep the service alive.
     */
    private static class QuickTextSearchShortcutAsync extends AsyncTask<String, Void, List<String>> {
        WeakReference<MainKeyboard> mContext;

        public QuickTextSearchShortcutAsync(MainKeyboard context) {
            this.mContext = new WeakReference<>(context);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            // The percent signs are SQL LIKE wildcards, so "hi" becomes "%hi%" and matches any
            // shortcut containing it.
            String keyword = "%" + strings[0] + "%";

            // Runs in doInBackground because Room rejects queries on the main thread by default.
            List<String> quickTextItemList = AppDatabase.getAppDatabase(mContext.get().getApplicationContext()).quickTextDao().searchShortcutKeyword(keyword);

            return quickTextItemList;
        }

        @Override
        protected void onPostExecute(List<String> quickTextItemList) {
        }
    }

}
