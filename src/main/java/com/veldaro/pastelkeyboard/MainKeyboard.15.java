package com.veldaro.pastelkeyboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.eventanimation.EventAnimation;
import com.veldaro.helper.Utils;
import com.veldaro.manager.DiscontinuePackManager;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.FontFitTextView;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.room.AppDatabase;
import com.veldaro.services.ObservingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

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
        FeatureButtonItem.FeatureButtonItemListener
{

    Context context;

    HashMap clickSound;

    // SOUND POOL
    SoundPool mSoundPool;

    private KeyboardThemeColor mCurrentActiveTheme;

    private Timer newYearTimerTrigger;

    private InputTextBuddyBar mTranslationBar;
    private String mPreviousTranslationInputString;
    private boolean mTranslationOn;

    private EventAnimation eventAnimation;


    private String currentSelectedKeyboardLanguage;

    private LayoutKeyboardView mInputView;


    private LayoutKeyboard mQwertyKeyboard;


    private FrameLayout mViewKeyboard;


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


    // QuickText Shortcut Keyword Search
    private static class QuickTextSearchShortcutAsync
            extends AsyncTask<String, Void, List<String>> {

        WeakReference<MainKeyboard> mContext;

        public QuickTextSearchShortcutAsync(MainKeyboard context) {
            mContext = new WeakReference<>(context);
        }


        @Override
        protected List<String> doInBackground(String... strings) {
            // The keyword is wrapped in % for a substring LIKE match, so "hi" becomes "%hi%".
            String quickTextName = "%" + strings[0] + "%";
            List<String> foundShortcuts = AppDatabase.getAppDatabase(mContext.get().getApplicationContext()).quickTextDao().searchShortcutKeyword(quickTextName);

            return foundShortcuts;
        }

        @Override
        protected void onPostExecute(List<String> list) {
        }
    }



    private boolean willShowDiscontinueView;

    private boolean mFromTranslatedPage;

    private void handleTranslatedBarInput() {
        Observer observerText = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Both empty and non-empty transitions of the translate bar rebuild the layout for
                // the current language.
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                setLayoutKeyboard(mQwertyKeyboard);
            }
        };

        Observer observerNoText = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                assignedKeyboardResource(currentSelectedKeyboardLanguage);
                setLayoutKeyboard(mQwertyKeyboard);
            }
        };

        ObservingService.defaultService().addObserver("OBSERVING_TRANSLATE_BAR_NOT_EMPTY_INPUT", observerText);
        ObservingService.defaultService().addObserver("OBSERVING_TRANSLATE_BAR_EMPTY_INPUT", observerNoText);
    }

    private void handleFinishedTranslateText() {
        Observer translatePageObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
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

    // New Year Special Effect
    private class HandleNewYearEventTask extends TimerTask {

        @Override
        public void run() {
            // The timer is cancelled on its first run, so the effect fires only once per schedule.
            newYearTimerTrigger.cancel();
            newYearTimerTrigger.purge();

            // TimerTask runs on the timer's own thread, so the view work is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    displayBuddyBarSpecialEffect();
                }
            });

        }
    }

}
