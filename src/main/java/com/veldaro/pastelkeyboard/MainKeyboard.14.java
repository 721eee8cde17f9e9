package com.veldaro.pastelkeyboard;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.eventanimation.EventAnimation;
import com.veldaro.eventanimation.NewyearsAnimation;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.EventInfo;
import com.veldaro.object.ItemHelper;
import com.veldaro.object.WeatherInfo;
import com.veldaro.room.QuickTextItem;
import com.veldaro.services.ObservingService;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Input method service that also acts as the listener for its own views, the clipboard and the
 * mini apps, so every callback below runs on the service instance.
 */
public class MainKeyboard extends InputMethodService implements
        KeyboardView.OnKeyboardActionListener,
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


    private List<Map> mKeyboardAppList;


    private FrameLayout mViewKeyboardParent;

    private InputTextBuddyBar mTranslationBar;

    private LayoutKeyboard mQwertyKeyboard;

    private LinearLayout mLayoutBuddyBarMenuContent;

    private StringBuilder mComposing = new StringBuilder();

    private PreviewEmoji previewEmoji;

    private boolean emojiReplaceWord;
    private boolean lockAutoSuggestion;
    private boolean mTranslationOn;
    private boolean mGiphyOn;


    private boolean showEventAnimation;
    public String currentActiveEventName;
    private Timer fireWorkTimer;


    String matchConditionFromApi;
    boolean daylightFromApi;
    private boolean mFromTranslatedPage;

    private MiniAppManager mMiniAppManager;

    private ClipboardManager clipboardManager;

    private EventAnimation eventAnimation;

    private BuddyBarItem mButtonSpecialEffect;


    private String currentSelectedKeyboardLanguage;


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
        boolean showConfetti = prefs.getBoolean("ShowEventAnimationKeyBoard", false);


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
                        if (item.getClass().equals(BuddyBarItem.class) && item.getId() == 4004) {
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
            return mMiniAppManager.getCurrentActiveKeyboardApp() == 7001;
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
            boolean confettiSetting = prefs.getBoolean("ShowEventAnimationKeyBoard", false);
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

}
