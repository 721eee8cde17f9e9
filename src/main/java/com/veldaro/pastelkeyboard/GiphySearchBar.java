/*
 * Provides the search bar for the GIPHY mini app, inflated from R.layout.giphy_bar on top of
 * InputTextBuddyBar. Its controls report to a KeyboardApp.KeyboardAppListener. The back button
 * restores the default buddy bar, and tapping the text field switches the buddy bar to GIPHY. The
 * paste-image button, searchButtonClick and searchText all ask the listener to open the GIPHY mini
 * app with the field's current text. Colors come from a KeyboardThemeColor: the theme's side-icon
 * color when it has one, otherwise its pressed text color.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldaro.customview.TranslationLanguageSelection;
import com.veldaro.helper.Helper;
import com.veldaro.object.KeyboardThemeColor;

public class GiphySearchBar extends InputTextBuddyBar {

    boolean mCapsLock;
    ImageView buttonBack;
    LayoutKeyboard mQwertyKeyboard;
    private LayoutKeyboardView mInputView;
    GiphySearchbarListener giphyListener;
    public void setListener(GiphySearchbarListener listener) {
        this.giphyListener = listener;
    }

    ViewGroup mMainKeyboard;


    /**
     * Sends the same request as the paste-image button. It reads editText, so editText must
     * already have been found by the full constructor or by searchText.
     */
    public void searchButtonClick() {
        mListener.keyboardAppOpenKeyboard(KeyboardApp.MINI_APP_GIPHY, editText.getText().toString());
    }

    public interface GiphySearchbarListener{
        public void searchGiphy(String text);
    }



    /**
     * Lighter constructor: it keeps only the context and listener, inflates the layout and applies
     * no theme. It then calls searchText, so the listener is asked to open the GIPHY mini app
     * during construction with whatever text the field holds at that moment.
     */
    public GiphySearchBar(Context context, KeyboardApp.KeyboardAppListener keyboardListener) {
        super(context);
        mContext=context;
        mListener =keyboardListener;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.giphy_bar, this, true);

        searchText();
    }

    /**
     * Full constructor: the superclass receives the keyboard view, theme, language and listener.
     * The shared handle methods are wired and the theme is applied before the back button, text
     * field and paste button are set up.
     */
    public GiphySearchBar(Context context, final ViewGroup mainKeyboardView, final KeyboardThemeColor keyboardTheme, String currentSelectedLanguage, KeyboardApp.KeyboardAppListener listener) {
        super(context,mainKeyboardView,keyboardTheme,currentSelectedLanguage,listener);
        int bkColor=0;
        int iconColor=0;
        this.mMainKeyboard=mainKeyboardView;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        mRootView = li.inflate(R.layout.giphy_bar, this, true);

        // The output flag shows the currently selected translation language code.
        final String mInputSelectedLanguageCode = TranslationLanguageSelection.getSelectedLanguageCode(mContext);
        mOutputLanguageImage = findViewById(R.id.translation_output_language_image);
        mOutputLanguageImage.setImageDrawable(Helper.getDrawableFlag(mContext,mInputSelectedLanguageCode));

        handleToggleOnclick();
        handleNetworkErrorOnclick();
        handleCancelOutputOnclick();
        handleObserver();
        checkClipboard();
        setThemeToView(keyboardTheme);

        buttonBack=findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns the buddy bar to its default state for GIPHY instead of searching.
                mListener.keyboardAppChangeBuddyBarDefault(KeyboardApp.MINI_APP_GIPHY);
            }
        });

        editText=findViewById(R.id.translation_input);
        editText.requestFocus();


        ImageView mImageStroke = (ImageView) findViewById(R.id.translation_paste_image);

        // Uses the same rule as setThemeToView, written as its negation: any side-icon color
        // present picks the side-icon color, otherwise the pressed text color. Both branches use
        // the first button background for the circle.
        if (mKeyboardThemeColor.getBuddyBarSideIconColor()!=null||mKeyboardThemeColor.getBuddyBarSideIconBackgroundColor()!=null){
            iconColor=mKeyboardThemeColor.getBuddyBarSideIconColorDrawable().getColor();
            bkColor=mKeyboardThemeColor.getFirstButtonBackgroundColorDrawable();
        }
        else {
            iconColor = mKeyboardThemeColor.getButtonPressedTextColorDrawable().getColor();
            bkColor = mKeyboardThemeColor.getFirstButtonBackgroundColorDrawable();
        }

        buttonBack.setColorFilter(iconColor); // Top Left Icon

        // Masking drops the alpha byte. For example, 0xFF112233 becomes "#112233".
        String hexColor = String.format("#%06X", 0xFFFFFF & iconColor);
        Color.parseColor(hexColor);

        // The background must be set to rounded_circle before getBackground is called. The cast
        // relies on that resource being a shape drawable, which Android inflates as a
        // GradientDrawable.
        mImageStroke.setBackgroundResource(R.drawable.rounded_circle);
        GradientDrawable drawableCircle = (GradientDrawable) mImageStroke.getBackground();
        drawableCircle.setColor(bkColor);
        mImageStroke.setColorFilter(iconColor);

        // On this bar the paste image works as the search button, sending the field's current text
        // to the listener.
        mImageStroke.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.keyboardAppOpenKeyboard(KeyboardApp.MINI_APP_GIPHY, editText.getText().toString());
          }
        });

        // Makes the soft keyboard show a search action on its enter key.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        mListener.keyboardAppUpdatePreference();

        // Tapping the field asks the listener to switch the buddy bar to GIPHY; it does not start
        // a search.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mListener.keyboardAppChangeBuddyBar(KeyboardApp.MINI_APP_GIPHY);
            }
        });

        mImageStroke.setVisibility(VISIBLE);

    }

    /**
     * Colors the whole bar from a theme. The side-icon color tints the language and output groups,
     * the back button and the paste icon. The first-button background fills the bar and the paste
     * circle. The shift-pressed icon color goes to the toggle arrow, the output text and the
     * cancel icon. The giphy_bar layout must be inflated first, because findViewById returns null
     * for views that are not there.
     */
    @Override
    public void setThemeToView(KeyboardThemeColor mKeyboardThemeColor) {

        int mBuddyBarSideIconColor = 0;
        int mBuddyBarSideIconBackgroundColor = 0;
        // Fall back to the pressed text color when the theme has no side icon colors
        if (mKeyboardThemeColor.getBuddyBarSideIconColor() == null && mKeyboardThemeColor.getBuddyBarSideIconBackgroundColor() == null) {
            mBuddyBarSideIconColor = mKeyboardThemeColor.getButtonPressedTextColorDrawable().getColor();
            mBuddyBarSideIconBackgroundColor = mKeyboardThemeColor.getFirstButtonBackgroundColorDrawable();
        } else{
            mBuddyBarSideIconColor = mKeyboardThemeColor.getBuddyBarSideIconColorDrawable().getColor();
            mBuddyBarSideIconBackgroundColor = mKeyboardThemeColor.getFirstButtonBackgroundColorDrawable();
        }

        ConstraintLayout mLanguageBack = findViewById(R.id.translation_language_group_after_translate);
        ConstraintLayout mOutputBack = findViewById(R.id.translation_output_group_after_translate);

        mLanguageBack.setBackgroundTintList(ColorStateList.valueOf(mBuddyBarSideIconColor));
        mOutputBack.setBackgroundTintList(ColorStateList.valueOf(mBuddyBarSideIconColor));

        ImageView mDownImage = findViewById(R.id.translation_toggle_after_translate);
        TextView mLanguageText = findViewById(R.id.translation_output);
        ImageView mCancelOuput = findViewById(R.id.translation_cancel_image_after_translate);

        int mButtonIconColor = mKeyboardThemeColor.getButtonShiftPressedIconColorDrawable().getColor();
        mDownImage.setColorFilter(mButtonIconColor);
        mLanguageText.setTextColor(mButtonIconColor);
        mCancelOuput.setColorFilter(mButtonIconColor);

        ConstraintLayout mBack = (ConstraintLayout) findViewById(R.id.view_translation_bar);
        mBack.setBackgroundTintList(ColorStateList.valueOf(mBuddyBarSideIconBackgroundColor));
        ImageView buttonBack = findViewById(R.id.button_back);

        buttonBack.setColorFilter(mBuddyBarSideIconColor); // Top Left Icon


        ImageView mImageStroke = findViewById(R.id.translation_paste_image);
        mImageStroke.setBackgroundResource(R.drawable.rounded_circle);
        GradientDrawable drawableCircle = (GradientDrawable) mImageStroke.getBackground();
        drawableCircle.setColor(mBuddyBarSideIconBackgroundColor);
        mImageStroke.setColorFilter(mBuddyBarSideIconColor);

    }


    /**
     * Does nothing while mInputView is null. Otherwise it copies the view's shift state onto
     * mQwertyKeyboard, clears caps lock, tags the given keyboard with the en_us language code and
     * shows it.
     */
    private void setLayoutKeyboard(LayoutKeyboard mKeyboard) {

        if (mInputView != null) {
            mQwertyKeyboard.setShifted(mInputView.isShifted());
            mCapsLock = false;
            mInputView.setCapslockStatus(false);
            mKeyboard.setKeyboardLanguageCode("en_us");
            mInputView.setKeyboard(mKeyboard);
        }
    }

    /**
     * Looks editText up again before reading it, which lets the lighter constructor call this
     * right after inflating the layout.
     */
    public void searchText() {
        editText=findViewById(R.id.translation_input);
        mListener.keyboardAppOpenKeyboard(KeyboardApp.MINI_APP_GIPHY, editText.getText().toString());


    }
}
