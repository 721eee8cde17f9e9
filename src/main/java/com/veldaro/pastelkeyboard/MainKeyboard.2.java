package com.veldaro.pastelkeyboard;

import android.animation.AnimatorSet;
import android.content.ClipboardManager;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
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
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.KeyboardSubscriptionLog;
import com.veldaro.manager.KeyboardSubscriptionTranslationLog;
import com.veldaro.manager.Setting;
import com.veldaro.object.EventInfo;
import com.veldaro.object.KeyboardThemeColor;
import io.reactivex.disposables.CompositeDisposable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Input method service that builds the keyboard and buddy bar view, resets editing state for each
 * editor, and starts or tears down seasonal event animations.
 */
public class MainKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener, LayoutKeyboardView.KeyboardListener, EmojiKeyboard.EmojiKeyboardListener, BuddyBarItem.BuddyBarItemListener, MiniAppManager.MiniAppListener, SuggestionBarView.SuggestionBarListener, ClipboardManager.OnPrimaryClipChangedListener, PreviewEmoji.previewEmojiListener, Giphy.GiphyListener, GiphySearchBar.GiphySearchbarListener, FeatureButtonItem.FeatureButtonItemListener {
    private InputMethodManager mInputMethodManager;
    private long mMetaState;
    public TextProcessingItem textProcessingItem;
    private boolean mEnableBar;
    private boolean mIsAutoCorrectEnabled;
    private boolean mCompletionOn;
    private StringBuilder mComposing = new StringBuilder();
    private boolean mPredictionOn;
    private boolean mGiphyOn;
    private boolean mTranslationOn;
    private CompletionInfo[] mCompletions;
    SoundPool mSoundPool;


    /*
     * Keyboard Configurations
     */
    private LayoutKeyboardView mInputView;
    private BuddyBarItem mButtonKeyboard;
    private BuddyBarItem mButtonHideKeyboard;
    private BuddyBarItem mButtonMicrophone;
    private BuddyBarItem mButtonSpecialEffect;
    private BuddyBarItem mButtonCuteFontRightBar;
    private View cuteFontView;
    private FrameLayout mViewKeyboardParent;
    private LinearLayout mViewKeyboardContent;
    private FrameLayout mViewKeyboard;
    private FrameLayout mViewBar;
    private FrameLayout mBarSplitLeft;
    private FrameLayout mBarSplitRight;
    private FrameLayout cursorViewBar;
    private ImageView moveCursorImage;
    private View mViewBarMenu;
    private LinearLayout mViewBarRightMenu;
    private LinearLayout mLayoutBuddyBarMenuContent;
    private LinearLayout mLayoutSelectionBar;
    private HorizontalScrollView mScrollViewBuddyBar;
    private HorizontalScrollView mScrollViewSelection;
    private ImageView imageAnimationLogo;
    private LottieAnimationView animationView;
    private ArrayList<HashMap> soundId;
    private PreviewEmoji previewEmoji;
    private MiniAppManager mMiniAppManager;
    private MiniBuddyBarAppManager mMiniBuddyBarAppManager;
    private EventAnimation eventAnimation;
    private boolean showLogoAnimation;
    public String currentActiveEventName;
    private CompositeDisposable compositeDisposable;
    private boolean lockAutoSuggestion;
    private boolean showEventAnimation;
    private boolean triggerTypeParticle;
    private Boolean isCuteFontOn;
    private boolean drawSettingEffectKeyboard;
    private Timer newYearTimerTrigger;
    private AnimatorSet logoAnimatorSet;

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


    private LayoutKeyboard mCurrentKeyboard;
    private LayoutKeyboard mQwertyKeyboard;

    private List<Map> mKeyboardAppList;
    private KeyboardThemeColor mCurrentActiveTheme;
    private String currentSelectedKeyboardLanguage;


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
        mButtonHideKeyboard.setId(4001);
        mButtonHideKeyboard.setListener(this);

        mButtonMicrophone = mViewBar.findViewById(R.id.button_mircrophone);
        mButtonMicrophone.setTag(4010);
        mButtonMicrophone.setId(4010);
        mButtonMicrophone.setListener(this);

        mButtonSpecialEffect = mViewBar.findViewById(R.id.button_special_effect);
        mButtonSpecialEffect.setTag(4015);
        mButtonSpecialEffect.setId(4015);
        mButtonSpecialEffect.setListener(this);

        mButtonCuteFontRightBar = mViewBar.findViewById(R.id.button_cute_font);
        mButtonCuteFontRightBar.setTag(4027);
        mButtonCuteFontRightBar.setId(4027);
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
        cuteFontView = mViewBar.findViewById(4005);
        // isCuteFontOn is a Boolean object, so it must already be assigned here. Unboxing null
        // throws a NullPointerException.
        if (isCuteFontOn) {
            mButtonCuteFontRightBar.setVisibility(isViewVisible(cuteFontView) ? View.GONE : View.VISIBLE);
        }


        // Each call to onStartInputView registers one more listener on the same tree observer.
        // Earlier listeners stay registered and all of them run on every scroll. Each one reads
        // the cuteFontView field, so it sees the latest lookup.
        mScrollViewBuddyBar.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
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
}
