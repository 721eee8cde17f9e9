/*
 * Shows a preview keyboard that ignores touch, with a seek bar for key text size and a switch for
 * bold text. Both values are saved to AppPreferences under "TextSize" and "TextBold". onCreate
 * loads the first theme of a bundled asset pack and builds an English QWERTY layout. onCreateView
 * applies them to the preview, restores the saved values into the controls, and then attaches
 * listeners that save every change and redraw the keys. Seek progress p maps to size 1 + p / 20.
 */
package com.veldaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.CustomSeekBar;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelkeyboard.LayoutKeyboard;
import com.veldaro.pastelkeyboard.LayoutKeyboardView;
import com.veldaro.pastelkeyboard.R;

import java.io.InputStream;

public class TextSizeFragment  extends  Fragment{

    private LayoutKeyboard mQwertyKeyboard;
    /**
     * Stays null if the asset theme fails to load, because the catch block only prints the stack
     * trace; that null is then passed to the view and to Helper.setBackgroundWithTheme.
     */
    private KeyboardThemeColor currentActiveTheme;

    private String currentSelectedKeyboardLanguage;
    private KeyboardThemes currentActiveThemesList;
    private LayoutKeyboardView layoutKeyboardView;

    private Switch boldSwitch;
    private CustomSeekBar textSizeSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppPreferences.defaultPreferences(getContext());

        // set Theme

        try {
            // Reads the fixed asset path themepacks/inapp1/itemtheme.plist and uses only the first
            // theme it lists.
            InputStream stream =getContext().getAssets().open("themepacks" + "/" + "inapp1" + "/" + "itemtheme.plist");
            KeyboardTheme keyboardTheme =  new KeyboardPack(stream).getThemes().get(0);
            KeyboardThemeColor keyboardThemeColor = new KeyboardThemeColor(keyboardTheme) ;
            currentActiveTheme = keyboardThemeColor;

        }catch (Exception e) {
            e.printStackTrace();
        }


        new TypeToken<KeyboardTheme>(){}.getType();




        currentSelectedKeyboardLanguage="en_us";
        // The layout comes from R.xml.qwerty, with language "en_us" and mode "text". The same
        // language code is passed to the view in onCreateView.
        mQwertyKeyboard = new LayoutKeyboard(getContext(),R.xml.qwerty,currentSelectedKeyboardLanguage, "text");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_textsize ,container,false);


        layoutKeyboardView = (LayoutKeyboardView) view.findViewById(R.id.layoutKeyboardView);
        textSizeSeekBar = (CustomSeekBar) view.findViewById(R.id.textsize_seekbar);
        boldSwitch = (Switch) view.findViewById(R.id.bold_switch);


        layoutKeyboardView.setKeyboard(mQwertyKeyboard);
        layoutKeyboardView.setPreviewEnabled(false);
        layoutKeyboardView.setShifted(true);
        layoutKeyboardView.setCurrentActiveTheme(currentActiveTheme);
        Helper.setBackgroundWithTheme(getContext(), currentActiveTheme,layoutKeyboardView);
        layoutKeyboardView.setSelectedLanguageCode(currentSelectedKeyboardLanguage);
        layoutKeyboardView.setPreviewMode(true);
        layoutKeyboardView.setDisableTouch(true);

        // Restore values
        AppPreferences appPreferences = AppPreferences.defaultPreferences(this.getContext());
        // Converts the stored size back to progress with the inverse of the seek formula. For
        // example, the default 1.1 gives (1.1 - 1.0) * 20, about 2.0000005 in float, which rounds
        // to 2. Math.round keeps float error from truncating it to 1.
        float textSize = appPreferences.getFloat("TextSize", 1.1f);
        float value = (textSize - 1.0f) * 2.0f * 10.0f;
        // The progress is set before the seek listener exists, so restoring it does not write the
        // value back to preferences.
        textSizeSeekBar.setProgress(Math.round(value));

        boolean isBold = appPreferences.getBoolean("TextBold", false);
        // Clearing the listener before setChecked keeps the restore from calling setTextBold; the
        // real listener is attached further down.
        boldSwitch.setOnCheckedChangeListener(null);
        boldSwitch.setChecked(isBold);

        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float textSize = 1.0f;

                // The zero branch gives the same 1.0 the formula would. For example, progress 4
                // gives 1 + 4 / 2 / 10 = 1.2.
                if (progress == 0) {
                    textSize =1.0f;
                }else {
                    textSize = 1 + (float) progress / 2.0f / 10.0f ;
                }

                // This runs on every progress change, whether or not fromUser is set, and saves
                // before the keys are redrawn.
                setTextSize(textSize);
                layoutKeyboardView.invalidateAllKeys();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        boldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTextBold(isChecked);
                layoutKeyboardView.invalidateAllKeys();
            }
        });
        return view;
    }

    /**
     * Writes to the same "TextSize" key that onCreateView reads when restoring, so the two must
     * stay in step.
     */
    private void setTextSize(float size)  {
        AppPreferences appPreferences = AppPreferences.defaultPreferences(this.getContext());
        appPreferences.setFloat("TextSize", size);
    }

    /**
     * Writes the "TextBold" key that onCreateView reads back with a default of false.
     */
    private void setTextBold(boolean bold) {
        AppPreferences appPreferences = AppPreferences.defaultPreferences(this.getContext());
        appPreferences.setBoolean("TextBold", bold);
    }
}
