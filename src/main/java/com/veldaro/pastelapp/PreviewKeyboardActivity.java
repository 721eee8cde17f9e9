/*
 * Previews a keyboard theme: the user types into a text field, and a toolbar button marks the
 * theme as a favorite or removes it. onCreate takes the theme from the intent bundle and the
 * favorites list from AppPreferences. It styles the in-app keyboard view and records the theme as
 * the one in current use. The menu shows the favorite state. Toggling it goes through
 * ThemePackHelper's auto-theme check and then manageFavorite, which saves the state and posts an
 * update notification. Key events from the keyboard view reach onKey, which edits the EditText
 * directly. Key popups are added to the keyboard frame under a fixed view id and removed by that
 * id.
 */
package com.veldaro.pastelapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.helper.ThemePackHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelkeyboard.ChangeThemeAdapter;
import com.veldaro.pastelkeyboard.LayoutKey;
import com.veldaro.pastelkeyboard.LayoutKeyboard;
import com.veldaro.pastelkeyboard.LayoutKeyboardView;
import com.veldaro.pastelkeyboard.PreviewKey;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;
import com.veldaro.services.ObservingService;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Listens to the stock KeyboardView key callbacks, the custom LayoutKeyboardView callbacks and
 * spell checker results. Many of these callbacks are left empty here.
 */
public class PreviewKeyboardActivity extends AppCompatActivity implements KeyboardView.OnKeyboardActionListener, LayoutKeyboardView.KeyboardListener, SpellCheckerSession.SpellCheckerSessionListener{

    /**
     * Tags the one key popup view so that hideKeyPreview can find it again with findViewById. No
     * other child of the frame may use this id, or that view could be removed instead.
     */
    static final  int KEY_PREVIEW_ID = 556644;

    LayoutKeyboardView keyboardView;
    EditText  editTextContent;
    private boolean mIsTablet;

    Toolbar mToolbar;
    /**
     * The theme under preview, built from the first entry of the bundle's KeyboardThemes. It
     * styles the keyboard and the key popups, and it is the theme saved by manageFavorite.
     */
    KeyboardThemeColor mActiveTheme;
    /**
     * True when the active theme's id is in the favorites list. Set in onCreate, flipped by
     * manageFavorite, and read by onCreateOptionsMenu to pick the label and icon.
     */
    boolean mIsFavorite;
    /**
     * Loaded once in onCreate and passed to ThemePackHelper. It is not reloaded after toggles,
     * unlike the fresh read done in onCreateOptionsMenu.
     */
    KeyboardThemes mCurrentFavoriteList;
    private FrameLayout mViewKeyboardParent;

    /**
     * Being static, the flag is shared process-wide, so other screens can read it without a
     * reference to this activity.
     */
    public static boolean STATUS_PREVIEW_PAGE = false; //tinh trạng xác định có đang ở màn hình preview hay không

    public ChangeThemeAdapter.ChangeThemeBuddyBarListener listener;

    private LayoutKeyboard mQwertyKeyboard;
    private LayoutKeyboard mPhoneKeyboard;
    private LayoutKeyboard mSymbolsKeyboard;
    private LayoutKeyboard mCurrentKeyboard;
    private LayoutKeyboard mSymbolsShiftedKeyboard;
    Menu  mOptionMenu;
    /**
     * The default qwerty text layout. showKeyPreview sizes the popup container from its height
     * even after the view has switched to a symbols layout.
     */
    LayoutKeyboard  keyboard;
    private LayoutKeyboard mQwertyShiftKeyboard;

