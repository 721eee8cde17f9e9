/*
 * Draws a themed on-screen keyboard key by key on a canvas and adds gestures on top of the
 * framework KeyboardView: long-press character popups, a language or theme bubble, cursor moving
 * by sliding on the held space bar, and language switching by swiping across it.
 * setCurrentActiveTheme loads the theme's bitmaps into fields that onDraw reads, and
 * setSelectedLanguageCode picks fonts from that theme, so the theme has to be set first.
 * onLongPress and onTouchEvent share focus, cursor-mode, swipe and popup state, and onDraw reads
 * the same fields to dim the pressed key and label the space bar. Results leave through the nested
 * KeyboardListener interface, which the host supplies.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;

import com.facebook.FacebookSdk;
import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.KeyPopup;
import com.veldaro.customview.KeyboardBubble;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.WeatherInfo;
import com.veldaro.stylekit.StyleKitCommandButtonIcon;
import com.veldaro.stylekit.StyleKitKeyboardButton;
import com.veldaro.stylekit.StyleKitSpaceBarChangeLanguage;
import com.veldaro.stylekit.StyleKitSpacebarBackgroundImage;
import com.veldaro.stylekit.StyleKitSpacebarMoveCursorText;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends the framework KeyboardView but replaces its key drawing with its own onDraw and layers
 * extra gestures over its touch handling; it also acts as the listener of the KeyboardBubble it
 * shows, passing the bubble's choices on to mKeyboardListener.
 */
public class LayoutKeyboardView extends KeyboardView implements KeyboardBubble.KeyboardBubbleListener {

    private static String TAG = "LayoutKeyboardView";
    /**
     * Mode names compared against LayoutKeyboard.getKeyboardMode(); onDraw uses them to pick the
     * per-row key counts, insets and fonts, and onTouchEvent uses the phone mode to suppress key
     * previews.
     */
    public static final String KEYBOARD_MODE_TEXT = "text";
    public static final String KEYBOARD_MODE_TEXT_EMAIL = "text_email";
    public static final String KEYBOARD_MODE_TEXT_WEB = "text_web";
    public static final String KEYBOARD_MODE_NUMBER = "number";
    public static final String KEYBOARD_MODE_SYMBOL = "symbol";
    public static final String KEYBOARD_MODE_SYMBOL_SHIFT = "symbol_shift";
    public static final String KEYBOARD_MODE_PHONE = "phone";
    public static final String KEYBOARD_MODE_SYMBOL_EMAIL = "symbol_email";
    /**
     * Keys of mBottomRowImages and the type argument passed to Helper.getBottomRowBitMapImage;
     * onDraw picks one per command key to choose which image a theme with a "bg" shift background
     * draws.
     */
    public static final String BOTTOM_ROW_TYPE_SHIFT = "Shift";
    public static final String BOTTOM_ROW_TYPE_SHIFT_PRESSED = "ShiftPressed";
    public static final String BOTTOM_ROW_TYPE_RETURN = "Return";
    public static final String BOTTOM_ROW_TYPE_BACKSPACE = "Backspace";
    public static final String BOTTOM_ROW_TYPE_OTHERS = "BottomRow";

    /**
     * KEYCODE_OPTIONS is not on any key; onLongPress sends it to the action listener when the
     * cancel key is held. KEYCODE_LANGUAGE_SWITCH marks the key whose long press opens the
     * language bubble.
     */
    static final int KEYCODE_OPTIONS = -100;
    static final int KEYCODE_LANGUAGE_SWITCH = -101;
    /**
     * Codes handled as command keys: onLongPress hands them to the base class, onTouchEvent shows
     * no preview for them, and onDraw gives them shift-style colors, a fixed 14dp label size that
     * ignores the user text size, and vertical centering by glyph height. Code 32 is the space
     * bar, so it counts here too.
     */
    static final List<Integer> COMMAND_KEYS_CODE = new ArrayList<Integer>(Arrays.asList(
                                                Keyboard.KEYCODE_SHIFT,
                                                Keyboard.KEYCODE_DELETE,
                                                Keyboard.KEYCODE_CANCEL,
                                                Keyboard.KEYCODE_MODE_CHANGE,
                                                KEYCODE_LANGUAGE_SWITCH,
                                                MainKeyboard.KEYCODE_CHANGE_THEME,
                                                Keyboard.KEYCODE_DONE,
                                                MainKeyboard.KEYCODE_SYMBOL,
                                                32,
                                                MainKeyboard.KEYCODE_EMOJI,
                                                -2000));
    private LayoutKeyboard mQwertyKeyboard;
    private LayoutKeyboard mQwertyShiftKeyboard;
    private LayoutKeyboard mSymbolsKeyboard;
    private LayoutKeyboard mSymbolsShiftedKeyboard;
    private LayoutKeyboard mPhoneKeyboard;
    private LayoutKeyboard mCurrentKeyboard;
    private CharSequence mPopupSelectedChar;
    /**
     * Theme for all drawing; it stays null until setCurrentActiveTheme runs, and onDraw,
     * setSelectedLanguageCode and getSpacebarAccessoryBitmap dereference it, so the theme has to
     * be set before the first draw or language change.
     */
    KeyboardThemeColor mCurrentActiveTheme;
    private String mSelectedLanguageCode;
    Typeface mButtonFont;
    Typeface mButtonFontBold;
    Typeface mButtonFontBoldTH;
    /**
     * Button background bitmaps for "bg" themes, in pattern order; onDraw cycles through them when
     * the theme has no background color list.
     */
    private ArrayList<Bitmap> mButtonBackgroundImage;
    private Bitmap mSpacebarAccessoryImage;
    private Bitmap mPressedSpacebarAccessoryImage;
    private Bitmap mSpacebarBackgroundImage;
    private Bitmap mSpacebarBackgroundTileImage;
    private boolean mIsTablet;
    private boolean mIs7InchTablet;
    /**
     * Bottom-row images keyed by the BOTTOM_ROW_TYPE_ constants and rebuilt on every theme change;
     * a lookup with a null type, as for character keys, returns null.
     */
    private HashMap<String,Bitmap> mBottomRowImages;
    private KeyboardListener mKeyboardListener;
    /**
     * Position in getKeyboard().getKeys() of the last long-pressed language, theme or space key;
     * used to redraw that key once the finger lifts in cursor mode or while the bubble is up.
     */
    private int mLongPressKeyIndex;
    private KeyPopup mKeyPopup;
    /**
     * Character last reported by the KeyPopup callback; it stays until clearPopupChar, so a reader
     * clears it after use to avoid seeing it again.
     */
    private Character mPopupChar;
    /**
     * True from a space-bar long press until the next ACTION_UP; while set, moves step the cursor
     * instead of reaching the base view, and onDraw fades the space bar and draws the cursor text
     * on it.
     */
    private boolean keyboardMoveCursor = false;
    /**
     * Pixel distance a finger travels along the space bar for one cursor step; copied into
     * baseSwipeDistance on every ACTION_DOWN.
     */
    private float defaultSwipeDistance = 12.0F;
    private float stepSwipeDistance = 15.0F;
    /**
     * Thresholds in effect for the current gesture: the cursor step distance, and the language
     * swipe distance that ACTION_DOWN resets to 130 pixels.
     */
    private float baseSwipeDistance;
    private float baseSwipeChangeLanguageDistance;
    /**
     * baseX is the x from which the next swipe distance is measured; it moves to the current x
     * after each step, so each step needs a fresh full distance.
     */
    private float baseX;
    private float currentX;
    /**
     * +1 for rightward and -1 for leftward movement; a move with zero difference keeps the
     * previous direction.
     */
    private int currentDirection = 0;
    /**
     * Key currently under the finger; onDraw dims the key whose primary code matches it, and
     * onTouchEvent reads it to detect space-bar swipes and backspace release.
     */
    private Keyboard.Key mFocusKey;
    int mShouldDrawButton = 0;
    /**
     * Label drawn on the space bar while isChangeLanguage is true; holds whatever
     * setSwipeChangeLanguageLabel last stored.
     */
    private String nextLanguageLabel = "";
    /**
     * Tap counters used by shouldShowItemSelector so that the bubble opens only on every second
     * qualifying tap.
     */
    private int bubbleLanguageTapCount;
    private int bubbleThemeTapCount;
    private  float defaultLanguageLabelSize = 13.0F;
    /**
     * Starting fonts; onDraw reassigns mButtonDefaultFont from the keyboard mode and the bold
     * preference at the start of each pass.
     */
    Typeface mButtonDefaultFont = Helper.mapFont(getContext(), "ZenMaruGothicRegular");
    Typeface mButtonControlFontTH = Helper.mapFont(getContext(), "SukhumvitSet-Medium");
    /**
     * One rectangle reused for every key in onDraw; after its set call it holds the current key's
     * inset frame, which the drawing helpers and drawPhonePadText read.
     */
    private RectF mButtonRect = new RectF();
    /**
     * When true, onTouchEvent and onLongPress return false; the listener is still told of the
     * press and ACTION_DOWN still records the swipe baseline before the check.
     */
    private boolean disableTouch;
    /**
     * With the counter logic in shouldShowItemSelector, a value of 1 means the second tap shows
     * the bubble: the count goes 0 to 1 on the first tap and matches on the second.
     */
    private static final int SHOW_BUBBLE_MAX_TOUCH_COUNT = 1;
    private int mCurrentTouchEvent;
    private KeyboardBubble mItemSelector;
    /**
     * Alpha out of 255 applied to a focused key's background and label, about half opacity.
     */
    private static final int BUTTON_FOCUS_ALPHA = 125;
    /**
     * Picks the shift icon variant in onDraw: 2 when caps lock is on, 1 otherwise.
     */
    private boolean mCapslockStatus;
    boolean enableSwipedChangeLanguage;
    /**
     * Set once a space-bar swipe passes the 130-pixel threshold; the change is committed only by
     * the next event that reaches the DOWN/UP code in onTouchEvent, which calls
     * spaceBarChangeLanguage and clears this flag.
     */
    private boolean isChangeLanguage;
    /**
     * Direction of the pending language change, 0 when none; passed to getSwipeLanguageLabel on
     * each threshold crossing and to spaceBarChangeLanguage on commit.
     */
    private int tempChangeLanguageDirection;
    /**
     * Preview mode keeps the view drawable but blocks side effects: no bubbles or key popups
     * shown, no click sound, bubble callbacks dropped, and some command keys drawn with preview
     * colors.
     */
    private boolean isPreviewMode;

    /**
     * Tablet and 7-inch tablet flags are read only here; onDraw and drawPhonePadText base all
     * insets, font multipliers and label positions on them, so they keep the values found at
     * construction.
     */
    public LayoutKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The containers exist before any theme does, so setBottomRowImage can clear the map and
        // onDraw can read the list size.
        mButtonBackgroundImage = new ArrayList<>();
        mBottomRowImages = new HashMap<>();

        if(Utils.isTablet(context)){
            mIsTablet = true;
            Log.d("keyboard height","is tablet");

            // Only consulted for tablets; on phones mIs7InchTablet keeps its default false.
            if(context.getResources().getBoolean(R.bool.is_7_tablet)){
                mIs7InchTablet = true;
            }else {
                mIs7InchTablet = false;
            }

        }else {
            mIsTablet = false;
        }

