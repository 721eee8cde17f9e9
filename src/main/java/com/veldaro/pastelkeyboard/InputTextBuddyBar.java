/*
 * A keyboard strip that holds its own text field, which the keyboard types into, sends that text
 * to a translation call and shows the result with source and target language flags. It switches
 * between a before-translate group and an after-translate group, and isTranslatedPage reads which
 * one is visible. Every lookup uses findViewById, so the child views with these ids must already
 * sit under this layout before any method or handle* listener setup runs. The last translated pair
 * is kept in four fields so the language toggle can swap it. State changes are broadcast through
 * ObservingService notifications.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldaro.customview.TranslationLanguageSelection;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.KeyboardSubscriptionTranslationLog;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.services.ObservingService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class InputTextBuddyBar extends ConstraintLayout {

    /**
     * Reassigned from the layout on every getInputText and setInputText call, so it only holds the
     * input field after one of those has run.
     */
    public EditText editText;

    /**
     * Passed to the language selection panel when handleLanguageSelectionOnclick creates it.
     */
    public KeyboardThemeColor mKeyboardThemeColor;

    public Context mContext;
    /**
     * Host view that the tutorial overlay and the language selection panel are added to and
     * removed from.
     */
    public ViewGroup mMainKeyboardView;
    /**
     * Receives the tapped translation text and the GIF search request.
     */
    public KeyboardApp.KeyboardAppListener mListener;
    public static int GIPHY_TYPE = 2;
    public static int TRANSLATE_TYPE = 1;
    /**
     * The same tag is set when the tutorial overlay is added and searched for in
     * hideTranslationTutorial, which is how that method finds the view to remove.
     */
    public static String TRANSLATE_TUTORIAL_VIEW_TAG = "translateTutorial";
    public boolean statusTranslationTutorial = true;
    /**
     * Written in beforeTextChanged and read in afterTextChanged, so the watcher can tell an
     * empty-to-filled change from a filled-to-empty one.
     */
    public boolean isEmptyInputBeforeTextChanged = true;
    public ImageView mOutputLanguageImageAfterTranslate;
    public ImageView mOutputLanguageImage;
    /**
     * The input and output text and flag fields hold the last translated pair, written on a
     * successful response and swapped by the toggle.
     */
    public String mInputTranslatedText;
    public Drawable mInputTranslatedFlag;

    public String mOutputTranslatedText;
    public Drawable mOutputTranslatedFlag;

    public View mRootView;

    public InputTextBuddyBar(Context context) {
        super(context);
    }

    public InputTextBuddyBar(final Context context, final ViewGroup mainKeyboardView, final KeyboardThemeColor keyboardTheme, String currentSelectedLanguage, final KeyboardApp.KeyboardAppListener listener) {
        super(context);
        mContext = context;
        mMainKeyboardView = mainKeyboardView;
        mListener = listener;
        mKeyboardThemeColor = keyboardTheme;
    }

    public void setCurrentTheme(KeyboardThemeColor keyboardThemeColor) {
        mKeyboardThemeColor = keyboardThemeColor;
    }


    public void setThemeToView(KeyboardThemeColor keyboardThemeColor) {

        int themeIconColor;
        int themeIconBackColor;
        // When either side-icon color is set, the side-icon pair is used for both values;
        // otherwise the pressed-button text and background colors take their place.
        if (keyboardThemeColor.getBuddyBarSideIconColor() != null || keyboardThemeColor.getBuddyBarSideIconBackgroundColor() != null) {
            themeIconColor = keyboardThemeColor.getBuddyBarSideIconColorDrawable().getColor();
            themeIconBackColor = keyboardThemeColor.getBuddyBarSideIconBackgroundColorDrawable().getColor();
        } else {
            themeIconColor = keyboardThemeColor.getButtonPressedTextColorDrawable().getColor();
            themeIconBackColor = keyboardThemeColor.getButtonPressedBackgroundColorDrawable().getColor();
        }

        // translation
        ImageView languageImage = findViewById(R.id.translation_bare_input_language_image);

        ImageView forwardImage = findViewById(R.id.translation_forwarding_arrow);

        languageImage.setColorFilter(themeIconColor);
        forwardImage.setColorFilter(themeIconColor);

        ConstraintLayout translationLanguageAfterTranslate = findViewById(R.id.translation_language_group_after_translate);
        ConstraintLayout translationOutputAfterTranslate = findViewById(R.id.translation_output_group_after_translate);

        // Both after-translate groups get the icon color as their background, so the toggle,
        // output text and cancel icon drawn on them use the theme default color instead.
        translationLanguageAfterTranslate.setBackgroundTintList(ColorStateList.valueOf(themeIconColor));
        translationOutputAfterTranslate.setBackgroundTintList(ColorStateList.valueOf(themeIconColor));


        ImageView toggleAfterTranslate = findViewById(R.id.translation_toggle_after_translate);
        TextView outputTextAfterTranslate = findViewById(R.id.translation_output);
        ImageView cancelImageAfterTranslate = findViewById(R.id.translation_cancel_image_after_translate);

        int themeColorDefaultTextColor = keyboardThemeColor.getDefaultColorDrawable().getColor();

        toggleAfterTranslate.setColorFilter(themeColorDefaultTextColor);
        outputTextAfterTranslate.setTextColor(themeColorDefaultTextColor);
        cancelImageAfterTranslate.setColorFilter(themeColorDefaultTextColor);


        ConstraintLayout translationFullBar = findViewById(R.id.view_translation_bar);
        // The whole bar is tinted with the icon background color, not the icon color.
        translationFullBar.setBackgroundTintList(ColorStateList.valueOf(themeIconBackColor));
    }

    //    handle translate operation from input field to output field

    public boolean isTranslatedPage() {
        // Any visibility other than VISIBLE, GONE or INVISIBLE alike, counts as the
        // before-translate state.
        return findViewById(R.id.view_translation_bar_after_translate).getVisibility() == View.VISIBLE;
    }

    /**
     * Besides swapping the two groups, this posts a close notification and removes the tutorial
     * overlay if one is showing.
     */
    public void closeAfterTranslateBar() {
        findViewById(R.id.view_translation_bar_after_translate).setVisibility(View.GONE);
        findViewById(R.id.view_translation_bar_before_translate).setVisibility(View.VISIBLE);
        ObservingService.defaultService().postNotification("OBSERVING_TRANSLATED_BAR_CLOSE", null);
        hideTranslationTutorial();
    }

    public void showAfterTranslateBar() {
        findViewById(R.id.view_translation_bar_after_translate).setVisibility(View.VISIBLE);
        findViewById(R.id.view_translation_bar_before_translate).setVisibility(View.GONE);

        // The preference defaults to true, so the tutorial overlay is added each time this runs
        // until a tap on the output text sets it to false.
        if (AppPreferences.defaultPreferences(getContext()).getBoolean("KeyShouldShowTranslationTutorial", true)) {
            View translationTutorialView = LayoutInflater.from(getContext()).inflate(R.layout.translation_tutorial, null);
            translationTutorialView.setTag(TRANSLATE_TUTORIAL_VIEW_TAG);
            mMainKeyboardView.addView(translationTutorialView);
        }
    }

    //    hide or show paste icon
    public void showPasteButton() {
        findViewById(R.id.translation_paste_image).setVisibility(View.VISIBLE);
    }

    public void hidePasteButton() {
        findViewById(R.id.translation_paste_image).setVisibility(View.GONE);
    }

    // hide or show delete icon
    public void showDeleteButton() {
        findViewById(R.id.translation_cancel_image_before_translate).setVisibility(View.VISIBLE);
    }

    public void hideDeleteButton() {
        findViewById(R.id.translation_cancel_image_before_translate).setVisibility(View.GONE);
    }

    public void showProgressBar() {
        findViewById(R.id.translation_progress_bar).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        findViewById(R.id.translation_progress_bar).setVisibility(View.GONE);
    }

    /**
     * Does nothing when no view with the tutorial tag is in the host.
     */
    public void hideTranslationTutorial() {
        View translationTutorialView = mMainKeyboardView.findViewWithTag(TRANSLATE_TUTORIAL_VIEW_TAG);
        if (translationTutorialView != null) mMainKeyboardView.removeView(translationTutorialView);
    }

    public void hideNetworkErrorIcon() {
        findViewById(R.id.translation_network_error).setVisibility(View.GONE);
    }

    /**
     * Hides the progress, delete and paste icons, so the error icon is the only one of these four
     * left visible.
     */
    public void showNetworkErrorIcon() {
        findViewById(R.id.translation_network_error).setVisibility(View.VISIBLE);
        hideProgressBar();
        hideDeleteButton();
        hidePasteButton();
    }

    public void setOutputLanguageImageAfterTranslate(Drawable d) {
        ((ImageView) findViewById(R.id.translation_output_language_image_after_translate)).setImageDrawable(d);
    }

    public void setInputLanguageImageAfterTranslate(Drawable d) {
        ((ImageView) findViewById(R.id.translation_input_language_image_after_translate)).setImageDrawable(d);
    }

    public void setOutputText(String text) {
        ((TextView) findViewById(R.id.translation_output)).setText(text);
    }

    /**
     * Reads the field's current text. An empty field returns an empty string.
     */
    public String getInputText() {
        editText = findViewById(R.id.translation_input);
        return editText.getText().toString();
    }

    public void setInputText(String text) {
        editText = findViewById(R.id.translation_input);
        editText.setText(text);
        // Puts the cursor at the end of the new text. For an empty string that is position 0.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Shows the progress bar and hides the paste, delete and error icons before the request
     * starts. The results arrive later in the Volley listeners below.
     */
    public void translate(final String input, String outputLanguage) {
        showProgressBar();
        hidePasteButton();
        hideDeleteButton();
        hideNetworkErrorIcon();

        // A null target language falls back to the saved selection from
        // TranslationLanguageSelection, which is how the network-error retry calls this.
        if (outputLanguage == null) {
            outputLanguage = TranslationLanguageSelection.getSelectedLanguageCode(mContext);
        }

        // The anonymous listeners can only capture effectively final locals, and outputLanguage
        // may have been reassigned above, so a final copy is needed.
        final String finalOutputLanguage = outputLanguage;

        Helper.callGoogleTranslateApi(mContext, input, outputLanguage, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Reads data.translations[0]. A missing key or an empty array throws
                    // JSONException, which lands in the catch and shows the error icon.
                    JSONObject translationObject = response.getJSONObject("data").getJSONArray("translations").getJSONObject(0);
                    // Html.fromHtml decodes HTML entities in the returned text, so an entity such
                    // as "&amp;" becomes "&" before it is shown.
                    String translateText = Html.fromHtml(translationObject.getString("translatedText")).toString();
                    String sourceLanguage = translationObject.getString("detectedSourceLanguage");

                    ((EditText) mRootView.findViewById(R.id.translation_input)).setText("");
                    showAfterTranslateBar();

                    setOutputText(translateText);

                    Drawable sourceLanguageFlag = Helper.getDrawableFlag(mContext, sourceLanguage);
                    setInputLanguageImageAfterTranslate(sourceLanguageFlag);

                    Drawable destinationLanguageFlag = Helper.getDrawableFlag(mContext, finalOutputLanguage);
                    setOutputLanguageImageAfterTranslate(destinationLanguageFlag);

                    // Stores the pair that handleToggleOnclick swaps. The input side keeps the
                    // original text and the detected language flag.
                    mOutputTranslatedText = translateText;
                    mOutputTranslatedFlag = destinationLanguageFlag;

                    mInputTranslatedFlag = sourceLanguageFlag;
                    mInputTranslatedText = input;

                    ObservingService.defaultService().postNotification("OBSERVING_FINISHED_TRANSLATE_TEXT", null);

                    // Usage is counted by input length, so translating "hello" records 5.
                    KeyboardSubscriptionTranslationLog.getSharedInstance(mContext).updateSubscriptionUsageData("TranslateWord", 2, input.length(), sourceLanguage, finalOutputLanguage);
                } catch (JSONException e) {
                    showNetworkErrorIcon();
                }
                // Runs after both success and a JSON failure, so the progress bar never stays
                // visible once a response arrives.
                hideProgressBar();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // Host-resolution and routing failures show the error icon. Any other cause shows
                // no error and restores the paste and delete icons through checkClipboard. An
                // error with no cause also shows the error icon.
                if (error.getCause() != null) {
                    String errorCause = error.getCause().getMessage();
                    if (errorCause != null && (errorCause.contains("Unable to resolve host") || errorCause.contains("No route to host"))) {
                        showNetworkErrorIcon();
                    } else {
                        checkClipboard();
                    }
                } else {
                    showNetworkErrorIcon();
                }
            }
        });
    }

    /**
     * The clipboard text comes from a stored preference, not from the system clipboard. Stored
     * "abc" with an empty field shows paste only. Both empty shows neither icon. Any non-empty
     * input shows delete only, whatever is stored.
     */
    public void checkClipboard() {
        String clipboardText = AppPreferences.defaultPreferences(mContext).getString("SettingTranslationClipboardText", "");
        String inputText = getInputText();

        if (!clipboardText.isEmpty() && inputText.isEmpty()) {
            showPasteButton();
            hideDeleteButton();
        } else if (clipboardText.isEmpty() && inputText.isEmpty()) {
            hidePasteButton();
            hideDeleteButton();
        } else {
            hidePasteButton();
            showDeleteButton();
        }
    }

