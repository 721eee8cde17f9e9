package com.veldaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.LayoutKeyboard;
import com.veldaro.pastelkeyboard.LayoutKeyboardView;
import com.veldaro.pastelkeyboard.R;

import java.lang.reflect.Type;

/**
 * Main-screen tab showing the English QWERTY keyboard in the theme the keyboard currently uses.
 * The preview takes no touches, as in TextSizeFragment. The theme is read again on every resume,
 * so a theme changed elsewhere shows when the user comes back.
 */
public class KeyboardPreviewFragment extends Fragment {

    private LayoutKeyboardView mKeyboardView;

    public KeyboardPreviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyboard_preview, container, false);

        mKeyboardView = (LayoutKeyboardView) view.findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboard(new LayoutKeyboard(getContext(), R.xml.qwerty, "en_us", "text"));
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setPreviewMode(true);
        mKeyboardView.setDisableTouch(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes sure a current theme is stored, as the keyboard does before reading it.
        Helper.setupDefaultThemes(getContext(), false);
        Type keyboardThemeType = new TypeToken<KeyboardTheme>() {}.getType();
        KeyboardTheme theme = (KeyboardTheme) AppPreferences.defaultPreferences(getContext()).getObject("CurrentUseTheme", keyboardThemeType);
        KeyboardThemeColor currentActiveTheme = new KeyboardThemeColor(theme);

        // The theme must be set before the language code, which reads the theme's fonts.
        mKeyboardView.setCurrentActiveTheme(currentActiveTheme);
        mKeyboardView.setSelectedLanguageCode("en_us");
        Helper.setBackgroundWithTheme(getContext(), currentActiveTheme, mKeyboardView);
        mKeyboardView.invalidateAllKeys();
    }
}
