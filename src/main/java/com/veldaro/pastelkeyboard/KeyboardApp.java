/*
 * Defines the base view type for panels shown inside the keyboard, a ConstraintLayout that also
 * holds an integer app id. It declares the callback interface a panel uses to report actions back
 * to its host, and a set of integer ids for the panel kinds. A panel gets its listener and its id
 * from outside: the id through setAppId, the listener through its own constructor.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldaro.object.KeyboardTheme;

import java.io.File;

public class KeyboardApp extends ConstraintLayout {
    /**
     * Callbacks a panel raises toward its host: opening another panel by id, sending text, key
     * codes or content, changing font or theme, and refreshing preferences or text processing.
     */
    public interface KeyboardAppListener {
        void keyboardAppOpenMiniApp(int miniAppId);

        void keyboardAppEditText(boolean isPassword, String title);

        void keyboardAppSentContent(String mimeType, String value, File contentUri);

        void keyboardAppChangeBuddyBar(int id);

        void keyboardAppSentKeyCode(int keyCode);

        void keyboardAppChangeBuddyBarDefault(int id);

        void keyboardAppSelectedFont(int fontType, String fontName);

        void keyboardAppSelectedText(String text);

        void keyboardAppSelectedMoreSuggestionText(String text);

        void keyboardAppOpenKeyboard(int keyboardType, String keyboardData);

        void keyboardAppKeyChangeTheme(KeyboardTheme keyboardTheme);

        void keyboardAppOpenGiphy(int miniAppId, String keyword);

        void keyboardAppSendNewsFeedEmptyStatus(boolean status);

        void keyboardAppGoToApp(String s);

        void keyboardAppUpdatePreference();

        void keyboardAppUpdateTextProcessing();
    }

    /**
     * Panel ids are distinct consecutive values from 7001 to 7023, so they can be compared or
     * switched on as plain ints.
     */
    public final static int MINI_APP_ID_QUICK_TEXT = 7001;
    public final static int MINI_APP_ID_CUTE_FONT = 7002;
    public final static int MINI_APP_ID_PHOTO_GALLERY = 7003;
    public final static int MINI_APP_ID_TEXT_ART = 7004;
    public final static int MINI_APP_ID_STICKER = 7005;
    public final static int MINI_APP_ID_CALCULATOR = 7006;
    public final static int MINI_APP_ID_NEW_FEED = 7007;
    public final static int MINI_APP_ID_DATE_TIME = 7008;
    public final static int MINI_APP_ID_MORE_APP = 7009;
    public final static int MINI_APP_ID_SETTING_APP = 7010;
    public final static int MINI_APP_ID_DISPLAY_INFO = 7011;
    public final static int MINI_APP_ID_CONTACT = 7012;
    public final static int MINI_APP_ID_SYMBOL = 7013;
    public final static int MINI_APP_ID_TRANSLATION = 7014;
    public final static int MINI_APP_ID_TRANSLATION_LANGUAGE_SELECTION = 7015;
    public final static int MINI_APP_ID_LOTTO = 7016;
    public final static int MINI_APP_ID_SHARE = 7017;
    public final static int MINI_APP_ID_CHANGE_THEME = 7018;
    public final static int MINI_APP_GIPHY = 7019;
    public final static int MINI_APP_GIPHY_SEARCH_BAR = 7020;
    public final static int MINI_APP_TEXT_PROCESSING = 7021;
    public final static int MINI_APP_ID_MORE_SUGGESTION = 7022;
    public final static int MINI_APP_ID_AD_WEATHER = 7023;


    /**
     * Starts at 0 until setAppId is called, and 0 matches none of the ids above.
     */
    private int mAppId;

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    public KeyboardApp(Context context) {
        super(context);
    }


}