//    prevent copy and paste at edit text view

    public void overrideCopyPasteInputText() {
        EditText translateInputText = findViewById(R.id.translation_input);

        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy or paste menu appears for the field.
        translateInputText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
    }

//    handle calling input method service

    public void updateInputField(String charactor) {
        // Null or empty input leaves the field untouched. With "abc" and the cursor at 1,
        // inserting "x" gives "axbc" with the cursor at 2. Selecting 1..3 and inserting "x" gives
        // "ax" with the cursor at 2.
        if (!TextUtils.isEmpty(charactor)) {
            EditText editText = findViewById(R.id.translation_input);
            //get the current selection
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();

            StringBuilder builder = new StringBuilder(editText.getText());

            if (start != end) {
//                replace
                builder.replace(start, end, charactor);
                editText.setText(builder);
                // After a replacement the cursor lands right after the inserted text.
                editText.setSelection(start + charactor.length());
            } else {
                builder.insert(start, charactor);
                editText.setText(builder);
                editText.setSelection(start + charactor.length());
            }
        }
    }

    /**
     * In both branches the cursor lands right after the inserted text.
     */
    public void updateInputField(CharSequence charactor) {
        // Same edit as the String overload, for callers that pass a CharSequence. A String
        // argument resolves to the String overload because it is the more specific type.
        if (!TextUtils.isEmpty(charactor)) {
            EditText editText = findViewById(R.id.translation_input);
            //get the current selection
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();

            StringBuilder builder = new StringBuilder(editText.getText());

            if (start != end) {
//                replace
                builder.replace(start, end, charactor.toString());
                editText.setText(builder);
                editText.setSelection(start + charactor.length());
            } else {
                builder.insert(start, charactor);
                editText.setText(builder);
                editText.setSelection(start + charactor.length());
            }
        }
    }

    /**
     * A selection is deleted and the cursor is left at its start. Otherwise one char before the
     * cursor is removed, so "abc" with the cursor at 3 becomes "ab" with the cursor at 2. At
     * position 0 nothing happens. Only one char goes per press, so a letter followed by a
     * combining mark needs two presses.
     */
    public void handleBackspace() {
        EditText editText = findViewById(R.id.translation_input);
        //get the current selection
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        StringBuilder builder = new StringBuilder(editText.getText());

        if (start != end) {
//                delete
            builder.delete(start, end);
            editText.setText(builder);
            editText.setSelection(start);
        } else {
//                remove the symbol before the cursor
            if (start != 0) {
                builder.deleteCharAt(start - 1);
                editText.setText(builder);
                editText.setSelection(start - 1);
            }
        }
    }

    /**
     * Clearing through setInputText lets the input watcher update the paste and delete icons.
     */
    public void handleCancelInputOnClick() {
        ((ImageView) findViewById(R.id.translation_cancel_image_before_translate)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputText("");
            }
        });
    }

    public void handleCancelOutputOnclick() {
        ((ImageView) findViewById(R.id.translation_cancel_image_after_translate)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAfterTranslateBar();
            }
        });
    }

    public void handlePasteOnClick() {
        ((ImageView) findViewById(R.id.translation_paste_image)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String clipboardText = AppPreferences.defaultPreferences(mContext).getString("SettingTranslationClipboardText", "");
                setInputText(clipboardText);
                hidePasteButton();
            }
        });
    }

    /**
     * Sends the shown translation to the listener, closes the after-translate bar and turns off
     * the tutorial preference, so showAfterTranslateBar stops adding the overlay.
     */
    public void handleOutputTextOnclick() {
        final TextView translationOutput = findViewById(R.id.translation_output);
        translationOutput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String translatedText = translationOutput.getText().toString();
                mListener.keyboardAppEditText(false, translatedText);
                closeAfterTranslateBar();
                AppPreferences.defaultPreferences(getContext()).setBoolean("KeyShouldShowTranslationTutorial", false);
            }
        });
    }

    public void handleLanguageSelectionOnclick() {
        ((ConstraintLayout) findViewById(R.id.translation_language_group_before_translate)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is only added when no view with its id is already in the host, so
                // repeated taps do not stack panels.
                if (mMainKeyboardView.findViewById(KeyboardApp.MINI_APP_ID_TRANSLATION_LANGUAGE_SELECTION) == null) {
                    TranslationLanguageSelection transtionLanguageSelection = new TranslationLanguageSelection(mContext, mKeyboardThemeColor);
                    transtionLanguageSelection.setId(KeyboardApp.MINI_APP_ID_TRANSLATION_LANGUAGE_SELECTION);
                    mMainKeyboardView.addView(transtionLanguageSelection);
                }
            }
        });
    }

    /**
     * Retries with whatever text is in the field now and the saved target language, since
     * translate resolves a null language itself.
     */
    public void handleNetworkErrorOnclick() {
        final ImageView translationNetworkError = findViewById(R.id.translation_network_error);
        translationNetworkError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = getInputText();
                translate(inputText, null);
            }
        });
    }

    public void handleToggleOnclick() {
//        language toggle
        ((ConstraintLayout) findViewById(R.id.translation_language_group_after_translate)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the stored pair and shows the former input as the output. After
                // translating "hola" to "hello", one tap shows "hola" with the flags swapped, and
                // a second tap restores "hello".
                String tempInputText = mInputTranslatedText;
                Drawable tempInputFlag = mInputTranslatedFlag;
                String tempOutputText = mOutputTranslatedText;
                Drawable tempOutputFlag = mOutputTranslatedFlag;

                setOutputText(tempInputText);
                setOutputLanguageImageAfterTranslate(tempInputFlag);
                setInputLanguageImageAfterTranslate(tempOutputFlag);

                mInputTranslatedText = tempOutputText;
                mInputTranslatedFlag = tempOutputFlag;

                mOutputTranslatedText = tempInputText;
                mOutputTranslatedFlag = tempInputFlag;
            }
        });
    }

    public void handleInputTextOnChange() {
//        edit text change listener
        EditText inputTranslatedText = findViewById(R.id.translation_input);
        inputTranslatedText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records emptiness before the edit, which afterTextChanged compares against.
                if (getInputText().isEmpty()) {
                    isEmptyInputBeforeTextChanged = true;
                } else {
                    isEmptyInputBeforeTextChanged = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears the error icon and recomputes the paste and delete icons.
                hideNetworkErrorIcon();
                checkClipboard();
                // Only state transitions are posted. Typing "a" into an empty field posts
                // NOT_EMPTY, deleting that last "a" posts EMPTY, and going from "a" to "ab" posts
                // nothing.
                if (!getInputText().isEmpty() && isEmptyInputBeforeTextChanged) {
                    ObservingService.defaultService().postNotification("OBSERVING_TRANSLATE_BAR_NOT_EMPTY_INPUT", null);
                } else if (getInputText().isEmpty() && !isEmptyInputBeforeTextChanged){
                    ObservingService.defaultService().postNotification("OBSERVING_TRANSLATE_BAR_EMPTY_INPUT", null);
                }
            }
        });
    }

    /**
     * When a target language is picked, the flag for the new selection is set on both the
     * before-translate output image and the after-translate output image.
     */
    public void handleObserver() {
        Observer selectTranslationLanguageObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                String selectedLanguageCode = TranslationLanguageSelection.getSelectedLanguageCode(mContext);
                Drawable flag = Helper.getDrawableFlag(mContext, selectedLanguageCode);
                mOutputLanguageImage.setImageDrawable(flag);
                setOutputLanguageImageAfterTranslate(flag);
            }
        };

        ObservingService.defaultService().addObserver("OBSERVING_SELECT_TRANSLATION_LANGUAGE", selectTranslationLanguageObserver);
    }

    // search gif
    public void clickToSearchGif(){
        EditText editText = findViewById(R.id.translation_input);
        mListener.keyboardAppOpenKeyboard(KeyboardApp.MINI_APP_GIPHY, editText.getText().toString());
    }
}