    private StringBuilder mComposing = new StringBuilder();
    private SpellCheckerSession mSpellChecker;
    private KeyboardThemeColor mCurrentActiveTheme;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_keyboard);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is not null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_preview));

        keyboardView =  (LayoutKeyboardView) findViewById(R.id.keyboard_view);
        editTextContent = (EditText)findViewById(R.id.edit_text_content);
        mViewKeyboardParent = findViewById(R.id.view_keyboard_content);

        mIsTablet = Utils.isTablet(PreviewKeyboardActivity.this);
        STATUS_PREVIEW_PAGE = true; //đặt tình trạng là đang ở màn hình Preview

        // The favorites list is used on the next lines without a null check, so the
        // "data_Keyboard_Favorites" key must already hold a list.
        AppPreferences preferences = AppPreferences.defaultPreferences(getApplicationContext());
        Type typeNeedGet = new TypeToken<KeyboardThemes>() {}.getType();
        mCurrentFavoriteList = (KeyboardThemes) preferences.getObject("data_Keyboard_Favorites", typeNeedGet);

        // The intent must carry a "themeExtra" bundle with a serializable KeyboardThemes under
        // "keyboardTheme" holding at least one entry. Only index 0 is used.
        Bundle  bundleExtra = getIntent().getBundleExtra("themeExtra");
        KeyboardThemes serializable = (KeyboardThemes)bundleExtra.getSerializable("keyboardTheme");
        mActiveTheme =  new KeyboardThemeColor(serializable.get(0));
        //get mã id
        if(mCurrentFavoriteList.getAllThemeIdList().contains(mActiveTheme.getThemeId()))
        {
            mIsFavorite = true;
        }
        // Symbol layouts built up front. handleButtonSymbol builds fresh ones on every symbol
        // press anyway.
        mSymbolsKeyboard = new LayoutKeyboard(this, R.xml.symbols, "en_us", "symbol");
        mSymbolsShiftedKeyboard = new LayoutKeyboard(this, R.xml.symbols_shift, "en_us", "symbol_shift");
        // Turns off KeyboardView's built-in popup on key press.
        keyboardView.setPreviewEnabled(false);

        String languageCode = "en_us";
        String modeSelect = "text";
        // 1. Setup default keyboard.
        keyboard = new LayoutKeyboard(this,  R.xml.qwerty, languageCode, modeSelect);

        // Setup KeyboardView
        keyboardView.setCurrentActiveTheme(mActiveTheme);
        keyboardView.setSelectedLanguageCode(languageCode);
        // Runs the custom view in preview mode with this activity as its listener, so popup and
        // swipe callbacks land in the methods below.
        keyboardView.setPreviewMode(true);
        keyboardView.setKeyboardListener(this);

        // Fonts are looked up by name through Helper.mapFont. One font is for control buttons and
        // one for ordinary keys.
        Typeface typeface = Helper.mapFont(getApplicationContext(), "ZenMaruGothicRegular");

        Typeface customThinFontTH = Helper.mapFont(getApplicationContext(), "SukhumvitSet-Medium");
        keyboardView.setButtonControlFontTH(customThinFontTH);
        keyboardView.setButtonDefaultFont(typeface);

        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(this);
       Helper.setBackgroundWithTheme(PreviewKeyboardActivity.this,mActiveTheme,keyboardView);
        // The keyboard view starts hidden, and showCustomKeyboard is what makes it visible.
        // Meanwhile the system input method shows for the focused field because of the soft input
        // mode set below.
        keyboardView.setVisibility(View.GONE);

        //cập nhật khi người dùng đang sử dụng bàn phím
        Type type = new TypeToken<KeyboardTheme>() {}.getType();
        // Stores the previewed theme under "CurrentUseTheme" using the KeyboardTheme type.
        // onCreateOptionsMenu reads it back with the same type.
        preferences.setObject("CurrentUseTheme", mActiveTheme, type);
        editTextContent.setFocusable(true);
        editTextContent.setFocusableInTouchMode(true);
        editTextContent.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        // Kept so that onOptionsItemSelected and the action-view click listener can look up the
        // favorite views later. onOptionsItemSelected must not run before this is set.
        mOptionMenu = menu;
        TextView iconFav = (TextView)menu.findItem(R.id.menu_favorite).getActionView().findViewById(R.id.btn_fav); //ẩn hiện icon fav
        ConstraintLayout btnFav = menu.findItem(R.id.menu_favorite).getActionView().findViewById(R.id.layout_btn_fav);
        ImageView imgIcon = menu.findItem(R.id.menu_favorite).getActionView().findViewById(R.id.imgIcon);

        // Favorite state shows fav_added in bold with ic_add_preview. Non-favorite shows fav_add
        // in normal weight with ic_added_preview. manageFavorite uses the same pairing.
        if(mIsFavorite)
        {
            iconFav.setTextColor(getApplicationContext().getResources().getColor(R.color.blue_fav_button));
            iconFav.setText(getApplicationContext().getResources().getText(R.string.fav_added));
            iconFav.setTypeface(null, Typeface.BOLD);
            // Glide decodes in RGB_565 and skips the memory cache, so the icon is decoded again on
            // each load.
            GlideApp.with(this.getApplicationContext())
                    .load(getDrawable(R.drawable.ic_add_preview))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(imgIcon);
        }
        else
        {
            iconFav.setTextColor(getApplicationContext().getResources().getColor(R.color.blue_fav_button));
            iconFav.setText(getApplicationContext().getResources().getText(R.string.fav_add));
            iconFav.setTypeface(null, Typeface.NORMAL);
            GlideApp.with(this.getApplicationContext())
                    .load(getDrawable(R.drawable.ic_added_preview))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(imgIcon);
        }

        // Favorites are read fresh from preferences here rather than taken from
        // mCurrentFavoriteList.
        AppPreferences preferences = AppPreferences.defaultPreferences(getApplicationContext());
        Type typeNeedGet = new TypeToken<KeyboardThemes>() {}.getType();
        Type typeNeedGetTheme = new TypeToken<KeyboardTheme>() {}.getType();
        KeyboardTheme currentTheme = (KeyboardTheme) preferences.getObject("CurrentUseTheme", typeNeedGetTheme);
        KeyboardThemes  currentFavorites = (KeyboardThemes) preferences.getObject("data_Keyboard_Favorites", typeNeedGet);
        // The action view only gets a click listener when the favorites hold more than one entry
        // by size() or by items.size(). For example, with a single favorite no listener is set and
        // the warning toast shows as soon as the menu is built.
        if(currentFavorites.size() > 1)
        {
            btnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the tap as the first menu item. onOptionsItemSelected only tells
                    // the home id apart, so this toggles the favorite.
                    onOptionsItemSelected(mOptionMenu.getItem(0));
                }
            });
        }
        else
        {
            if(currentFavorites.items.size() > 1)
            {
                btnFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOptionsItemSelected(mOptionMenu.getItem(0));
                    }
                });
            }
            else
            {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.text_warning_favorite), Toast.LENGTH_LONG).show();
            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes back, and any other item toggles the favorite. It always returns true, which
     * consumes the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final TextView iconFav = (TextView)mOptionMenu.findItem(R.id.menu_favorite).getActionView().findViewById(R.id.btn_fav); //ẩn hiện icon fav
        ConstraintLayout btnFav = mOptionMenu.findItem(R.id.menu_favorite).getActionView().findViewById(R.id.layout_btn_fav);
        final ImageView imgIcon = mOptionMenu.findItem(R.id.menu_favorite).getActionView().findViewById(R.id.imgIcon);

        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        else
        {
            // ThemePackHelper is a shared singleton. setTheme must run before hasAutoTheme and
            // isAutoAddedInFavorites are read, because those read its state for this theme and
            // list.
            final ThemePackHelper themePackHelper = ThemePackHelper.getInstance();
            themePackHelper.setTheme(this, mActiveTheme, mCurrentFavoriteList);
            boolean hasAutoTheme = themePackHelper.hasAutoTheme;
            boolean autoAddedInFavorites = themePackHelper.isAutoAddedInFavorites(mCurrentFavoriteList);
            // Asks for confirmation only when an auto theme exists, is already a favorite, and the
            // previewed theme is not auto-changing. OK passes the helper's autoTheme so it is
            // saved with the same flag. Cancel leaves everything unchanged.
            if ((hasAutoTheme == true) && (autoAddedInFavorites == true) && (mActiveTheme.isAutoChangeTheme() != true)) {
                Utils.showConfirmDialog(this, "", getString(R.string.dialog_auto_will_be_deactivated), getString(R.string.button_title_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                manageFavorite(iconFav, imgIcon, themePackHelper.autoTheme);
                            }
                        },
                        getString(R.string.button_title_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
            else {
                manageFavorite(iconFav, imgIcon, null);
            }
        }
        return true;
    }
    /**
     * Flips mIsFavorite and the button, saves through Helper.saveThemeFavorite, reverts a failed
     * removal, applies the final flag to the auto theme if one is given, then posts the update
     * notification.
     */
    private void manageFavorite(TextView btnFav, ImageView imgBtnFav, KeyboardTheme themeAuto) {
        if (mIsFavorite) {
            mIsFavorite = false;
            btnFav.setTextColor(getApplicationContext().getResources().getColor(R.color.blue_fav_button));
            btnFav.setText(getApplicationContext().getResources().getText(R.string.fav_add));
            btnFav.setTypeface(null, Typeface.NORMAL);
            GlideApp.with(this.getApplicationContext())
                    .load(getDrawable(R.drawable.ic_added_preview))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(imgBtnFav);
        }
        else {
            mIsFavorite = true;
            btnFav.setTextColor(getApplicationContext().getResources().getColor(R.color.blue_fav_button));
            btnFav.setText(getApplicationContext().getResources().getText(R.string.fav_added));
            btnFav.setTypeface(null, Typeface.BOLD);
            // Only on the add path. The count returned by Helper.addClickFavoriteCount is passed
            // to shouldShowRatingDiaglog, which decides whether the rating dialog opens.
            if (Helper.shouldShowRatingDiaglog(Helper.addClickFavoriteCount(this))) {
                Helper.showRatingDialog(this, getSupportFragmentManager(), true);
            }
            GlideApp.with(this.getApplicationContext())
                    .load(getDrawable(R.drawable.ic_add_preview))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(imgBtnFav);
        }
        boolean saveResult = Helper.saveThemeFavorite(getApplicationContext(), mActiveTheme,mIsFavorite);
        // Only a failed removal is reverted. The flag returns to true and the button shows the
        // added state with white text on round_button_fav, along with a warning toast.
        if((!saveResult) && (!mIsFavorite))
        {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.text_warning_favorite), Toast.LENGTH_LONG).show();
            mIsFavorite = true;
            btnFav.setBackground(this.getApplicationContext().getResources().getDrawable(R.drawable.round_button_fav));
            btnFav.setTextColor(this.getApplicationContext().getResources().getColor(R.color.white));
            btnFav.setText(getApplicationContext().getResources().getText(R.string.fav_added));
            btnFav.setTypeface(null, Typeface.BOLD);
            GlideApp.with(this.getApplicationContext())
                    .load(getDrawable(R.drawable.ic_add_preview))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(imgBtnFav);
        }
        // The auto theme gets the final mIsFavorite value, which is the value after any revert
        // above.
        if(themeAuto != null)
        {
            Helper.saveThemeFavorite(getApplicationContext(), themeAuto,mIsFavorite);
        }
        // Posts "OBSERVING_UPDATE_FAVORITE_DATA" with "preview" as its payload, so observers can
        // reload favorite data.
        ObservingService.defaultService().postNotification("OBSERVING_UPDATE_FAVORITE_DATA", "preview");
    }

    public void hideCustomKeyboard() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    /**
     * Make the CustomKeyboard visible, and hide the system keyboard for view v.
     */
    public void showCustomKeyboard(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        // The system keyboard is only hidden when a view is given, since its window token is
        // needed for that.
        if (v != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * With shift on, Character.toUpperCase maps the code point, for example 97 to 65, giving 'A'.
     * The cast to char then keeps 16 bits. The character always goes at the end of the text,
     * whatever the cursor position, and the cursor is moved to the end. Shift stays on until
     * handleShift toggles it again.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        if (keyboardView.isShifted()) {
            primaryCode = Character.toUpperCase(primaryCode);
        }
        Editable editable = editTextContent.getText();
        char code = (char)primaryCode;
        editable.append(code);
        editTextContent.setText(editable);
        int charCount = editable.length();
        editTextContent.setSelection(charCount);
    }

    /**
     * Removes the last character, not the one before the cursor. Empty text is left unchanged.
     */
    private void handleBackspace() {
        Editable editable = editTextContent.getText();
        if(editable.length() > 0)
        {
            editable.delete(editable.length() -1, editable.length());
            editTextContent.setText(editable);
            int totalChar = editable.length();
            editTextContent.setSelection(totalChar);
        }
    }

    private void handleShift() {
        keyboardView.setShifted(!keyboardView.isShifted());
    }

    private void handleClose() {

    }
    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeLeft() {
        // A left swipe acts as backspace.
        handleBackspace();
    }

    @Override
    public void swipeDown() {
        handleClose();
    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    /**
     * Checks run in order: delete, shift, space (32), mode change, symbol (-600), then -101 and
     * -601, which are ignored. Any code not matched above reaches handleCharacter.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if(primaryCode == Keyboard.KEYCODE_DELETE)
        {
            handleBackspace();
        }
        else if(primaryCode == Keyboard.KEYCODE_SHIFT){
            //shift
            handleShift();
        }
        else if(primaryCode == 32){
            //space
            Log.d("spacebar","spacebar");
            Editable editable = editTextContent.getText();
            // Joining the Editable with " " builds a plain String, so any spans are dropped. The
            // cursor is then moved to the end.
            editTextContent.setText(editable + " ");
            editTextContent.setSelection(editTextContent.getText().length());

        }else if(primaryCode == Keyboard.KEYCODE_MODE_CHANGE){
            switchToNumberKeyboard();
        }
        else if(primaryCode == -600)
        {
            //symbol
            handleButtonSymbol();
        }

        else if ((primaryCode == -101)||(primaryCode == -601)) {
            return;

        }else {
                //chữ
                handleCharacter(primaryCode, keyCodes);
                return;
            }
        }
    /**
     * Switches between the symbol and symbol_shift layouts based on the current mode string. From
     * any other mode, such as "text", it goes to the plain symbols layout. A new LayoutKeyboard is
     * built on each press.
     */
    private void handleButtonSymbol() {
        if ("symbol".equals(((LayoutKeyboard) keyboardView.getKeyboard()).getKeyboardMode()))
        {
            mSymbolsShiftedKeyboard = new LayoutKeyboard(this,  R.xml.symbols_shift, "en_us",  "symbol_shift");
            mSymbolsShiftedKeyboard.setKeyboardLanguageCode("en_us");
            keyboardView.setKeyboard(mSymbolsShiftedKeyboard);
        } else
        {
            mSymbolsKeyboard = new LayoutKeyboard(this,  R.xml.symbols, "en_us",  "symbol");
            mSymbolsKeyboard.setKeyboardLanguageCode("en_us");
            keyboardView.setKeyboard(mSymbolsKeyboard);
        }
    }


    @Override
    public void hideSpaceBarMoveCursor() {

    }

    @Override
    public void getSwipeLanguageLabel(int direction) {

    }

    @Override
    public void onText(CharSequence text) {
        // Passes the text on with zero backspaces.
        commitText(String.valueOf(text), 0);

    }

    @Override
    public void keyboardButtonPressed() {

    }

    /**
     * Removes any earlier popup, then builds a new one only if the "SettingCharacterPreview"
     * preference is on (default true). The popup font comes from the "TextBold" preference.
     */
    @Override
    public void showKeyPreview(LayoutKey previewKey) {
        hideKeyPreview(previewKey);
        AppPreferences preferences = AppPreferences.defaultPreferences();
        boolean settingValue = preferences.getBoolean("SettingCharacterPreview", true);
        if (settingValue == true) {
            Typeface typeface;
            boolean isBoldText = preferences.getBoolean("TextBold", false);
            if (isBoldText != true) {
                typeface = Helper.mapFont(PreviewKeyboardActivity.this, "ZenMaruGothicRegular");
            } else {
                typeface = Helper.mapFontBold(PreviewKeyboardActivity.this, mActiveTheme.getButtonFont());
            }
            // Sizes are in dp. Portrait uses a 56x89 popup shape with 0.87 extra width, and
            // landscape uses 56x55 with 0.57. The top row uses 60 dp (44 in landscape) in place of
            // the height.
            int paddingPixel1 = Utils.dpToPixel(getApplicationContext(), 5);
            float width = Utils.dpToPixel(getApplicationContext(), 56);
            float height = Utils.dpToPixel(getApplicationContext(), 89);
            float horizontalDifferenceHeight = Utils.dpToPixel(getApplicationContext(), 60);
            float sizeChange = 0.87f;
            int deviceOrientation = getResources().getConfiguration().orientation;
            if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = Utils.dpToPixel(getApplicationContext(), 56);
                height = Utils.dpToPixel(getApplicationContext(), 55);
                horizontalDifferenceHeight = Utils.dpToPixel(getApplicationContext(), 44);
                sizeChange = 0.57f;
            }
            // Example in portrait with a key 100 px wide: the width becomes 100 + 87 = 187, and
            // the height is about 89/56 × 187 = 297. A top-row key instead gets a height of about
            // 60/56 × 187 = 200.
            int recalculateWidth = (int) (previewKey.width + previewKey.width * sizeChange);
            int recalculateHeight = (int) (height / width * recalculateWidth);
            float padding = Utils.dpToPixel(getApplicationContext(), 2 * 12);
            boolean last_row = false;
            if (previewKey.getParent().rowEdgeFlags == Keyboard.EDGE_TOP) {
                last_row = true;
                recalculateHeight = (int) (horizontalDifferenceHeight / width * recalculateWidth);
            }
            String next = "EN";
            Bitmap bitmapImage = PreviewKey.getPreviewKeyBitMapImage(getApplicationContext(), mActiveTheme);
            // The popup is given 24 dp of padding, the theme's pressed background and text colors,
            // the row and edge flags, the font, the orientation, an "EN" label, the background
            // type and bitmap, and the current shift state.
            PreviewKey previewKeyView = new PreviewKey(PreviewKeyboardActivity.this, previewKey, (int) padding, mActiveTheme.getButtonPressedBackgroundColorDrawable().getColor(), mActiveTheme.getButtonPressedTextColorDrawable().getColor(), last_row, previewKey.edgeFlags, typeface, deviceOrientation, next, mActiveTheme.getButtonPressedBackgroundType(), bitmapImage, keyboardView.isShifted());
            previewKeyView.setId(KEY_PREVIEW_ID);
            previewKeyView.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams bkviewParams = new FrameLayout.LayoutParams(recalculateWidth, recalculateHeight);

            // Left-edge keys line up the popup's left side with the key (x - 1). Right-edge keys
            // line up the right sides: with the 187 px example that is x - 87. Other keys are
            // centered: x - (93 - 50) = x - 43.
            if ((previewKey.edgeFlags == Keyboard.EDGE_LEFT) || (previewKey.edgeFlags == (Keyboard.EDGE_LEFT | Keyboard.EDGE_TOP))) {
                bkviewParams.leftMargin = previewKey.x - 1;
            } else if ((previewKey.edgeFlags == Keyboard.EDGE_RIGHT) || (previewKey.edgeFlags == (Keyboard.EDGE_RIGHT | Keyboard.EDGE_TOP))) {
                bkviewParams.leftMargin = previewKey.x - (recalculateWidth - previewKey.width);
            } else {
                bkviewParams.leftMargin = previewKey.x - ((recalculateWidth / 2) - previewKey.width / 2);
            }
            // Moves the popup up so its bottom sits 5 dp above the key's bottom edge. The result
            // is clamped at 0 so a popup over a high key does not get a negative margin.
            bkviewParams.topMargin = Math.max(0, previewKey.y - ((recalculateHeight) - (previewKey.height - paddingPixel1)));
            // Before the popup is added, the container is resized to full width and the height of
            // the default qwerty layout, anchored to the parent's bottom.
            ConstraintLayout.LayoutParams pm = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboard.getHeight());
            pm.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            mViewKeyboardParent.setLayoutParams(pm);
            ((ViewGroup) mViewKeyboardParent).addView(previewKeyView, bkviewParams);
        }
    }

    @Override
    public void hideKeyPreview(Keyboard.Key previewKey)
    {

        // Removes the view with KEY_PREVIEW_ID. Because showKeyPreview calls this first, at most
        // one popup stays attached.
        View view = mViewKeyboardParent.findViewById(KEY_PREVIEW_ID);
        mViewKeyboardParent.removeView(view);
    }

    private void commitTyped(InputConnection inputConnection) {
        // Does nothing when the composing buffer is empty. Otherwise it commits the text with the
        // cursor placed after it and empties the buffer.
        if (mComposing.length() > 0) {
            final String output = getOutputText(mComposing.toString());
            inputConnection.commitText(output, 1);
            mComposing.setLength(0);
        }
    }

    @Override
    public void showSpaceBarMoveCursor(Keyboard.Key key) {

    }

    @Override
    public void spaceBarChangeLanguage(int direction) {

    }

    @Override
    public void keyboardBubbleSelectedTheme(KeyboardTheme selectedTheme) {

    }

    @Override
    public void keyboardBubbleShareClicked(KeyboardTheme theme) {

    }

    @Override
    public void keyboardBubbleSelectedLanguage(String languageCode) {

    }

    @Override
    public void keyboardBubbleShowSubscriptionExpiredInfo() {

    }

    @Override
    public void onReleaseBackspace() {

    }

    @Override
    public void spaceBarMoveCursor(int direction) {
        // Only logs the direction; the cursor is not moved.
        Log.d("spaceBarMove",String.valueOf(direction));
    }

    @SuppressWarnings("SameParameterValue")
    private void commitText(String result, Integer backspaces) {
        getOutputText(result);
    }
    /**
     * Returns its argument unchanged. The getText call does not affect the result.
     */
    private String getOutputText(String oriText)
    {
        editTextContent.getText();
        return oriText;
    }

    private void setupSpellChecker(String displayLanguage) {
        setupSpellChecker(displayLanguage, false);
    }
    /**
     * The session always uses Locale.ENGLISH, whatever displayLanguage is. Results come back to
     * onGetSuggestions on this activity.
     */
    private void setupSpellChecker(String displayLanguage, boolean isFinishInputView) {
        Locale locale = Locale.ENGLISH;
        TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        mSpellChecker = tsm.newSpellCheckerSession(
                Bundle.EMPTY, Locale.ENGLISH, this, false);
    }
    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
        final StringBuilder sb = new StringBuilder();
        // Each result starts a new line, each suggestion is prefixed with a comma, and the count
        // follows in parentheses. For example, suggestions "cat" and "car" give "\n,cat,car (2)".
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


    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {

    }


    /**
     * When the current layout's mode is not "symbol", a fresh symbols layout is shown. Otherwise a
     * fresh qwerty text layout replaces it.
     */
    private void switchToNumberKeyboard(){
        LayoutKeyboard  mCurrentPressedKeyboard = (LayoutKeyboard) keyboardView.getKeyboard();
        if(mCurrentPressedKeyboard.getKeyboardMode() != "symbol")
        {
            LayoutKeyboard  mLayoutNumNonPhone = new LayoutKeyboard(this,R.xml.symbols,"en_us", "symbol");
            keyboardView.setKeyboard(mLayoutNumNonPhone);
        }
        else{
            LayoutKeyboard  mLayoutKeyboard = new LayoutKeyboard(this,R.xml.qwerty,"en_us", "text");
            keyboardView.setKeyboard(mLayoutKeyboard);
        }
    }

    @Override
    public void onDrawComplete() {

    }
    @Override
    public boolean onSupportNavigateUp() {

        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }
    @Override
    public void playClickSound(Keyboard.Key key) {

    }
}
