package com.veldaro.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.veldaro.helper.Helper;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.InputTextBuddyBar;
import com.veldaro.pastelkeyboard.KeyboardApp;
import com.veldaro.pastelkeyboard.R;

/**
 * Translation bar over the keyboard (app 7014). The keyboard types into its input field; the
 * translate key sends the text to translation, and the result replaces the input group until it
 * is tapped (typed into the host field) or cancelled. The language group opens the language
 * selection panel; the flag shows the selected target language.
 */
public class TranslationBar extends InputTextBuddyBar {

    public TranslationBar(Context context, ViewGroup mainKeyboardView, KeyboardThemeColor keyboardTheme, String currentSelectedLanguage, KeyboardApp.KeyboardAppListener listener) {
        super(context, mainKeyboardView, keyboardTheme, currentSelectedLanguage, listener);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated first: every handler below looks its views up in this layout.
        mRootView = inflater.inflate(R.layout.translation_bar, this, true);

        editText = findViewById(R.id.translation_input);
        // Key presses arrive through updateInputField; the focus only shows the cursor.
        editText.requestFocus();

        mOutputLanguageImage = findViewById(R.id.translation_output_language_image);
        String outputLanguageCode = TranslationLanguageSelection.getSelectedLanguageCode(mContext);
        mOutputLanguageImage.setImageDrawable(Helper.getDrawableFlag(mContext, outputLanguageCode));

        overrideCopyPasteInputText();
        handleInputTextOnChange();
        handleCancelInputOnClick();
        handlePasteOnClick();
        handleLanguageSelectionOnclick();
        handleNetworkErrorOnclick();
        handleOutputTextOnclick();
        handleCancelOutputOnclick();
        handleToggleOnclick();
        handleObserver();

        checkClipboard();
        hideProgressBar();
        hideNetworkErrorIcon();
        setThemeToView(keyboardTheme);
    }
}
