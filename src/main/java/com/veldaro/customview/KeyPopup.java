/*
 * Shows a row of alternative characters above a key and tracks which one the finger is over. The
 * constructor inflates one item per character and colors it from the theme's pressed-button
 * colors, and showOverKey measures the row, places it over the key and shows it. While the touch
 * moves, isInsideKeyForPosition recolors the items and updates mFocusedChar; dismiss reports that
 * character to the listener before closing. Items are found by tag: the label of item i is tagged
 * i and its background frame i + 100.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldaro.helper.ShapeMaker;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

public class KeyPopup extends PopupWindow {

    private int mLocationX;
    private int mLocationY;

    /**
     * Character under the touch, set by isInsideKeyForPosition or setFocusedChar. It stays null
     * until one of them runs, and dismiss reports whatever value it holds.
     */
    private Character mFocusedChar;
    private CharSequence mPopupCharacters;
    private KeyPopupListener mListener;

    private View mFlexboxLayoutView;
    private LinearLayout flexboxLayout;
    private ColorDrawable mBackgroundColor;
    private ColorDrawable mTextColor;
    private ColorDrawable mFocusTextColor;
    private ColorDrawable mFocusButtonBackgroundColor;
    private Context mContext;
    private boolean previewMode;

    /**
     * Return the window offsets computed by the last showOverKey call, or zero before the first
     * one.
     */
    public int getX() {
        return mLocationX;
    }

    public int getY() {
        return mLocationY;
    }

    public Character getFocusedChar() {
        return mFocusedChar;
    }

    public void setFocusedChar(Character focusedChar) {
        this.mFocusedChar = focusedChar;
    }

    /**
     * KeyPopupListener
     */
    public void setKeyPopupListerner(KeyPopupListener listerner) {
        mListener = listerner;
    }

    public interface KeyPopupListener {
        void selectedChar(Character selectedChar);
    }

    // Constructor
    public KeyPopup(Context context, // 外部环境
                    CharSequence popupCharacters, // 文字の配列
                    KeyboardThemeColor theme, // 色
                    boolean previewMode
    ) {
        // Starts as WRAP_CONTENT in both directions; showOverKey replaces the width with the
        // measured one.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;
        this.previewMode = previewMode;
        mPopupCharacters = popupCharacters;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mBackgroundColor = theme.getButtonPressedBackgroundColorDrawable();
        mTextColor = theme.getButtonPressedTextColorDrawable();
        // A focused item swaps the pair: its text takes the normal background color and its
        // background takes the normal text color.
        mFocusTextColor = mBackgroundColor;
        mFocusButtonBackgroundColor = mTextColor;

        mFlexboxLayoutView = inflater.inflate(R.layout.layout_keypopup, null);
        flexboxLayout = mFlexboxLayoutView.findViewById(R.id.flexlayout_keypopup);
        flexboxLayout.setBackground(theme.getButtonPressedBackgroundColorDrawable());
        for (int i = 0; i < popupCharacters.length(); i++) {
            Character currentChar = popupCharacters.charAt(i);
            View textView = inflater.inflate(R.layout.layout_keypopup_item, null);

            FrameLayout buttonLayout = (FrameLayout) textView.findViewById(R.id.layout_background);
            buttonLayout.setBackground(new ShapeMaker()
                    .roundedSquare(mBackgroundColor.getColor(), 0, 0, Utils.dpToPixel(context, 5)));
            // Tags i and i + 100 let isInsideKeyForPosition and setAllNormalStatusItem find the
            // label and frame of child i without holding references; for the third character they
            // are 2 and 102.
            buttonLayout.setTag(i + 100);

            TextView tv = (TextView) textView.findViewById(R.id.texview_popup_char);
            tv.setText(currentChar.toString());
            tv.setTextColor(mTextColor.getColor());
            tv.setTag(i);
            flexboxLayout.addView(textView);
        }
        setContentView(mFlexboxLayoutView);
        // Allows the window to extend past the screen edges instead of being moved inside them.
        setClippingEnabled(false);
    }

    // ポップアップを表示する位置を決定する
    public void showOverKey(Keyboard.Key focusedKey,
                            View parent) {

        Rect windowRect = new Rect();
        parent.getWindowVisibleDisplayFrame(windowRect);
        int windowWidth = windowRect.right - windowRect.left;

        int[] keyboardRegionXYInWindow = new int[2];
        parent.getLocationInWindow(keyboardRegionXYInWindow);

        // Measures the row with an unspecified height so its full height is known before the Y
        // offset is chosen.
        mFlexboxLayoutView.measure(
                View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(mFlexboxLayoutView.getMeasuredWidth());

        mContext.getResources().getDimension(R.dimen.keypopup_width);

        // Height added to the Y offset when the SettingBarEnable preference is on, otherwise zero.
        int popupBarHeight = AppPreferences.defaultPreferences().getBoolean("SettingBarEnable") ? (int) mContext.getResources().getDimension(R.dimen.bar_height) : 0;
        int popupWidth = flexboxLayout.getMeasuredWidth();

        int xPosition = focusedKey.x;
        // A key right of two thirds of the window width gets the popup right-aligned with it: in a
        // window 1080 wide the limit is 720, so a key at x 800, 100 wide, with a 300-wide popup
        // gives 800 + 100 - 300 = 600.
        if (xPosition > (windowWidth / 1.5)) {
            xPosition = xPosition + focusedKey.width - popupWidth;
        }
        xPosition = Math.max(xPosition , 0);
        // Keeps the right edge inside the window, falling back to 0 when the popup is wider than
        // the window; a key at x 700 with a 500-wide popup in a 1080-wide window gives 580.
        if (xPosition + popupWidth > windowWidth) {
            xPosition = windowWidth - popupWidth;
            if (xPosition < 0) {
                xPosition = 0;
            }
        }

        mLocationX = xPosition;
        // Puts the popup's bottom at the key's top, moved down by the bar height: key y 200, popup
        // height 150 and bar 120 give 170.
        if (!previewMode) {
            mLocationY = focusedKey.y - flexboxLayout.getMeasuredHeight() + popupBarHeight;
        } else {
            // In preview mode the keyboard's Y position in the window is added instead of the bar
            // height, because key coordinates are relative to the keyboard.
            mLocationY = keyboardRegionXYInWindow[1] + (focusedKey.y - flexboxLayout.getMeasuredHeight());
        }

        // 最後に決定した位置にPopupを表示する
        this.showAtLocation(parent,
                Gravity.NO_GRAVITY,
                mLocationX,
                mLocationY);
    }

    /**
     * Reports mFocusedChar, which may be null, to the listener before closing, so
     * setKeyPopupListerner must have been called first.
     */
    public void dismiss() {
        mListener.selectedChar(mFocusedChar);
        super.dismiss();
    }


    /**
     * Only the X coordinate of the touch is checked. Left of the row focuses the first item and
     * right of it the last; inside it, each item whose span contains X is focused and the rest are
     * reset.
     */
    public void  isInsideKeyForPosition(Point currentTouchPoint) {
        int[] location = new int[2];
        flexboxLayout.getLocationOnScreen(location);
        final int viewWidth = location[0] + flexboxLayout.getWidth();
        Log.d("checkPopup","1");
        if (currentTouchPoint.x < location[0] || currentTouchPoint.x > viewWidth) {
            // ポップアップの範囲外をタッチした時は端の項目を選択する
            if (currentTouchPoint.x < location[0]) {
                Log.d("checkPopup","5");
                setAllNormalStatusItem();
                View textView = flexboxLayout.getChildAt(0);
                TextView tv = textView.findViewWithTag(0);
                mFocusedChar = mPopupCharacters.charAt(0);
                FrameLayout buttonLayout = (FrameLayout) textView.findViewWithTag(100);
                tv.setTextColor(mFocusTextColor.getColor());
                buttonLayout.setBackground(mFocusButtonBackgroundColor);

            } else if (currentTouchPoint.x > viewWidth) {
                Log.d("checkPopup","6");
                setAllNormalStatusItem();
                int index = flexboxLayout.getChildCount() - 1;

                View textView = flexboxLayout.getChildAt(index);
                TextView tv = textView.findViewWithTag(index);
                mFocusedChar = mPopupCharacters.charAt(index);
                FrameLayout buttonLayout = (FrameLayout) textView.findViewWithTag(index + 100);
                tv.setTextColor(mFocusTextColor.getColor());
                buttonLayout.setBackground(mFocusButtonBackgroundColor);
            }
        } else {
            // ポップアップの範囲内をタッチした時
            for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
                Log.d("checkPopup","2");
                View view = flexboxLayout.getChildAt(i);
                int[] locationView = new int[2];
                view.getLocationOnScreen(locationView);
                int viewWidthItem = locationView[0] + view.getWidth();

                TextView tv = view.findViewWithTag(i);
                FrameLayout buttonLayout = (FrameLayout) view.findViewWithTag(i + 100);
                if (!(currentTouchPoint.x < locationView[0]) && !(currentTouchPoint.x > viewWidthItem)) {
                    tv.setTextColor(mFocusTextColor.getColor());
                    buttonLayout.setBackground(mFocusButtonBackgroundColor);
                    mFocusedChar = mPopupCharacters.charAt(i);
                    Log.d("checkPopup","3");
                } else {
                    tv.setTextColor(mTextColor.getColor());
                    buttonLayout.setBackground(mBackgroundColor);
                    Log.d("checkPopup","4");
                }
            }
        }
    }

    /**
     * Resets every item to the normal text color and background before an edge item is focused.
     */
    private void setAllNormalStatusItem() {
        for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
            View view = flexboxLayout.getChildAt(i);
            TextView tv = view.findViewWithTag(i);
            FrameLayout buttonLayout = (FrameLayout) view.findViewWithTag(i + 100);
            tv.setTextColor(mTextColor.getColor());
            buttonLayout.setBackground(mBackgroundColor);
        }
    }

}
