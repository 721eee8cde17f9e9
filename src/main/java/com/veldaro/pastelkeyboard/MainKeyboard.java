package com.veldaro.pastelkeyboard;

import android.animation.AnimatorSet;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.CustomWidgetBuddyBarView;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.customview.TranslationBar;
import com.veldaro.eventanimation.EventAnimation;
import com.veldaro.eventanimation.HalloweenAnimation;
import com.veldaro.eventanimation.JasmineAnimation;
import com.veldaro.eventanimation.LeafAnimation;
import com.veldaro.eventanimation.NewyearsAnimation;
import com.veldaro.eventanimation.PreHalloweenAnimation;
import com.veldaro.eventanimation.SakuraAnimation;
import com.veldaro.eventanimation.SnowAnimation;
import com.veldaro.eventanimation.SongkranAnimation;
import com.veldaro.eventanimation.ValentineAnimation;
import com.veldaro.helper.Helper;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.DiscontinuePackManager;
import com.veldaro.manager.KeyboardSubscriptionLog;
import com.veldaro.manager.KeyboardSubscriptionTranslationLog;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.UnicodeFontManger;
import com.veldaro.object.APIError;
import com.veldaro.object.EmojiItem;
import com.veldaro.object.EventInfo;
import com.veldaro.object.FontFitTextView;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.ItemHelper;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.SuggestionObservation;
import com.veldaro.object.WeatherInfo;
import com.veldaro.pastelapp.ArrangeBuddyBarAppsActivity;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.pastelapp.QuickTextListActivity;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;
import com.veldaro.services.ObservingService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    /**
     * 0 means plain output. Any other value routes text through UnicodeFontManger.
     */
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
    /**
     * Time of the last single shift tap, in ms. 0 means no tap is waiting for a second one.
     */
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

    // Input types (in this app's own fields) for which the cursor caps mode is not queried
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
    private ViewTreeObserver.OnScrollChangedListener mBuddyBarScrollListener;
    private RequestQueue mLottoRequestQueue;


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

    @Override
    public void onDestroy() {
        clipboardManager.removePrimaryClipChangedListener(this);
        if (mLottoRequestQueue != null) {
            mLottoRequestQueue.stop();
        }
        super.onDestroy();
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

    /**
     * One-shot task for the new-year event. It runs on the Timer's own background thread, so it
     * stops that timer and hands the view work to the main looper.
     */
    private class HandleNewYearEventTask extends TimerTask {
        @Override
        public void run() {
            newYearTimerTrigger.cancel();
            newYearTimerTrigger.purge();
            // Views may only be touched on the main thread, and this code runs on the Timer
            // thread.
            Handler mainHandle = new Handler(Looper.getMainLooper());
            mainHandle.post(new Runnable() {
                @Override
                public void run() {
                    displayBuddyBarSpecialEffect();
                }
            });
        }
    }

    /**
     * Builds the view hierarchy and wires the bar items. It returns the root FrameLayout that the
     * system shows as the input view.
     */
    @Override
    public View onCreateInputView() {
        mViewKeyboardParent = (FrameLayout) View.inflate(this, R.layout.keyboard_bar_layout, null);
        mViewKeyboardContent = mViewKeyboardParent.findViewById(R.id.keyboard_layout);
        mViewKeyboard = mViewKeyboardContent.findViewById(R.id.view_keyboard);
        mViewBar = mViewKeyboardContent.findViewById(R.id.view_bar);
        cursorViewBar = mViewKeyboardContent.findViewById(R.id.view_cursor_bar);
        moveCursorImage = mViewKeyboardContent.findViewById(R.id.image_move_cursor);
        imageAnimationLogo = mViewKeyboardParent.findViewById(R.id.image_animate_logo);
        animationView = mViewKeyboardContent.findViewById(R.id.animationView);
        LinearLayout buddyBarContent = new LinearLayout(this);
        buddyBarContent.setLayoutParams(new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buddyBarContent.setOrientation(LinearLayout.HORIZONTAL);
        mViewBar.addView(buddyBarContent);

        mButtonKeyboard = mViewBar.findViewById(R.id.button_keyboard);
        // The first two tags are Strings and the rest are Integers. Callers read tags through
        // toString(), which works for both.
        mButtonKeyboard.setTag("4000");
        mButtonKeyboard.setSelected(true);
        mButtonKeyboard.setListener(this);

        mButtonHideKeyboard = mViewBar.findViewById(R.id.button_hide_keyboard);
        mButtonHideKeyboard.setTag("4001");
        mButtonHideKeyboard.setId(BuddyBarItem.MENU_HIDDEN_ID);
        mButtonHideKeyboard.setListener(this);

        mButtonMicrophone = mViewBar.findViewById(R.id.button_mircrophone);
        mButtonMicrophone.setTag(BuddyBarItem.MENU_MICROPHONE_ID);
        mButtonMicrophone.setId(BuddyBarItem.MENU_MICROPHONE_ID);
        mButtonMicrophone.setListener(this);

        mButtonSpecialEffect = mViewBar.findViewById(R.id.button_special_effect);
        mButtonSpecialEffect.setTag(BuddyBarItem.MENU_SPECIAL_EFFECT_ID);
        mButtonSpecialEffect.setId(BuddyBarItem.MENU_SPECIAL_EFFECT_ID);
        mButtonSpecialEffect.setListener(this);

        mButtonCuteFontRightBar = mViewBar.findViewById(R.id.button_cute_font);
        mButtonCuteFontRightBar.setTag(BuddyBarItem.MENU_RIGHT_BAR_CUTE_FONT);
        mButtonCuteFontRightBar.setId(BuddyBarItem.MENU_RIGHT_BAR_CUTE_FONT);
        mButtonCuteFontRightBar.setListener(this);

        mBarSplitLeft = mViewBar.findViewById(R.id.bar_split_line_left);
        mBarSplitRight = mViewBar.findViewById(R.id.bar_split_line_right);
        mViewBarMenu = mViewBar.findViewById(R.id.view_menu_bar);
        mViewBarRightMenu = mViewBar.findViewById(R.id.view_menu_bar_right);
        mLayoutBuddyBarMenuContent = mViewBar.findViewById(R.id.layout_menu_container);
        mLayoutSelectionBar = mViewBar.findViewById(R.id.layout_selection_menu_container);
        mScrollViewBuddyBar = mViewBar.findViewById(R.id.scrollView_buddy_bar);
        mScrollViewSelection = mViewBar.findViewById(R.id.scrollView_selection_bar);
        // Kept ahead of the reads of mInputView and mCurrentActiveTheme below; nothing else in
        // this method assigns them.
        setupKeyboardTheme();
        setArrangedSelectionTool(true);

        // Removes a keyboard view left in the inflated layout so that only mInputView is shown.
        if (mViewKeyboard.findViewById(R.id.keyboard) != null) {
            LayoutKeyboardView invalidInputView = mViewKeyboard.findViewById(R.id.keyboard);
            mViewKeyboard.removeView(invalidInputView);
        }
        // A View can have only one parent. Re-adding mInputView while it is still attached to a
        // previous layout would throw IllegalStateException.
        if (mInputView.getParent() != null) {
            ((ViewGroup) mInputView.getParent()).removeView(mInputView);
        }


        mViewKeyboard.addView(mInputView);
        mMiniBuddyBarAppManager = new MiniBuddyBarAppManager(getApplication(), mViewKeyboard, mViewBar, mCurrentActiveTheme, textProcessingItem, this);
        mMiniAppManager = new MiniAppManager(getApplication(), mViewKeyboard, mCurrentActiveTheme, textProcessingItem, this);
        mMiniAppManager.setKeyboardAppList(mKeyboardAppList);

        // The layout is freshly inflated and not yet measured, so both the width and the height
        // passed here are 0.
        previewEmoji = new PreviewEmoji(getApplication(), mViewKeyboardParent, mCurrentActiveTheme, mViewKeyboard.getWidth(), mViewKeyboard.getHeight(), this);
        return mViewKeyboardParent;
    }

    /**
     * This is the main point where we do our initialization of the input method
     * to begin operating on an application.  At this point we have been
     * bound to the client, and are now receiving all of the detailed information
     * about the target of our edits.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
// Show the microphone item as a notification for a new keyboard pack update.
        hideBuddyBarMicrophone();
        if (Helper.shouldShowUpdatePackNotification(getApplicationContext())) {
            displayBuddyBarMicrophone();
            Helper.setMicroPhoneCautionBadgeDisplayStatus(getApplicationContext(), true);
        }

        if (Helper.getMicroPhoneCautionBadgeDisplayStatus(getApplicationContext())) {
            displayBuddyBarMicrophoneBadge();
        }

        AppPreferences.clearPreferencesQuickAddText(getApplicationContext());
        getNewsFeed();
        getWeather();
        updatePreferenceValue();
        updateBuddyBarMenuContent();
        // Read after updatePreferenceValue, so the bar follows the current setting.
        if (mEnableBar) {
            mViewBar.setVisibility(View.VISIBLE);
        } else {
            mViewBar.setVisibility(View.GONE);
        }
        // If another bar item was left selected, the keyboard returns to the letter layout when
        // the view restarts.
        if (mButtonKeyboard != null && !mButtonKeyboard.isSelected()) {
            clearUnWantedViewByFocusIn("");
            switchToLetterKeyboardFromMenu();
            // The tag is parsed back to a number, for example "4000" gives 4000.
            updateBuddyBarSelectedStatus(Integer.valueOf(mButtonKeyboard.getTag().toString()));
        }

        // Apply the selected keyboard to the input view.
        updateInputView(attribute);
        setLayoutKeyboard(mCurrentKeyboard);
        mInputView.closing();
        InputMethodSubtype subtype = mInputMethodManager.getCurrentInputMethodSubtype();
        mInputView.setSubtypeOnSpaceKey(subtype);
        mCurrentKeyboard.setImeOptions(getResources(),
                attribute.imeOptions, attribute);
        lockAutoSuggestion = false;
        triggerTypeParticle = false;
        ArrayList<EventInfo> eventInfoList = Setting.getEventInfoList();

        /*
         * -------- Animation Effect Adding section ---------
         * */
        AppPreferences preferences = AppPreferences.defaultPreferences(this);
        Date currentDate = Calendar.getInstance().getTime();


/*
         * Setup Event Animation Type based on the event list
         * */

        Boolean assignNewEvent = true;
        for (int i = 0; i < eventInfoList.size(); i++) {
            String m_EventName = eventInfoList.get(i).getEventName();
            Date m_ActiveDate = eventInfoList.get(i).getStartDate();
            Date m_EndDate = eventInfoList.get(i).getEndDate();
            Date m_CountDownEndDate = eventInfoList.get(i).getCountDownEndDate();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int day = calendar.getTime().getDay();

            if (m_EventName.equals("newyear") && m_CountDownEndDate != null) {
                if (m_CountDownEndDate != null) {
                    if (newYearTimerTrigger != null) {
                        newYearTimerTrigger.cancel();
                        newYearTimerTrigger = null;
                    }
                    newYearTimerTrigger = new Timer();
                    // The task is scheduled at the event start date, not at the countdown end
                    // date. If the start date is already past, Timer runs the task right away.
                    newYearTimerTrigger.schedule(new HandleNewYearEventTask(), m_ActiveDate);
                }
                if (eventInfoList.get(i).getStatus().equals("active")) {
                    // Both bounds are strict, so at exactly the start or end instant the event
                    // counts as inactive.
                    if (currentDate.before(m_EndDate) && currentDate.after(m_ActiveDate)) {
                        // An active new-year event skips the second loop, so it takes precedence
                        // over any other active event in the list.
                        assignNewEvent = false;
                        String currentEventName = m_EventName;
                        currentActiveEventName = currentEventName;
                        eventAnimation = new NewyearsAnimation(getApplicationContext(), mViewKeyboardParent);
                        // Only the stored preferences change here. The showLogoAnimation and
                        // showEventAnimation fields keep their current values.
                        preferences.setBoolean("ShowLogoAnimation", false);
                        preferences.setBoolean("ShowEventAnimationKeyBoard", false);
                    }
                }
            }
        }

        // Every entry in this second pass assigns eventAnimation and the logo flag, so the last
        // entry in the list decides the outcome. For example, an active "snow" entry followed by
        // an inactive entry ends with eventAnimation set to null.
        if (assignNewEvent) {
            for (int i = 0; i < eventInfoList.size(); i++) {
                String m_EventName = eventInfoList.get(i).getEventName();
                Date m_ActiveDate = eventInfoList.get(i).getStartDate();
                Date m_EndDate = eventInfoList.get(i).getEndDate();
                Date m_CountDownEndDate = eventInfoList.get(i).getCountDownEndDate();

                if (eventInfoList != null && eventInfoList.get(i).getStatus().equals("active")
                        && currentDate.before(m_EndDate) && currentDate.after(m_ActiveDate)
                        && !m_EventName.equals("newyear")) {
                    // Setup Current Show burst Event
                    String currentEventName = m_EventName;
                    currentActiveEventName = currentEventName;
                    switch (currentEventName) {
                        case "snow":
                            eventAnimation = new SnowAnimation(getApplicationContext(), mViewKeyboardParent);
                            preferences.setBoolean("ShowLogoAnimation", false);
                            showLogoAnimation = false;
                            if (showEventAnimation && drawSettingEffectKeyboard) {
                                startKeyboardParticleAnimation(500);
                            }
                            break;
                        case "sakura":
                            eventAnimation = new SakuraAnimation(getApplicationContext(), mViewKeyboardParent);
                            preferences.setBoolean("ShowLogoAnimation", false);
                            showLogoAnimation = false;
                            if (showEventAnimation && drawSettingEffectKeyboard) {
                                startKeyboardParticleAnimation(500);
                            }
                            break;
                        case "leaf":
                            eventAnimation = new LeafAnimation(getApplicationContext(), mViewKeyboardParent);
                            preferences.setBoolean("ShowLogoAnimation", false);
                            showLogoAnimation = false;
                            if (showEventAnimation && drawSettingEffectKeyboard) {
                                startKeyboardParticleAnimation(500);
                            }
                            break;
                        case "valentine":
                            eventAnimation = new ValentineAnimation(getApplicationContext(), mViewKeyboardParent);
                            preferences.setBoolean("ShowLogoAnimation", false);
                            showLogoAnimation = false;
                            if (showEventAnimation && drawSettingEffectKeyboard) {
                                startKeyboardParticleAnimation(500);
                            }
                            break;
                        case "jasmine":
                            eventAnimation = new JasmineAnimation(getApplicationContext(), mViewKeyboardParent);
                            preferences.setBoolean("ShowLogoAnimation", false);
                            showLogoAnimation = false;
                            if (showEventAnimation && drawSettingEffectKeyboard) {
                                startKeyboardParticleAnimation(500);
                            }
                            break;
                        case "halloween":
                            eventAnimation = new HalloweenAnimation(getApplicationContext(), mViewKeyboardParent);
                            // Halloween starts the particle animation without checking
                            // showEventAnimation or drawSettingEffectKeyboard, and it leaves the
                            // logo preference untouched.
                            startKeyboardParticleAnimation(500);
                            break;
                        // Songkran and pre-halloween set up an event animation but start no
                        // particle animation here.
                        case "songkran":
                            eventAnimation = new SongkranAnimation(getApplicationContext(), mViewKeyboardParent);
                            preferences.setBoolean("ShowLogoAnimation", false);
                            showLogoAnimation = false;
                            break;

                        case "pre-halloween":
                            eventAnimation = new PreHalloweenAnimation(getApplicationContext(), mViewKeyboardParent);
                            preferences.setBoolean("ShowLogoAnimation", false);
                            showLogoAnimation = false;
                            break;
                        default:
                            eventAnimation = null;
                            preferences.setBoolean("ShowLogoAnimation", false);
                            showLogoAnimation = false;

                            break;
                    }
                } else {
                    eventAnimation = null;
                    preferences.setBoolean("ShowLogoAnimation", false);
                    showLogoAnimation = false;
                }
            }
            // An empty list never enters the loop above, so the defaults are applied here instead.
            // Without this, eventAnimation would keep whatever the previous session left in it.
            if (eventInfoList != null && eventInfoList.size() == 0) {
                eventAnimation = null;
                preferences.setBoolean("ShowLogoAnimation", false);
                showLogoAnimation = false;
            }
        }

        // The new-year and halloween branches leave this flag as it was. Every other path through
        // the event pass clears it.
        if (showLogoAnimation) {
            setAnimateImageLogo();
        }

        if (drawSettingEffectKeyboard) {
            displayBuddyBarSpecialEffect();
        } else {
            hideBuddyBarSpecialEffect();
        }

        // Logs collected when the input view finishes are uploaded at the next start.
        KeyboardSubscriptionLog.getSharedInstance(this).uploadLogToServer();
        KeyboardSubscriptionTranslationLog.getSharedInstance(this).uploadLogToServer();
        // Looked up by the numeric id 4005. findViewById returns null when no item in the bar has
        // that id.
        cuteFontView = mViewBar.findViewById(BuddyBarItem.MENU_CUTE_FONT_ID);
        // isCuteFontOn is a Boolean object, so it must already be assigned here. Unboxing null
        // throws a NullPointerException.
        if (isCuteFontOn) {
            mButtonCuteFontRightBar.setVisibility(isViewVisible(cuteFontView) ? View.GONE : View.VISIBLE);
        }


        // Each call to onStartInputView replaces the listener it registered before, so only one
        // runs on every scroll. It reads the cuteFontView field, so it sees the latest lookup.
        if (mBuddyBarScrollListener != null) {
            mScrollViewBuddyBar.getViewTreeObserver().removeOnScrollChangedListener(mBuddyBarScrollListener);
        }
        mScrollViewBuddyBar.getViewTreeObserver().addOnScrollChangedListener(mBuddyBarScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (isCuteFontOn) {
                    if (isViewVisible(cuteFontView)) {
                        mButtonCuteFontRightBar.setVisibility(View.GONE);
                    } else {
                        mButtonCuteFontRightBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    mButtonCuteFontRightBar.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * This is the main point where we do our initialization of the input method
     * to begin operating on an application.  At this point we have been
     * bound to the client, and are now receiving all of the detailed information
     * about the target of our edits.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Stops any event animation from the previous editor before the theme and layout are
        // reloaded.
        if (eventAnimation != null) {
            eventAnimation.stopTypingAnimation();
            eventAnimation.terminateAnimation();
            stopEffectAnimation();
        }


        Integer beforeUpdateThemeId = mCurrentActiveTheme.getThemeId();
        getCurrentUseThemes();
        Integer afterUpdateThemeId = mCurrentActiveTheme.getThemeId();
        // Integer values are compared with equals. Using != would compare references, which differ
        // for ids outside the small-integer cache (-128 to 127) even when the values match.
        if (!beforeUpdateThemeId.equals(afterUpdateThemeId)) {
            handleChangeTheme(mCurrentActiveTheme);
        }


//         Reset our state.  We want to do this even if restarting, because
//         the underlying state of the text editor could have changed in any way.
        if (mInputView != null) {
            mInputView.hideItemSelector();
        }
        mComposing.setLength(0);
        // Refreshes suggestions after the composing text is emptied.
        updateCandidates();


        // When restarting in the same editor, the shift state carries over.
        if (!restarting) {
            // Clear shift states.
            mMetaState = 0;
        }

        // Reset for every new editor.
        mPredictionOn = false;
        mCompletionOn = false;
        mCompletions = null;


        mIsAutoCorrectEnabled = Helper.isAutoCorrectEnabled(getApplicationContext());

        updateInputView(attribute);

        // Keyboard resources are reloaded for the current language on every input start.
        assignedKeyboardResource(currentSelectedKeyboardLanguage);
        assignedKeyboardSymbolResource();
        assignedKeyboardSymbolShiftResource();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();

        mComposing.setLength(0);
        updateCandidates();
        setCandidatesViewShown(false);
        // The next input session starts from the qwerty layout.
        mCurrentKeyboard = mQwertyKeyboard;
        if (mInputView != null) {
            mInputView.closing();
        }

        // clear() disposes the current subscriptions but leaves the composite usable for new ones.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        if (eventAnimation != null) {
            eventAnimation.stopTypingAnimation();
            eventAnimation.terminateAnimation();
            stopEffectAnimation();
        }
        // end() jumps the animation to its final values. The reference is dropped only if the
        // animation was still running.
        if (logoAnimatorSet != null && logoAnimatorSet.isRunning()) {
            logoAnimatorSet.end();
            logoAnimatorSet = null;
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        if (mInputView != null) {
            mInputView.hideItemSelector();
        }

        // The sound ids belong to the released pool, so they are cleared along with it. Setting
        // the pool to null marks it for recreation.
        if (mSoundPool != null) {
            // Assumes soundId is non-null whenever a pool exists.
            soundId.clear();
            mSoundPool.release();
            mSoundPool = null;
        }

        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        if (eventAnimation != null) {
            eventAnimation.stopTypingAnimation();
            eventAnimation.terminateAnimation();
            stopEffectAnimation();
        }
        if (logoAnimatorSet != null && logoAnimatorSet.isRunning()) {
            logoAnimatorSet.end();
            logoAnimatorSet = null;
        }

        // Adds one usage entry each time the input view finishes.
        KeyboardSubscriptionLog.getSharedInstance(this).addUsageLog();
        KeyboardSubscriptionTranslationLog.getSharedInstance(this).addUsageLog();

        // If both translation and Giphy are on, deactivateApp runs twice.
        if (mTranslationOn) {
            mMiniBuddyBarAppManager.deactivateApp();
            mTranslationOn = false;
        }
        if (mGiphyOn) {
            mMiniBuddyBarAppManager.deactivateApp();
            mGiphyOn = false;
        }
        assignedKeyboardResource(currentSelectedKeyboardLanguage, true);
        assignedKeyboardSymbolResource();
        assignedKeyboardSymbolShiftResource();
    }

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
                List<String> existingToolNames = new ArrayList<>();
                String name = arrangeList.get(0).get("name").toString();
                for (Map map :arrangeList){
                    existingToolNames.add(map.get("name").toString());
                }
                //loop for value if not exist in my list then add new
                for (String newTool: stringsList){
                    if (!existingToolNames.contains(newTool)){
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
        if (mSpellChecker != null) {
            mSpellChecker.close();
        }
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
                    animationView.cancelAnimation();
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

            Drawable whiteMenuBackground = Utils.colorFromRGBAString("255,255,255");
            if (backgroundColorForBuddyBarMenu instanceof ColorDrawable && whiteMenuBackground instanceof ColorDrawable
                    && ((ColorDrawable) backgroundColorForBuddyBarMenu).getColor() == ((ColorDrawable) whiteMenuBackground).getColor()) {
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

    private void commitTyped(InputConnection inputConnection) {
        if (mComposing.length() > 0) {
            String outputText = getOutputText(mComposing.toString());

            //outputText is word

            if(!mTranslationOn && !mGiphyOn) {
                inputConnection.commitText(outputText, 1);

            } else {
                // A word already composing in the editor stays there as plain text.
                inputConnection.finishComposingText();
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
                    if (!mComposing.toString().equals("\"")) {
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
                    if (!mComposing.toString().equals("\"")) {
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
        mButtonCloseMoreSuggestBar = (BuddyBarItem) mViewBar.findViewById(BuddyBarItem.MENU_CLOSE_MORE_SUGGEST_BAR_ID);
        if (mButtonCloseMoreSuggestBar == null) {
            mButtonCloseMoreSuggestBar = new BuddyBarItem(MainKeyboard.this);
            mButtonCloseMoreSuggestBar.setWillNotDraw(false);
            mButtonCloseMoreSuggestBar.setListener(MainKeyboard.this);
            mButtonCloseMoreSuggestBar.setId(BuddyBarItem.MENU_CLOSE_MORE_SUGGEST_BAR_ID);
            mButtonCloseMoreSuggestBar.setTag(BuddyBarItem.MENU_CLOSE_MORE_SUGGEST_BAR_ID);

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
            txt.setId(BuddyBarItem.TEXTVIEW_COMPOSING);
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

        // The close button for the text-selected toolbar is looked up by its Integer tag 4001,
        // since the hide-keyboard button also has id 4001 but a String tag. 4002 marks the one in
        // addSuggestBar, so each lookup only reuses its own kind.
        mButtonCloseSuggestBar = (BuddyBarItem) mViewBar.findViewWithTag(BuddyBarItem.MENU_HIDDEN_ID);
        mButtonMoreSuggestBar = (BuddyBarItem) mViewBar.findViewById(BuddyBarItem.MENU_MORE_SUGGESTION_ID);

        if (mButtonCloseSuggestBar == null) {
            mButtonCloseSuggestBar = new BuddyBarItem(MainKeyboard.this);
            mButtonCloseSuggestBar.setWillNotDraw(false);
            mButtonCloseSuggestBar.setListener(MainKeyboard.this);
            mButtonCloseSuggestBar.setId(BuddyBarItem.MENU_HIDDEN_ID);
            mButtonCloseSuggestBar.setTag(BuddyBarItem.MENU_HIDDEN_ID);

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
        mButtonCloseSuggestBar = (BuddyBarItem) mViewBar.findViewById(BuddyBarItem.MENU_CLOSE_SUGGEST_BAR_ID);
        mButtonMoreSuggestBar = (BuddyBarItem) mViewBar.findViewById(BuddyBarItem.MENU_MORE_SUGGESTION_ID);

        if (mButtonCloseSuggestBar == null) {
            mButtonCloseSuggestBar = new BuddyBarItem(MainKeyboard.this);
            mButtonCloseSuggestBar.setWillNotDraw(false);
            mButtonCloseSuggestBar.setListener(MainKeyboard.this);
            mButtonCloseSuggestBar.setId(BuddyBarItem.MENU_CLOSE_SUGGEST_BAR_ID);
            mButtonCloseSuggestBar.setTag(BuddyBarItem.MENU_CLOSE_SUGGEST_BAR_ID);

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
            mButtonMoreSuggestBar.setId(BuddyBarItem.MENU_KEYBOARD_ID);
            mButtonMoreSuggestBar.setTag(BuddyBarItem.MENU_KEYBOARD_ID);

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
            mButtonMoreSuggestBar.setId(BuddyBarItem.MENU_MORE_SUGGESTION_ID);
            mButtonMoreSuggestBar.setTag(BuddyBarItem.MENU_MORE_SUGGESTION_ID);
        }else{
            mButtonMoreSuggestBar.setId(BuddyBarItem.MENU_MORE_ICON_TEXT_PROCESSING);
            mButtonMoreSuggestBar.setTag(BuddyBarItem.MENU_MORE_ICON_TEXT_PROCESSING);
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

    private void updateCandidates() {
        try{
            Log.d("test1","test1");
            // Clearing disposes the subscriptions from the previous call, so results for an older
            // composing text are not delivered.
            if (compositeDisposable == null)
                compositeDisposable = new CompositeDisposable();
            else
                compositeDisposable.clear();

            if (suggestionsHashMapList != null)
                suggestionsHashMapList.clear();
            else
                suggestionsHashMapList = new ArrayList<HashMap>();

            if (preSuggestionsHashMap != null)
                preSuggestionsHashMap.clear();
            else
                preSuggestionsHashMap = new ArrayList<HashMap>();

            // One empty map per feature, 0 to 5. Observers fill the slots by index and
            // setListSuggestLength reads them by position, so all six must exist before any source
            // reports.
            preSuggestionsHashMap.add(0, new HashMap<>());
            preSuggestionsHashMap.add(1, new HashMap<>());
            preSuggestionsHashMap.add(2, new HashMap<>());
            preSuggestionsHashMap.add(3, new HashMap<>());
            preSuggestionsHashMap.add(4, new HashMap<>());
            preSuggestionsHashMap.add(5, new HashMap<>());

            // On the Thai keyboard, composing text of 10 or more characters goes to
            // commitSomeTextInComposingText before suggestions are built. For example, 14
            // characters gives (0, 4).
            if (isThaiKeyboard() && mComposing.length() >= 10) {
                commitSomeTextInComposingText(0, mComposing.length() - 10);
                lockAutoSuggestion = false;
            }

            // With domain suggestion on, only the domain source runs. Quick text, auto-correct,
            // emoji and contact sources are skipped.
            if(mEnableBar && mComposing.length() > 0 && suggestDomain) {
                //domain suggestion
                Observable domainObservable = getDomainSuggestionObservable();
                domainObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getDomainSuggestObserver());
            } else {
                suggestionObservation = new SuggestionObservation(MainKeyboard.this);

                if (mEnableBar && mComposing.length() > 0) {
                    Observable observableEmoji = null;
                    // Emoji lookup runs only for composing text of at most 10 characters.
                    if (mEnableBar && mComposing.length() > 0 && mComposing.length() <= 10 && emojiSuggestion)
                        observableEmoji = getEmojiSuggestionObservable().subscribeOn(Schedulers.io());

                    Observable observableSpellChecker = null;
                    Observable quickTextObservable = null;
                    Observable observableSubjectAutoCorrect = null;
                    Observable observableDbAutoCorrect = null;
                    // Inside this branch mEnableBar is on and the composing text is not empty, so
                    // this reduces to auto-correct or auto-suggestion being on.
                    if ((mEnableBar && mComposing.length() > 0 && mIsAutoCorrectEnabled) || autoSuggestion) {
                        // The enclosing branch guarantees at least one character here.
                        // upperCaseSuggestion is true when the first character changes under
                        // toLowerCase: "Hel" gives true, while "hel" and "9el" give false. The
                        // quick-text and auto-correct lookups use it to choose their query.
                        String currentCharInCompose = mComposing.toString().substring(0, 1);
                        if (currentCharInCompose.equals(currentCharInCompose.toLowerCase()))
                            upperCaseSuggestion = false;
                        else
                            upperCaseSuggestion = true;

                        if (mSpellChecker != null) {
                            // This source never emits or completes; it only starts a spell-checker
                            // request. Whenever a spell checker exists, the merged sources below
                            // are not subscribed here, and mergeObservable stays in the field.
                            observableSpellChecker = Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter e) throws Exception {
                                    getSpellCheckerResult(mComposing.toString());
                                }
                            });
                        }

                        quickTextObservable = getQuickTextShortcutObservable().subscribeOn(Schedulers.io());
                        // Null on the Thai keyboard or for composing text over 10 characters. Each
                        // call builds a new observable.
                        observableSubjectAutoCorrect = getSubjectAutoCorrectObservable() == null ? null : getSubjectAutoCorrectObservable().subscribeOn(Schedulers.io());
                        observableDbAutoCorrect = getDbAutoCorrectObservable().subscribeOn(Schedulers.io());
                    }

                    Observable observableContacts = null;
                    if (mEnableBar && mComposing.length() > 0 && suggestContactEnabled)
                        observableContacts = getContactsObservable().subscribeOn(Schedulers.io());

                    // Each source runs on the io scheduler, and merge emits results in completion
                    // order. The observer's onComplete, and with it the bar update, runs only
                    // after every merged source has completed. An error in any source ends the
                    // merge, and then no setSuggestions call is made for that batch.
                    mergeObservable = null;
                    if (quickTextObservable != null) {
                        mergeObservable = quickTextObservable;
                        Log.d("quickTextObservable", quickTextObservable.toString());
                    }
                    if (observableSubjectAutoCorrect != null) {
                        mergeObservable = mergeObservable != null ? mergeObservable.mergeWith(observableSubjectAutoCorrect) : observableSubjectAutoCorrect;
                    }
                    if (observableDbAutoCorrect != null) {
                        mergeObservable = mergeObservable != null ? mergeObservable.mergeWith(observableDbAutoCorrect) : observableDbAutoCorrect;
                    }
                    if (observableEmoji != null) {
                        mergeObservable = mergeObservable != null ? mergeObservable.mergeWith(observableEmoji) : observableEmoji;
                    }
                    if (observableContacts != null) {
                        mergeObservable = mergeObservable != null ? mergeObservable.mergeWith(observableContacts) : observableContacts;
                    }

                    if (observableSpellChecker != null) {
                        Disposable spellCheckerDisposable = observableSpellChecker
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe();
                        // Added so that the next updateCandidates disposes it.
                        compositeDisposable.add(spellCheckerDisposable);
                    } else {
                        if (mergeObservable != null) {
                            mergeObservable
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(getSuggestObserver());
                        }
                    }
                } else {
                    // An empty composing text or a disabled bar clears the suggestions.
                    setSuggestions(null, false, false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Observer<HashMap> getDomainSuggestObserver() {
        return new Observer<HashMap>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(HashMap item) {
                updateDomainSuggestion(item);
            }

            // onComplete does not run after an error, so a failed domain lookup leaves the bar as
            // it was.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                updateSuggestions();
                try{
                    setSuggestions(suggestionsHashMapList, true, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    public Observer<List<HashMap>> getSuggestObserver() {
        return new Observer<List<HashMap>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(List<HashMap> itemList) {
                for (HashMap item : itemList)
                    updateObservableSuggestion(item);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                updateSuggestions();
                try{
                    setSuggestions(suggestionsHashMapList, true, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    private Observable getDomainSuggestionObservable() {
        return Observable.fromCallable(new Callable<HashMap>() {
            @Override
            public HashMap call() throws Exception {
                return getDomainSuggestion(4);
            }
        });
    }

    private Observable getContactsObservable() {
        return Observable.fromCallable(new Callable<List<HashMap>>() {
            @Override
            public List<HashMap> call() throws Exception {
                return getContactsSuggestion(mComposing.toString(), 5);
            }
        });
    }

    private Observable getEmojiSuggestionObservable() {
        return suggestionObservation.getEmojiSuggestObservable(mComposing.toString(), 3, 20);
    }

    private Observable getQuickTextShortcutObservable() {
        return Observable.fromCallable(new Callable<List<HashMap>>() {
            @Override
            public List<HashMap> call() throws Exception {
                return getQuicktextSuggestion(mComposing.toString(), 0);
            }
        });
    }

    private Observable getDbAutoCorrectObservable() {
        return Observable.fromCallable(new Callable<List<HashMap>>() {

            @Override
            public List<HashMap> call() throws Exception {
                return getDictAutoCorrectSuggestion(mComposing.toString(),
                        new int[]{1, 2});
            }

        });
    }

    private Observable getSubjectAutoCorrectObservable() {
        return isThaiKeyboard() || mComposing.length() > 10 ? null : Observable.fromCallable(new Callable<List<HashMap>>() {

            @Override
            public List<HashMap> call() throws Exception {
                return getSubjectAutoCorrectSuggestion(mComposing.toString(), 1);
            }

        });
    }

    public void updateDomainSuggestion(HashMap item){
        // Reset so that updateSuggestions adds the quoted composing word to a fresh list.
        suggestList = new ArrayList<>();
        // Feature is used as an index into the six-slot list, so it must be 0 to 5.
        int type = (int) item.get("Feature");

        ArrayList<HashMap> itemListTemp = (ArrayList<HashMap>)item.get("Word");
        // Caps the list at 20, so 35 domain words keep the first 20.
        if(itemListTemp.size() > 20) {
            itemListTemp.subList(20, itemListTemp.size()).clear();
            item.put("Word", itemListTemp);
        }
        preSuggestionsHashMap.set(type, item);
    }

    public void updateObservableSuggestion(HashMap item) {
        suggestList = new ArrayList<>();

        int type = (int) item.get("Feature");
        ArrayList<HashMap> itemListTemp = (ArrayList<HashMap>)item.get("Word");
        if(itemListTemp.size() > 20) {
            itemListTemp.subList(20, itemListTemp.size()).clear();
            item.put("Word", itemListTemp);
        }

        // Feature 1 can arrive twice in one batch, once from subject auto-correct and once from
        // dictionary auto-correct. The second item's words are appended in place to the list
        // already in the slot. The 20-word cap applies to each item, so a slot can reach 40 words
        // before setListSuggestLength trims it.
        if(preSuggestionsHashMap.get(type).isEmpty()){
            preSuggestionsHashMap.set(type, item);
        }else{
            ArrayList<HashMap> suggestListEx = (ArrayList<HashMap>)preSuggestionsHashMap.get(type).get("Word");
            suggestListEx.addAll(itemListTemp);
            item.put("Word", suggestListEx);
        }
    }

    private HashMap getDomainSuggestion(int type) {
        List<String> suggestItemList = new ArrayList<>();
        HashMap hashMap = new HashMap<>();
        suggestItemList.addAll(getDomainSuggestionFromArrayResource());
        hashMap.put("Feature", type);
        hashMap.put("Word", suggestItemList);

        return hashMap;
    }

    private List<String> getDomainSuggestionFromArrayResource() {
        List<String> suggestListString = new ArrayList<>();
        for (HashMap iap : usableLanguageList) {
            String iap_code = (String) iap.get("code");
            // The resource name is the language code plus "_suggestion", so code "en" looks up
            // "en_suggestion". Every entry is added in usableLanguageList order, without filtering
            // by the composing text.
            int res_id = Utils.getResId(iap_code.concat("_suggestion"), R.array.class);
            String[] iap_suggestions = getResources().getStringArray(res_id);
            List<String> iap_suggestionList = Arrays.asList(iap_suggestions);
            suggestListString.addAll(iap_suggestionList);
        }
        return suggestListString;
    }

    private List<HashMap> getContactsSuggestion(String keyword, int type) {
        List<HashMap> suggestListHashMap = new ArrayList<>();
        HashMap hashMap = new HashMap<>();
        List<String> suggestList = new ArrayList<>();
        suggestList.addAll(getContactsSuggestionWord(keyword));
        hashMap.put("Feature", type);
        hashMap.put("Word", suggestList);
        suggestListHashMap.add(hashMap);
        return suggestListHashMap;
    }

    private List<String> getContactsSuggestionWord(String keyword) {
        Cursor cursor = null;
        List<String> contactNames = new ArrayList<String>();
        ContentResolver resolver = getContentResolver();
        String[] projection = new String[]{
                ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME,

        };
        String selection = ContactsContract.Data.DISPLAY_NAME + " LIKE ?";
        // With % on both sides, LIKE matches the keyword anywhere in the display name. A % or _
        // typed by the user also acts as a wildcard.
        String[] selectionArgs = new String[]{"%" + keyword + "%"};
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                null, selection,
                selectionArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The Data table can hold several rows per contact, so names go through a set.
                // Duplicates collapse and the row order is lost.
                Set<String> uniqueNames = new HashSet<>();

                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));

                    uniqueNames.add(name);
                }
                contactNames.addAll(uniqueNames);
            }
            cursor.close();
        }
        return contactNames;
    }

    private List<HashMap> getQuicktextSuggestion(String composeWord, int type) {
        List<HashMap> mAutoCorrectHashMap = new ArrayList<>();

        HashMap quickHashMap  = new HashMap<>();
        List suggestList = new ArrayList<>();

        // upperCaseSuggestion, set from the first composing character, chooses between the two DAO
        // searches.
        if(upperCaseSuggestion) {
            suggestList.addAll(AppDatabase.getAppDatabase(getApplicationContext()).quickTextDao().searchShortcutKeywordCaptial(composeWord));
        }else {
            suggestList.addAll(AppDatabase.getAppDatabase(getApplicationContext()).quickTextDao().searchShortcutKeyword(composeWord));
        }

        quickHashMap.put("Feature", type);
        quickHashMap.put("Word", suggestList);
        mAutoCorrectHashMap.add(quickHashMap);

        return mAutoCorrectHashMap;
    }

    /**
     * Returns two entries: types[0] gets the "auto_correct" words and types[1] gets the
     * "auto_complete" words. It is called with {1, 2}.
     */
    public List<HashMap> getDictAutoCorrectSuggestion(String composeWord, int[] types) {
        List<HashMap> mAutoCorrectList = new ArrayList<>();

        Map mAutoCorrectHashMap = AutoCorrectHelper.getArrayAutoCorrection(composeWord, upperCaseSuggestion);
        HashMap autoCorrectHashMap = new HashMap<>();
        HashMap autoCompleteHashMap = new HashMap<>();

        List<String> auto_correct_arr = new ArrayList<String>();
        auto_correct_arr = (ArrayList<String>) mAutoCorrectHashMap.get("auto_correct");

        autoCorrectHashMap.put("Feature", types[0]);
        autoCorrectHashMap.put("Word", auto_correct_arr);

        List<String> auto_complete_arr = new ArrayList<String>();
        auto_complete_arr = (ArrayList<String>) mAutoCorrectHashMap.get("auto_complete");

        autoCompleteHashMap.put("Feature", types[1]);
        autoCompleteHashMap.put("Word", auto_complete_arr);

        mAutoCorrectList.add(autoCorrectHashMap);
        mAutoCorrectList.add(autoCompleteHashMap);

        return mAutoCorrectList;
    }

    public List<HashMap> getSubjectAutoCorrectSuggestion(String composeWord, int type) {
        List<HashMap> mAutoCorrectList = new ArrayList<>();

        HashMap autoCorrectHashMap = new HashMap<>();

        List<String> auto_correct_arr = new ArrayList<String>();
        auto_correct_arr = AutoCorrectHelper.getAutoCorrectSubject(this.autoCorrectHashMap, composeWord, upperCaseSuggestion);

        autoCorrectHashMap.put("Feature", type);
        autoCorrectHashMap.put("Word", auto_correct_arr);

        mAutoCorrectList.add(autoCorrectHashMap);

        return mAutoCorrectList;
    }

    /**
     * A task that is still running is cancelled first, so only the task for the latest text stays
     * active. Non-Thai text of 10 or more characters starts no task.
     */
    private void getDBAutoCorrect() {
        if (mAutoCorrectAsyncTask != null
                && mAutoCorrectAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAutoCorrectAsyncTask.cancel(true);
        }

        if (isThaiKeyboard() && mComposing.length() >= 10) {
            commitSomeTextInComposingText(0, mComposing.length() - 10);
        }

        if (!isThaiKeyboard() && mComposing.length() >= 10)
            return;

        mAutoCorrectAsyncTask = new AutoCorrectAsyncTask(mComposing.toString());
        mAutoCorrectAsyncTask.execute(mComposing.toString());
    }

    private void updateSuggestions() {
        try {
            // While Giphy is on, suggestionsHashMapList stays as updateCandidates cleared it.
            if (mGiphyOn)
                return;

            if (mComposing != null && !mComposing.equals("")) {
                if (mIsAutoCorrectEnabled || emojiSuggestion || suggestContactEnabled) {
                    HashMap hashMap = new HashMap<>();
                    // The composing text is added in double quotes, so hel becomes "hel". It goes
                    // under Feature -1, ahead of the feature slots.
                    suggestList.add(String.format("\"%s\"", mComposing.toString()));
                    hashMap.put("Feature", -1);
                    hashMap.put("Word", suggestList);
                    suggestionsHashMapList.add(hashMap);
                }
            }
            // The 19 words are shared across the feature slots and come on top of the quoted
            // composing word.
            suggestionsHashMapList.addAll(setListSuggestLength(preSuggestionsHashMap, 19));
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Trims the six feature slots to one shared budget (19 when called from updateSuggestions) and
     * writes each trimmed list back under "Word". featureSlots is a new list, but it holds the same map
     * objects as preSuggestionsHashMap, so every put here also changes those slots. Slots are read
     * by position, so the input must hold exactly six entries in feature order.
     */
    private ArrayList<HashMap> setListSuggestLength(List<HashMap> suggList, int lengthSugg) {
        ArrayList<HashMap> featureSlots = new ArrayList<HashMap>(suggList);
        ArrayList<String> quickTextWords = new ArrayList<>();
        ArrayList<String> autoCorrectWords = new ArrayList<>();
        ArrayList<String> autoCompleteWords = new ArrayList<>();
        ArrayList<String> emojiWords = new ArrayList<>();
        ArrayList<String> domainWords = new ArrayList<>();
        ArrayList<String> contactWords = new ArrayList<>();

        for (HashMap temp : featureSlots) {
            if (!temp.isEmpty()) {
                if ((int) temp.get("Feature") == 0) {
                    quickTextWords = (ArrayList<String>) temp.get("Word");
                } else if ((int) temp.get("Feature") == 1) {
                    // Feature 1 is copied into a fresh list. The other features use the stored
                    // list itself, so trimming them also trims the list held in the slot.
                    autoCorrectWords.addAll((ArrayList<String>) temp.get("Word"));
                } else if ((int) temp.get("Feature") == 2) {
                    autoCompleteWords = (ArrayList<String>) temp.get("Word");
                } else if ((int) temp.get("Feature") == 3) {
                    emojiWords = (ArrayList<String>) temp.get("Word");
                } else if ((int) temp.get("Feature") == 4) {
                    domainWords = (ArrayList<String>) temp.get("Word");
                } else if ((int) temp.get("Feature") == 5) {
                    contactWords = (ArrayList<String>) temp.get("Word");
                }
            }
        }

        boolean enableAutoComplete = false, enableAutoCorrect = false;

        //Quick text
        if (!quickTextWords.isEmpty()) {
            quickTextWords.remove(mComposing.toString());

            // Quick text takes from the budget first. With a budget of 19, 4 quick-text words
            // leave 15 for the later slots, and 25 words are cut to 19 and leave 0.
            if (quickTextWords.size() <= lengthSugg) {
                lengthSugg = lengthSugg - quickTextWords.size();
            } else {
                quickTextWords.subList(lengthSugg, quickTextWords.size()).clear();
                lengthSugg = 0;
            }
        }
        // On an empty slot this put adds "Word" with no "Feature". The cast of Feature above works
        // only because updateCandidates rebuilds all six slots for every batch.
        featureSlots.get(0).put("Word", quickTextWords);

        //Auto-correct
        if (!autoCorrectWords.isEmpty()) {
            autoCorrectWords.remove(mComposing.toString());

            // When auto-correct (slot 1) and auto-complete (slot 2) both have words, the composing
            // word is appended to auto-correct. Auto-complete then drops every word already in
            // auto-correct, so no word is shown twice.
            if (!autoCompleteWords.isEmpty()) {
                enableAutoComplete = true;
                autoCorrectWords.add(mComposing.toString());

                autoCompleteWords.removeAll(autoCorrectWords);
                // The budget shrinks by 3 only when auto-correct held more than 3 words.
                if (autoCorrectWords.size() > 3) {
                    autoCorrectWords.subList(3, autoCorrectWords.size()).clear();
                    lengthSugg = lengthSugg - 3;
                }
            }

            // When slot 3 also has words, auto-correct and auto-complete are cut to 2 each if both
            // are shown. Otherwise auto-correct keeps up to 5.
            if (!emojiWords.isEmpty()) {
                enableAutoCorrect = true;
                if (enableAutoComplete) {
                    if (autoCorrectWords.size() > 2)
                        autoCorrectWords.subList(2, autoCorrectWords.size()).clear();

                    if (autoCompleteWords.size() > 2)
                        autoCompleteWords.subList(2, autoCompleteWords.size()).clear();
                } else {
                    if (autoCorrectWords.size() > 5) {
                        autoCorrectWords.subList(5, autoCorrectWords.size()).clear();
                    }
                }
            }

            // When slot 5 has words and auto-complete or slot 3 is shown, slots 1 to 3 keep at
            // most 2 each. Otherwise auto-correct keeps up to 5.
            if (!contactWords.isEmpty()) {
                if (enableAutoComplete || enableAutoCorrect) {
                    if (autoCorrectWords.size() > 2)
                        autoCorrectWords.subList(2, autoCorrectWords.size()).clear();

                    if (autoCompleteWords.size() > 2)
                        autoCompleteWords.subList(2, autoCompleteWords.size()).clear();

                    if (emojiWords.size() > 2)
                        emojiWords.subList(2, emojiWords.size()).clear();
                } else {
                    if (autoCorrectWords.size() > 5) {
                        autoCorrectWords.subList(5, autoCorrectWords.size()).clear();
                    }
                }
            }

        } else if (!autoCompleteWords.isEmpty()) {
            enableAutoComplete = true;
            autoCompleteWords.remove(mComposing.toString());

            if (!emojiWords.isEmpty()) {
                enableAutoCorrect = true;
                if (autoCompleteWords.size() > 5) {
                    autoCompleteWords.subList(5, autoCompleteWords.size()).clear();
                }
            }

            if (!contactWords.isEmpty()) {
                if (enableAutoCorrect) {
                    if (autoCompleteWords.size() > 5) {
                        autoCompleteWords.subList(5, autoCompleteWords.size()).clear();
                    }
                    if (emojiWords.size() > 2)
                        emojiWords.subList(2, emojiWords.size()).clear();
                } else {
                    if (autoCompleteWords.size() > 5) {
                        autoCompleteWords.subList(5, autoCompleteWords.size()).clear();
                    }
                }
            }
        } else if (!emojiWords.isEmpty() && !contactWords.isEmpty()) {
            enableAutoCorrect = true;
            if (emojiWords.size() > 5) {
                emojiWords.subList(5, emojiWords.size()).clear();
            }
        }

        featureSlots.get(1).put("Word", autoCorrectWords);
        featureSlots.get(2).put("Word", autoCompleteWords);
        featureSlots.get(3).put("Word", emojiWords);
        featureSlots.get(5).put("Word", contactWords);

        //Domain
        if (lengthSugg >= domainWords.size())
            lengthSugg = domainWords.size();
        else
            domainWords.subList(lengthSugg, domainWords.size()).clear();
        featureSlots.get(4).put("Word", domainWords);

        return featureSlots;
    }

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
        // character is taken, at the end of the word being typed, and the key itself is dropped.
        if (mInputView.isShowingKeyPopup() || mInputView.isShowingItemSelector() || mInputView.getPopupChar() != null) {
            if (mInputView.getPopupChar() != null) {
                if (mComposing.length() > 0) {
                    mComposing.append(mInputView.getPopupChar());
                    setComposingText(getOutputText(mComposing.toString()), 1);
                    updateCandidates();
                } else {
                    commitText(String.valueOf(mInputView.getPopupChar()), 1);
                }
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
            } else if (primaryCode == KEYCODE_LANGUAGE) {
                // language switch key long click
                readyToShortcut = false;
                lockShortcut = false;
                suggestDomain = false;
                handleLanguageSwitch();
                return;
            } else if (primaryCode == LayoutKeyboardView.KEYCODE_OPTIONS) {
                // do nothing
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                if (mInputView != null) {
                    readyToShortcut = false;
                    lockShortcut = false;
                    switchToNumberKeyboard();
                }
            } else if (primaryCode == KEYCODE_SYMBOL) {
                this.handleButtonSymbol();
            } else if (primaryCode == KEYCODE_EMOJI) {
                this.handleButtonEmoji();
            } else if (primaryCode == KEYCODE_CHANGE_THEME) {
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
            if (primaryCode != KEYCODE_CHANGE_THEME) {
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
        Utils.copyTextToClipboard(this, selectedText);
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

    @Override public void pasteText() {
        String mStr = Utils.getLastedStringFromClipboard(this);
        isDuplicationOn = false;

        InputConnection connection = getCurrentInputConnection();
        ExtractedText text = connection.getExtractedText(new ExtractedTextRequest(), 0);
        int start = text.selectionStart;
        int end = text.selectionEnd;
        connection.commitText(mStr, 1);

        if (mScrollViewSelection.getVisibility() == View.VISIBLE) {
            switchSelectionBar(false);
        }
    }

    @Override public void selectAllText() {
        isDuplicationOn = false;

        InputConnection connection = getCurrentInputConnection();

        connection.performContextMenuAction(android.R.id.selectAll);
        CharSequence selectedTextCS = connection.getSelectedText(0);
        // The selection runs from 0 to the length of all the text, which covers the whole field.
        connection.setSelection(0, selectedTextCS.length());
    }

    @Override public void duplicateText() {
        isDuplicationOn = true;
        InputConnection connection = getCurrentInputConnection();
        ExtractedText text = connection.getExtractedText(new ExtractedTextRequest(), 0);
        int start = text.selectionStart;
        int end = text.selectionEnd;
        int len = selectedText.length();
        connection.commitText(selectedText + selectedText, 1);
        // If selectedText matches the selection, e.g. "abc" at 4..7, the field now holds "abcabc"
        // at 4..10. Selecting 7..10 then marks the second copy.
        connection.setSelection(end, end + len);
    }

    @Override public void shareText() {
        isDuplicationOn = false;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent,selectedText).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override public void gotoSettingsBuddybar() {
        isDuplicationOn = false;
        switchSelectionBar(false);
        miniAppOpenMiniApp(KeyboardApp.MINI_APP_ID_SETTING_APP);
    }

    @Override public void goToQuickText() {
        isDuplicationOn = false;
        // Empty or single-space selections are not saved as quick text, but the quick text app
        // still opens.
        if (selectedText != null && !selectedText.equals("") && !selectedText.equals(" ")) {
            new QuickTextApp.InsertQuickTextAsync(getApplicationContext()).execute(QuickTextApp.prepareQuickAddItem(selectedText));
        }
        switchSelectionBar(false);
        miniAppOpenMiniApp(KeyboardApp.MINI_APP_ID_QUICK_TEXT);
    }

    @Override public void goToTranslateBuddybar() {
        isDuplicationOn = false;
        switchSelectionBar(false);

        buddyBarItemClicked(String.valueOf(BuddyBarItem.MENU_TRANSLATION), false);
    }

    @Override public void gotoSuggestBuddybar() {
        isDuplicationOn = false;
        switchSelectionBar(false);
        buddyBarItemClicked(String.valueOf(BuddyBarItem.MENU_TEXT_PROCESSING), false);
    }

    @Override public void copyAllText() {
        InputConnection connection = getCurrentInputConnection();
        connection.performContextMenuAction(android.R.id.selectAll);
        CharSequence selectedTextCS = connection.getSelectedText(0);
        // Committing the selected text over itself leaves the content the same but replaces the
        // select-all highlight before copying.
        connection.commitText(selectedTextCS.toString(), selectedTextCS.length());
        Utils.copyTextToClipboard(this, selectedTextCS.toString());
        Toast.makeText(this,"Copied.",Toast.LENGTH_SHORT).show();
        if (mSuggestBarView != null){
            mViewBar.removeView(mSuggestBarView);
        }
    }

    @Override public void deleteAllText() {
        InputConnection connection = getCurrentInputConnection();
        connection.performContextMenuAction(android.R.id.selectAll);
        CharSequence selectedTextCS = connection.getSelectedText(0);
        // Select everything and then commit an empty string, so the whole field is replaced with
        // nothing.
        connection.setSelection(0, selectedTextCS.length());
        connection.commitText("", 0);
        switchSelectionBar(false);

        if (mSuggestBarView != null) {
            mViewBar.removeView(mSuggestBarView);
        }
    }

    @Override
	public void showKeyPreview(LayoutKey key) {
		// Remove any earlier preview first, so only one view with id 556644 exists for
		// hideKeyPreview to find.
		hideKeyPreview(key);
		AppPreferences pref = AppPreferences.defaultPreferences();
		if (pref.getBoolean("SettingCharacterPreview", true) && !mIsTablet) {
			String language;
			int offset;
			
			int textSize = 0;
			Typeface myfont = null;
			// Thai in text mode uses the custom Thai font at size 18, or 25 when bold; every other
			// case uses the theme's button text size.
			if ((currentSelectedKeyboardLanguage.equals("th_th") && ((LayoutKeyboard) mInputView.getKeyboard()).getKeyboardMode().equals(
					"text"))) {
				textSize = 18;
				if (!pref.getBoolean("TextBold", false)) {
					myfont = mCustomFont;
				} else {
					myfont = Helper.mapFontBold(this, mCurrentActiveTheme.getButtonTHFont());
					textSize = 25;
				}
				
				language = "TH";
				offset = 0;
			} else {
				textSize = mCurrentActiveTheme.getButtonTextSize();
				mDefaultFont = Helper.mapFont(this, "SukhumvitSet-Medium");
				if (!pref.getBoolean("TextBold", false)) {
					myfont = mDefaultFont;
				} else {
					myfont = Helper.mapFontBold(this, mCurrentActiveTheme.getButtonFont());
				}
				
				language = "EN";
				// The EN offset lowers the preview by 5dp relative to the key; the Thai preview
				// sits flush.
				offset = Utils.dpToPixel(getApplicationContext(), 5);
			}

			float height = Utils.dpToPixel(getApplicationContext(), 56);
			float width = Utils.dpToPixel(getApplicationContext(), 89);
			float adjust = Utils.dpToPixel(getApplicationContext(), 60);
			float inflate = (float) 0.87;
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = Utils.dpToPixel(getApplicationContext(), 56);
				width = Utils.dpToPixel(getApplicationContext(), 55);
				adjust = Utils.dpToPixel(getApplicationContext(), 44);
				inflate = (float) 0.57;
			}
			// The preview is wider than the key by the inflate factor: a 100px key gives 187px in
			// portrait (0.87) and 157px in landscape (0.57).
			int previewKeyWidth = (int) (key.width + key.width * inflate);
			// Height follows a fixed width/height ratio: 89/56 × 187 ≈ 297px in portrait, and
			// 55/56 × 157 ≈ 154px in landscape.
			int previewKeyHeight = (int) (width / height * previewKeyWidth);

			// The theme text size is doubled, then treated as dp and converted to pixels.
			int previewTextSize = (int) (textSize * 2);
			previewTextSize = Utils.dpToPixel(getApplicationContext(), previewTextSize);

			boolean keyVAlign = false;

			// Keys in the top row get a shorter preview
			if (key.getParent().rowEdgeFlags == Keyboard.EDGE_TOP) {
				// With adjust in place of width, a portrait 187px preview is 60/56 × 187 ≈ 200px
				// tall instead of 297px.
				previewKeyHeight = (int) (adjust / height * previewKeyWidth);
				keyVAlign = true;
			}
			Bitmap selPreviewBitMap = PreviewKey.getPreviewKeyBitMapImage(getApplicationContext(), mCurrentActiveTheme);
			PreviewKey previewKey = new PreviewKey(MainKeyboard.this, key, previewTextSize, mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable()
					.getColor(), mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor(), keyVAlign, key.edgeFlags, myfont,
					orientation, language, mCurrentActiveTheme.getButtonPressedBackgroundType(), selPreviewBitMap, mInputView.isShifted());
			previewKey.setId(KEY_PREVIEW_ID);
			previewKey.setBackgroundColor(0);
			        
            int barStyle = 0;
            if (mEnableBar) {
                // The preview's parent also holds the bar above the keys, so the bar height is
                // added to the key's y.
                barStyle = (int)getResources().getDimension(R.dimen.bar_height);
            }
			FrameLayout.LayoutParams mLayout = new FrameLayout.LayoutParams(previewKeyWidth, previewKeyHeight);
			// Left-edge keys align the preview's left edge with the key, right-edge keys align the
			// right edges, and other keys are centred. For example, a 100px key with a 187px
			// preview gives x − (93 − 50) = x − 43.
			if (key.edgeFlags == Keyboard.EDGE_LEFT || key.edgeFlags == Keyboard.EDGE_LEFT + Keyboard.EDGE_TOP){
				mLayout.leftMargin = key.x - 1;
			}else if (key.edgeFlags == Keyboard.EDGE_RIGHT || key.edgeFlags == Keyboard.EDGE_RIGHT + Keyboard.EDGE_TOP){
				mLayout.leftMargin = key.x - (previewKeyWidth - key.width);
			}else{
				mLayout.leftMargin = key.x - (previewKeyWidth / 2 - key.width / 2);
			}
			
			// The preview's bottom lands at key.y + key.height − offset + bar. The top is clamped
			// at 0 so a tall preview never gets a negative margin.
			mLayout.topMargin =  Math.max(0, key.y
					- (previewKeyHeight - (key.height - offset))+ barStyle);
			
			mViewKeyboardParent.addView(previewKey, mLayout);
		}
	}

	@Override
	public void hideKeyPreview(Keyboard.Key key) {
		 mViewKeyboardParent.removeView(mViewKeyboardParent.findViewById(KEY_PREVIEW_ID));
	}

	@Override
	public void playClickSound(Keyboard.Key key) {
		float volume = 1.0f;

		// Nothing plays until sounds are loaded and click sound is enabled.
		if (soundId.isEmpty() || !mClickSoundEnabled) {
			return;
		}
		
		String soundType = (String) clickSound.get("soundType");
		switch (soundType) {
		case "song":
			// "song" plays its notes in order, one per key press. The note name is matched against
			// the loaded sound maps.
			List<String> mNoteList = (List<String>) clickSound.get("songFileName");
			String currentNoteName = mNoteList.get(currentNote);
			int mSoundID = -1;
            for(int mIndex = 0; mIndex < soundId.size(); mIndex++){
                if (soundId.get(mIndex).containsValue(currentNoteName)){
                    mSoundID = mIndex;
                    break;
                }
            }
			if ((mSoundID != -1)) {

				// When the click sound follows alerts it plays at full volume; otherwise it uses
				// the configured click volume.
				if (clickSoundSameAsAlert) {
                    if (mSoundPool != null) {
                        mSoundPool.play((Integer) soundId.get(mSoundID).get("id"), volume, volume, 1, 0, 1.0f);
                    }
                } else {
					audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
					audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (mSoundPool != null) {
                        mSoundPool.play((Integer) soundId.get(mSoundID).get("id"), mClickSoundVolume, mClickSoundVolume, 1, 0, 1.0f);
                    }
                }
				// The note index wraps: with three notes it goes 0, 1, 2, 0. It does not advance
				// when the note has no loaded sound.
				if (currentNote < (mNoteList.size() - 1)) {
					currentNote = currentNote + 1;
				} else {
					currentNote = 0;
				}
			}
			break;
		case "soundPack":
			if (clickSoundSameAsAlert) {
                // A sound pack always plays the first loaded sound.
                if (mSoundPool != null && soundId != null && soundId.size() > 0 && soundId.get(0) != null) {
                    mSoundPool.play((Integer) soundId.get(0).get("id"), volume, volume, 1, 0, 1.0f);
                }
            } else {
				audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (mSoundPool != null) {
                    mSoundPool.play((Integer) soundId.get(0).get("id"), mClickSoundVolume, mClickSoundVolume, 1, 0, 1.0f);
                }
            }
			break;
		default:
			break;
		}
	}

	/**
	 * Cursor Control Listener
	 */
	@Override
	public void showSpaceBarMoveCursor(Keyboard.Key prevKey) {
		// While the space bar drags the cursor, the cursor bar takes the top bar's place.
		mViewBar.setVisibility(View.GONE);
		cursorViewBar.setVisibility(View.VISIBLE);
		Log.d("MainKeyboard", "Move Cursor");
	}

	@Override
	public void hideSpaceBarMoveCursor() {
		cursorViewBar.setVisibility(View.GONE);
		mViewBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void spaceBarChangeLanguage(int swipeDirection) {
		Log.d("MainKeyboard", "Change Language.");
		swipeChangeLanguage(swipeDirection);
	}

	@Override
	public void getSwipeLanguageLabel(int swipeDirection) {
		Log.d("MainKeyboard", "Change Language.");
		getNextLanguageLabel(swipeDirection);
	}

	@Override
	public void spaceBarMoveCursor(int moveDirection) {
		// Commit pending composing text first, so moving the cursor does not carry the composing
		// region along.
		if (mComposing.length() > 0) {
			commitTyped(getCurrentInputConnection());
		}
		
		if (moveDirection < 0) {
			moveCursorLeft();
		} else if (moveDirection > 0) {
			moveCursorRight();
		}
	}

    private void moveCursorLeft() {
        // Committing empty text with newCursorPosition −1 places the cursor one character before
        // the current position.
        commitText("", -1);
    }

    private void moveCursorRight() {
        // With a positive value the position is relative to the end of the inserted text minus
        // one, so 2 moves the cursor one character right.
        commitText("", 2);
    }

    @Override
	public void keyboardBubbleSelectedLanguage(String language) {
		// Picking the language that is already active does nothing.
		if (!language.equals(currentSelectedKeyboardLanguage)) {
			switchToLanguage(language);
		}
	}

	@Override
	public void keyboardBubbleSelectedTheme(KeyboardTheme theme) {
		handleChangeTheme(theme);
	}

	@Override
	public void keyboardBubbleShowSubscriptionExpiredInfo() {
		mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_DISPLAY_INFO, null);
	}

	@Override
	public void keyboardBubbleShareClicked(KeyboardTheme theme) {
		String mOriginal = getString(R.string.share_text);
		String googlePlayUrl = getString(R.string.google_play_store_url);
		// The share text template holds #THEME# and #URL# placeholders, which are replaced here
		// before insertion.
		mOriginal = mOriginal.replace("#THEME#", theme.getThemeName());
		mOriginal = mOriginal.replace("#URL#", googlePlayUrl);
		commitText(mOriginal, 1);
	}

	@Override
	public void emojiItemClicked(EmojiItem emoji) {
		commitText(emoji.text, 1);
	}

	@Override
	public void emojiDeleteText() {
		// A down and up pair of DEL events makes the editor perform a single backspace.
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void emojiClosed() {
		// A null reference marks the emoji keyboard as closed.
		mEmojiKeyboard = null;
	}

    /**
     * Rebuilds the buddy bar from scratch. It adds the enabled menu entries in their stored order,
     * then a "more" button if any entry is disabled, then inserts the keyboard app buttons at
     * their own positions, and finally adjusts margins.
     */
    private void updateBuddyBarMenuContent() {

        int height =  (int) getResources().getDimension(R.dimen.bar_height);
        int width = (int) getResources().getDimension(R.dimen.bar_height);

        mLayoutBuddyBarMenuContent.removeAllViews();

        AppPreferences mAppPreferences = AppPreferences.defaultPreferences(this);

        Boolean isAddMoreIconButton = false;
        // The stored list must exist. A null result would fail in the loop below.
        List<Map> settingMenuArrayArrange = (List<Map>) mAppPreferences.getObject("SettingArrangeMenubar", new TypeToken<List<Map>>() {
        }.getType());

        int productButtonIndex = 0;

        for ( Map _value : settingMenuArrayArrange ) {

            // Every entry needs a non-null Boolean "status". Unboxing a null value throws.
            Boolean _status = (Boolean) _value.get("status");

            // A disabled entry adds no button of its own, but it makes the "more" button appear
            // after the loop.
            if (!_status) {
                isAddMoreIconButton = true;
                continue;
            }

            BuddyBarItem menuButton = new BuddyBarItem(this);

            /** Set Menu Color **/
            menuButton.setMenuIconColorAndBackgroundColor( this, mCurrentActiveTheme );

            String buttonName = _value.get("name").toString();

            // Width is recalculated for each item. The "more" button later reuses whatever value
            // was left from the last enabled item.
            width = MenuBuddyBarHelper.getBuddyBarWidth(buttonName, height, this );

            if( MenuBuddyBarHelper.isNeedDraw(buttonName ) ) {
                menuButton.setWillNotDraw(false);
            } else {
                menuButton.setWillNotDraw(true);
                menuButton.createView(buttonName, width, height );
            }

            menuButton.setListener(this);

            // A name not listed below gets no id or tag, but its button is still added to the bar.
            switch (buttonName) {
                case "lotto":

                    menuButton.setId(BuddyBarItem.MENU_LOTTO_ID);
                    menuButton.setTag(BuddyBarItem.MENU_LOTTO_ID);

                    if ( (Boolean) _value.get("status") ) {

                        // Current time in whole seconds, narrowed to int for comparison with the
                        // stored open time.
                        int currentTimestamp = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
                        // Ten minutes is 600000 ms, and dividing by 1000 gives 600 s.
                        Long timestampToCheck  = TimeUnit.MINUTES.toMillis(10);
                        timestampToCheck = timestampToCheck / 1000;
                        // Seconds since the last successful lottery check. For example, a check at
                        // 1000 and a rebuild at 1700 gives 700, which is at least 600, so a new
                        // request is sent.
                        long diff = currentTimestamp - AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP_FOR_OPEN_KEYBOARD;

                        // The server is only queried while the badge is not already showing and at
                        // least 600 s have passed.
                        if ( (!mAppPreferences.getBoolean("KeyBuddyBarLottoBadgeShow")) && ( diff >= timestampToCheck ) ) {

                            Log.d("BUDDY_BAR_LOTTO", String.valueOf( mAppPreferences.getBoolean("KeyBuddyBarLottoBadgeShow") ));
                            // Adding the current seconds makes each request URL differ.
                            String URL = System.getProperty("pastel.cdn.url", "https://cdn.example/") + "lottery/lottery.json?q=" + currentTimestamp;
                            StringRequest stringRequest = new StringRequest(URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JsonParser parser = new JsonParser();
                                    JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                                    int timeStamp = jsonObject.get("latest_timestamp").getAsInt();

                                    // The check time is recorded only on a successful response.
                                    // After a failure the next rebuild tries again.
                                    AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP_FOR_OPEN_KEYBOARD = currentTimestamp;

                                    if ( AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP != timeStamp ) {

                                        // The badge is only turned on here. Clearing it happens
                                        // elsewhere.
                                        if ( AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP_IN_DEVICE < timeStamp ) { // device copy is older than the server's, show the badge
                                            mAppPreferences.setBoolean("KeyBuddyBarLottoBadgeShow", true);
                                            Log.d("BUDDY_BAR_LOTTO2", "KeyBuddyBarLottoBadgeShow");
                                        }

                                        // Both branches store the server timestamp, so the next
                                        // response is compared against it.
                                        AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP = timeStamp; // getting time stamp

                                        Log.d("BUDDY_BAR_LOTTO3", String.valueOf(timeStamp));
                                    } else {
                                        AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP = timeStamp; // getting time stamp
                                    }

                                    // The badge state is read back from preferences, so an earlier
                                    // stored "true" still shows.
                                    Boolean isShow = mAppPreferences.getBoolean("KeyBuddyBarLottoBadgeShow", false);
                                    // This runs when the response arrives and updates the button
                                    // created in this pass.
                                    menuButton.setShowBadge(isShow);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                                }
                            });
                            if (mLottoRequestQueue == null) {
                                mLottoRequestQueue = Volley.newRequestQueue(this);
                            }
                            RequestQueue requestQueue = mLottoRequestQueue;
                            requestQueue.add(stringRequest);
                        }
                    }

                    break;
                case "translation":

                    menuButton.setId(BuddyBarItem.MENU_TRANSLATION);
                    menuButton.setTag(BuddyBarItem.MENU_TRANSLATION);

                    // The translation badge is only set when stored as true. Otherwise the button
                    // keeps its default.
                    Boolean isShow = mAppPreferences.getBoolean("KeyBuddyBarTranslateBadgeShow", false);
                    if( isShow ) {
                        menuButton.setShowBadge( true );
                    }

                    break;
                case "temperature":
                    menuButton.setId(BuddyBarItem.MENU_WEATHER_TEMP);
                    menuButton.setTag(BuddyBarItem.MENU_WEATHER_TEMP);
                    break;
                case "weatherCondition":
                    menuButton.setId(BuddyBarItem.MENU_WEATHER_CONDITIONS);
                    menuButton.setTag(BuddyBarItem.MENU_WEATHER_CONDITIONS);
                    break;
                case "uv":
                    menuButton.setId(BuddyBarItem.MENU_WEATHER_UV);
                    menuButton.setTag(BuddyBarItem.MENU_WEATHER_UV);
                    break;
                case "sun":
                    menuButton.setId(BuddyBarItem.MENU_WEATHER_SUN);
                    menuButton.setTag(BuddyBarItem.MENU_WEATHER_SUN);
                    break;
                case "moon":
                    menuButton.setId(BuddyBarItem.MENU_WEATHER_MOON);
                    menuButton.setTag(BuddyBarItem.MENU_WEATHER_MOON);
                    break;
                case "precipitation":
                    menuButton.setId(BuddyBarItem.MENU_WEATHER_PRECIPITATION);
                    menuButton.setTag(BuddyBarItem.MENU_WEATHER_PRECIPITATION);
                    break;
                case "wind":
                    menuButton.setId(BuddyBarItem.MENU_WEATHER_WIND);
                    menuButton.setTag(BuddyBarItem.MENU_WEATHER_WIND);
                    break;
                case "settings":
                    menuButton.setId(BuddyBarItem.MENU_SETTINGS_ID);
                    menuButton.setTag(BuddyBarItem.MENU_SETTINGS_ID);
                    break;

                case "cutefont":
                    menuButton.setId(BuddyBarItem.MENU_CUTE_FONT_ID);
                    menuButton.setTag(BuddyBarItem.MENU_CUTE_FONT_ID);

                    // isCuteFontOn is unboxed here, so it must not be null when a cutefont entry
                    // is enabled.
                    menuButton.setShowGreenDot(isCuteFontOn);

                    // Records the cutefont button's position among the added enabled buttons.
                    // Disabled entries are skipped and do not count.
                    cuteFontIndex = productButtonIndex;

                    break;

                case "contact":
                    menuButton.setId(BuddyBarItem.MENU_CONTACT_ID);
                    menuButton.setTag(BuddyBarItem.MENU_CONTACT_ID);
                    break;
                case "theme":

                    menuButton.setId(BuddyBarItem.MENU_CHANGE_THEME_ID);
                    menuButton.setTag(BuddyBarItem.MENU_CHANGE_THEME_ID);
                    menuButton.setShowBadge( mAppPreferences.getBoolean("KeyFavoriteNewThemeStatus", false) );

                    break;
                case "share":
                     menuButton.setId(BuddyBarItem.MENU_SHARE_ID);
                    menuButton.setTag(BuddyBarItem.MENU_SHARE_ID);
                    break;
                case "photo":
                    menuButton.setId(BuddyBarItem.MENU_PHOTO_GALLERY_ID);
                    menuButton.setTag(BuddyBarItem.MENU_PHOTO_GALLERY_ID);
                    break;
                case "textart":
                    menuButton.setId(BuddyBarItem.MENU_TEXT_ART_ID);
                    menuButton.setTag(BuddyBarItem.MENU_TEXT_ART_ID);
                    break;
                case "sticker":
                    menuButton.setId(BuddyBarItem.MENU_STICKER_ID);
                    menuButton.setTag(BuddyBarItem.MENU_STICKER_ID);
                    break;
                case "calculator":
                    menuButton.setId(BuddyBarItem.MENU_CALCULATOR_ID);
                    menuButton.setTag(BuddyBarItem.MENU_CALCULATOR_ID);
                    break;
                case "quicktext":
                    menuButton.setId(BuddyBarItem.MENU_QUICK_TEXT_ID);
                    menuButton.setTag(BuddyBarItem.MENU_QUICK_TEXT_ID);
                    break;
                case "giphy":
                    menuButton.setId(BuddyBarItem.MENU_GIPHY);
                    menuButton.setTag(BuddyBarItem.MENU_GIPHY);

                    // The Giphy and text processing badges default to shown until their flags are
                    // stored.
                    Boolean showBadge = mAppPreferences.getBoolean("KeyBuddyBarGiphyBadgeShow", true);
                    menuButton.setShowBadge( showBadge );

                    break;
                case "textProcessing":
                    menuButton.setId(BuddyBarItem.MENU_TEXT_PROCESSING);
                    menuButton.setTag(BuddyBarItem.MENU_TEXT_PROCESSING);

                    Boolean showBadgeTextProcessing = mAppPreferences.getBoolean("KeyBuddyBarTextProcessingBadgeShow", true);
                    menuButton.setShowBadge( showBadgeTextProcessing );

                    break;
                case "symbol":
                    menuButton.setId(BuddyBarItem.MENU_SYMBOL);
                    menuButton.setTag(BuddyBarItem.MENU_SYMBOL);
                    break;
                case "numberpad":
                    menuButton.setId(BuddyBarItem.MENU_PHONE_PAD_ID);
                    menuButton.setTag(BuddyBarItem.MENU_PHONE_PAD_ID);
                    break;
                case "datetime":
                    menuButton.setId(BuddyBarItem.MENU_DATETIME_ID);
                    menuButton.setTag(BuddyBarItem.MENU_DATETIME_ID);
                    break;
                case "adWeather":
                    menuButton.setId(BuddyBarItem.MENU_AD_WEATHER);
                    menuButton.setTag(BuddyBarItem.MENU_AD_WEATHER);
                    break;
            }

            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(width, height );

            // The first enabled button gets a 15 px left margin and every later one gets 10 px.
            if( productButtonIndex == 0 ) {
                btnLayoutParams.setMargins( 15, 0, 10, 0);
            } else {
                btnLayoutParams.setMargins( 10, 0, 10, 0);
            }

            menuButton.setLayoutParams(btnLayoutParams);
            mLayoutBuddyBarMenuContent.addView(menuButton);
            productButtonIndex++;
        }

        // The "more" button always goes after all enabled menu buttons.
        if (isAddMoreIconButton) {
            BuddyBarItem menuMoreButton = new BuddyBarItem(this);
            menuMoreButton.setWillNotDraw(false);
            menuMoreButton.setListener(this);
            menuMoreButton.setMenuIconColorAndBackgroundColor( this, mCurrentActiveTheme );

            menuMoreButton.setId(BuddyBarItem.MENU_MORE_ID);
            menuMoreButton.setTag(BuddyBarItem.MENU_MORE_ID);

            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(width, height);
            btnLayoutParams.setMargins(10, 0, 10, 0);
            menuMoreButton.setLayoutParams(btnLayoutParams);
            menuMoreButton.setShowBadge( mAppPreferences.getBoolean("KeyBuddyBarMoreBadgeShow",false) );

            mLayoutBuddyBarMenuContent.addView(menuMoreButton);
        }

        // mKeyboardAppList must not be null, even when it is empty.
        if ( mKeyboardAppList.size() > 0 ) {

            int index = 0;

            for (Map _key : mKeyboardAppList) {

                // These values must be stored as Integer. Any other type fails the cast.
                Integer id = (Integer) _key.get("id");
                Integer position = (Integer) _key.get("index");
                Integer icon = (Integer) _key.get("iconImageId");

                BuddyBarItem menuButton = new BuddyBarItem(this);
                width = MenuBuddyBarHelper.getBuddyBarWidth(id.intValue(), height, this );

                if( MenuBuddyBarHelper.isNeedDraw(id.intValue() ) ) {
                    menuButton.setWillNotDraw(false);
                } else {
                    menuButton.setWillNotDraw(true);
                    menuButton.createView(id.intValue(), width, height );
                }

                menuButton.setListener(this);


                /** Set Menu Color **/
                menuButton.setMenuIconColorAndBackgroundColor(this, mCurrentActiveTheme);

                menuButton.setId(id);
                menuButton.setTag(id);

                menuButton.setIconImageId(icon);

                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(width, height);

                // The index counts only app buttons, so the first app also gets the 15 px left
                // margin, wherever it lands in the bar.
                if( index == 0 ) {
                    btnLayoutParams.setMargins( 15, 0, 10, 0);
                } else {
                    btnLayoutParams.setMargins( 10, 0, 10, 0);
                }

                menuButton.setLayoutParams(btnLayoutParams);

                // Positions beyond the end are clamped to the child count, so the button is
                // appended instead of addView throwing. For example, with 3 children a position of
                // 7 becomes 3.
                if( position > (mLayoutBuddyBarMenuContent.getChildCount() - 1) ) {
                    position = mLayoutBuddyBarMenuContent.getChildCount();
                }

                mLayoutBuddyBarMenuContent.addView(menuButton, position.intValue());

                index++;
            }
        }

        // Runs after every button is in place, since insertions can change which button ends up
        // first or last.
        updateBuddyBarItemMargin();
    }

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
            case BuddyBarItem.MENU_KEYBOARD_ID:{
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
            case BuddyBarItem.MENU_HIDDEN_ID:
                Log.d("buddybar click", "hidden button");
                handleClose();
                break;
            // Suggestion Close Bar
            case BuddyBarItem.MENU_CLOSE_SUGGEST_BAR_ID: {
                closeSuggestBar(true);
                break;
            }
            // Phone Keyboard
            case BuddyBarItem.MENU_PHONE_PAD_ID: {
                switchToPhoneNumberKeyboard();
                // When the item was opened from the More list, the More item (4012) is highlighted
                // instead of the item itself. Most cases below follow this same rule.
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            }
            case BuddyBarItem.MENU_QUICK_TEXT_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_QUICK_TEXT, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                updateBuddyBarBadgeStatus(itemId);
                break;
            // Cute Font
            case BuddyBarItem.MENU_CUTE_FONT_ID:
            // 4005 and 4027 open the same app with the current language and clear the same badge
            // preference.
            case BuddyBarItem.MENU_RIGHT_BAR_CUTE_FONT:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_CUTE_FONT, currentSelectedKeyboardLanguage);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarCuteFontBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;

            case BuddyBarItem.MENU_PHOTO_GALLERY_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_PHOTO_GALLERY, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;

            case BuddyBarItem.MENU_TEXT_ART_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_TEXT_ART, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;

            case BuddyBarItem.MENU_STICKER_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_STICKER, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case BuddyBarItem.MENU_CALCULATOR_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_CALCULATOR, null);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarCalculatorBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case BuddyBarItem.MENU_MICROPHONE_ID:
                Helper.setMicroPhoneCautionBadgeDisplayStatus(getApplicationContext(), false);
                hideBuddyBarMicrophoneBadge();
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_NEW_FEED, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case BuddyBarItem.MENU_CLOSE_MORE_SUGGEST_BAR_ID:
                // 4024 sets the flag and closes the suggestion bar with false, while 4002 passes
                // true. It also deactivates the current mini app.
                statusCloseButtonMoreClick = true;
                closeSuggestBar(false);
                mMiniAppManager.deactivateApp();
                break;
            case BuddyBarItem.MENU_DATETIME_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_DATE_TIME, null);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case BuddyBarItem.MENU_MORE_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_MORE_APP, null);
                updateBuddyBarBadgeStatus(itemId);
                updateBuddyBarSelectedStatus(itemId);
                break;

            case BuddyBarItem.MENU_SETTINGS_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_SETTING_APP, null);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            case BuddyBarItem.MENU_CONTACT_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_CONTACT, null);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarContactBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            // Keyboard effect
            case BuddyBarItem.MENU_SPECIAL_EFFECT_ID: {
                handleIconKeyboardEffectClick();
            }
            break;
            case BuddyBarItem.MENU_SYMBOL:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_SYMBOL, currentSelectedKeyboardLanguage);
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarSymbolBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                break;
            // Translation
            case BuddyBarItem.MENU_TRANSLATION: {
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

                    mMiniBuddyBarAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_TRANSLATION, currentSelectedKeyboardLanguage);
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
                    mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_TRANSLATION, null);
                }

                updateBuddyBarBadgeStatus(itemId);

                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
            }
            break;

            case BuddyBarItem.MENU_LOTTO_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_LOTTO, null);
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

            case BuddyBarItem.MENU_TEXT_PROCESSING:
                mMiniAppManager.activateTextProcessingApp(KeyboardApp.MINI_APP_TEXT_PROCESSING, null, textProcessingItem);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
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
            case BuddyBarItem.MENU_MORE_ICON_TEXT_PROCESSING:
                mMiniAppManager.activateTextProcessingApp(KeyboardApp.MINI_APP_TEXT_PROCESSING, null, textProcessingItem);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    // The bar highlight goes to 4022, the regular text processing item, rather
                    // than to this id.
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_TEXT_PROCESSING);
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
            case BuddyBarItem.MENU_MORE_SUGGESTION_ID:
                HashMap<String, Object> mMapMoreSuggestionBar = new HashMap<String, Object>();
                mMapMoreSuggestionBar.put("data", mSuggestions);
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_MORE_SUGGESTION, null, mMapMoreSuggestionBar);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                addMoreSuggestionBar();
                break;
            case BuddyBarItem.MENU_CHANGE_THEME_ID:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_CHANGE_THEME, null);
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
            case BuddyBarItem.MENU_SHARE_ID: {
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
            case BuddyBarItem.MENU_GIPHY:
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_GIPHY, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
                } else {
                    updateBuddyBarSelectedStatus(itemId);
                }
                AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("KeyBuddyBarGiphyBadgeShow",
                        false);
                updateBuddyBarBadgeStatus(itemId);
                break;
            case BuddyBarItem.MENU_AD_WEATHER: // Weather AD
                mMiniAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_ID_AD_WEATHER, null);
                if (isClickedFromMore) {
                    updateBuddyBarSelectedStatus(BuddyBarItem.MENU_MORE_ID);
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
            case BuddyBarItem.MENU_PHONE_PAD_ID:
                eventName = "BUDDYBAR_PHONE_PAD";
                break;
            case BuddyBarItem.MENU_QUICK_TEXT_ID:
                eventName = "BUDDYBAR_QUICK_TEXT";
                break;
            case BuddyBarItem.MENU_CUTE_FONT_ID:
                eventName = "BUDDYBAR_CUTE_FONT";
                break;
            case BuddyBarItem.MENU_PHOTO_GALLERY_ID:
                eventName = "BUDDYBAR_PHOTO_GALLERY";
                break;
            case BuddyBarItem.MENU_TEXT_ART_ID:
                eventName = "BUDDYBAR_TEXT_ART";
                break;
            case BuddyBarItem.MENU_STICKER_ID:
                eventName = "BUDDYBAR_STICKER";
                break;
            case BuddyBarItem.MENU_CALCULATOR_ID:
                eventName = "BUDDYBAR_CALCULATOR";
                break;
            case BuddyBarItem.MENU_MICROPHONE_ID:
                eventName = "BUDDYBAR_MICROPHONE";
                break;
            case BuddyBarItem.MENU_DATETIME_ID:
                eventName = "BUDDYBAR_DATETIME";
                break;
            case BuddyBarItem.MENU_MORE_ID:
                eventName = "BUDDYBAR_MORE";
                break;
            case BuddyBarItem.MENU_SETTINGS_ID:
                eventName = "BUDDYBAR_SETTINGS";
                break;
            case BuddyBarItem.MENU_CONTACT_ID:
                eventName = "BUDDYBAR_CONTACT";
                break;
            case BuddyBarItem.MENU_SPECIAL_EFFECT_ID:
                eventName = "BUDDYBAR_SPECIAL_EFFECT";
                break;
            case BuddyBarItem.MENU_SYMBOL:
                eventName = "BUDDYBAR_SYMBOL";
                break;
            case BuddyBarItem.MENU_TRANSLATION:
                eventName = "BUDDYBAR_TRANSLATION";
                break;
            case BuddyBarItem.MENU_LOTTO_ID:
                eventName = "BUDDYBAR_LOTTO";
                break;
            case BuddyBarItem.MENU_SHARE_ID:
                eventName = "BUDDYBAR_SHARE";
                break;
            case BuddyBarItem.MENU_CHANGE_THEME_ID:
                eventName = "BUDDYBAR_P";
                break;
            case BuddyBarItem.MENU_GIPHY:
                eventName = "BUDDYBAR_GIPHY";
                break;
            case BuddyBarItem.MENU_TEXT_PROCESSING:
                eventName = "BUDDYBAR_TEXT_PROCESSING";
                break;
            case BuddyBarItem.MENU_WEATHER_TEMP:
                eventName = "BUDDYBAR_WEATHER_TEMP";
                break;
            case BuddyBarItem.MENU_WEATHER_PRECIPITATION:
                eventName = "BUDDYBAR_WEATHER_PRECIPITATION";
                break;
            case BuddyBarItem.MENU_WEATHER_SUN:
                eventName = "BUDDYBAR_WEATHER_SUN";
                break;
            case BuddyBarItem.MENU_WEATHER_UV:
                eventName = "BUDDYBAR_WEATHER_UV";
                break;
            case BuddyBarItem.MENU_WEATHER_WIND:
                eventName = "BUDDYBAR_WEATHER_WIND";
                break;
            case BuddyBarItem.MENU_WEATHER_MOON:
                eventName = "BUDDYBAR_WEATHER_MOON";
                break;
            case BuddyBarItem.MENU_WEATHER_CONDITIONS:
                eventName = "BUDDYBAR_WEATHER_CONDITIONS";
                break;
            case BuddyBarItem.MENU_AD_WEATHER :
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

    private void updateBuddyBarItemMargin() {
        if(!Utils.isTablet(getApplicationContext())) {
            // Posted so that child and bar widths are read after layout. Before layout, getWidth()
            // returns 0 and every item would appear to fit. Tablets skip this redistribution
            // entirely.
            mViewBarMenu.post(new Runnable() {
                @Override
                public void run() {
                    int addedElement = 1;
                    int totalWidthElementsBeforeOutOfScreen = 0;
                    int widthChildFeatureBarOut = 0;
                    for (int i = 0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
                        if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                            BuddyBarItem buddyBarItem = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                            widthChildFeatureBarOut = buddyBarItem.getWidth();
                            // Each item is counted with 20 extra pixels. The loop stops at the
                            // first BuddyBarItem whose running width would reach the bar width, so
                            // addedElement ends as the index of the last item that fits, not a
                            // count.
                            int widthCanDraw = buddyBarItem.getWidth() + totalWidthElementsBeforeOutOfScreen + 20;
                            if (widthCanDraw >= mViewBar.getWidth()) {
                                break;
                            }
                            addedElement = i;
                            totalWidthElementsBeforeOutOfScreen = widthCanDraw;
                        } else {
                            FeatureButtonItem itemFeatured = (FeatureButtonItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                            widthChildFeatureBarOut = itemFeatured.getWidth();
                        }
                    }
                    // Margins are only spread out when some child lies past the last fitting
                    // index. Otherwise the existing layout params are left unchanged.
                    if (addedElement < mLayoutBuddyBarMenuContent.getChildCount() - 1) {
                        // Worked example: bar width 1000, fitted width 900 and a last measured
                        // child width of 80 give 1000 - 900 + 40 + 10 = 150 spare pixels. With
                        // addedElement 4 that is 150 / 5 / 2 = 15 pixels per side, using integer
                        // division.
                        int marginSpace = mViewBar.getWidth() - totalWidthElementsBeforeOutOfScreen + widthChildFeatureBarOut / 2 + 10;
                        int margin_left_right = marginSpace / (addedElement + 1) / 2;
                        for (int i = 0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
                            if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                                BuddyBarItem buddyBarItem = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buddyBarItem.getWidth(), buddyBarItem.getHeight());
                                if (i == 0) {
                                    lp.setMargins(margin_left_right + 15, 0, margin_left_right + 10, 0);
                                } else {
                                    lp.setMargins(margin_left_right + 10, 0, margin_left_right + 10, 0);
                                }
                                buddyBarItem.setLayoutParams(lp);
                            } else {
                                FeatureButtonItem buddyBarItem = (FeatureButtonItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buddyBarItem.getWidth(), buddyBarItem.getHeight());
                                buddyBarItem.setLayoutParams(lp);
                            }

                        }

                    }
                }
            });
        }
    }

    private void updateBuddyBarBadgeStatus(int idBuddyBarItem) {
        BuddyBarItem buddyBarItemObj = null;
        for (int i = 0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
            if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                buddyBarItemObj = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                // The exact class check skips subclasses of BuddyBarItem, so only plain items have
                // their badge cleared.
                if (buddyBarItemObj.getClass().equals(BuddyBarItem.class)) {
                    if (buddyBarItemObj.getId() == idBuddyBarItem && buddyBarItemObj.isShowBadge()) {
                        buddyBarItemObj.setShowBadge(false);
                        buddyBarItemObj.removeBadge();
                    }
                }
            }
        }
    }

    /**
     * Selection is exclusive. The fixed buttons and the bar items are each selected only when
     * their id equals the given one. Id 4022 posts a notification but changes no selection.
     */
    private void updateBuddyBarSelectedStatus(int idBuddyBarItem) {
        if (idBuddyBarItem == BuddyBarItem.MENU_KEYBOARD_ID)
            mButtonKeyboard.setSelected(true);
        else
            mButtonKeyboard.setSelected(false);

        if (idBuddyBarItem == BuddyBarItem.MENU_MICROPHONE_ID)
            mButtonMicrophone.setSelected(true);
        else
            mButtonMicrophone.setSelected(false);
        if (idBuddyBarItem == BuddyBarItem.MENU_TEXT_PROCESSING)
            ObservingService.defaultService().postNotification("observerSetTextProcessing", textProcessingItem);
        if (idBuddyBarItem == BuddyBarItem.MENU_RIGHT_BAR_CUTE_FONT)
            mButtonCuteFontRightBar.setSelected(true);
        else
            mButtonCuteFontRightBar.setSelected(false);
        BuddyBarItem buddyBarItemObj = null;
        for (int i = 0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
            if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                buddyBarItemObj = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                if (buddyBarItemObj.getClass().equals(BuddyBarItem.class)) {
                    if (idBuddyBarItem == buddyBarItemObj.getId()) {
                        buddyBarItemObj.setSelected(true);
                    } else {
                        buddyBarItemObj.setSelected(false);
                    }
                    if (buddyBarItemObj.getId() == BuddyBarItem.MENU_CUTE_FONT_ID) { //if the Id of item is the id of Cute Font Item
                        buddyBarItemObj.turnOnBadge(isCuteFontOn);
                    }
                }
            }
        }
    }

    @Override
    public void miniAppPushText(String text) {
        Log.d("MainKeyboard", "miniAppPushText --> " + text);
        // Pending composing text is finished first so that it is kept and the pushed text lands
        // after it.
        getCurrentInputConnection().finishComposingText();
        commitText(text, 1);
        commitTyped(getCurrentInputConnection());
        updateSubscriptionLogData();
    }

    @Override
    public void miniAppSentKeyCode(int keyCode) {
        // The key code is passed both as the primary code and as the only entry of the codes
        // array.
        onKey(keyCode, new int[]{keyCode});
    }

    @Override
    public void miniAppGoToApp(String action) {
        // A null or unmatched action does nothing. Only this branch checks that an activity
        // resolves before starting it.
        if (action != null && action.equals("pastelapp-11")) {
            Intent intent = new Intent(this, QuickTextListActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("keyboard_keyword", action);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (action != null && action.equals("pastelapp-20")) {
            // The active mini app is closed before the main activity is brought forward.
            mMiniAppManager.deactivateApp();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getApplicationContext().startActivity(intent);
        } else if (action != null && action.equals("pastelapp-12")) {
            Intent intent = new Intent(getApplicationContext(), ArrangeBuddyBarAppsActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isArrangeBuddyBar", true);
            getApplicationContext().startActivity(intent);
        } else if (action != null && action.equals("pastelapp-13")) {
            Intent intent = new Intent(getApplicationContext(), ArrangeBuddyBarAppsActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isArrangeBuddyBar", false);
            getApplicationContext().startActivity(intent);
        }
    }

    @Override
    public void miniAppSelectedCuteFont(int cuteFontId, String internalId) {
        // The font id is reread from preferences, defaulting to 0. Zero turns cute font off and
        // hides the right bar button.
        mSelectedCuteFontId = AppPreferences.defaultPreferences(getApplicationContext()).getInt("SettingSelectedCuteFontId", 0);
        if (mSelectedCuteFontId != 0){
            this.isCuteFontOn = true;
        } else {
            this.isCuteFontOn = false;
            if(mButtonCuteFontRightBar.getVisibility() == View.VISIBLE) {
                mButtonCuteFontRightBar.setVisibility(View.GONE);
            }
        }
        UnicodeFontManger cuteFont = UnicodeFontManger.getInstance(getApplicationContext());
        cuteFont.prepareFont(mSelectedCuteFontId);
        mMiniAppManager.deactivateApp();
        // The keyboard button's tag must hold a numeric id. Integer.valueOf throws
        // NumberFormatException otherwise.
        updateBuddyBarSelectedStatus(Integer.valueOf(mButtonKeyboard.getTag().toString()));
        // internalId must be non-null. A different language switches keyboards, while the same one
        // just returns to the letter keyboard.
        if (!internalId.equals(currentSelectedKeyboardLanguage)) {
            switchToLanguage(internalId);
        } else {
            switchToLetterKeyboardFromMenu();
        }
        updateSubscriptionLogData();
    }

    @Override
    public void miniAppSentContent(String description, String mimeType, File file) {
        updateSubscriptionLogData();
        doCommitContent(description, mimeType, file);
    }

    @Override
    public void miniAppEditText(boolean append, String text) {
        // When append is false, the current composing region is finished first, so the text starts
        // a new region. When it is true, setComposingText replaces the existing composing region
        // with text.
        if (!append) {
            getCurrentInputConnection().finishComposingText();
        }
        getCurrentInputConnection().setComposingText(text, 1);
        updateSubscriptionLogData();
    }

    @Override
    public void miniAppChangeTheme(KeyboardTheme theme) {
        handleChangeTheme(theme);
    }

    @Override
    public void miniAppUpdatePreference() {
        updatePreferenceValue();
    }

    @Override
    public void miniAppChangeBuddyBarDefault(int type) {
        mMiniBuddyBarAppManager.deactivateApp();
        mMiniBuddyBarAppManager.getCurrentViewApp();
        mMiniAppManager.openGiphyAppOldPage(KeyboardApp.MINI_APP_GIPHY, "en_us");
    }

    @Override
    public void miniAppChangeBuddyBar(int type) {
        mMiniBuddyBarAppManager.activateKeyboardApp(KeyboardApp.MINI_APP_GIPHY_SEARCH_BAR, "en_us");
        mGiphyOn = true;
        switchToLetterKeyboardFromMenu();
        // The cast throws ClassCastException if the current buddy bar view is not a
        // GiphySearchBar.
        mTranslationBar = (GiphySearchBar) mMiniBuddyBarAppManager.getCurrentViewApp();
        setLayoutKeyboard(mQwertyKeyboard);
        // The letter keyboard's action key is switched to search while the Giphy search bar is
        // active.
        mCurrentKeyboard.setImeOptions(getResources(), EditorInfo.IME_ACTION_SEARCH, null);
    }

    @Override
    public void miniAppOpenKeyboard(int typeKeyboard, String contentSearch) {
        // Clears the flag set when the search bar opened, before the search is handed to the Giphy
        // app.
        mGiphyOn = false;
        mMiniAppManager.keyboardAppOpenGiphy(typeKeyboard, contentSearch);
        ((Giphy) mMiniAppManager.keyboardApp).searchGiphy(contentSearch);
    }

    @Override
    public void miniAppkeyboardAppUpdateTextProcessing() {
        countWordProcessing("");
    }

    @Override
    public void miniAppSelectedMoreSuggestionText(String suggestion) {
        mMiniAppManager.deactivateApp();
        // Double quotes are stripped before the suggestion is inserted.
        if (suggestion.contains("\"")) {
            suggestion = suggestion.replace("\"", "");
        }
        getCurrentInputConnection().setComposingText(suggestion, 1);
        // mComposing is cleared before the composing region is finished, so getOutputText receives
        // an empty string.
        mComposing.setLength(0);
        getCurrentInputConnection().finishComposingText();
        setComposingText("", 1);
        updateSubscriptionLogData();
        getOutputText(mComposing.toString());
        closeSuggestBar(false);
    }

    private void doCommitContent(final String description, final String mimeType, File tmpFile) {
        doCommitContent(MainKeyboard.this, description, mimeType, tmpFile);
    }

    private void doCommitContent(Context context, final String description, final String mimeType, File tmpFile) {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (!validatePackageName(editorInfo)) {
            return;
        }
        // The authority string must match the FileProvider declared for this app. getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        final Uri contentUri =
                FileProvider.getUriForFile(
                        context, "com.veldaro.pastelkeyboardfree.inputcontent", tmpFile);
        final int flags;
        // From N_MR1, read access travels with commitContent via the flag. Before that, the
        // editor's package gets an explicit URI grant. A failed grant is only logged, and the
        // commit is still attempted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Read access is granted through commitContent() on newer platforms
            flags = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            flags = 0;
            try {
                grantUriPermission(
                        editorInfo.packageName, contentUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.e("MainKeyboard", "grantUriPermission failed packageName=" + editorInfo.packageName
                        + " contentUri=" + contentUri, e);
            }
        }
        final ClipDescription clipDescription = new ClipDescription(description, new String[]{mimeType});
        final InputContentInfoCompat imageInfo = new InputContentInfoCompat(contentUri, clipDescription, null);
        final boolean supported = InputConnectionCompat.commitContent(getCurrentInputConnection(), getCurrentInputEditorInfo(), imageInfo, flags, null);
        // When the editor does not accept the content, the file is offered through a share chooser
        // instead. The chooser always declares image/png.
        if (!supported) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                // NEW_TASK is set again on the chooser intent itself, because it is started from a
                // service context.
                startActivity(Intent.createChooser(intent, "share image").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    public void miniAppSendNewsFeedEmptyStatus(boolean isEmptyNewsFeed) {
        if (isEmptyNewsFeed) {
            this.hideBuddyBarMicrophone();
            // The microphone button is hidden even when the keyboard button does not exist yet.
            // The switch back to letters needs mButtonKeyboard.
            if (mButtonKeyboard != null) {
                clearUnWantedViewByFocusIn("");
                switchToLetterKeyboardFromMenu();
                updateBuddyBarSelectedStatus(Integer.valueOf(mButtonKeyboard.getTag().toString()));
            }
        }
    }

    @Override
    public void miniAppOpenMiniApp(int idMiniApp) {
        buddyBarItemClicked(String.valueOf(idMiniApp),true);
    }

    private boolean isCommitContentSupported(
            EditorInfo editorInfo,
            String mimeType) {
        if (editorInfo == null) {
            return false;
        }

        if (getCurrentInputConnection() == null) {
            return false;
        }
        if (!validatePackageName(editorInfo)) {
            return false;
        }

        final String[] supportedMimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String supportedMimeType : supportedMimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, supportedMimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * From M onward, a non-null package name is accepted. On older platforms, the bound client's
     * uid must own that package before content is shared with it.
     */
    private boolean validatePackageName(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        final String packageName = editorInfo.packageName;
        if (packageName == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }

        final InputBinding inputBinding = getCurrentInputBinding();
        if (inputBinding == null) {
            Log.e("MainKeyboard", "inputBinding should not be null here. "
                    + "You are likely to be hitting b.android.com/225029");
            return false;
        }
        final int packageUid = inputBinding.getUid();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager appOpsManager =
                    (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            try {
                // checkPackage throws when the uid does not own the package name, and that is
                // treated as a failed match.
                appOpsManager.checkPackage(packageUid, packageName);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        final String possiblePackageNames[] = getPackageManager().getPackagesForUid(packageUid);
        for (final String possiblePackageName : possiblePackageNames) {
            if (packageName.equals(possiblePackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Showing or hiding the microphone changes which items occupy the bar, so margins are
     * recomputed.
     */
    private void displayBuddyBarMicrophone() {
        this.mButtonMicrophone.setVisibility(View.VISIBLE);
        this.updateBuddyBarItemMargin();
    }

    private void hideBuddyBarMicrophone() {
        this.mButtonMicrophone.setVisibility(View.GONE);
        this.updateBuddyBarItemMargin();
    }

    private void displayBuddyBarMicrophoneBadge() {
        this.mButtonMicrophone.setShowCautionBadge(true);
        // Invalidated so the caution badge is drawn. Hiding uses removeBadge instead.
        this.mButtonMicrophone.invalidate();
    }

    private void hideBuddyBarMicrophoneBadge() {
        this.mButtonMicrophone.setShowCautionBadge(false);
        this.mButtonMicrophone.removeBadge();
    }

    /**
     * Active "newyear" events with a countdown end date take priority. Between start and
     * countDownEndDate a one-second countdown runs; between countDownEndDate and end the badge
     * shows. Other active events are shown only when no newyear event matched either window. All
     * comparisons are strict, so the exact boundary instants match neither window.
     */
    private void displayBuddyBarSpecialEffect() {
        updateBuddyBarItemMargin();

        ArrayList<EventInfo> eventInfoList = Setting.getEventInfoList();
        Date now = Calendar.getInstance().getTime();

        // Stays true unless some newyear event fell inside one of its two windows.
        Boolean canHandleByOtherEvent = true;

        AppPreferences prefs = AppPreferences.defaultPreferences(getApplicationContext());
        boolean showConfetti = prefs.getBoolean("ShowEventAnimationKeyBoard", true);


        for(int i = 0; i < eventInfoList.size(); i++) {
            String eventName = eventInfoList.get(i).getEventName();
            Date start = eventInfoList.get(i).getStartDate();
            Date end   = eventInfoList.get(i).getEndDate();
            Date countDownEndDate = eventInfoList.get(i).getCountDownEndDate();

            // Event name and status must be non-null, since equals is called on them.
            if(eventName.equals("newyear") == false || eventInfoList.get(i).getStatus().equals("active") == false ||
                countDownEndDate == null) {
                continue;
            }

            if(now.before(countDownEndDate) && now.after(start)){
                // Guards against stacking timers when this method runs again during the countdown;
                // only one timer is ever scheduled per field value.
                if(fireWorkTimer == null) {
                    fireWorkTimer = new Timer();

                    // Countdown badge on the buddy bar button, refreshed every second
                    final Handler handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            Calendar localCalendar = Calendar.getInstance();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date currentDate = localCalendar.getTime();

                            mButtonSpecialEffect.setVisibility(View.VISIBLE);

                            if(currentDate.after(start) && currentDate.before(countDownEndDate)) {

                                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                                int second = gregorianCalendar.get(Calendar.SECOND);

                                // Counts down to the next full minute, not to countDownEndDate. At
                                // second 45 it shows "14", and it reaches 0 at second 59.
                                int remainingTime = 59-second;
                                String text = String.valueOf(remainingTime);
                                View firework = new View(getApplicationContext());
                                TextView remainingTimeTV = new TextView(getApplicationContext());

                                // Offsets use integer division. A 80x100 button gives x = 20 and y
                                // = 100 / 5 * 2 = 40; a height of 99 gives 19 * 2 = 38.
                                firework.setTranslationX(mButtonSpecialEffect.getWidth() / 4);
                                firework.setTranslationY(mButtonSpecialEffect.getHeight() / 5 * 2);
                                firework.setBackgroundColor(Color.RED);

                                firework.setBackground(getDrawable(R.drawable.round_newyear_buddybar));

                                remainingTimeTV.setText(text);
                                firework.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                                // The firework badge is half the button size, e.g. 40x50 for a
                                // 80x100 button.
                                int width = mButtonSpecialEffect.getWidth() / 2;
                                int height= mButtonSpecialEffect.getHeight() / 2;
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                                firework.setLayoutParams(params);

                                remainingTimeTV.setTextColor(Color.parseColor("#ffffff"));
                                remainingTimeTV.setTextSize(10);
                                remainingTimeTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                remainingTimeTV.setTypeface(remainingTimeTV.getTypeface(), Typeface.BOLD);
                                remainingTimeTV.setTranslationY(((mButtonSpecialEffect.getHeight() / 2)) - 3.0F);

                                mButtonSpecialEffect.addView(firework);
                                mButtonSpecialEffect.addView(remainingTimeTV);
                                mButtonSpecialEffect.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                                // At zero the event becomes current, the badge views are cleared,
                                // the timer stops, and the new-year animation is created over the
                                // keyboard parent.
                                if(remainingTime == 0) {
                                    currentActiveEventName = "newyear";
                                    firework.setBackgroundColor(Color.parseColor("#ffffff"));
                                    firework.setBackground(null);
                                    remainingTimeTV.setText(null);

                                    mButtonSpecialEffect.removeAllViews();
                                    mButtonSpecialEffect.invalidate();

                                    // Cancel stops future ticks; purge drops the cancelled task
                                    // from the timer queue.
                                    fireWorkTimer.cancel();
                                    fireWorkTimer.purge();

                                    eventAnimation = new NewyearsAnimation(getApplicationContext(), mViewKeyboardParent);

                                }
                            }else {

                                mButtonSpecialEffect.invalidate();
                            }
                        }
                    };

                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {

                            // The message code is not read by handleMessage; any message triggers
                            // a tick.
                            handler.sendEmptyMessage(10);
                        }

                    };
                    // No initial delay and a 1000 ms period. Timer.schedule is fixed-delay, so
                    // ticks can drift later than whole seconds.
                    fireWorkTimer.schedule(timerTask, 0, 1000);
                }


            }else if(now.before(end) && now.after(countDownEndDate)) {

                mButtonSpecialEffect.handleSpecialBadge(showConfetti);

            } else {
                continue;
            }
            // Reached only when a newyear event matched one of its windows, which suppresses the
            // second pass.
            canHandleByOtherEvent = false;
        }

        // Every matching non-newyear event calls handleSpecialBadge, each with the same confetti
        // setting.
        if(canHandleByOtherEvent == true)
            for(int i = 0; i < eventInfoList.size(); i++) {
                String eventName = eventInfoList.get(i).getEventName();
                Date start = eventInfoList.get(i).getStartDate();
                Date end = eventInfoList.get(i).getEndDate();
                Date countDownEndDate = eventInfoList.get(i).getCountDownEndDate();

                if(eventName.equals("newyear") == false && eventInfoList.get(i).getStatus().equals("active") &&
                        now.before(end) && now.after(start)){

                    mButtonSpecialEffect.setVisibility(View.VISIBLE);
                    mButtonSpecialEffect.handleSpecialBadge(showConfetti);
                    updateBuddyBarItemMargin();
                    mButtonSpecialEffect.invalidate();
                }
            }

    }

    private void hideBuddyBarSpecialEffect() {
        mButtonSpecialEffect.setVisibility(View.GONE);
        updateBuddyBarItemMargin();
        mButtonSpecialEffect.invalidate();
    }

    /**
     * The id lies in 11111..99999: nextInt(88889) returns 0..88888 and 11111 is added, so it
     * always has five digits. mKeyboardAppList must be initialised before this is called.
     */
    public void loadFeature (String className, Integer index,  int iconImageId) {
        Random random = new Random();
        int id = random.nextInt(88889) + 11111;
        Map<Object, Object> keyboardMap = new HashMap<>();
        keyboardMap.put("className", className);
        keyboardMap.put("index", index);
        keyboardMap.put("id", id);
        keyboardMap.put("iconImageId", iconImageId);
        mKeyboardAppList.add(keyboardMap);
    }

    /**
     * Commits mComposing[begin, end) and keeps the rest as composing text, all inside one batch
     * edit so the editor sees a single change. For "hello" with (0, 3), "hel" is committed and
     * "lo" stays composing. Only end is clamped; begin must be between 0 and end, or substring
     * throws. With no input connection, mComposing is left unchanged.
     */
    private void commitSomeTextInComposingText(int beginCommitIndex, int endCommitIndex) {
        if(mTranslationOn == true)
            return;

        if(endCommitIndex > mComposing.length())
            endCommitIndex = mComposing.length();
        if(getCurrentInputConnection() != null) {
            getCurrentInputConnection().beginBatchEdit();
            commitText(getOutputText(mComposing.toString().substring(beginCommitIndex, endCommitIndex)), 1);
            mComposing.delete(beginCommitIndex, endCommitIndex);
            String temp = getOutputText(mComposing.toString());
            setComposingText(temp, 1);
            getCurrentInputConnection().endBatchEdit();
        }
    }

    /**
     * currentSelectedKeyboardLanguage must be non-null.
     */
    private boolean isThaiKeyboard() {
        return currentSelectedKeyboardLanguage.equals("th_th");

    }

    /**
     * Calls the API at most once per day. Otherwise only cached items decide whether the
     * microphone item shows.
     */
    public void getNewsFeed() {
        boolean canTriggerCallingApi = Helper.isLatestGetNewsFeedMoreThanOneDay(getApplicationContext());
        if (canTriggerCallingApi) {
            handleCallingApiGetNewsFeed();
        } else {
            if (haveNewsFeedItem()) {
                displayBuddyBarMicrophone();
            }
        }
    }

    /**
     * The timestamp is set before the request, so a failed call is not retried for ten minutes,
     * and onError does nothing. Only a fresh result updates the theme fields and calls
     * setupKeyboardTheme; the cached path refreshes the menu only.
     */
    public void getWeather() {
        boolean canTriggerCallingApi = Helper.isLatestGetWeatherMoreThanTenMinute(getApplicationContext());
        if(canTriggerCallingApi) {
            Helper.setLatestGetWeatherTimeStamp(getApplicationContext());
            StoreManager.getInstance(getApplicationContext()).getWeatherInfo(getApplicationContext(),
                    new StoreManager.APIManagerListener() {
                        @Override
                        public void onResult(Object result) {
                            JSONObject weatherResultJsonObj = (JSONObject) result;
                            WeatherInfo weatherInfo = new WeatherInfo(weatherResultJsonObj);
                            weatherInfo.setWeatherInstance();

                            AppPreferences prefs = AppPreferences.defaultPreferences();
                            // Stored under the same key and TypeToken type that the cached branch
                            // reads back; both must stay in step.
                            prefs.setObject("WeatherInfoFromAPI", weatherResultJsonObj, new TypeToken<JSONObject>() {}.getType());

                            matchConditionFromApi = weatherInfo.getConditionCodeDisplay();
                            daylightFromApi = weatherInfo.isDaylight();
                            setupKeyboardTheme();
                            updateBuddyBarMenuContent();
                        }

                        @Override
                        public void onError(APIError error) {
                        }
                    });
        } else {
            Type type = new TypeToken<JSONObject>() {
            }.getType();

            AppPreferences prefs = AppPreferences.defaultPreferences();
            JSONObject weatherResultJsonObj = (JSONObject) prefs.getObject("WeatherInfoFromAPI", type);
            WeatherInfo weatherInfo = new WeatherInfo(weatherResultJsonObj);
            weatherInfo.setWeatherInstance();
            updateBuddyBarMenuContent();

        }
    }

    /**
     * Items missing any of the five keys are skipped. Ids already saved or deleted are skipped, so
     * a deleted item never comes back. A malformed item is logged and the loop goes on.
     */
    public void handleCallingApiGetNewsFeed() {

        StoreManager.getInstance(getApplicationContext()).getNewsFeed(getApplicationContext(), new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                JSONArray jsonArray = (JSONArray) result;
                List<ItemHelper> itemHelperList = new ArrayList<>();
                List<Integer> existingItemsId = getExistingNewsFeedItemsId();

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject itemObj = jsonArray.getJSONObject(i);

                        boolean haveAllAttribute = itemObj.has("message_id") && itemObj.has("title")
                                && itemObj.has("message") && itemObj.has("link_url") && itemObj.has("display_date");
                        if (haveAllAttribute) {
                            Integer messageId = itemObj.getInt("message_id");
                            String title = itemObj.getString("title");
                            String message = itemObj.getString("message");
                            String linkUrl = itemObj.getString("link_url");

                            String dateIncludeHour = itemObj.getString("display_date");
                            // Keeps the text before the first space, e.g. "day time" becomes
                            // "day". A value with no space is kept whole.
                            String date = dateIncludeHour.split(" ")[0];
                            if (!existingItemsId.contains(messageId)) {

                                ItemHelper helper = new ItemHelper();
                                helper.setItemId(messageId);
                                helper.setItemTitle(title);
                                helper.setItemContent(message);
                                helper.setItemLinkUrl(linkUrl);
                                helper.setItemDate(date);
                                itemHelperList.add(helper);

                                Helper.addNewsFeedItem(getApplicationContext(), helper);
                                // Set once for each new item, so the badge shows whenever at least
                                // one new item arrived.
                                Helper.setMicroPhoneCautionBadgeDisplayStatus(getApplicationContext(), true);
                                displayBuddyBarMicrophoneBadge();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("JSONException", "MainPastelKeyboard GetNewsFeed : " + e.getMessage());

                    }
                }

                // Recorded only on success and after the whole loop, even when no item was new; a
                // failed call leaves the old timestamp, so the next call retries.
                Helper.setLatestGetNewsFeedTimeStamp(getApplicationContext());


                Log.d("MainKeyboard", "Get NewsFeed onResult: " + jsonArray.toString());
                if (haveNewsFeedItem()) {
                    displayBuddyBarMicrophone();
                }
            }

            @Override
            public void onError(APIError error) {
                Log.d("MainKeyboard", "Get NewsFeed Fail: " + error.toString());
            }
        });
    }

    /**
     * Union of saved and deleted ids; a null list counts as empty. Duplicates are harmless because
     * the result is only used with contains.
     */
    private List<Integer> getExistingNewsFeedItemsId() {
        List<ItemHelper> alreadySavedNewsFeedItems = Helper.getNewsFeedItems(getApplicationContext());
        List<ItemHelper> deletedNewsFeedItems = Helper.getDeletedNewsFeedItems(getApplicationContext());
        List<Integer> existingItemsId = new ArrayList<>();
        if (alreadySavedNewsFeedItems != null && alreadySavedNewsFeedItems.size() > 0) {
            for (ItemHelper item : alreadySavedNewsFeedItems) {
                existingItemsId.add(item.getItemId());
            }
        }

        if (deletedNewsFeedItems != null && deletedNewsFeedItems.size() > 0) {
            for (ItemHelper item : deletedNewsFeedItems) {
                existingItemsId.add(item.getItemId());
            }
        }

        return existingItemsId;
    }

    private boolean haveNewsFeedItem() {
        List<ItemHelper> itemHelperList = Helper.getNewsFeedItems(getApplicationContext());
        return (itemHelperList != null && itemHelperList.size() > 0);
    }

    /**
     * emojiReplaceWord decides whether the emoji replaces the current word. Auto suggestion is
     * unlocked and the preview removed afterwards.
     */
    @Override
    public void onEmojiPressed(String emoji) {
        commitPickSuggestion(emojiReplaceWord, emoji);
        lockAutoSuggestion = false;
        mViewKeyboardParent.removeView(previewEmoji);
    }

    @Override
    public void onCloseEmojiPreview() {
        mViewKeyboardParent.removeView(previewEmoji);
    }

    @Override
    public void searchGiphy(String searchTerm) {
        Log.d("", "");
    }

    /**
     * Only the first clip item is read, and its text is trimmed. Auto-add wins over quick-add to
     * the first row. If the quick text app is open, a notification lets it insert the text;
     * otherwise the item is inserted in the background.
     */
    @Override
    public void onPrimaryClipChanged() {
        ClipData clipData = clipboardManager.getPrimaryClip();
        if(clipData != null) {
            Log.d("MainKeyboard", "********** clip changed, clipData: " + clipData.getItemAt(0));
            ClipData.Item clipItem = clipData.getItemAt(0);

            // Defaults: quick add on, auto add off, auto translate on.
            AppPreferences prefs = AppPreferences.defaultPreferences(getApplicationContext());

            if(clipItem != null && clipItem.getText() != null) {
                String clipString = clipItem.getText().toString().trim();
                boolean enableQuickAddToFirstRow = prefs.getBoolean("SettingQuickAddEnabled", true);
                boolean enableAutoAddToQuickText = prefs.getBoolean("SettingAutoAddEnabled", false);

                // Don't add empty clipboard to quick text and translate
                if (!clipString.equals("")) {
                    if (enableAutoAddToQuickText) {

                        if (isQuickTextAppActivated()) {
                            ObservingService.defaultService().postNotification("OBSERVING_AUTO_ADD_QUICK_TEXT", clipString);
                        } else {
                            QuickTextItem quickAddItem = QuickTextApp.prepareQuickAddItem(clipString);
                            new QuickTextApp.InsertQuickTextAsync(getApplicationContext()).execute(quickAddItem);
                        }

                        // Display badge cue in buddy bar Quick Add button
                        addQuickTextBadge();

                    } else if (enableQuickAddToFirstRow) {
                        prefs.setString("SettingQuickAddText", clipString);
                        ObservingService.defaultService().postNotification("OBSERVING_UPDATE_QUICK_ADD_TEXT", clipString);

                        // Display badge cue in buddy bar Quick Add button
                        addQuickTextBadge();
                    }

                    // Handle quick translate
                    boolean enableAutoTranslate = prefs.getBoolean("SettingAutoTranslatedEnabled", true);
                    // Saved even when the translation bar is closed, so it can pick up the text
                    // later.
                    prefs.setString("SettingTranslationClipboardText", clipString);

                    // update translation page
                    if (mTranslationOn) {
                        mTranslationBar.checkClipboard();

                        // translation bar
                        if(enableAutoTranslate) {
                            // Any language other than en_us translates to "th".
                            String translateTo = currentSelectedKeyboardLanguage.equals("en_us") ? "en" : "th";
                            mTranslationBar.translate(clipString, translateTo);
                        }
                    }
                }

            }
        }
    }

    /**
     * Matches only items whose class is exactly BuddyBarItem, so subclasses are excluded, and only
     * the one with id 4004. Nothing is done while the quick text app is active.
     */
    private void addQuickTextBadge() {
        if(isQuickTextAppActivated() == false) {
            // show the badge on the quick text buddy bar button
            if (mLayoutBuddyBarMenuContent != null) {
                for (int i = 0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
                    if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                        BuddyBarItem item = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                        if (item.getClass().equals(BuddyBarItem.class) && item.getId() == BuddyBarItem.MENU_QUICK_TEXT_ID) {
                            item.setShowBadge(true);
                            item.invalidate();
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when a manager exists and the active app id is 7001.
     */
    private boolean isQuickTextAppActivated() {
        if(mMiniAppManager != null)
            return mMiniAppManager.getCurrentActiveKeyboardApp() == KeyboardApp.MINI_APP_ID_QUICK_TEXT;
        else
            return false;
    }

    /**
     * @return whether the sound with this index is available
     */
    private boolean checkAvailableSound(double index, String soundName, int[] soundList) {
        boolean available = false;
        if(index == 0) {
            available = true;
        }else if(soundName.equals("song")) {
            available = false;
        }else {
            for(int i = 0 ;i < soundList.length; i++) {
                if(soundList[i] == index) {
                    available = true;
                }
            }
        }
        return available;
    }

    /**
     * During the new-year event the animation restarts and the preference is left alone. Otherwise
     * the preference toggles and the animation follows the new value. currentActiveEventName must
     * be non-null here.
     */
    private void handleIconKeyboardEffectClick() {
        if(currentActiveEventName.equals("newyear")) {
            stopEffectAnimation();
            startEffectAnimation();
        } else {
            AppPreferences prefs = AppPreferences.defaultPreferences(getApplicationContext());
            boolean confettiSetting = prefs.getBoolean("ShowEventAnimationKeyBoard", true);
            prefs.setBoolean("ShowEventAnimationKeyBoard", !confettiSetting);
            showEventAnimation = !confettiSetting;
            if (confettiSetting) {
                stopEffectAnimation();
            } else {
                startEffectAnimation();
            }
            mButtonSpecialEffect.invalidate();

            mButtonSpecialEffect.handleSpecialBadge(!confettiSetting);
        }
    }

    public void startEffectAnimation() {
        // eventAnimation must be non-null when this is called.
        if(eventAnimation.appUseParticle)
            startParticle();
    }

    /**
     * In translation or Giphy mode the text goes to the bar's input field, not the editor. Typing
     * over a translated result closes it and restores the qwerty layout. String arguments resolve
     * to this overload.
     */
    private void commitText(final String text, final Integer newNumber) {

        if (mTranslationOn == true || mGiphyOn == true) {
            mTranslationBar.updateInputField(text);
            if(mTranslationBar.isTranslatedPage() == true) {
                mTranslationBar.closeAfterTranslateBar();
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                setLayoutKeyboard(mQwertyKeyboard);
            }
        } else {
            getCurrentInputConnection().commitText(text, newNumber);
        }
    }

    private void commitText(final CharSequence text, final Integer newNumber) {

        if (mTranslationOn == true || mGiphyOn == true) {
            mTranslationBar.updateInputField(text);
            if(mTranslationBar.isTranslatedPage() == true) {
                mTranslationBar.closeAfterTranslateBar();
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                setLayoutKeyboard(mQwertyKeyboard);
            }
        } else {
            getCurrentInputConnection().commitText(text, newNumber);
        }
    }

    private void setComposingText(final String text, final Integer newNumber) {
        // Only translation mode suppresses this; in Giphy mode composing text still reaches the
        // editor.
        if (mTranslationOn == true)
            return;

        getCurrentInputConnection().setComposingText(text,newNumber);
    }

    /**
     * isTranslatedPage is checked before closing the bar. An empty input on a page that is not
     * translated also sends DEL to the editor before the bar handles its own backspace.
     */
    private void handleTranslationBarBackspace() {

        if(mTranslationOn == false && mGiphyOn == false) {
            keyDownUp(KeyEvent.KEYCODE_DEL);
        } else {
            if(mTranslationBar.getInputText().isEmpty() && mTranslationBar.isTranslatedPage() == false)
                keyDownUp(KeyEvent.KEYCODE_DEL);
            if(mTranslationBar.isTranslatedPage() == true) {
                mTranslationBar.closeAfterTranslateBar();
            }
            mTranslationBar.handleBackspace();
        }
    }

    /**
     * When the bar closes, the qwerty layout is restored first, then mFromTranslatedPage is set.
     */
    private void handleOnCloseTranslatedBar() {
        java.util.Observer onTranslationBarClose = new java.util.Observer() {
            @Override
            public void update(java.util.Observable o, Object arg) {
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                setLayoutKeyboard(mQwertyKeyboard);
                mFromTranslatedPage = true;
            }
        };
        ObservingService.defaultService().addObserver("OBSERVING_TRANSLATED_BAR_CLOSE", onTranslationBarClose);
    }

    /**
     * Holds the service only weakly, so a running load does not keep a destroyed keyboard alive.
     * The result is a list of maps: "name" is the sound name and "id" is the SoundPool sample id.
     */
    private static class LoadSoundPoolAsync
            extends AsyncTask<HashMap, Void, ArrayList<HashMap>> {

        WeakReference<MainKeyboard> context;

        public LoadSoundPoolAsync(MainKeyboard keyboardContext) {
            context = new WeakReference<>(keyboardContext);
        }

        @Override
        protected ArrayList<HashMap> doInBackground(HashMap... clickSoundMap) {

            ArrayList<HashMap> soundId = new ArrayList<>();

            if (clickSoundMap != null && clickSoundMap.length > 0) {

                String soundType = (String) clickSoundMap[0].get("soundType");

                // check if sound is available to use for the free user
                int[] availableSound = context.get().getResources().getIntArray(R.array.available_sound_click_free_version);

                // Free users whose chosen sound is not in the free list get only the default tock
                // sound, whatever the sound type.
                if (!StoreManager.isUserSubscriptionActive() && !context.get().checkAvailableSound((Double) clickSoundMap[0].get("id"), soundType, availableSound) && context.get().mSoundPool != null) {
                    // load default sound
                    HashMap<String, Object> temp = new HashMap<>();
                    temp.put("name", "Default");
                    temp.put("id", context.get().mSoundPool.load(context.get(), R.raw.default_tock_sound, 1));
                    soundId.add(temp);

                    return soundId;

                }

                if (context.get() != null && context.get().mSoundPool != null) {
                    switch (soundType) {
                        case "song":

                            List<String> soundList = (List<String>) clickSoundMap[0].get("songFileName");

                            // change list to array list
                            ArrayList<String> newSoundList = new ArrayList<>();
                            // filter out duplicate
                            for (int i = 0; i < soundList.size(); i++) {
                                // Each note file is loaded once, in first-seen order, even if the
                                // song repeats it.
                                if (!newSoundList.contains(soundList.get(i))) {
                                    newSoundList.add(soundList.get(i));
                                }
                            }

                            for (int i = 0; i < newSoundList.size(); i++) {

                                try {

                                    // Song notes are looked up by bare name with ".m4a" added.
                                    // Sound packs use "click_sound/" plus a file name that already
                                    // carries its extension.
                                    AssetFileDescriptor afd = context.get().getAssets().openFd("note_sound/" + newSoundList.get(i) + ".m4a");

                                    HashMap<String, Object> temp = new HashMap<>();
                                    temp.put("name", newSoundList.get(i));
                                    temp.put("id", context.get().mSoundPool.load(afd, 1));
                                    soundId.add(temp);
                                    afd.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            break;
                        case "soundPack":


                            // check if default sound, then return
                            if ((Double) clickSoundMap[0].get("id") == 0) {

                                try {
                                    HashMap<String, Object> temp = new HashMap<>();
                                    temp.put("name", "Default");
                                    temp.put("id", context.get().mSoundPool.load(context.get(), R.raw.default_tock_sound, 1));
                                    soundId.add(temp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {


                                String soundFileName = (String) clickSoundMap[0].get("soundFileName");

                                try {

                                    AssetFileDescriptor afd = context.get().getAssets().openFd("click_sound/" + soundFileName);

                                    HashMap<String, Object> temp = new HashMap<>();
                                    temp.put("name", soundFileName);
                                    temp.put("id", context.get().mSoundPool.load(afd, 1));
                                    soundId.add(temp);
                                    afd.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            break;
                    }
                } else if (context.get().mSoundPool != null) {
                    HashMap<String, Object> temp = new HashMap<>();
                    temp.put("name", "Default");
                    temp.put("id", context.get().mSoundPool.load(context.get(), R.raw.default_tock_sound, 1));
                    soundId.add(temp);
                }
            }

            return soundId;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap> v) {
            // Runs on the main thread and hands the loaded sample ids to the service.
            context.get().loadSoundClick(v);

        }
    }

    private void handleTranslatedBarInput() {
        java.util.Observer observerText = new java.util.Observer() {
            @Override
            public void update(java.util.Observable o, Object arg) {
                // Both empty and non-empty transitions of the translate bar rebuild the layout for
                // the current language.
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                setLayoutKeyboard(mQwertyKeyboard);
            }
        };

        java.util.Observer observerNoText = new java.util.Observer() {
            @Override
            public void update(java.util.Observable o, Object arg) {
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                setLayoutKeyboard(mQwertyKeyboard);
            }
        };

        ObservingService.defaultService().addObserver("OBSERVING_TRANSLATE_BAR_NOT_EMPTY_INPUT", observerText);
        ObservingService.defaultService().addObserver("OBSERVING_TRANSLATE_BAR_EMPTY_INPUT", observerNoText);
    }

    private void handleFinishedTranslateText() {
        java.util.Observer translatePageObserver = new java.util.Observer() {
            @Override
            public void update(java.util.Observable o, Object arg) {
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                setLayoutKeyboard(mQwertyKeyboard);
            }
        };

        ObservingService.defaultService().addObserver("OBSERVING_FINISHED_TRANSLATE_TEXT", translatePageObserver);
    }

    @Override
    public void onReleaseBackspace() {
        if (mTranslationOn) {
            String inputText = mTranslationBar.getInputText();
            // The layout is reloaded only when this backspace emptied a bar that had text, or on
            // the first backspace after returning from the translated page. The flag is then
            // cleared so that case fires once.
            if ((!mPreviousTranslationInputString.isEmpty() && inputText.isEmpty()) || mFromTranslatedPage) {
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                setLayoutKeyboard(mQwertyKeyboard);
                mFromTranslatedPage = false;
            }
        }
    }

    @Override
    public void onDrawComplete() {
        // The badge is placed only after the keyboard has drawn, because its position comes from
        // the space key's geometry.
        if (willShowDiscontinueView) {
            checkShowDiscontinueForCurrentTheme(false);
        }
    }

    @Override
    public void keyboardButtonPressed() {
        // Any key press dismisses the badge.
        if (willShowDiscontinueView) {
            removeDiscontinueView();
        }
    }

    public void stopEffectAnimation() {
        // Particle effects are stopped before their views are removed. Other effects only need
        // their views removed.
        if (eventAnimation.appUseParticle) {
            endParticle();
        } else {
            eventAnimation.removeAllAnimationView();
        }
    }

    private void startParticle() {
        eventAnimation.startAnimation();
    }

    private void endParticle() {
        eventAnimation.stopAnimation();
        eventAnimation.removeAllAnimationView();
    }

    private void startKeyboardParticleAnimation(int dur) {
        // The delay is in milliseconds. The handler binds to the calling thread's looper, so this
        // must be called from a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startKeyboardParticleAnimation();
            }
        }, dur);
    }

    private void startKeyboardParticleAnimation() {
        startParticle();
    }

    private void checkDiscontinuePacks() {

        DiscontinuePackManager.getAllDiscontinuedPackValue(this, new DiscontinuePackManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                // This only ever sets the flag. A false result leaves it as it was.
                if ((Boolean) result) {
                    willShowDiscontinueView = true;
                }
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    private void checkShowDiscontinueForCurrentTheme(boolean fromChangeTheme) {

        boolean shouldShowDiscontinue = DiscontinuePackManager.shouldShowDiscontinueView(this, mCurrentActiveTheme.getPackInappId(), fromChangeTheme);

        if (shouldShowDiscontinue) {
            Date discontinuedDate = DiscontinuePackManager.getDiscontinueDateFromId(this, mCurrentActiveTheme.getPackInappId(), DiscontinuePackManager.DISCONTINUED_METHOD_KEYBOARD);

            // A missing discontinue date clears the flag. If shouldShowDiscontinue is false, the
            // flag is left unchanged.
            if (discontinuedDate != null) {
                willShowDiscontinueView = true;
                createDiscontinueView(discontinuedDate);
            } else {
                willShowDiscontinueView = false;
            }
        }
    }

    private void createDiscontinueView(Date discontinuedDate) {

        int backgroundColor;
        int textColor;

        // The badge takes the side icon's colours swapped: icon colour as background and icon
        // background as text. Otherwise it uses the pressed-button colours, swapped the same way.
        if (mCurrentActiveTheme.getBuddyBarSideIconColor() != null || mCurrentActiveTheme.getBuddyBarSideIconBackgroundColor() != null) {
            backgroundColor = mCurrentActiveTheme.getBuddyBarSideIconColorDrawable().getColor();
            textColor = mCurrentActiveTheme.getBuddyBarSideIconBackgroundColorDrawable().getColor();
        } else {
            backgroundColor = mCurrentActiveTheme.getButtonPressedTextColorDrawable().getColor();
            textColor = mCurrentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor();
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        FontFitTextView discontinueText = new FontFitTextView(this, 12f);

        GradientDrawable discontinueGradient = new GradientDrawable();
        discontinueGradient.setCornerRadius(30f);
        discontinueGradient.setColor(backgroundColor);

        String discontinueDayString = Utils.dateToString(discontinuedDate, "dd/MM/yy");

        // Custom text from the manager replaces the default message with the
        // day/month/two-digit-year date.
        String text = DiscontinuePackManager.getCustomText();

        if (text == null) {
            discontinueText.setText(getResources().getString(R.string.discontinue_date_keyboard, discontinueDayString));
        } else {
            discontinueText.setText(text);
        }

        // Setting
        discontinueText.setGravity(Gravity.CENTER);
        discontinueText.setTextColor(textColor);
        discontinueText.setPadding(6,0,6,0);

        // Code 32 is the space key. The badge is positioned from its x, y, width and height.
        Keyboard.Key spaceKey = mInputView.getKey(32);

        int keyPadding = 3;

        // A positive key gap is used as the inset as it is. Otherwise 3dp is converted to pixels,
        // so the inset is always in pixels.
        if (spaceKey.gap > 0) {
            keyPadding = spaceKey.gap;
        } else {
            keyPadding = Utils.dpToPixel(this, keyPadding);
        }

        int viewHeight = Utils.dpToPixel(this, 20);

        // Width leaves keyPadding on both sides, and the top margin sits the badge keyPadding
        // above the space key's bottom edge. For example, with x=100, y=200, width=400,
        // height=120, gap 0 and 3dp = 6px: the size is 388x40 (20dp at density 2) and the margins
        // are left 106, top 200+120-40-6 = 274.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(spaceKey.width - (keyPadding * 2), viewHeight);
        layoutParam.setMargins(spaceKey.x + keyPadding, spaceKey.y + spaceKey.height - viewHeight - keyPadding,0,0);
        discontinueText.setLayoutParams(layoutParam);
        discontinueText.setBackground(discontinueGradient);
        // Tag Id
        discontinueText.setId(DiscontinuePackManager.TAG_DISCONTINUE_VIEW);

        mViewKeyboard.addView(discontinueText);

    }

    private void removeDiscontinueView() {
        FontFitTextView discontinueText = (FontFitTextView) mViewKeyboard.findViewById(DiscontinuePackManager.TAG_DISCONTINUE_VIEW);
        if (discontinueText != null) {
            // The dismissal is reported to the manager only when a badge is actually on screen.
            DiscontinuePackManager.removeDiscontinueView(this, mCurrentActiveTheme.getPackInappId());
            mViewKeyboard.removeView(discontinueText);
            willShowDiscontinueView = false;
        }
    }

    /** End of Discontinued Pack **/



    @Override
    public void openKeyboardGiphy() {

    }

    @Override
    public void swipeUp() {

    }

}
