/*
 * Extends the platform Keyboard so that the enter, space, mode-change and language-switch keys are
 * captured while the layout XML is parsed, for later changes. getHeight turns the screen width
 * into a keyboard height by device class and orientation. It then has adjustKeyboardKeyHeight
 * rewrite each key's y and height row by row, using column counts and row fractions chosen from
 * the language code and mode. setImeOptions relabels the enter key from the editor's action.
 * setLanguageSwitchKeyVisibility folds the language key's width into the mode-change key, or
 * restores both from saved copies.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.veldaro.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class LayoutKeyboard extends Keyboard {
    /**
     * Set by createKeyFromXml, which the Keyboard constructor runs for every key during super();
     * these fields have no initializers, so the values stored during parsing survive, and adding
     * an initializer would reset them to null after parsing.
     */
    private Key mEnterKey;
    private Key mModeChangeKey;
    private Key mLanguageSwitchKey;
    /**
     * Second copies built from the same XML position and never shown; they keep the original
     * width, x and icons that setLanguageSwitchKeyVisibility copies back after hiding has changed
     * the live keys.
     */
    private Key mSavedModeChangeKey;
    private Key mSavedLanguageSwitchKey;
    private Key mSpaceKey;

    private String mKeyboardMode;

    private int mImeOption;
    private EditorInfo mEditorInfo;

    private Context mCurrentContext;

    /**
     * Defaults to 0, which is not ORIENTATION_LANDSCAPE, so portrait fractions apply until the
     * setter is called.
     */
    private int mCurrentDeviceOrientation;

    public void setCurrentDeviceOrientation(int currentDeviceOrientation) {
        mCurrentDeviceOrientation = currentDeviceOrientation;
    }

    //languageCode
    public String mKeyboardLanguageCode;

    //keyboard languageCode
    public static final String LANGUAGE_CODE_EN = "en_us";
    public static final String LANGUAGE_CODE_TH = "th_th";

    public int getImeOption() {
        return mImeOption;
    }

    public EditorInfo getEditorInfo() {
        return mEditorInfo;
    }


    /**
     * Compared with LANGUAGE_CODE_EN and LANGUAGE_CODE_TH to choose the row layout; any code other
     * than LANGUAGE_CODE_EN gets the non-English literals in setImeOptions.
     */
    public void setKeyboardLanguageCode(String mKeyboardLanguageCode) {
        this.mKeyboardLanguageCode = mKeyboardLanguageCode;
    }

    /**
     * Takes effect at the next getHeight, which lays out the rows again for the new mode.
     */
    public void setKeyboardMode(String KeyboardMode) { this.mKeyboardMode = KeyboardMode;}

    public String getKeyboardMode() {
        return mKeyboardMode;
    }

    /**
     * The only constructor that sets both fields adjustKeyboardKeyHeight reads; after the other
     * two, setKeyboardLanguageCode and setKeyboardMode must be called before getHeight, because
     * equals is called on both.
     */
    public LayoutKeyboard(Context context, int xmlLayoutResId,String languageCode, String keyboardMode) {
        super(context, xmlLayoutResId);

        mCurrentContext = context;
        mKeyboardLanguageCode = languageCode;
        mKeyboardMode = keyboardMode;
    }

    public LayoutKeyboard(Context context, int xmlLayoutResId, String languageCode) {
        super(context, xmlLayoutResId);

        mCurrentContext = context;
        mKeyboardLanguageCode = languageCode;
    }

    /**
     * Builds a keyboard from a template and a character string; language code and mode stay null
     * here.
     */
    public LayoutKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
        super(context, layoutTemplateResId, characters, columns, horizontalPadding);

        mCurrentContext = context;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // Each key is created as a LayoutKey and matched on its first code; keys matching no case
        // are returned unrecorded, and if several keys share a code the last one parsed is kept.
        Key key = new LayoutKey(res, parent, x, y, parser);
        if (key.codes[0] == Keyboard.KEYCODE_DONE) {
            mEnterKey = key;
        } else if (key.codes[0] == ' ') {
            mSpaceKey = key;
        } else if (key.codes[0] == KEYCODE_MODE_CHANGE) {
            mModeChangeKey = key;
            // The parser still sits on this key's element, so a second LayoutKey built here reads
            // the same attributes and keeps the original geometry.
            mSavedModeChangeKey = new LayoutKey(res, parent, x, y, parser);
        } else if (key.codes[0] == -101) {
            // language switch key
            mLanguageSwitchKey = key;
            mSavedLanguageSwitchKey = new LayoutKey(res, parent, x, y, parser);
        }
        return key;
    }

    @Override
    public int getHeight() {
        // Every fraction is applied to the screen width in pixels, not its height.
        double height = 0.0d;

        if (Utils.isTablet(mCurrentContext)) {
            //Tablet
            if (mCurrentContext.getResources().getBoolean(R.bool.is_7_tablet)) {
                height = 0.5049999952316284d;
                if (mCurrentDeviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    height = 0.248046875d;
                }
            } else {
                height = 0.39453125d;
                if (mCurrentDeviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    height = 0.324218750d;
                }
            }
        } else {

            // Phone
            height = 0.675000011920929d;
            if (mCurrentDeviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = 0.28521126508712768d;
            }
        }

        // Example: a phone with a 1080-pixel-wide screen gives (int)(1080 × 0.675) = 729 in
        // portrait and 308 in landscape.
        int finalHeight = (int)(mCurrentContext.getResources().getDisplayMetrics().widthPixels * height);

        // Every height query also rewrites the keys' y and height, so key geometry follows the
        // latest orientation and mode.
        adjustKeyboardKeyHeight(finalHeight);

        return finalHeight;
    }

    /**
     * Splits finalHeight into row heights and assigns them to keys in getKeys order, counting keys
     * to know where each row ends. The row after the last one with a column count never ends, so
     * all remaining keys land in it. If no branch matches, the height list stays empty and no key
     * is touched.
     */
    private void adjustKeyboardKeyHeight(int finalHeight) {
        List<Float> heightOfRows = new ArrayList();
        float heightPerRow1;
        float heightPerRow2;
        float heightPerRow3;
        float heightPerRow4;
        // Column count for the fourth row; left at 0 outside Thai text, which keeps the fourth row
        // open for every remaining key.
        int rowBestTotalColumn = 0;
        int row1TotalColumn = 0;
        int row2TotalColumn = 0;
        int row3TotalColumn = 0;

        if (mKeyboardLanguageCode.equals(LANGUAGE_CODE_EN) &&

                // English text modes; number and symbol modes of any language
                (mKeyboardMode.equals("text") ||
                        mKeyboardMode.equals("text_email") ||
                        mKeyboardMode.equals("text_web")) ||
                mKeyboardMode.equals("number") ||
                mKeyboardMode.equals("symbol") ||
                mKeyboardMode.equals("symbol_email")) {

            // Resulting row counts: English text 10, 9, 9; symbol and number 10, 10, 7;
            // symbol_email 10, 8, 7.
            row1TotalColumn = 10;
            row3TotalColumn = 7;

            // Symbol or number
            if (mKeyboardMode.equals("symbol") ||
                    mKeyboardMode.equals("number")) {

                row2TotalColumn = 10;

            } else {

                // Symbol email
                if (mKeyboardMode.equals("symbol_email")) {
                    row2TotalColumn = 8;
                } else {

                    row2TotalColumn = 9;
                    row3TotalColumn = 9;

                }

            }

            // -- English and symbol keyboard height --

            heightPerRow1 = (float) finalHeight * (float) 0.26234567;
            // Portrait example with finalHeight 400: rows of about 104.9, 100, 100 and 91.7
            // pixels, since the third row reuses the second fraction.
            heightPerRow2 = (float) finalHeight * (float) 0.25;
            heightPerRow3 = (float) finalHeight * (float) 0.22916667;

            if (mCurrentDeviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                heightPerRow1 = (float) finalHeight * (float) 0.27083334;
                heightPerRow2 = (float) finalHeight * (float) 0.246913580;
                // In landscape the last three rows all get the second fraction.
                heightPerRow3 = heightPerRow2;
            }

            heightOfRows.add(heightPerRow1);
            heightOfRows.add(heightPerRow2);
            heightOfRows.add(heightPerRow2);
            heightOfRows.add(heightPerRow3);

        } else if (mKeyboardLanguageCode.equals(LANGUAGE_CODE_TH) &&
                (mKeyboardMode.equals("text") ||
                        mKeyboardMode.equals("text_email") ||
                        mKeyboardMode.equals("text_web"))) {
            // Thai text uses five rows: the first four end after 12 keys each and the fifth takes
            // the rest.
            row1TotalColumn = 12;
            row2TotalColumn = 12;
            row3TotalColumn = 12;
            rowBestTotalColumn = 12;

            // -- Thai default keyboard height --
            heightPerRow1 = (float) finalHeight * (float) 0.21296297;
            heightPerRow2 = (float) finalHeight * (float) 0.19907407;
            heightPerRow3 = (float) finalHeight * (float) 0.19444445;
            // Portrait order is r1, r2, r3, r3, r2; in landscape r2 is replaced by r3 and r4 gets
            // its own fraction, giving r1, r3, r3, r3, r4.
            heightPerRow4 = heightPerRow2;

            if (mCurrentDeviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                heightPerRow1 = (float) finalHeight * (float) 0.21604939;
                heightPerRow4 = (float) finalHeight * (float) 0.20061728;
                heightPerRow2 = heightPerRow3;
            }

            heightOfRows.add(heightPerRow1);
            heightOfRows.add(heightPerRow2);
            heightOfRows.add(heightPerRow3);
            heightOfRows.add(heightPerRow3);
            heightOfRows.add(heightPerRow4);

        } else if (mKeyboardMode.equals("phone")) {

            // Phone mode: three rows of three keys, then a fourth row that takes every remaining
            // key, each a quarter of the height.
            row1TotalColumn = 3;
            row2TotalColumn = 3;
            row3TotalColumn = 3;

            float equalRowHeight = (float) finalHeight * (float) 0.25;

            heightOfRows.add(equalRowHeight);
            heightOfRows.add(equalRowHeight);
            heightOfRows.add(equalRowHeight);
            heightOfRows.add(equalRowHeight);

        }

        int currentRowStart = 0;
        int currentRow = 0;
        boolean lastCharOfRow = false;

        for (Key k : getKeys()) {

            // A key is its row's last when its position equals the row's column count minus one;
            // with a count of 0 no position qualifies.
            if (((currentRow == 0) && (currentRowStart < row1TotalColumn)) &&
                    (currentRowStart == row1TotalColumn - 1)) {

                lastCharOfRow = true;

            } else if (((currentRow == 1) && (currentRowStart < row2TotalColumn)) &&
                    (currentRowStart == row2TotalColumn - 1)) {

                lastCharOfRow = true;

            } else if (((currentRow == 2) && (currentRowStart < row3TotalColumn)) &&
                    (currentRowStart == row3TotalColumn - 1)) {

                lastCharOfRow = true;

            } else if (((currentRow == 3) && (currentRowStart < rowBestTotalColumn)) &&
                    ((rowBestTotalColumn != 0) && (currentRowStart == rowBestTotalColumn - 1))) {

                lastCharOfRow = true;
            }


            // Keys past the rows held in heightOfRows keep the geometry from the XML.
            if (currentRow < heightOfRows.size()) {
                float rowHeight = heightOfRows.get(currentRow);
                int height = 0;
                int heightInRow = 1;
                // Sums the heights of all earlier rows, truncating after each addition; for the
                // third row with rows 104.9 and 100: (int)(0 + 104.9) = 104, then (int)(104 + 100)
                // = 204, so y is 204.
                while(true) {
                    if (heightInRow > currentRow) break;
                    if (heightInRow > 0) {
                        height = (int)((float)height + heightOfRows.get(heightInRow - 1));
                    }
                    heightInRow++;
                }
                k.y = height;
                // Height is truncated to whole pixels; x and width are left as parsed.
                k.height = (int)rowHeight;
            }


            // The move to the next row applies from the following key, since this key was already
            // placed in the current row.
            if (lastCharOfRow) {
                currentRow++;
                currentRowStart = 0;

                lastCharOfRow = false;

            } else {
                currentRowStart++;
            }

        }

    }

    /**
     * Needs both the mode-change and language-switch keys in the layout, since all four key fields
     * are dereferenced. Hiding gives the mode-change key its saved width plus the language key's
     * saved width and clears the language key's icons. Showing copies back the saved widths, x and
     * icons; hiding leaves the mode-change key's x unchanged.
     */
    void setLanguageSwitchKeyVisibility(boolean visible) {
        if (visible) {
            mModeChangeKey.width = mSavedModeChangeKey.width;
            mModeChangeKey.x = mSavedModeChangeKey.x;
            mLanguageSwitchKey.width = mSavedLanguageSwitchKey.width;
            mLanguageSwitchKey.icon = mSavedLanguageSwitchKey.icon;
            mLanguageSwitchKey.iconPreview = mSavedLanguageSwitchKey.iconPreview;
        } else {
            mModeChangeKey.width = mSavedModeChangeKey.width + mSavedLanguageSwitchKey.width;
            mLanguageSwitchKey.width = 0;
            mLanguageSwitchKey.icon = null;
            mLanguageSwitchKey.iconPreview = null;
        }
    }

    void setImeOptions(Resources res, int options, EditorInfo editorInfo) {

        // Stored before the null check, so getImeOption and getEditorInfo reflect the last call
        // even when the layout has no enter key.
        mImeOption = options;
        mEditorInfo = editorInfo;

        if (mEnterKey == null) {
            return;
        }

        // IME_FLAG_NO_ENTER_ACTION stays in the masked value, so options carrying that flag match
        // no action case and fall to default; for example IME_ACTION_SEARCH with the flag gets the
        // return label.
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:

                // Each case clears both icons so the label is drawn instead. English takes Go,
                // Next and Send from resources and the rest from literals; every other code gets
                // the fixed literal in the else branch.
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                if(mKeyboardLanguageCode.equals(LANGUAGE_CODE_EN)) {
                    mEnterKey.label = res.getText(R.string.label_go_key);
                }else{
                    mEnterKey.label = "ไป";
                }

                break;
            case EditorInfo.IME_ACTION_NEXT:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                if(mKeyboardLanguageCode.equals(LANGUAGE_CODE_EN)) {
                    mEnterKey.label = res.getText(R.string.label_next_key);
                }else{
                    mEnterKey.label = "ถัดไป";
                }
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                if(mKeyboardLanguageCode.equals(LANGUAGE_CODE_EN)) {
                    mEnterKey.label = "Search";
                }else{
                    mEnterKey.label = "ค้นหา";
                }
                break;
            case EditorInfo.IME_ACTION_SEND:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                if(mKeyboardLanguageCode.equals(LANGUAGE_CODE_EN)) {
                    mEnterKey.label = res.getText(R.string.label_send_key);
                }else{
                    mEnterKey.label = "ส่ง";
                }
                break;
            case EditorInfo.IME_ACTION_DONE:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                if(mKeyboardLanguageCode.equals(LANGUAGE_CODE_EN)) {
                    mEnterKey.label = "Done";
                }else{
                    mEnterKey.label = "เสร็จ";
                }
                break;
            default:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                if(mKeyboardLanguageCode.equals(LANGUAGE_CODE_EN)) {
                    mEnterKey.label = "return";
                }else{
                    mEnterKey.label = "รีเทิร์น";
                }
                break;
        }
    }

    void setSpaceIcon(final Drawable icon) {
        // Layouts without a space key are left unchanged.
        if (mSpaceKey != null) {
            mSpaceKey.icon = icon;
        }
    }

    public void setLabelButtonEnter() {}
    public void setLabelButtonSwitchMode() {}
}