        disableTouch = false;

    }

    public CharSequence getPopupSelectedChar() {
        return mPopupSelectedChar;
    }

    public void setPopupSelectedChar(CharSequence popupSelectedChar) {
        this.mPopupSelectedChar = popupSelectedChar;
    }

    public KeyboardThemeColor getCurrentActiveTheme() {
        return mCurrentActiveTheme;
    }

    /**
     * Like the other setters here, this does not invalidate the view; the new state shows on the
     * next draw.
     */
    public void setCapslockStatus(boolean status){
        mCapslockStatus = status;
    }

    /**
     * Reloads every theme-derived bitmap in the order below. The space-bar background file is
     * chosen by the orientation at the moment of this call, so after a rotation another call is
     * needed to load the matching image.
     */
    public void setCurrentActiveTheme(KeyboardThemeColor currentActiveTheme) {
        mCurrentActiveTheme = currentActiveTheme;

        setButtonBackgroundImage();
        setSpacebarAccessoryImage();
        setBottomRowImage();
        setSpacebarBackgroundImage();
        setSpacebarBackgroundTileImage();
    }

    /**
     * Returns the space-bar accessory from the "themepacks" folder of the theme's pack, or null if
     * the theme has no accessory or the file cannot be decoded. Themes with several accessories
     * use the "-1" image. For themes with an animation file and auto change on, the given
     * temperature plus WeatherInfo's unit is painted on a copy in white 6dp text.
     */
    public Bitmap setDegreeTemperatureAnimationTheme(KeyboardThemeColor theme, String temperatureDegree){

        Bitmap mspacebarAccessoryImage = null;

        if(theme.getSpacebarAccessory()!=null && !theme.getSpacebarAccessory().isEmpty()){

            String packFolderName = "themepacks"  + File.separator + Helper.getPackFolderName(theme.getPackInappId());
            String spacebarAccessoryImageFilePath;

            if (theme.haveMultipleSpacebarAccessory()) {
                spacebarAccessoryImageFilePath = getContext().getFilesDir() + File.separator + packFolderName + File.separator + "space-accessory-" + theme.getThemeId() + "-1@2x.png";
            } else {
                spacebarAccessoryImageFilePath = getContext().getFilesDir() + File.separator + packFolderName + File.separator + "space-accessory-" + theme.getThemeId() + "@2x.png";
            }

            mspacebarAccessoryImage = BitmapFactory.decodeFile(spacebarAccessoryImageFilePath);

            if(mspacebarAccessoryImage != null && theme.getBackgroundAnimationFile()!=null && theme.isAutoChangeTheme()) {

                // decodeFile returns an immutable bitmap and Canvas needs a mutable one, so the
                // text is drawn on an ARGB_8888 copy.
                mspacebarAccessoryImage = mspacebarAccessoryImage.copy(Bitmap.Config.ARGB_8888, true);

                Canvas temperatureDegreeCanvas = new Canvas(mspacebarAccessoryImage);

                Paint weatherTextPaint = new Paint();
                weatherTextPaint.setColor(Color.WHITE);
                weatherTextPaint.setTextSize(Utils.dpToPixel(FacebookSdk.getApplicationContext(), 6F));
                // Style 1 is Typeface.BOLD, applied to the font loaded from assets.
                weatherTextPaint.setTypeface(Typeface.create(Typeface.createFromAsset(getContext().getAssets(), "fonts/CSPraJad.otf"),1));

                WeatherInfo.getInstance();

                // The position is in bitmap pixels, x 225 and baseline 114, whatever the image
                // size.
                temperatureDegreeCanvas.drawText(temperatureDegree + WeatherInfo.getUnitTemp(), 225, 114, weatherTextPaint);

                Bitmap mBackBitmap = Bitmap.createBitmap(temperatureDegreeCanvas.getWidth(), temperatureDegreeCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(mBackBitmap);
                temperatureDegreeCanvas.drawBitmap(mBackBitmap, 0, 0, null);
            }
        }


        return mspacebarAccessoryImage;
    }

    /**
     * Cleared first so a theme without this image does not keep the previous theme's bitmap; the
     * tile and accessory setters follow the same pattern.
     */
    private void setSpacebarBackgroundImage() {
        mSpacebarBackgroundImage = null;
        if (mCurrentActiveTheme.haveSpacebarBackgroundImage()) {
            mSpacebarBackgroundImage = getSpacebarBackgroundImage(mCurrentActiveTheme);
        }
    }

    private void setSpacebarBackgroundTileImage() {
        mSpacebarBackgroundTileImage = null;
        if (mCurrentActiveTheme.haveSpacebarBackgroundTileImage()) {
            mSpacebarBackgroundTileImage = getSpacebarBackgroundTileImage(mCurrentActiveTheme);
        }
    }

    /**
     * All five images are loaded up front so onDraw can look them up per key without file access.
     */
    private void setBottomRowImage() {
        mBottomRowImages.clear();
        mBottomRowImages.put(BOTTOM_ROW_TYPE_SHIFT, Helper.getBottomRowBitMapImage(getContext(), mCurrentActiveTheme, BOTTOM_ROW_TYPE_SHIFT));
        mBottomRowImages.put(BOTTOM_ROW_TYPE_SHIFT_PRESSED, Helper.getBottomRowBitMapImage(getContext(), mCurrentActiveTheme, BOTTOM_ROW_TYPE_SHIFT_PRESSED));
        mBottomRowImages.put(BOTTOM_ROW_TYPE_RETURN, Helper.getBottomRowBitMapImage(getContext(), mCurrentActiveTheme, BOTTOM_ROW_TYPE_RETURN));
        mBottomRowImages.put(BOTTOM_ROW_TYPE_BACKSPACE, Helper.getBottomRowBitMapImage(getContext(), mCurrentActiveTheme, BOTTOM_ROW_TYPE_BACKSPACE));
        mBottomRowImages.put(BOTTOM_ROW_TYPE_OTHERS, Helper.getBottomRowBitMapImage(getContext(), mCurrentActiveTheme, BOTTOM_ROW_TYPE_OTHERS));
    }

    /**
     * The pressed image exists only for themes with several accessories; onDraw shows it on focus
     * instead of dimming.
     */
    private void setSpacebarAccessoryImage() {

        mSpacebarAccessoryImage = null;
        mPressedSpacebarAccessoryImage= null;

        if (mCurrentActiveTheme.haveSpacebarAccesory()) {
            mSpacebarAccessoryImage = getSpacebarAccessoryBitmap(mCurrentActiveTheme);
        }

        if (mCurrentActiveTheme.haveMultipleSpacebarAccessory()) {
            mPressedSpacebarAccessoryImage = getPressedSpacebarAccessoryBitmap(mCurrentActiveTheme);
        }
    }

    /**
     * A fresh list each time drops images of the earlier theme. Only "bg" themes load images: a
     * count of 1 loads the single button image, a count n above 1 loads pattern images 1 to n in
     * order, and zero or a negative count leaves the list empty so onDraw falls back to colors.
     */
    private void setButtonBackgroundImage() {

        mButtonBackgroundImage = new ArrayList<>();

        if (mCurrentActiveTheme.getButtonBackgroundType() != null && mCurrentActiveTheme.getButtonBackgroundType().equals("bg")) {
            int buttonCount = mCurrentActiveTheme.getButtonBackgroundImageCount();
            if (buttonCount==1) {
                Bitmap buttonBackgroundImage = Helper.getButtonBitMapImage(getContext(), mCurrentActiveTheme);
                mButtonBackgroundImage.add(buttonBackgroundImage);
            } else if(buttonCount> 1) {
                for (int i = 1; i <= buttonCount; i++) {
                    Bitmap patternButtonBackgroundImage = Helper.getPatternButtonBitMapImage(getContext(), mCurrentActiveTheme,i);
                    mButtonBackgroundImage.add(patternButtonBackgroundImage);
                }
            }
        }
    }

    public void setDisableTouch(boolean disable){

        disableTouch = disable;

    }

    public void setPreviewMode(boolean previewMode){
        isPreviewMode = previewMode;
    }

    public void setButtonDefaultFont(Typeface buttonDefaultFont) {
        mButtonDefaultFont = buttonDefaultFont;
    }

    /**
     * Font for the done and -2000 labels when the language is Thai.
     */
    public void setButtonControlFontTH(Typeface buttonControlFontTH){
        mButtonControlFontTH = buttonControlFontTH;
    }

    /**
     * Several touch paths call the listener without a null check, among them hideKeyPreview,
     * spaceBarMoveCursor and the bubble callbacks, so it has to be set before the view receives
     * touches.
     */
    public void setKeyboardListener(KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
    }

    /**
     * Needs mCurrentActiveTheme already set. For "th_th" the Thai button font and its bold form
     * are loaded, for any other code the theme's regular font and its bold form; each branch
     * leaves the other branch's bold field unchanged. A null code throws at equals.
     */
    public void setSelectedLanguageCode(String selectedLanguageCode) {
        mSelectedLanguageCode = selectedLanguageCode;

        if (selectedLanguageCode.equals("th_th")) {
            mButtonFont = Helper.mapFont(getContext(), mCurrentActiveTheme.getButtonTHFont());
            mButtonFontBoldTH = Helper.mapFontBold(getContext(), mCurrentActiveTheme.getButtonTHFont());
        }else {
            mButtonFont = Helper.mapFont(getContext(), mCurrentActiveTheme.getButtonFont());
            mButtonFontBold = Helper.mapFontBold(getContext(), mCurrentActiveTheme.getButtonFont());
        }
    }

    public void setEnableSwipedChangeLanguage(boolean enableSwipedChangeLanguage){
        this.enableSwipedChangeLanguage = enableSwipedChangeLanguage;
    }

    /**
     * Only stores the label; it appears the next time the space bar is redrawn during a swipe.
     */
    public void setSwipeChangeLanguageLabel(String swipeChangeLanguageLabel){
        this.nextLanguageLabel = swipeChangeLanguageLabel;
    }

    /**
     * Checks run in order: disabled touch, cancel key, the language/theme/space keys, other
     * command keys, then keys with popup characters. Every path past the first two returns the
     * base class result.
     */
    @Override
    protected boolean onLongPress(final Keyboard.Key popupKey) {
        if(disableTouch){
            return false;
        }

        // Holding the cancel key opens options through the action listener and consumes the press
        // without the base long-press handling.
        if( popupKey.codes[0] == Keyboard.KEYCODE_CANCEL ){
            getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS,null);
            return true;
        }

        if(popupKey.codes[0] == KEYCODE_LANGUAGE_SWITCH ||
                popupKey.codes[0] == MainKeyboard.KEYCODE_CHANGE_THEME ||
                popupKey.codes[0] == 32){

            // indexOf gives -1 if the key is not in the current keyboard.
            mLongPressKeyIndex = getKeyboard().getKeys().indexOf(popupKey);

            if (popupKey.codes[0] == KEYCODE_LANGUAGE_SWITCH) {
                if(!isPreviewMode) {
                    showItemSelector(popupKey, KeyboardBubble.SELECTOR_TYPE_LANGUAGE);
                }
            }else if(popupKey.codes[0] == MainKeyboard.KEYCODE_CHANGE_THEME){
                if(!isPreviewMode) {
                    showItemSelector(popupKey, KeyboardBubble.SELECTOR_TYPE_THEME);
                }
            }else { //space bar
                // An active language swipe takes priority: a long press during it does not enter
                // cursor mode.
                if(!isChangeLanguage) {
                    mKeyboardListener.showSpaceBarMoveCursor(popupKey);
                    keyboardMoveCursor = true;
                    mFocusKey = popupKey;
                    invalidateKey(mLongPressKeyIndex);
                }
            }

            // The base long press still runs after the bubble or cursor mode starts, and its
            // result is returned.
            return super.onLongPress(popupKey);
        }

        if (COMMAND_KEYS_CODE.contains(popupKey.codes[0])) {
            return super.onLongPress(popupKey);
        }

        // A popup opens only if neither a bubble nor another popup is showing, so a second long
        // press cannot stack popups.
        if (popupKey.popupCharacters != null && isShowingItemSelector() == false && isShowingKeyPopup() == false) {

            // The popup is created even in preview mode but shown only outside it; its callback
            // stores the chosen character in mPopupChar.
            mKeyPopup = new KeyPopup(getContext(), popupKey.popupCharacters,mCurrentActiveTheme,isPreviewMode );
            mKeyPopup.setKeyPopupListerner(new KeyPopup.KeyPopupListener() {
                @Override
                public void selectedChar(Character popupChar) {
                    mPopupChar = popupChar;
                }
            });

            if(!isPreviewMode) {
                mKeyPopup.showOverKey(popupKey, this);
                // The normal key preview is hidden so it does not sit over the popup.
                mKeyboardListener.hideKeyPreview(popupKey);
            }
        }

        return super.onLongPress(popupKey);
    }

    /**
     * Processing order: notify the listener of any touch, record the baseline on ACTION_DOWN, stop
     * if touch is disabled, then hand the event to the first active mode: cursor moving, key
     * popup, bubble selector, or ordinary keys with space-bar language swipes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {

        if(mKeyboardListener!=null){
            mKeyboardListener.keyboardButtonPressed();
        }

        // Each new touch restarts both swipe measurements from the finger's raw x, with 12 pixels
        // per cursor step and 130 pixels for a language change.
        if(me.getAction() == MotionEvent.ACTION_DOWN){
            baseX = me.getRawX();
            baseSwipeDistance = defaultSwipeDistance;
            baseSwipeChangeLanguageDistance = 130;
            Log.d("checkFunction","1");
        }

        if(disableTouch){
            return false;
        }

        // Cursor mode consumes ACTION_UP and ACTION_MOVE without passing them to the base view;
        // other actions go to the base class.
        if(keyboardMoveCursor == true) {

            switch (me.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        invalidateKey(mLongPressKeyIndex);
                        mFocusKey = null;
                        keyboardMoveCursor = false;
                        mKeyboardListener.hideSpaceBarMoveCursor();
                        Log.d("checkFunction","8");
                    }
                    return false;
                // Inside the space bar the cursor moves one step per full threshold. Example: base
                // 100 and a move to 113 give diff 13, at least 12, so one step right and base
                // becomes 113; a move to 120 then gives 7 and no step.
                case MotionEvent.ACTION_MOVE:

                        currentX = me.getX();

                        if (mFocusKey.isInside((int) me.getX(), (int) me.getY())) {

                            float diffX = currentX - baseX;
                            if (diffX > 0) {
                                currentDirection = 1;
                                Log.d("checkFunction","2");
                            } else if (diffX < 0) {
                                currentDirection = -1;
                                Log.d("checkFunction","3");
                            }

                            if (Math.abs(diffX) >= baseSwipeDistance) {
                                baseX = currentX;
                                mKeyboardListener.spaceBarMoveCursor(currentDirection);
                                Log.d("checkFunction","4");
                            }

                        } else {

                            // Outside the key the baseline snaps to the edge the finger crossed,
                            // so on return the distance counts from that edge rather than from
                            // where the finger left.
                            if(currentX <= mFocusKey.x){
                                baseX = mFocusKey.x;
                                Log.d("checkFunction","5");
                            }else if(currentX >= mFocusKey.x + mFocusKey.width){
                                baseX = mFocusKey.x + mFocusKey.width;
                                Log.d("checkFunction","6");
                            }
                            baseSwipeDistance = defaultSwipeDistance;
                            Log.d("checkFunction","7");

                        }

                    return false;
                    default:
                        return super.onTouchEvent(me);
            }
        }

        //Showing popup key(not bubbleSelector)
        if (!isShowingItemSelector() && isShowingKeyPopup()) {

            // While a key popup is up, every action still reaches the base class; only UP and MOVE
            // do extra work here.
            switch (me.getAction()){
                // On release the popup is closed and forgotten before the base view handles the
                // up, and the key under the finger is redrawn to drop its focus dimming; with no
                // key there indexOf gives -1.
                case MotionEvent.ACTION_UP:

                    mKeyPopup.dismiss();
                    mKeyPopup = null;
                    mFocusKey = null;

                    Map mapKey = keyFromPosition((int)me.getX(), (int)me.getY());
                    final Keyboard.Key actualKey = (Keyboard.Key)mapKey.get("key");
                    int actualKeyIndex = getKeyboard().getKeys().indexOf(actualKey);
                    invalidateKey(actualKeyIndex);

                    Log.d("checkFunction","10");

                    return super.onTouchEvent(me);
                // The popup gets the point in raw screen coordinates, matching the on-screen
                // location read above, so it can match the finger against its own characters.
                case MotionEvent.ACTION_MOVE:

                    int[] locationInScreen = new int[2];
                    mKeyPopup.getContentView().getLocationOnScreen(locationInScreen);

                    Rect popupFrame = new Rect(locationInScreen[0],
                            locationInScreen[1],
                            locationInScreen[0]+mKeyPopup.getContentView().getWidth(),
                            locationInScreen[1]+mKeyPopup.getContentView().getHeight());

                    int popupRight = locationInScreen[0]+mKeyPopup.getContentView().getWidth();

                    if(me.getRawX() >=locationInScreen[0] &&
                            me.getRawX() < popupRight){

                    }

                    Point currentPoint = new Point((int)me.getRawX(),(int)me.getRawY());
                    mKeyPopup.isInsideKeyForPosition(currentPoint);

                    Log.d("checkFunction","9");

                    return super.onTouchEvent(me);
                case MotionEvent.ACTION_CANCEL:
                    return super.onTouchEvent(me);
                case MotionEvent.ACTION_DOWN:
                    return super.onTouchEvent(me);
                default:
                    return super.onTouchEvent(me);
            }
        }

        //Showing bubbleSelector
        if(isShowingItemSelector() == true){

            // While the bubble is up, ACTION_UP only clears focus and redraws the long-pressed key
            // and is not forwarded, so the base view does not see the release; other actions pass
            // through.
            switch (me.getAction()){
                case MotionEvent.ACTION_UP:

                    if(me.getAction() == MotionEvent.ACTION_UP && isShowingItemSelector()){
                        mFocusKey = null;
                        invalidateKey(mLongPressKeyIndex);
                        Log.d("checkFunction","19");
                    }

                    return false;

                case MotionEvent.ACTION_MOVE:

                    int[] bubbleLocationInScreen = new int[2];
                    mItemSelector.getContentView().getLocationOnScreen(bubbleLocationInScreen);

                    Log.d("checkFunction","18");
                    Log.d("touch gesture","location in Screen = " + bubbleLocationInScreen[0] + ","+ bubbleLocationInScreen[1]);
                    Point currentPointOnBubble = new Point((int)me.getX(),(int)me.getY());
                    Log.d("touch gesture","currentPoint "+currentPointOnBubble.x + "," + currentPointOnBubble.y);
                    Rect bubbleFrame = new Rect(mItemSelector.getLocationX(),
                            mItemSelector.getLocationY(),
                            mItemSelector.getLocationX()+mItemSelector.getContentView().getWidth(),
                            mItemSelector.getLocationY()+mItemSelector.getContentView().getHeight());

                    return super.onTouchEvent(me);

                case MotionEvent.ACTION_CANCEL:
                    Log.d("checkFunction","20");
                    return super.onTouchEvent(me);
                case MotionEvent.ACTION_DOWN:
                    Log.d("checkFunction","20");
                    return super.onTouchEvent(me);
                default:
                    Log.d("checkFunction","20");
                    return super.onTouchEvent(me);
            }
        }

        // No case in this switch ends with break, so a MOVE that is not swallowed by the swipe
        // check, and every DOWN and UP, end in default and reach the base class.
        switch(me.getAction()){
            case MotionEvent.ACTION_MOVE:

                // A swipe is measured only when the focus key is the space bar. Focus was set by
                // the earlier DOWN, and this branch returns before updating it, so it stays the
                // space bar even after the finger leaves that key.
                if(enableSwipedChangeLanguage && mFocusKey!=null){

                    if(mFocusKey.codes[0] == 32 ) {

                        currentX = me.getX();

                        Log.d("checkFunction", "11");

                        float diffX = currentX - baseX;
                        if (diffX > 0) {
                            currentDirection = 1;
                            Log.d("checkFunction", "12");
                        } else if (diffX < 0) {
                            currentDirection = -1;
                            Log.d("checkFunction", "13");
                        }

                        // Example: base 50 and x 190 give diff 140, at least 130, so direction +1
                        // is recorded, the listener is asked for that label, isChangeLanguage is
                        // set and the space bar is redrawn; base becomes 190, so another 130
                        // pixels are needed before the next request.
                        if (Math.abs(diffX) >= baseSwipeChangeLanguageDistance) {
                            baseX = currentX;

                            if(tempChangeLanguageDirection != currentDirection){
                                tempChangeLanguageDirection = currentDirection;
                                Log.d("checkFunction", "14");
                            }

                            // The direction sent is the latest one, so swiping back past the
                            // threshold requests the label for the other side.
                            mKeyboardListener.getSwipeLanguageLabel(tempChangeLanguageDirection);
                            isChangeLanguage = true;

                            invalidateKey(getKeyboard().getKeys().indexOf(getKey(32)));
                            Log.d("checkFunction", "15");
                        }

                        // Returns false on every space-bar move, whether or not the threshold was
                        // crossed, so the base view does not see these moves.
                        return false;
                    }

                }

                // a move that is not a space bar swipe is handled like a press

            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_UP:

                    // A pending language change is committed by the next event that reaches this
                    // code and then cleared so it fires once.
                    if(enableSwipedChangeLanguage) {

                        if (isChangeLanguage) {
                            mKeyboardListener.spaceBarChangeLanguage(tempChangeLanguageDirection);
                            isChangeLanguage = false;
                            tempChangeLanguageDirection = 0;
                            invalidateKey(getKeyboard().getKeys().indexOf(getKey(32)));
                            Log.d("checkFunction", "16");
                        }

                    }

                    // Checked before mFocusKey is replaced below, so it reports the key that was
                    // held, not the key under the lifting finger.
                    if(me.getAction() == MotionEvent.ACTION_UP){
                        if(mFocusKey != null && mFocusKey.codes[0] == Keyboard.KEYCODE_DELETE) {
                            if(mKeyboardListener!=null){
                                mKeyboardListener.onReleaseBackspace();
                                Log.d("checkFunction", "17");
                            }
                        }
                    }

                    // Every key is cast to LayoutKey; with no key at the point the block is
                    // skipped and focus keeps its old value.
                    Map mapKey = keyFromPosition((int)me.getX(), (int)me.getY());
                    LayoutKey key = (LayoutKey)mapKey.get("key");

                    if (key != null ) {

                        mFocusKey = key;

                        boolean isHidePopup = true;
                        // Command keys hide the preview; other keys show it on DOWN or a
                        // falling-through MOVE and hide it on UP, and phone mode shows none.
                        for(Integer code : COMMAND_KEYS_CODE){
                            if (key.codes[0] == code) {
                                isHidePopup = false;
                                break;
                            }
                        }

                        if(isHidePopup == true) {
                            if (me.getAction() == MotionEvent.ACTION_UP) {
                                mKeyboardListener.hideKeyPreview(key);
                            }else {
                                if(!((LayoutKeyboard)getKeyboard()).getKeyboardMode().equals(KEYBOARD_MODE_PHONE)) {
                                    if (mKeyboardListener != null) {
                                        mKeyboardListener.showKeyPreview(key);
                                    }
                                }
                            }
                        }else {
                            mKeyboardListener.hideKeyPreview(key);
                        }

                        // Focus is cleared on release so onDraw stops dimming the key; the click
                        // sound plays only on DOWN and not in preview mode.
                        if(me.getAction() == MotionEvent.ACTION_UP){
                            mFocusKey = null;
                        }else if (me.getAction() == MotionEvent.ACTION_DOWN && !isPreviewMode) {
                            if (mKeyboardListener != null) {
                                mKeyboardListener.playClickSound(key);
                            }
                        }
                    }

                // Every path through the cases above ends here, so the base KeyboardView still
                // gets DOWN, UP and non-swipe MOVE events and does its own key handling.
                default:
                    return super.onTouchEvent(me);
        }

    }

    /**
     * The subtype is not read; the call only forces a full redraw.
     */
    void setSubtypeOnSpaceKey(final InputMethodSubtype subtype) {
        invalidateAllKeys();
    }

    /**
     * Returns a raw map with "key" holding the first key containing the point, or null, and
     * "index" its position in the key list. Keys are tested in list order, so overlapping keys
     * resolve to the earlier one.
     */
    public Map keyFromPosition(int x, int y) {

        Integer i = 0;

        Keyboard.Key keyFound = null;
        for(Keyboard.Key k: getKeyboard().getKeys()) {
            if (k.isInside(x, y)) {
                keyFound = k;
                break;
            }
            // With no hit the count runs to the end, so the index equals the key count, for
            // example 30 for 30 keys.
            i++;
        }

        Map d = new HashMap();
        d.put("key", keyFound);
        d.put("index", i);

        return d;
    }

    /**
     * Counts taps on the language or theme key and shows its bubble on every second tap, but only
     * when the language resource array has exactly one entry or exactly one favorite theme is
     * stored. The bubble anchors on mFocusKey, not on the given key.
     */
    private void shouldShowItemSelector(Keyboard.Key popupKey){

        if(popupKey.codes[0] == KEYCODE_LANGUAGE_SWITCH){

            boolean shouldShowItemSelector =  getContext().getResources().getStringArray(R.array.available_keyboard_language).length == 1;

            // Trace: count 0, the first tap adds 1; the second tap finds 1, shows the bubble and
            // resets to 0. When the condition is false the count keeps rising and no bubble shows.
            if(shouldShowItemSelector && bubbleLanguageTapCount == SHOW_BUBBLE_MAX_TOUCH_COUNT) {
                showItemSelector(mFocusKey, KeyboardBubble.SELECTOR_TYPE_LANGUAGE);
                bubbleLanguageTapCount = 0;
            }else {
                bubbleLanguageTapCount +=1;
            }

        }else if(popupKey.codes[0] == MainKeyboard.KEYCODE_CHANGE_THEME){

            // The favorites are read from preferences under "data_Keyboard_Favorites" as a
            // KeyboardThemes object, with a Gson TypeToken carrying the type.
            Type type = new TypeToken<KeyboardThemes>(){}.getType();

            KeyboardThemes keyboardThemes = null;

            keyboardThemes= (KeyboardThemes) AppPreferences.defaultPreferences(getContext()).getObject("data_Keyboard_Favorites", type);

            boolean shouldShowItemSelector =
                    keyboardThemes.count() == 1;

           if(shouldShowItemSelector && bubbleThemeTapCount == SHOW_BUBBLE_MAX_TOUCH_COUNT){

               showItemSelector(mFocusKey, KeyboardBubble.SELECTOR_TYPE_THEME);
               bubbleThemeTapCount = 0;
           }else {
               bubbleThemeTapCount +=1;
           }
        }
    }

    //KeyboardBubbleListener
    @Override
    public void selectedLanguage(String languageCode) {
        Log.d("selected language","selected language --> "+languageCode);

        // Bubble callbacks are forwarded to the host only outside preview mode.
        if(!isPreviewMode){
            mKeyboardListener.keyboardBubbleSelectedLanguage(languageCode);
        }
    }

    @Override
    public void selectedTheme(KeyboardTheme theme) {
        if(!isPreviewMode){
            mKeyboardListener.keyboardBubbleSelectedTheme(theme);
        }
    }

    @Override
    public void showSubscriptionExpiredInfo() {
        if(!isPreviewMode){
            mKeyboardListener.keyboardBubbleShowSubscriptionExpiredInfo();
        }
    }

    @Override
    public void buttonShareClicked() {
        if(!isPreviewMode){
            // The active theme is passed, not a theme picked in the bubble.
            mKeyboardListener.keyboardBubbleShareClicked(mCurrentActiveTheme);
        }
    }
    //end KeyboardBubbleListener

    public void showItemSelector(Keyboard.Key key, String bubbleSelecterType){

        // Builds a new bubble on each call and replaces the mItemSelector reference; sizes are
        // converted from dp, 200dp wide with a 10dp screen margin.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bubbleView = inflater.inflate(R.layout.layout_item_selecter_bubble, null);
        int bubbleWidth = Utils.dpToPixel(getContext(), 200);
        int marginScreen = Utils.dpToPixel(getContext(), 10);
        // The whole keyboard height is passed as the key height argument.
        int keyHeight = getKeyboard().getHeight();
        mItemSelector = new KeyboardBubble(getContext(),bubbleWidth,bubbleSelecterType, keyHeight);
        final Drawable pointer_image = getContext().getResources().getDrawable(R.drawable.ic_bubble_arrow_down);
        mItemSelector.setPointerImageDrawable(pointer_image);
        mItemSelector.setArrowMode(KeyboardBubble.ArrowMode.TOP);
        mItemSelector.setContentView(bubbleView);
        mItemSelector.setMarginScreen(marginScreen);
        // With this view as listener, choices come back through the KeyboardBubbleListener methods
        // above.
        mItemSelector.setBubbleListener(this);
        // Clearing the field on dismiss makes isShowingItemSelector false, so onTouchEvent returns
        // to its normal handling.
        mItemSelector.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mItemSelector = null;
            }
        });

        mItemSelector.showOverKey(key, this);
    }

    /**
     * Dismisses the bubble when the view leaves its window so the popup does not stay on screen
     * without its anchor.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        hideItemSelector();
    }

    public void hideItemSelector(){
        if(mItemSelector != null){
            mItemSelector.dismiss();
        }
    }

    /**
     * Null when no popup exists; otherwise whatever the popup reports as focused.
     */
    public Character getKeyPopupFocusedChar(){
        Character focusedChar = null;


        if(mKeyPopup != null){
            focusedChar = mKeyPopup.getFocusedChar();
        }

        return focusedChar;
    }

    /**
     * Both checks are needed because a popup object may exist without showing; only a shown popup
     * changes touch handling.
     */
    public boolean isShowingKeyPopup() {

        if(mKeyPopup != null && mKeyPopup.isShowing()){
            return true;
        }else {
            return false;
        }
    }

    public boolean isShowingItemSelector() {

        if(mItemSelector != null && mItemSelector.isShowing()){
            return true;
        }else {
            return false;
        }
    }

    public Character getPopupChar(){
        return mPopupChar;
    }
    public void clearPopupChar(){
        mPopupChar = null;
    }

    /**
     * Linear search on primary codes that returns the first match or null; onTouchEvent feeds
     * getKey(32) to indexOf, where a missing space key gives -1.
     */
    public Keyboard.Key getKey(int keycode) {

        Keyboard.Key keyFound = null;
        for(Keyboard.Key k: getKeyboard().getKeys()) {
            if (k.codes[0] == keycode) {
                keyFound = k;
                break;
            }
        }

        return keyFound;
    }

    /**
     * Draws every key without calling super.onDraw, so all of the base view's key drawing is
     * replaced. Per key it assigns a row and column from the per-row counts, computes the inset
     * frame, picks and draws the background, draws the space-bar accessory, the label and the
     * command icon; after the loop it notifies onDrawComplete.
     */
    @Override
    public void onDraw(Canvas canvas) {

        int row = 0;
        int column = 0;
        Bitmap buttonImage = null;

        // The current keyboard has to be a LayoutKeyboard with a non-null mode, and
        // mSelectedLanguageCode has to be set, since both are compared below without null checks.
        LayoutKeyboard currentKeyboard = (LayoutKeyboard)getKeyboard();

        String keyboardMode = currentKeyboard.getKeyboardMode();

        // Number, symbol and phone modes use bold Nunito when the TextBold preference is on; every
        // other mode uses regular Nunito.
        if(keyboardMode.equals(KEYBOARD_MODE_NUMBER) || keyboardMode.equals(KEYBOARD_MODE_SYMBOL)
                || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_SHIFT)
                || keyboardMode.equals(KEYBOARD_MODE_PHONE)) {

            if(!AppPreferences.defaultPreferences(FacebookSdk.getApplicationContext()).getBoolean("TextBold", false)){
                mButtonDefaultFont = Helper.mapFont(getContext(), "Nunito");
            }else {
                mButtonDefaultFont = Helper.mapFontBold(getContext(), "Nunito");
            }
        }else {
            mButtonDefaultFont = Helper.mapFont(getContext(), "Nunito");
        }

        Log.d("draw button","draw button");
        Log.d("checkFunction","draw button");

        // Preferences are read on every draw, so a change shows at the next redraw: the TextSize
        // ratio defaults to 1.1, bold to off and lowercase display to on.
        AppPreferences preferences = AppPreferences.defaultPreferences();
        float textSizeRatio = preferences.getFloat("TextSize", 1.1f);
        boolean textBold = preferences.getBoolean("TextBold", false);

        boolean showLowercase = preferences.getBoolean("SettingShowLowercase", true);

        // Background color count and pattern image count; character keys use the color list first
        // and fall back to images only when it is empty.
        int backgroundColorCount = mCurrentActiveTheme.getButtonBackgroundColorList().size() > 0 ? mCurrentActiveTheme.getButtonBackgroundColorList().size(): 0;
        int patternButtonImageCount = mButtonBackgroundImage.size() > 0 ? mButtonBackgroundImage.size(): 0;

        ColorDrawable rectColor = null;
        boolean isCommandButton= false;
        boolean isSpaceBar= false;
        boolean drawBackground = true;
        ColorDrawable textColor =mCurrentActiveTheme.getButtonTextColorDrawable();
        Bitmap accessoryImage = null;
        int alpha = 255;
        String bottomRowImageType = null;

        // Cycle positions kept across keys so consecutive keys take successive images or colors.
        int buttonBackgroundImageIndex = 0;

        int currentColorIndex = 0;

        // Set to 1 when the current key is the last of its row, then consumed after the insets are
        // computed to advance the row.
        int tempSequence = 0;

        // Keys per row for the first rows; 0 means no row end is tracked, so once the row reaches
        // such a row every remaining key stays in it with a growing column.
        int row0Key = 0;
        int row1Key = 0;
        int row2Key = 0;
        int row3Key = 0;

        int rowCount = 0;

        // Latin text, number and symbol layouts use rows of 10/9/9 for text, 10/10/7 for number
        // and symbols, 10/8/7 for email symbols, with all later keys in row 3; for example en_us
        // text puts keys 1-10 in row 0, 11-19 in row 1, 20-28 in row 2. Other languages in text
        // modes leave every count at 0, so all keys stay in row 0.
        if((mSelectedLanguageCode.equals("en_us") && ( keyboardMode.equals(KEYBOARD_MODE_TEXT) || keyboardMode.equals(KEYBOARD_MODE_TEXT_EMAIL) || keyboardMode.equals(KEYBOARD_MODE_TEXT_WEB) ) ) ||
                keyboardMode.equals(KEYBOARD_MODE_NUMBER) ||
                keyboardMode.equals(KEYBOARD_MODE_SYMBOL) ||
                keyboardMode.equals(KEYBOARD_MODE_SYMBOL_SHIFT) ||
                keyboardMode.equals(KEYBOARD_MODE_SYMBOL_EMAIL)){

            if(keyboardMode.equals(KEYBOARD_MODE_SYMBOL) || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_SHIFT) || keyboardMode.equals(KEYBOARD_MODE_NUMBER)){
                row0Key = 10;
                row1Key = 10;
                row2Key = 7;
                row3Key = 0;
                rowCount = 4;
            }else if(keyboardMode.equals(KEYBOARD_MODE_SYMBOL_EMAIL)){
                row0Key = 10;
                row1Key = 8;
                row2Key = 7;
                row3Key = 0;
                rowCount = 4;
            }else {
                row0Key = 10;
                row1Key = 9;
                row2Key = 9;
                row3Key = 0;
                rowCount = 4;
            }

        }else if(mSelectedLanguageCode.equals("th_th")
                && (keyboardMode.equals(KEYBOARD_MODE_TEXT) || keyboardMode.equals(KEYBOARD_MODE_TEXT_EMAIL) || keyboardMode.equals(KEYBOARD_MODE_TEXT_WEB) ) ){
            // Thai text: four rows of 12, with all later keys in row 4.
            row0Key = 12;
            row1Key = 12;
            row2Key = 12;
            row3Key = 12;

            rowCount = 5;
        }else if(keyboardMode.equals(KEYBOARD_MODE_PHONE)){
            row0Key = 3;
            row1Key = 3;
            row2Key = 3;
            row3Key = 0;
            rowCount = 4;
        }

        // Keys are visited in list order, which the row counts assume is row by row from the top.
        for (Keyboard.Key key : getKeyboard().getKeys()) {

            // Outer edges of the key cell; the inset values below are subtracted from these to get
            // the visible button.
            final float right = key.x + key.width;
            final float bottom = key.y + key.height;

            float leftInset = 0;
            float topInset = 0;
            float rightInset = 0;
            float bottomInset = 0;
            float buttonBottom = 0;

            int currentRowKey =0;

            // mark the last key of the row
            if (row == 0 && column < row0Key) {

                // Example with 10 keys in row 0: columns 0 to 8 only count up, column 9 sets
                // tempSequence, so after the insets row becomes 1 and column 0.
                currentRowKey = row0Key;

                if (column == row0Key - 1) {
                    tempSequence = 1;
                }
            } else if (row == 1 && column < row1Key) {

                currentRowKey = row1Key;

                if (column == row1Key - 1) {
                    tempSequence = 1;
                }
            } else if (row == 2 && column < row2Key) {

                currentRowKey = row2Key;

                if (column == row2Key - 1) {
                    tempSequence = 1;
                }
            }else if(row == 3 && column < row3Key && row3Key!=0){

                // Row 3 ends only when it has a non-zero count, which among these layouts is Thai
                // text.
                currentRowKey = row3Key;

                if (column == row3Key - 1) {
                    tempSequence = 1;
                }
            }

            // Insets for Latin text, number and symbol layouts, split by large tablet versus phone
            // or 7-inch tablet, then by orientation and row; only rows below rowCount get vertical
            // insets.
            if((mSelectedLanguageCode.equals("en_us") && ( keyboardMode.equals(KEYBOARD_MODE_TEXT) || keyboardMode.equals(KEYBOARD_MODE_TEXT_EMAIL) || keyboardMode.equals(KEYBOARD_MODE_TEXT_WEB) ) ) ||
                    keyboardMode.equals(KEYBOARD_MODE_NUMBER) ||
                    keyboardMode.equals(KEYBOARD_MODE_SYMBOL) ||
                    keyboardMode.equals(KEYBOARD_MODE_SYMBOL_SHIFT) ||
                    keyboardMode.equals(KEYBOARD_MODE_SYMBOL_EMAIL)) {

                if(mIsTablet && !mIs7InchTablet) {

                    leftInset = Utils.dpToPixel(getContext(), 6);
                    rightInset = leftInset;

                    if (row < rowCount) {

                        if(isLandScape()){

                            if (row == 0) {
                                topInset = Utils.dpToPixel(getContext(), 12);
                                bottomInset = Utils.dpToPixel(getContext(), 7F);
                            } else if (row == 1) {
                                topInset = Utils.dpToPixel(getContext(), 7F);
                                bottomInset = Utils.dpToPixel(getContext(), 7F);
                            } else if (row == 2) {

                                topInset = Utils.dpToPixel(getContext(), 7F);
                                bottomInset = Utils.dpToPixel(getContext(), 7F);

                                // In row 2 the first two and the last two keys get uneven side
                                // insets that open a wide gap between the first and second keys
                                // and between the last two. Landscape large tablet with 9 keys:
                                // column 0 right 14dp, column 1 left 14 right 6, column 7 left 6
                                // right 14, column 8 left 14 right 6; the column test runs before
                                // the last-key flag.
                                if (column == 0) {
                                    rightInset = Utils.dpToPixel(getContext(), 14);
                                } else if (column == 1) {
                                    leftInset = Utils.dpToPixel(getContext(), 14F);
                                    rightInset = Utils.dpToPixel(getContext(), 6);
                                } else if (column == (currentRowKey - 2)) {
                                    leftInset = Utils.dpToPixel(getContext(), 6F);
                                    rightInset = Utils.dpToPixel(getContext(), 14F);
                                } else if (tempSequence == 1) {
                                    leftInset = Utils.dpToPixel(getContext(), 14F);
                                    rightInset = Utils.dpToPixel(getContext(), 6);
                                }

                            } else if (row == 3) {
                                topInset = Utils.dpToPixel(getContext(), 7F);
                                bottomInset = Utils.dpToPixel(getContext(), 6F);
                            }

                        }else {
                            if (row == 0) {
                                topInset = Utils.dpToPixel(getContext(), 15F);
                                bottomInset = Utils.dpToPixel(getContext(), 9F);
                            } else if (row == 1) {
                                topInset = Utils.dpToPixel(getContext(), 9F);
                                bottomInset = Utils.dpToPixel(getContext(), 10F);
                            } else if (row == 2) {

                                topInset = Utils.dpToPixel(getContext(), 9F);
                                bottomInset = Utils.dpToPixel(getContext(), 10F);

                                if (column == 0) {
                                    rightInset = Utils.dpToPixel(getContext(), 7F);
                                } else if (column == 1) {
                                    leftInset = Utils.dpToPixel(getContext(), 7F);
                                    rightInset = Utils.dpToPixel(getContext(), 3F);
                                } else if (column == (currentRowKey - 2)) {
                                    leftInset = Utils.dpToPixel(getContext(), 3F);
                                    rightInset = Utils.dpToPixel(getContext(), 7F);
                                } else if (tempSequence == 1) {
                                    leftInset = Utils.dpToPixel(getContext(), 7F);
                                    rightInset = Utils.dpToPixel(getContext(), 3F);
                                }

                            } else if (row == 3) {
                                topInset = Utils.dpToPixel(getContext(), 9F);
                                bottomInset = Utils.dpToPixel(getContext(), 3F);
                            }
                        }

                    }
                }else {
                    // Phones and 7-inch tablets start from 3dp on each side.
                    leftInset = Utils.dpToPixel(getContext(), 3);
                    rightInset = leftInset;

                    if (row < rowCount) {

                        if(isLandScape()){

                            if (row == 0) {
                                topInset = Utils.dpToPixel(getContext(), 6);
                                bottomInset = Utils.dpToPixel(getContext(), 3.5F);
                            } else if (row == 1) {
                                topInset = Utils.dpToPixel(getContext(), 3.5F);
                                bottomInset = Utils.dpToPixel(getContext(), 3.5F);
                            } else if (row == 2) {

                                topInset = Utils.dpToPixel(getContext(), 3.5F);
                                bottomInset = Utils.dpToPixel(getContext(), 3.5F);

                                if (column == 0) {
                                    rightInset = Utils.dpToPixel(getContext(), 7);
                                } else if (column == 1) {
                                    leftInset = Utils.dpToPixel(getContext(), 7F);
                                    rightInset = Utils.dpToPixel(getContext(), 3);
                                } else if (column == (currentRowKey - 2)) {
                                    leftInset = Utils.dpToPixel(getContext(), 3F);
                                    rightInset = Utils.dpToPixel(getContext(), 7F);
                                } else if (tempSequence == 1) {
                                    leftInset = Utils.dpToPixel(getContext(), 7F);
                                    rightInset = Utils.dpToPixel(getContext(), 3);
                                }

                            } else if (row == 3) {
                                topInset = Utils.dpToPixel(getContext(), 3.5F);
                                bottomInset = Utils.dpToPixel(getContext(), 3F);
                            }

                        }else {
                            if (row == 0) {
                                topInset = Utils.dpToPixel(getContext(), 15);
                                bottomInset = Utils.dpToPixel(getContext(), 9);
                            } else if (row == 1) {
                                topInset = Utils.dpToPixel(getContext(), 9);
                                bottomInset = Utils.dpToPixel(getContext(), 10);
                            } else if (row == 2) {

                                topInset = Utils.dpToPixel(getContext(), 9);
                                bottomInset = Utils.dpToPixel(getContext(), 10);

                                if (column == 0) {

                                    // In portrait symbol modes the first key of row 2 gets a -1dp
                                    // right inset, reaching 1dp past its cell, and the last key
                                    // gets no left inset.
                                    if(keyboardMode.equals(KEYBOARD_MODE_SYMBOL) || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_SHIFT) || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_EMAIL)){
                                        rightInset = Utils.dpToPixel(getContext(), -1);
                                    }else {
                                        rightInset = Utils.dpToPixel(getContext(), 7);
                                    }

                                } else if (column == 1) {
                                    leftInset = Utils.dpToPixel(getContext(), 7F);
                                    rightInset = Utils.dpToPixel(getContext(), 3);
                                } else if (column == (currentRowKey - 2)) {
                                    leftInset = Utils.dpToPixel(getContext(), 3F);
                                    rightInset = Utils.dpToPixel(getContext(), 7F);
                                } else if (tempSequence == 1) {

                                    if(keyboardMode.equals(KEYBOARD_MODE_SYMBOL)  || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_SHIFT) || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_EMAIL) ){
                                        leftInset = Utils.dpToPixel(getContext(), 0);
                                    }else {
                                        leftInset = Utils.dpToPixel(getContext(), 7);
                                    }

                                    rightInset = Utils.dpToPixel(getContext(), 3);
                                }

                            } else if (row == 3) {
                                topInset = Utils.dpToPixel(getContext(), 9);
                                bottomInset = Utils.dpToPixel(getContext(), 3);
                            }

                        }
                    }
                }

                // Bottom edge for every branch of this layout group, computed once here because
                // the rows above only set bottomInset.
                buttonBottom = bottom - bottomInset;

            }else if(mSelectedLanguageCode.equals("th_th") && (keyboardMode.equals(KEYBOARD_MODE_TEXT) || keyboardMode.equals(KEYBOARD_MODE_TEXT_EMAIL) || keyboardMode.equals(KEYBOARD_MODE_TEXT_WEB))){

                // Thai text: symmetric side insets and per-row vertical insets for five rows; the
                // side values set first are replaced in landscape.
                if(mIsTablet && !mIs7InchTablet){

                    leftInset = Utils.dpToPixel(getContext(), 5F);
                    rightInset = leftInset;
                    bottomInset = Utils.dpToPixel(getContext(), 6);

                    if(isLandScape()) {

                        leftInset = Utils.dpToPixel(getContext(), 4F);
                        rightInset = leftInset;

                        if (row == 0) {
                            topInset = Utils.dpToPixel(getContext(), 12);
                            bottomInset = Utils.dpToPixel(getContext(), 6F);
                        } else if (row == 1) {
                            topInset = Utils.dpToPixel(getContext(), 6F);
                            bottomInset = Utils.dpToPixel(getContext(), 5F);
                        } else if (row == 2) {
                            topInset = Utils.dpToPixel(getContext(), 5F);
                            bottomInset = Utils.dpToPixel(getContext(), 6F);
                        } else if (row == 3) {
                            topInset = Utils.dpToPixel(getContext(), 6F);
                            bottomInset = Utils.dpToPixel(getContext(), 5F);
                        }else if(row==4){
                            topInset = Utils.dpToPixel(getContext(), 5F);
                            bottomInset = Utils.dpToPixel(getContext(), 6F);
                        }

                        buttonBottom = bottom - bottomInset;

                    }else {

                        if (row == 0) {
                            topInset = Utils.dpToPixel(getContext(), 7F);
                            bottomInset = Utils.dpToPixel(getContext(), 4F);
                        }else if(row ==1){
                            topInset = Utils.dpToPixel(getContext(), 4F);
                            bottomInset = Utils.dpToPixel(getContext(), 3F);
                        }else if(row == 2 || row == 3 || row ==4 ){
                            topInset = Utils.dpToPixel(getContext(), 3F);
                            bottomInset = Utils.dpToPixel(getContext(), 3F);
                        }

                        buttonBottom = bottom - bottomInset;
                    }
                }else {
                        leftInset = Utils.dpToPixel(getContext(), 2.5F);
                        rightInset = leftInset;
                        bottomInset = Utils.dpToPixel(getContext(), 3);

                        if(isLandScape()) {

                            leftInset = Utils.dpToPixel(getContext(), 2F);
                            rightInset = leftInset;

                            if (row == 0) {
                                topInset = Utils.dpToPixel(getContext(), 6);
                                bottomInset = Utils.dpToPixel(getContext(), 3F);
                            } else if (row == 1) {
                                topInset = Utils.dpToPixel(getContext(), 3F);
                                bottomInset = Utils.dpToPixel(getContext(), 2.5F);
                            } else if (row == 2) {
                                topInset = Utils.dpToPixel(getContext(), 2.5F);
                                bottomInset = Utils.dpToPixel(getContext(), 3F);
                            } else if (row == 3) {
                                topInset = Utils.dpToPixel(getContext(), 3F);
                                bottomInset = Utils.dpToPixel(getContext(), 2.5F);
                            }else if(row ==4){
                                topInset = Utils.dpToPixel(getContext(), 2.5F);
                                bottomInset = Utils.dpToPixel(getContext(), 3F);
                            }

                            buttonBottom = bottom - bottomInset;

                        }else {

                            if (row == 0) {
                                topInset = Utils.dpToPixel(getContext(), 7);
                                bottomInset = Utils.dpToPixel(getContext(), 4);
                            }else if(row ==1){
                                topInset = Utils.dpToPixel(getContext(), 4);
                                bottomInset = Utils.dpToPixel(getContext(), 3);
                            }else if(row == 2 || row == 3 || row ==4 ){
                                topInset = Utils.dpToPixel(getContext(), 3);
                                bottomInset = Utils.dpToPixel(getContext(), 3);
                            }

                            buttonBottom = bottom - bottomInset;
                        }
                }


            }else if(keyboardMode.equals(KEYBOARD_MODE_PHONE)){

                // Phone pad: 4dp on all sides for phones and for 7-inch tablets in landscape, 8dp
                // for other tablets.
                if(!mIsTablet || (mIs7InchTablet && isLandScape())){

                    leftInset = Utils.dpToPixel(getContext(), 4F);
                    rightInset = leftInset;
                    topInset = Utils.dpToPixel(getContext(), 4);

                }else {
                    leftInset = Utils.dpToPixel(getContext(), 8F);
                    rightInset = leftInset;
                    topInset = Utils.dpToPixel(getContext(), 8);
                }

                bottomInset = topInset;
                buttonBottom = bottom - bottomInset;
            }

            // Row and column advance after the insets, so the insets used this key's own row, but
            // the color and font code below sees the advanced values: the last key of a row
            // already reads as the next row, column 0.
            if (tempSequence == 1) {
                row++;
                column = 0;
                tempSequence = 0;
            } else {
                column++;
            }

            // Visible button frame inside the key cell.
            mButtonRect.set(key.x+leftInset,
                    key.y+topInset,
                    right - rightInset,
                    buttonBottom);

            // Per-key drawing state is reset here so values from the previous key do not carry
            // over.
            textColor = mCurrentActiveTheme.getButtonTextColorDrawable();
            isCommandButton = false;
            drawBackground =true;
            isSpaceBar = false;
            accessoryImage = null;
            bottomRowImageType = null;
            alpha = 255;
            rectColor = null;

            // Command keys first get a bottom-row image type: shift or pressed shift by shift
            // state, backspace, return for done and -2000, and the shared type for mode, language,
            // emoji and theme keys; the space bar gets none.
            if(COMMAND_KEYS_CODE.contains(key.codes[0])){

                if(key.codes[0] == Keyboard.KEYCODE_SHIFT){
                    isCommandButton = true;

                    if(isShifted()){
                        bottomRowImageType = BOTTOM_ROW_TYPE_SHIFT_PRESSED;
                    }else {
                        bottomRowImageType = BOTTOM_ROW_TYPE_SHIFT;
                    }
                }else if(key.codes[0] == Keyboard.KEYCODE_DELETE){
                    isCommandButton = true;
                    bottomRowImageType = BOTTOM_ROW_TYPE_BACKSPACE;
                }else if(key.codes[0] == Keyboard.KEYCODE_DONE || key.codes[0] == -2000){
                    isCommandButton = true;
                    bottomRowImageType = BOTTOM_ROW_TYPE_RETURN;
                }else if(key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE || key.codes[0] == KEYCODE_LANGUAGE_SWITCH
                        || key.codes[0] == MainKeyboard.KEYCODE_EMOJI || key.codes[0] == MainKeyboard.KEYCODE_CHANGE_THEME){
                    isCommandButton = true;
                    bottomRowImageType = BOTTOM_ROW_TYPE_OTHERS;
                }

                // Color choice order for command keys: phone mode first, then preview-mode
                // emoji/theme/language keys, then space bar, shift, -2000 and any other command
                // key.
                if(keyboardMode.equals(KEYBOARD_MODE_PHONE)){
                    if(mCurrentActiveTheme.isButtonShiftRgbBackground()){
                        rectColor = mCurrentActiveTheme.getButtonShiftBackgroundColorDrawable();
                    }else {
                        rectColor = mCurrentActiveTheme.getDefaultTextColorDrawable();
                    }

                }else if (isPreviewMode && (key.codes[0] == MainKeyboard.KEYCODE_EMOJI || key.codes[0] == MainKeyboard.KEYCODE_CHANGE_THEME || key.codes[0] == KEYCODE_LANGUAGE_SWITCH)) {
                    // Preview mode shows these three keys in the deselected buddy bar color.
                    rectColor = mCurrentActiveTheme.getBuddyBarDeselectedIconColorDrawable();
                }else if(key.codes[0] == 32 ){

                    // isSpaceBar keeps the space bar out of the pattern-image branch and enables
                    // the swipe and accessory drawing later.
                    isSpaceBar = true;

                    // During a swipe or in cursor mode the space bar is drawn faded at alpha 75
                    // and no accessory image is chosen.
                    if(isChangeLanguage || keyboardMoveCursor){
                        rectColor = mCurrentActiveTheme.getBuddyBarDeselectedIconColorDrawable();
                        alpha = 75;
                        drawBackground = true;
                    }else {

                        // Focused space bar: single-image themes dim the accessory to 125,
                        // multi-image themes switch to the pressed image at full alpha.
                        if(mFocusKey != null && mFocusKey.codes[0] == key.codes[0]) { //focus on spacebar

                            if(!mCurrentActiveTheme.haveMultipleSpacebarAccessory()) {
                                accessoryImage = mSpacebarAccessoryImage;
                                alpha = BUTTON_FOCUS_ALPHA;
                            }else {
                                accessoryImage = mPressedSpacebarAccessoryImage;
                            }

                        }else {
                            accessoryImage = mSpacebarAccessoryImage;
                        }

                        // For "bg" and "tile" types the background is drawn here, only when the
                        // downloaded pack folder exists, and rectColor is cleared so the generic
                        // background step skips this key.
                        if(mCurrentActiveTheme.getButtonSpacebarBackgroundType() != null && (mCurrentActiveTheme.getButtonSpacebarBackgroundType().equals("bg") || mCurrentActiveTheme.getButtonSpacebarBackgroundType().equals("tile"))) {

                            String packFolderName = "downloaded_themepacks"  + File.separator + Helper.getPackFolderName(mCurrentActiveTheme.getPackInappId());
                            File mobileFilePath = new File(getContext().getFilesDir(), packFolderName);

                            drawBackground =  mobileFilePath.exists() ? true : false;

                            if(drawBackground) {

                                if (mCurrentActiveTheme.getButtonSpacebarBackgroundType().equals("bg")) {
                                    // This local rect hides the field: it spans the full key width
                                    // and reaches the cell bottom, while mButtonRect keeps the
                                    // inset frame for the accessory and label.
                                    RectF mButtonRect = new RectF(key.x, key.y+topInset, right, buttonBottom + bottomInset);
                                    StyleKitSpacebarBackgroundImage.drawSpacebarBackground(canvas, mButtonRect, mSpacebarBackgroundImage, alpha);
                                } else {
                                    StyleKitKeyboardButton.drawButtonWithTileBackground(canvas, getContext(), mButtonRect, mSpacebarBackgroundTileImage, alpha);
                                }
                            }

                            rectColor = null;

                        }else {

                            // Without a dot color the plain space color goes to the generic step.
                            // With one, drawSpacebarDot paints here, both colors dimmed on focus,
                            // and the generic step is skipped.
                            if(mCurrentActiveTheme.getSpacebarDotColor()==null) {
                                rectColor = mCurrentActiveTheme.getButtonSpacebarBackgroundColorDrawable();
                                drawBackground = true;
                            }else {

                                rectColor = mCurrentActiveTheme.getButtonSpacebarBackgroundColorDrawable();
                                ColorDrawable spacebarDotColor = mCurrentActiveTheme.getSpacebarDotColorDrawable();

                                if (mFocusKey != null && mFocusKey.codes[0] == key.codes[0]) {
                                    rectColor.setAlpha(BUTTON_FOCUS_ALPHA);
                                    spacebarDotColor.setAlpha(BUTTON_FOCUS_ALPHA);
                                }
                                StyleKitKeyboardButton.drawSpacebarDot(canvas, mButtonRect,StyleKitKeyboardButton.ResizingBehavior.AspectFit,spacebarDotColor.getColor(), rectColor.getColor());

                                drawBackground = false;
                                rectColor = null;
                            }

                        }

                    }

                }else if(key.codes[0] == Keyboard.KEYCODE_SHIFT){

                    if(isShifted()){
                        if(isPreviewMode){
                            rectColor = mCurrentActiveTheme.getButtonShiftBackgroundColorDrawable();
                        }else {
                            rectColor = mCurrentActiveTheme.getButtonShiftPressedBackgroundColorDrawable();
                        }
                    }else {
                        rectColor = mCurrentActiveTheme.getButtonShiftBackgroundColorDrawable();
                    }

                    // Resets the color cycle so keys after shift start again from the first color.
                    currentColorIndex = 0;

                }else if(key.codes[0] == -2000){

                    // The -2000 key uses the pressed shift background and also restarts the color
                    // cycle.
                    rectColor = mCurrentActiveTheme.getButtonShiftPressedBackgroundColorDrawable();

                    currentColorIndex = 0;

                }else {
                    rectColor = mCurrentActiveTheme.getButtonShiftBackgroundColorDrawable();
                    textColor = mCurrentActiveTheme.getButtonShiftIconColorDrawable();
                }

            }else {

                // Character keys get a color from the theme list, else a pattern image, else the
                // single button color.
                int bucketBackgroundColor;

                // The phone pad uses one color for all digits: the first list entry, or the RGB
                // button or default color.
                if(keyboardMode.equals(KEYBOARD_MODE_PHONE)){

                    if(backgroundColorCount > 0){
                        bucketBackgroundColor = ((ColorDrawable) mCurrentActiveTheme.getButtonBackgroundColorDrawableList().get(0)).getColor();
                    }else {
                        bucketBackgroundColor = mCurrentActiveTheme.isButtonRgbBackground() ? mCurrentActiveTheme.getButtonBackgroundColorDrawable().getColor() :  mCurrentActiveTheme.getDefaultColorDrawable().getColor();
                    }

                }else {

                    if(backgroundColorCount > 0){

                        // Row and column were advanced above, so row 1 column 1 is the first key
                        // of row 1 and row 2 column 1 the first key of row 2. With two colors row
                        // 0 runs 0,1,0,1,...; row 1 restarts at 1 and row 2 at 0, giving a
                        // checkerboard.
                        if(backgroundColorCount > 1 && row==1 && column==1){
                            currentColorIndex = 1;
                        }else if(row==2 && column == 1){
                            currentColorIndex = 0;
                        }

                        // Each list entry is cast to ColorDrawable, so the list must hold only
                        // ColorDrawables.
                        bucketBackgroundColor = ((ColorDrawable) mCurrentActiveTheme.getButtonBackgroundColorDrawableList().get(currentColorIndex)).getColor();

                        // Wraps to 0 after the last color; with three colors the indices run
                        // 0,1,2,0,1,...
                        currentColorIndex++;

                        if(currentColorIndex == backgroundColorCount){
                            currentColorIndex = 0;
                        }
                    }else if(patternButtonImageCount > 0){

                        // Pattern images follow the same cycle and forced restarts as colors; the
                        // color becomes 0, transparent, and the image is drawn later when the
                        // button background type is "bg".
                        if(patternButtonImageCount == 1){
                            buttonImage = mButtonBackgroundImage.get(0);
                            bucketBackgroundColor = 0;
                        }else {

                            if(row==1 && column==1){
                                buttonBackgroundImageIndex = 1;
                            }else if(row==2 && column == 1){
                                buttonBackgroundImageIndex = 0;
                            }

                            buttonImage = mButtonBackgroundImage.get(buttonBackgroundImageIndex);

                            buttonBackgroundImageIndex++;
                            if(buttonBackgroundImageIndex == patternButtonImageCount){
                                buttonBackgroundImageIndex = 0;
                            }

                            bucketBackgroundColor = 0;
                        }
                    }else {
                        bucketBackgroundColor = mCurrentActiveTheme.getButtonBackgroundColorDrawable().getColor();
                    }

                }

                // A new drawable per character key, so focus dimming below changes only this key's
                // drawable.
                rectColor = new ColorDrawable(bucketBackgroundColor);

                // Codes 64 and 46 in the last row (rowCount minus row equals 1, so row 3 when
                // rowCount is 4) are restyled as command keys with shift colors and the shared
                // bottom-row image.
                if((key.codes[0] == 64 || key.codes[0] == 46) && rowCount-row==1){
                    rectColor = mCurrentActiveTheme.getButtonShiftBackgroundColorDrawable();
                    textColor = mCurrentActiveTheme.getButtonShiftIconColorDrawable();
                    isCommandButton = true;
                    bottomRowImageType = BOTTOM_ROW_TYPE_OTHERS;
                }
            }

            // When the space bar drew its own background, rectColor is null and this step is
            // skipped.
            if(drawBackground  && rectColor != null){

                // The focused key's background and label alpha become 125.
                if(mFocusKey != null && mFocusKey.codes[0] == key.codes[0]) {
                    rectColor.setAlpha(BUTTON_FOCUS_ALPHA);
                    textColor.setAlpha(BUTTON_FOCUS_ALPHA);
                }

                if(rectColor!=null) {
                    int colorDrawableInt = rectColor.getColor();
                    Bitmap bottomRowBitmap = mBottomRowImages.get(bottomRowImageType);

                    // Phone mode uses the plain button drawer. Otherwise the first match wins: the
                    // bottom-row image for command keys when the shift background is "bg", the
                    // pattern image for character keys when the button background is "bg", the
                    // swipe style for the space bar during a language swipe, and the plain drawer
                    // for the rest.
                    if(keyboardMode.equals(KEYBOARD_MODE_PHONE)){
                        StyleKitKeyboardButton.drawButton(getContext(),canvas, mButtonRect, colorDrawableInt, alpha, mCurrentActiveTheme, isCommandButton, isSpaceBar, keyboardMode, mIsTablet, mIs7InchTablet);
                    }else {

                        if (mCurrentActiveTheme.getButtonShiftBackgroundType() != null && mCurrentActiveTheme.getButtonShiftBackgroundType().equals("bg") && isCommandButton) {
                            StyleKitKeyboardButton.drawButtonImage(canvas, mButtonRect, StyleKitKeyboardButton.ResizingBehavior.AspectFit, bottomRowBitmap, isCommandButton);
                        }else if (mCurrentActiveTheme.getButtonBackgroundType()  != null && mCurrentActiveTheme.getButtonBackgroundType().equals("bg") && !isCommandButton && !isSpaceBar ) {
                            StyleKitKeyboardButton.drawButtonImage(canvas, mButtonRect, StyleKitKeyboardButton.ResizingBehavior.AspectFit, buttonImage, isCommandButton);
                        }else if (isChangeLanguage && isSpaceBar) {
                            StyleKitKeyboardButton.drawSpaceBarSwipe(getContext(), canvas, mButtonRect, colorDrawableInt, alpha, mCurrentActiveTheme, isSpaceBar);
                        }else {
                            StyleKitKeyboardButton.drawButton(getContext(),canvas, mButtonRect, colorDrawableInt, alpha, mCurrentActiveTheme, isCommandButton, isSpaceBar, keyboardMode, mIsTablet, mIs7InchTablet);
                        }
                    }
                }
            }

            // Drawn after the background so it sits on top; alpha carries the focus or swipe
            // dimming.
            if(mCurrentActiveTheme.haveSpacebarAccesory() && isSpaceBar) {
                    StyleKitKeyboardButton.drawAccessoryImage(canvas, mButtonRect, accessoryImage, mCurrentActiveTheme.getSpacebarAccessory(), alpha);
            }

            // Each label branch picks a font, a base size in pixels and a multiplier tempFontSize;
            // the size rules after the branches combine them with the user ratio.
            if(key.label != null) {

                float tempFontSize = 1F;
                String keyText = key.label.toString();

                LayoutKeyboard currentViewKeyboard = (LayoutKeyboard)getKeyboard();

                Typeface keyFont;
                float keyFontSize;

                // Done key: Thai uses the control font, others regular Zen Maru Gothic. The base
                // size comes from getReturnKeyFont, 19dp or 16dp for Thai, and the multiplier is 1
                // on phones, 1 or 1.7 on 7-inch tablets and 2.1 or 1.8 on larger tablets,
                // landscape first.
                if(key.codes[0] == Keyboard.KEYCODE_DONE) {

                    HashMap returnKeyFontType = getReturnKeyFont();

                    keyFont = mSelectedLanguageCode.equals("th_th") ? mButtonControlFontTH : Typeface.create(ResourcesCompat.getFont(FacebookSdk.getApplicationContext(), R.font.zen_maru_gothic_regular), Typeface.NORMAL);

                    if(mIsTablet) {

                        if(mIs7InchTablet) {

                             tempFontSize = isLandScape() ? 1f: 1.7f;

                        }else {

                             tempFontSize = isLandScape() ? 2.1f : 1.8f;
                        }
                    }

                    // The raw map holds a Float, which this cast unboxes; the size is then
                    // truncated to int before the dp conversion.
                    float keyFontSizeInWide = (float)returnKeyFontType.get("size");
                    keyFontSize = Utils.dpToPixel(getContext(), (int)keyFontSizeInWide);

                }else if(key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE){

                    // Mode change key: regular Nunito at 14dp with the same tablet multipliers as
                    // the done key.
                    keyFont = Typeface.create(ResourcesCompat.getFont(FacebookSdk.getApplicationContext(), R.font.nunito_regular), Typeface.NORMAL);

                    keyFontSize = Utils.dpToPixel(getContext(), 14);

                    if(mIsTablet) {

                        if(mIs7InchTablet) {

                            tempFontSize = isLandScape() ? 1f : 1.7F;

                        }else {

                            tempFontSize = isLandScape() ? 2.1f : 1.8F;
                        }
                    }

                }else if(key.codes[0] == -2000){

                    // -2000 key: base size from getReturnKeyFont, multiplier 0.7 on phones, and
                    // its text uses the pressed shift icon color.
                    HashMap returnKeyFontType = getReturnKeyFont();

                    keyFont =  mSelectedLanguageCode.equals("th_th") ? mButtonControlFontTH : mButtonDefaultFont;

                    if(mIsTablet){

                        if(mIs7InchTablet){
                            tempFontSize = isLandScape() ? 0.8f : 1.1F;
                        }else {
                            tempFontSize = isLandScape() ? 1.5f :1.2F;
                        }
                    }else {
                        tempFontSize = 0.7F;
                    }

                    float keyFontSizeInWide = (float)returnKeyFontType.get("size");
                    keyFontSize = Utils.dpToPixel(getContext(), (int)keyFontSizeInWide);

                    textColor = mCurrentActiveTheme.getButtonShiftPressedIconColorDrawable();

                }else if(currentViewKeyboard.getKeyboardMode().equals(KEYBOARD_MODE_SYMBOL) || currentViewKeyboard.getKeyboardMode().equals(KEYBOARD_MODE_NUMBER) || currentViewKeyboard.getKeyboardMode().equals(KEYBOARD_MODE_SYMBOL_SHIFT) || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_EMAIL)){

                    // Number and symbol modes: command keys 14dp, other keys the theme's text
                    // size, with multiplier 1.3 on phones.
                    keyFont = mButtonDefaultFont;

                    keyFontSize = COMMAND_KEYS_CODE.contains(key.codes[0]) ? Utils.dpToPixel(getContext(), 14) : Utils.dpToPixel(getContext(), mCurrentActiveTheme.getButtonTextSize().intValue());

                    if(mIsTablet) {

                        if(mIs7InchTablet) {

                             tempFontSize = isLandScape() ? 1f : 1.7F;

                        }else {

                             tempFontSize = isLandScape() ? 2.1f : 1.8F;
                        }
                    } else {
                        tempFontSize = 1.3F;
                    }

                }else {

                    // Letter keys in text modes use the language font chosen in
                    // setSelectedLanguageCode.
                    keyFont = mButtonFont;

                    if(COMMAND_KEYS_CODE.contains(key.codes[0])) {
                        keyFontSize = Utils.dpToPixel(getContext(), 14);
                    }else if(mSelectedLanguageCode.equals("th_th")){
                        keyFontSize = Utils.dpToPixel(getContext(), mCurrentActiveTheme.getButtonTHFontSize());
                    }else {

                        // Latin letters: with lowercase display on, labels stay lowercase at 1.3
                        // until shift, then uppercase at 1.0; with it off they are uppercase at
                        // 1.0. Example: theme size 20dp, unshifted, default ratio 1.1 gives 20 x
                        // 1.3 x 1.1 = 28.6dp in pixels.
                        if(showLowercase) {
                            if(isShifted()){
                                keyText = keyText.toUpperCase();
                                tempFontSize = 1.0f;
                            }else {
                                tempFontSize = 1.3f;
                            }
                        }else {
                            keyText = keyText.toUpperCase();
                            tempFontSize = 1.0f;
                        }

                        keyFontSize = Utils.dpToPixel(getContext(), mCurrentActiveTheme.getButtonTextSize().intValue());
                    }

                    // Tablets replace the multiplier; 7-inch tablets in landscape keep the value
                    // chosen above.
                    if(mIsTablet) {

                        if(mIs7InchTablet) {

                            if(!isLandScape()){
                                tempFontSize = 1.7F;
                            }

                        }else {

                             tempFontSize = isLandScape() ? 2.1f : 1.8F;

                        }
                    }

                }

                // Phone pad labels on a non-RGB background use the default text color.
                if(keyboardMode.equals(KEYBOARD_MODE_PHONE) && !mCurrentActiveTheme.isButtonRgbBackground()){
                    textColor = mCurrentActiveTheme.getDefaultTextColorDrawable();
                }

                // A new Paint per label, so the typeface changes made in drawPhonePadText do not
                // carry to the next key.
                Paint keyPaint = new Paint();
                keyPaint.setTextAlign(Paint.Align.CENTER);

                float textSize ;

                // The restyled 64/46 keys use regular Zen Maru Gothic and ignore the user ratio.
                if((  key.codes[0] == 64 || key.codes[0] == 46 ) && rowCount-row==1){
                    //text size
                    keyPaint.setTypeface(Helper.mapFont(getContext(), "ZenMaruGothicRegular"));
                    textSize = keyFontSize * tempFontSize;
                    keyPaint.setTextSize(textSize);

                }else {
                    // Only non-command keys follow the bold preference and the user ratio; command
                    // keys keep their font and size at any TextSize setting. Thai bold adds 7dp to
                    // the base size.
                    if(!COMMAND_KEYS_CODE.contains(key.codes[0])) {
                        if(textBold){

                            if(keyboardMode.equals(KEYBOARD_MODE_NUMBER) || keyboardMode.equals(KEYBOARD_MODE_SYMBOL)
                                    || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_SHIFT)
                                    || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_EMAIL)){
                                keyPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(getContext(), R.font.nunito_bold), Typeface.NORMAL));
                            }else {

                                if(mSelectedLanguageCode.equals("th_th")){
                                    keyFontSize += Utils.dpToPixel(getContext(), 7F);
                                    keyPaint.setTypeface(mButtonFontBoldTH);
                                }else {
                                    if(keyboardMode.equals(KEYBOARD_MODE_NUMBER) || keyboardMode.equals(KEYBOARD_MODE_SYMBOL)
                                            || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_SHIFT)
                                            || keyboardMode.equals(KEYBOARD_MODE_SYMBOL_EMAIL)){
                                        keyPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(getContext(), R.font.nunito_bold), Typeface.NORMAL));
                                    }else {
                                        keyPaint.setTypeface(mButtonFontBold);
                                    }
                                }
                            }
                        }else {
                            keyPaint.setTypeface(keyFont);
                        }
                        //text size
                        textSize = keyFontSize * tempFontSize * textSizeRatio;
                        // Example: base 20dp, 40px at density 2, multiplier 1.3 and ratio 1.1 give
                        // 57.2px.
                        keyPaint.setTextSize(textSize);
                    }else {
                        //text size
                        textSize = keyFontSize * tempFontSize ;
                        // Example: a 14dp command label at density 2 with multiplier 1 stays 28px
                        // whatever the ratio.
                        keyPaint.setTextSize(textSize);
                        keyPaint.setTypeface(keyFont);

                    }
                }

                keyPaint.setAntiAlias(true);

                keyPaint.setColor(textColor.getColor());

                String keyTextString = keyText;
                Rect keyTextRect = new Rect();
                // Glyph bounds are measured so labels can be centered by their actual height.
                keyPaint.getTextBounds(keyTextString, 0, keyTextString.length(), keyTextRect);

                // With Align.CENTER, textX is the horizontal center of the label.
                float textX = (mButtonRect.left + mButtonRect.width()/2F);
                float textY; //text position
                float customInsetY;
                int defaultTextY;
                // Command keys: baseline at the middle plus half the glyph height, centering the
                // glyph box; for example top 100, height 60 and glyph 20 give 100 + 30 + 10 = 140.
                if(COMMAND_KEYS_CODE.contains(key.codes[0])){
                    defaultTextY = 0;
                    textY = mButtonRect.top + (mButtonRect.height()/2F) + keyTextRect.height()/2;
                    // The -2000 label scales the half height by 1.3 in portrait or 1.4 in
                    // landscape, pushing it down.
                    if(key.codes[0] == -2000) {

                        float heightRatio = isLandScape() ? 1.4F: 1.3F;

                        textY = mButtonRect.top + (mButtonRect.height()/2F)*heightRatio + keyTextRect.height()/2;

                    }
                }else {

                    // Other keys use a fixed dp glyph height instead of measured bounds, so all
                    // letters of a row share one baseline whatever their shapes.
                    if(mIsTablet){
                        if(mIs7InchTablet) {
                            if(!isLandScape()){
                                defaultTextY = Utils.dpToPixel(getContext(), 23);
                            }else {
                                defaultTextY = Utils.dpToPixel(getContext(), 13);
                            }
                        }else {
                            if(isLandScape()){
                                defaultTextY = Utils.dpToPixel(getContext(), 27);
                            }else {
                                defaultTextY = Utils.dpToPixel(getContext(), 24);
                            }
                        }
                    }else {
                        defaultTextY = Utils.dpToPixel(getContext(), 13);
                    }

                    // baseline = top + h/2 - d/2 + d = top + h/2 + d/2. Example: height 80px and d
                    // 13dp = 26px at density 2 (integer half 13) give top + 40 - 13 + 26 = top +
                    // 53.
                    customInsetY =  ((mButtonRect.height()/2F)-(defaultTextY/2));
                    textY = mButtonRect.top + customInsetY + defaultTextY;

                    // per-key label offsets
                    if(isLandScape()) {

                        // The listed codes replace the common baseline: they sit lower or higher
                        // by heightRatio times half the frame height and move right by multiples
                        // of half the glyph width; other codes keep the baseline above.
                        float heightRatio;

                        // Example for -1079 in landscape: frame top 0, height 40, glyph 8 wide and
                        // 10 high give textY = 0 + 20 x 1.9 + 5 = 43, and textX moves right by 4.
                        switch (key.codes[0]){
                            case -1079:
                                heightRatio = 1.9F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1078:
                                heightRatio = 0.8F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*2;
                                break;
                            case -1071:
                                heightRatio = 1.9F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1070:
                                heightRatio = 1.6F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*1.5F;
                                break;
                            case -1060:
                                heightRatio = 1.9F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1059:
                                heightRatio = 1.9F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*2;
                                break;
                            case -1048:
                                heightRatio = 0.8F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*2;
                                break;
                            case -1039:
                            case -1038:
                            case -1016:
                            case -1004:
                                heightRatio = 1.5F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*1.2F;
                                break;
                            case -1028:
                                heightRatio = 1.9F;
                                textY = mButtonRect.top +  mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*5F;
                                break;
                            case -1027:
                                heightRatio = 1.9F;
                                textY = mButtonRect.top +  mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1015:
                                heightRatio = 1.9F;
                                textY = mButtonRect.top +  mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1003:
                                heightRatio = 0.8F;
                                textY = mButtonRect.top +  mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*2;
                                break;
                        }

                    }else {

                        float heightRatio;

                        switch (key.codes[0]){
                            case -1079:
                                heightRatio = 1.6F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1078:
                                // In portrait -1078 keeps a centered baseline and moves right by
                                // three half glyph widths.
                                textY = mButtonRect.top + mButtonRect.height()/2F + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*3F;
                                break;
                            case -1071:
                                heightRatio = 1.6F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1070:
                                heightRatio = 1.4F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*1.5F;
                                break;
                            case -1060:
                                heightRatio = 1.6F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1059:
                                heightRatio = 1.4F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*2;
                                break;
                            case -1048:
                                heightRatio = 0.9F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*2;
                                break;
                            case -1039:
                            case -1038:
                            case -1016:
                            case -1004:
                                heightRatio = 1.4F;
                                textY = mButtonRect.top + mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*1.5F;
                                break;
                            case -1028:
                                heightRatio = 1.6F;
                                textY = mButtonRect.top +  mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*5F;
                                break;
                            case -1027:
                                heightRatio = 1.6F;
                                textY = mButtonRect.top +  mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1015:
                                heightRatio = 1.4F;
                                textY = mButtonRect.top +  mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2;
                                break;
                            case -1003:
                                heightRatio = 0.9F;
                                textY = mButtonRect.top +  mButtonRect.height()/2F*heightRatio + keyTextRect.height()/2;
                                textX += keyTextRect.width()/2*2;
                                break;
                        }
                    }

                }

                // The phone pad replaces the label font with regular Nunito and draws the digit
                // and its letters through drawPhonePadText, passing the fixed glyph height as the
                // tallest character.
                if(keyboardMode.equals(KEYBOARD_MODE_PHONE)){
                    keyPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(getContext(), R.font.nunito_regular), Typeface.NORMAL));
                    drawPhonePadText(keyText,textY, textX, textSize,defaultTextY, keyPaint, canvas);
                }else {
                    canvas.drawText(keyText, textX, textY, keyPaint);
                }

            }

            // Icons are drawn over the label; the last argument selects which icon
            // StyleKitCommandButtonIcon draws.
            switch (key.codes[0]){
                case KEYCODE_LANGUAGE_SWITCH:
                    textColor = mCurrentActiveTheme.getButtonShiftIconColorDrawable();
                    StyleKitCommandButtonIcon.drawIcon(canvas, mButtonRect, StyleKitCommandButtonIcon.ResizingBehavior.AspectFit,textColor.getColor(), 6);
                    break;
                case Keyboard.KEYCODE_SHIFT:
                    // Shifted state switches to the pressed shift icon color, or white in preview
                    // mode.
                    int shiftIconColor = mCurrentActiveTheme.getButtonShiftIconColorDrawable().getColor();

                    if(isShifted()){
                        if(isPreviewMode){
                            shiftIconColor = Color.WHITE;
                        }else {
                            shiftIconColor = mCurrentActiveTheme.getButtonShiftPressedIconColorDrawable().getColor();
                        }
                    }

                    int textLockState = mCapslockStatus ? 2:1;
                    StyleKitCommandButtonIcon.drawIcon(canvas, mButtonRect, StyleKitCommandButtonIcon.ResizingBehavior.AspectFit,shiftIconColor, textLockState);
                    break;
                case Keyboard.KEYCODE_DELETE:
                    // On the phone pad with a non-RGB shift background the backspace icon uses the
                    // default color.
                    if(keyboardMode.equals(KEYBOARD_MODE_PHONE) && !mCurrentActiveTheme.isButtonShiftRgbBackground()){
                        textColor = mCurrentActiveTheme.getDefaultColorDrawable();
                    }else {
                        textColor = mCurrentActiveTheme.getButtonShiftIconColorDrawable();
                    }
                    StyleKitCommandButtonIcon.drawIcon(canvas, mButtonRect, StyleKitCommandButtonIcon.ResizingBehavior.AspectFit,textColor.getColor(), 3);
                    break;
                case MainKeyboard.KEYCODE_CHANGE_THEME:
                    textColor =  mCurrentActiveTheme.getButtonShiftIconColorDrawable();
                    StyleKitCommandButtonIcon.drawIcon(canvas, mButtonRect, StyleKitCommandButtonIcon.ResizingBehavior.AspectFit,textColor.getColor(), 5);
                    break;
                case MainKeyboard.KEYCODE_EMOJI:
                    textColor = mCurrentActiveTheme.getButtonShiftIconColorDrawable();
                    StyleKitCommandButtonIcon.drawIcon(canvas, mButtonRect, StyleKitCommandButtonIcon.ResizingBehavior.AspectFit,textColor.getColor(), 4);
                    break;
                case -2000:
                    textColor = mCurrentActiveTheme.getButtonShiftPressedIconColorDrawable();

                    // In portrait the icon rect is shrunk by 10px at top and bottom; landscape
                    // uses the full frame.
                    RectF returnButtonRect;

                    if(isLandScape()){
                        returnButtonRect = mButtonRect;
                    }else {
                        returnButtonRect = new RectF(mButtonRect.left, mButtonRect.top + 10, mButtonRect.right,mButtonRect.bottom - 10F);
                    }

                    StyleKitCommandButtonIcon.drawIcon(canvas, returnButtonRect, StyleKitCommandButtonIcon.ResizingBehavior.AspectFit,textColor.getColor(), 8);
                    break;
                // The space bar shows the cursor text in cursor mode, else the next-language label
                // during a swipe, in the buddy bar background color with bold Zen Maru Gothic at
                // 13dp.
                case 32:

                    if(keyboardMoveCursor) {
                        textColor = mCurrentActiveTheme.getButtonTextColorDrawable();
                        StyleKitSpacebarMoveCursorText.drawText(canvas, mButtonRect, StyleKitSpacebarMoveCursorText.ResizingBehavior.AspectFit,textColor.getColor());
                    }else if(isChangeLanguage){
                        int labelColor = mCurrentActiveTheme.getBuddyBarBackgroundColorDrawable().getColor();
                        Typeface typeface = Typeface.create(ResourcesCompat.getFont(getContext(), R.font.zen_maru_gothic_bold), Typeface.NORMAL);
                        float size = Utils.dpToPixel(getContext(), defaultLanguageLabelSize);
                        StyleKitSpaceBarChangeLanguage.drawSwipeLabel(canvas, getContext(), mButtonRect, StyleKitSpaceBarChangeLanguage.ResizingBehavior.AspectFit, typeface, size, nextLanguageLabel, labelColor);
                    }

                    break;

                default:
                    break;
            }

        }

        // Fired once per draw pass after every key is drawn.
        if(mKeyboardListener!=null){
           mKeyboardListener.onDrawComplete();
        }
    }

    /**
     * Loads the space-bar background for the current orientation, the "_A_L_" file in landscape
     * and "_A_P_" in portrait, from the downloaded pack folder; returns null when the theme has
     * none or decoding fails.
     */
    private Bitmap getSpacebarBackgroundImage(KeyboardThemeColor theme){

        Bitmap spaceBarImage = null;

        if(theme.haveSpacebarBackgroundImage()){

            String packFolderName = "downloaded_themepacks"  + File.separator + Helper.getPackFolderName(theme.getPackInappId());
            String spaceBarImageFilePath;

            if(isLandScape()){
                spaceBarImageFilePath =getContext().getFilesDir() + File.separator + packFolderName + File.separator + theme.getThemeId() + "_A_L_space_en_i5.png";
            }else {
                spaceBarImageFilePath = getContext().getFilesDir() + File.separator + packFolderName + File.separator + theme.getThemeId() + "_A_P_space_en_i5.png";
            }

            spaceBarImage = BitmapFactory.decodeFile(spaceBarImageFilePath);
        }

        return spaceBarImage;
    }

    private Bitmap getSpacebarBackgroundTileImage(KeyboardThemeColor theme){

        Bitmap spacebarBackgroundTileImage = null;

        if(theme.haveSpacebarBackgroundTileImage()){
            String packFolderName = "downloaded_themepacks"  + File.separator + Helper.getPackFolderName(theme.getPackInappId());
            // The tile path is relative and is resolved against the app files directory below;
            // returns null when the theme has no tile or decoding fails.
            String spaceBarTileImageFilePath = packFolderName + File.separator + "space-tile-" + theme.getThemeId() + "@2x.png";
            File mobileFilePath = new File(getContext().getFilesDir(), spaceBarTileImageFilePath);
            spacebarBackgroundTileImage = BitmapFactory.decodeFile(mobileFilePath.getPath());
        }

        return spacebarBackgroundTileImage;
    }

    /**
     * Draws a phone pad digit with its letter group under it; digits 2 to 9 get letters, while 1,
     * 0 and any other text get an empty second line. Sizes and line positions depend on
     * orientation and device class.
     */
    private void drawPhonePadText(String text, float textY, float textX, float textSize, float mostHeightChar, Paint keyPaint, Canvas canvas){

        String secondaryText = "";

        switch (text){
            case "1":
                break;
            case "2":
                secondaryText = "A B C";
                break;
            case "3":
                secondaryText = "D E F";
                break;
            case "4":
                secondaryText = "G H I";
                break;
            case "5":
                secondaryText = "J K L";
                break;
            case "6":
                secondaryText = "M N O";
                break;
            case "7":
                secondaryText = "P Q R S";
                break;
            case "8":
                secondaryText = "T U V";
                break;
            case "9":
                secondaryText = "W X Y Z";
                break;
            case "0":
                break;
        }

        // fontAdjut serves twice per branch, first dividing for the letter size, then for the
        // digit size. Example: phone landscape with size 30 gives letters 12 and digit 20.
        float  fontAdjut= 1.5F;
        float textY1 = textY;
        float textY2 = textY;
        float secondarySize;

        if (isLandScape()){

            if (mIs7InchTablet) {

                fontAdjut = 2.5F;
                secondarySize = textSize / fontAdjut;

                fontAdjut = 1.25F;
                textSize = textSize / fontAdjut;

                // Only single digits 1 to 9 get two separate lines; 0 and other text draw both
                // strings at the passed baseline.
                if (text.matches("[1-9]")) {
                    textY1 = mButtonRect.top + ((mButtonRect.height() * 0.40F) - mostHeightChar / 2F) + mostHeightChar;
                    textY2 = mButtonRect.top + ((mButtonRect.height() * 0.70F) - mostHeightChar / 2F) + mostHeightChar;
                }

            }else if(mIsTablet){

                fontAdjut = 3.5F;
                secondarySize = textSize / fontAdjut;

                fontAdjut = 1.3F;
                textSize = textSize / fontAdjut;

                if (text.matches("[1-9]")) {
                    textY1 = mButtonRect.top + ((mButtonRect.height() * 0.40F) - mostHeightChar / 2F) + mostHeightChar;
                    textY2 = mButtonRect.top + ((mButtonRect.height() * 0.65F) - mostHeightChar / 2F) + mostHeightChar;
                }

            }else {

                fontAdjut = 2.5F;
                secondarySize = textSize / fontAdjut;

                fontAdjut = 1.5F;
                textSize = textSize / fontAdjut;

                if (text.matches("[1-9]")) {
                    textY1 = mButtonRect.top + ((mButtonRect.height() * 0.35F) - mostHeightChar / 2F) + mostHeightChar;
                    textY2 = mButtonRect.top + ((mButtonRect.height() * 0.70F) - mostHeightChar / 2F) + mostHeightChar;
                }
            }

            // The digit keeps the Nunito typeface; the paint then switches to Zen Maru Gothic for
            // the letters.
            keyPaint.setTextSize(textSize);
            canvas.drawText(text, textX, textY1, keyPaint);
            keyPaint.setTypeface(Helper.mapFont(getContext(), "ZenMaruGothicRegular"));
            keyPaint.setTextSize(secondarySize);
            canvas.drawText(secondaryText, textX, textY2, keyPaint);

        }else {

            // In portrait, 7-inch tablets and phones keep the digit size and halve the letter
            // size, while larger tablets divide by 1.3 and 3.5.
            if (mIs7InchTablet) {

                fontAdjut = 2.0F;
                secondarySize = textSize / fontAdjut;

                if (text.matches("[1-9]")) {
                    textY1 = mButtonRect.top + ((mButtonRect.height() * 0.35F) - mostHeightChar / 2F) + mostHeightChar;
                    textY2 = mButtonRect.top + ((mButtonRect.height() * 0.65F) - mostHeightChar / 2F) + mostHeightChar;
                }

                keyPaint.setTextSize(textSize);
                canvas.drawText(text, textX, textY1, keyPaint);
                keyPaint.setTypeface(Helper.mapFont(getContext(), "ZenMaruGothicRegular"));
                keyPaint.setTextSize(secondarySize);
                canvas.drawText(secondaryText, textX, textY2, keyPaint);

            }else if(mIsTablet){

                fontAdjut = 3.5F;
                secondarySize = textSize / fontAdjut;

                fontAdjut = 1.3F;
                textSize = textSize / fontAdjut;

                if (text.matches("[1-9]")) {
                    textY1 = mButtonRect.top + ((mButtonRect.height() * 0.35F) - mostHeightChar / 2F) + mostHeightChar;
                    textY2 = mButtonRect.top + ((mButtonRect.height() * 0.65F) - mostHeightChar / 2F) + mostHeightChar;
                }

                keyPaint.setTextSize(textSize);
                canvas.drawText(text, textX, textY1, keyPaint);
                keyPaint.setTypeface(Helper.mapFont(getContext(), "ZenMaruGothicRegular"));
                keyPaint.setTextSize(secondarySize);
                canvas.drawText(secondaryText, textX, textY2, keyPaint);

            }else {
                fontAdjut = 2.0F;
                secondarySize = textSize / fontAdjut;

                // Example: height 100 and tallest character 26 put the digit at top + 45 - 13 + 26
                // = top + 58 and the letters at top + 70 - 13 + 26 = top + 83.
                if (text.matches("[1-9]")) {
                    textY1 = mButtonRect.top + ((mButtonRect.height() * 0.45F) - mostHeightChar / 2F) + mostHeightChar;
                    textY2 = mButtonRect.top + ((mButtonRect.height() * 0.70F) - mostHeightChar / 2F) + mostHeightChar;
                }

                keyPaint.setTextSize(textSize);
                canvas.drawText(text, textX, textY1, keyPaint);
                keyPaint.setTypeface(Helper.mapFont(getContext(), "ZenMaruGothicRegular"));
                keyPaint.setTextSize(secondarySize);
                canvas.drawText(secondaryText, textX, textY2, keyPaint);
            }

        }

    }

    /**
     * Loads the space-bar accessory from the downloaded pack folder, the "-1" image for
     * multi-accessory themes and the plain one otherwise, or null if missing or undecodable. For
     * themes with an animation file and auto change on, the cached temperature is drawn on a
     * mutable copy.
     */
    private Bitmap getSpacebarAccessoryBitmap(KeyboardThemeColor theme){

        Bitmap tempSpacebarAccessoryImage = null;

        if(theme.getSpacebarAccessory()!=null && !theme.getSpacebarAccessory().isEmpty()){

            String packFolderName = "downloaded_themepacks"  + File.separator + Helper.getPackFolderName(theme.getPackInappId());
            String spacebarAccessoryImageFilePath;

            if (theme.haveMultipleSpacebarAccessory()) {
                spacebarAccessoryImageFilePath = getContext().getFilesDir() + File.separator + packFolderName + File.separator + "space-accessory-" + theme.getThemeId() + "-1@2x.png";
            } else {
                spacebarAccessoryImageFilePath = getContext().getFilesDir() + File.separator + packFolderName + File.separator + "space-accessory-" + theme.getThemeId() + "@2x.png";
            }

            tempSpacebarAccessoryImage = BitmapFactory.decodeFile(spacebarAccessoryImageFilePath);

            if(tempSpacebarAccessoryImage != null && theme.getBackgroundAnimationFile()!=null && theme.isAutoChangeTheme()) {

                tempSpacebarAccessoryImage = tempSpacebarAccessoryImage.copy(Bitmap.Config.ARGB_8888, true);

                Canvas temperatureDegreeCanvas = new Canvas(tempSpacebarAccessoryImage);

                Paint weatherTextPaint = new Paint();

                // The color comes from mCurrentActiveTheme, not from the parameter, so
                // setCurrentActiveTheme assigns the field before this load runs.
                weatherTextPaint.setColor(mCurrentActiveTheme.getButtonShiftIconColorDrawable().getColor());
                weatherTextPaint.setTextSize(Utils.dpToPixel(FacebookSdk.getApplicationContext(), 10F));
                weatherTextPaint.setTypeface(Typeface.create(Typeface.createFromAsset(getContext().getAssets(), "fonts/CSPraJad.otf"),1));

                // Weather data is read from the "WeatherInfoFromAPI" preference as a JSONObject
                // through a Gson TypeToken.
                Type type = new TypeToken<JSONObject>(){}.getType();
                JSONObject mJsonData = (JSONObject) AppPreferences.defaultPreferences().getObject("WeatherInfoFromAPI", type);

                WeatherInfo weatherInfo = new WeatherInfo(mJsonData);
                weatherInfo.setWeatherInstance();

                // Temperature text is drawn only when cached data exists, at pixel x 145 and
                // baseline 114 in 10dp text.
                if(mJsonData != null) {
                    temperatureDegreeCanvas.drawText(String.valueOf(weatherInfo.getTemperature()) + WeatherInfo.getUnitTemp(), 145, 114, weatherTextPaint);
                }

                Bitmap mBackBitmap = Bitmap.createBitmap(temperatureDegreeCanvas.getWidth(), temperatureDegreeCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(mBackBitmap);
                temperatureDegreeCanvas.drawBitmap(mBackBitmap, 0, 0, null);
            }
        }

        return tempSpacebarAccessoryImage;
    }

    /**
     * Pressed-state accessory, the "-2" image, loaded only for themes with several accessories;
     * null otherwise or when decoding fails.
     */
    private Bitmap getPressedSpacebarAccessoryBitmap(KeyboardThemeColor theme){

        Bitmap tempPressedSpacebarAccessoryImage = null;

        if(theme.haveMultipleSpacebarAccessory()){
            String packFolderName = "downloaded_themepacks"  + File.separator + Helper.getPackFolderName(theme.getPackInappId());

            String spacebarAccessoryImageFilePath = getContext().getFilesDir() + File.separator + packFolderName + File.separator + "space-accessory-" + theme.getThemeId() + "-2@2x.png";

            tempPressedSpacebarAccessoryImage = BitmapFactory.decodeFile(spacebarAccessoryImageFilePath);
        }

        return tempPressedSpacebarAccessoryImage;

    }

    /**
     * Reads the current configuration on each call, so the result follows rotation.
     */
    private Boolean isLandScape(){

        int orientation = getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Raw map with "font" holding a name and "size" a Float in dp: SukhumvitSet-Medium at 16 for
     * Thai, Zen Maru Gothic at 19 for the rest. A switch on a null string throws
     * NullPointerException, so the language code has to be set.
     */
    private HashMap getReturnKeyFont(){

        HashMap fontType = new HashMap();

        float paintTextSize ;
        String fontName;

        switch (mSelectedLanguageCode){
            case "th_th":
                fontName = "SukhumvitSet-Medium";
                paintTextSize = 16F;
                break;
            default:
                fontName = "ZenMaruGothicRegular";
                paintTextSize = 19F;
                break;
        }

        fontType.put("font", fontName);
        fontType.put("size",paintTextSize);

        return fontType;
    }


    /**
     * Host callbacks: touch notice and click sound, key preview show and hide, draw completion,
     * backspace release, bubble selections, and the space-bar cursor and language swipe actions.
     */
    public interface KeyboardListener {

        void keyboardButtonPressed();
        void playClickSound(Keyboard.Key performClickKey);
        void hideKeyPreview(Keyboard.Key performClickKey);
        void showKeyPreview(LayoutKey previewkey);
        void onDrawComplete();
        void onReleaseBackspace();
        void keyboardBubbleSelectedLanguage(String languageCode);
        void keyboardBubbleSelectedTheme(KeyboardTheme theme);
        void keyboardBubbleShowSubscriptionExpiredInfo();
        void keyboardBubbleShareClicked(KeyboardTheme theme);
        void showSpaceBarMoveCursor(Keyboard.Key performClickKey);
        void hideSpaceBarMoveCursor();
        void spaceBarMoveCursor(int direction);
        void spaceBarChangeLanguage(int direction);
        void getSwipeLanguageLabel(int previewDirection);

    }



}
